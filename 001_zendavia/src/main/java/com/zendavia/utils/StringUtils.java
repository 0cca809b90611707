/*
 * Concatenates the string form of each item in iteration order, adding the separator before an
 * item only once the output built so far is non-empty.
 */
package com.zendavia.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String join(Iterable<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(item);
        }
        return result.toString();
    }
}
