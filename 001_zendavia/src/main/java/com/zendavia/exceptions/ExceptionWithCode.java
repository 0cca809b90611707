package com.zendavia.exceptions;

/**
 * An exception that is answered to the client with its error code.
 */
public class ExceptionWithCode extends Exception {

    private final ErrorCode code;

    public ExceptionWithCode(ErrorCode code) {
        super(code == null ? null : code.name());
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
