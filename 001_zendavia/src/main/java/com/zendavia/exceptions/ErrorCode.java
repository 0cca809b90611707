/*
 * Each constant pairs the code with a readable message; AccessibleApplication sends name(), not
 * getMessage(), so renaming a constant changes what clients receive.
 */
package com.zendavia.exceptions;

/**
 * Error codes answered to clients by name.
 */
public enum ErrorCode {
    EXCEPTION_ACCESS_DENIED("Access denied"),
    EXCEPTION_WRONG_REQUEST_BODY("Wrong request body"),
    EXCEPTION_REQUEST_PROCESSING_ERROR("Request processing error"),
    EXCEPTION_RECORD_NOT_EXISTS("Record does not exist"),
    EXCEPTION_RECORD_ALREADY_EXISTS("Record already exists"),
    EXCEPTION_INVALID_RECORD("Invalid record"),
    EXCEPTION_USER_NOT_EXISTS("User does not exist"),
    EXCEPTION_GROUP_NOT_EXISTS("Group does not exist"),
    EXCEPTION_GROUP_ALREADY_EXISTS("Group already exists"),
    /**
     * The mixed-case "All" is part of the name clients receive, so it must stay as written.
     */
    EXCEPTION_All_ATTEMPTS_HAVE_BEEN_USED("All attempts have been used");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
