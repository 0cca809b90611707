package com.zendavia.features;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;

/**
 * An aspect failed; it may carry the error code to answer with.
 */
public class InteractionException extends Exception {

    private final ErrorCode code;

    public InteractionException() {
        this.code = null;
    }

    public InteractionException(ErrorCode code) {
        super(code == null ? null : code.name());
        this.code = code;
    }

    public InteractionException(ExceptionWithCode cause) {
        this(cause.getCode());
    }

    /**
     * Null when the failure carries no code.
     */
    public ErrorCode getCode() {
        return code;
    }
}
