package com.zendavia.applications;

/**
 * The application could not start or run.
 */
public class ApplicationException extends Exception {

    public ApplicationException() {
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
