/*
 * Collects every ErrorCode constant's name and message, for answering clients with the full list
 * of codes.
 */
package com.zendavia.exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The list of error codes with their messages.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    /**
     * Each call builds a new LinkedHashMap in enum declaration order.
     */
    public static Map<String, String> getMessages() {
        Map<String, String> messages = new LinkedHashMap<String, String>();
        for (ErrorCode code : ErrorCode.values()) {
            messages.put(code.name(), code.getMessage());
        }
        return messages;
    }
}
