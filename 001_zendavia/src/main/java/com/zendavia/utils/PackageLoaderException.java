package com.zendavia.utils;

/**
 * A package could not be scanned.
 */
public class PackageLoaderException extends Exception {

    public PackageLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
