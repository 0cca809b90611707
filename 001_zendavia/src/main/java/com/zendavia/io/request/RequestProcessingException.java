/*
 * Signals a request that failed in processing and carries the error code the client is answered
 * with.
 */
package com.zendavia.io.request;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;

/**
 * A request could not be processed.
 */
public class RequestProcessingException extends ExceptionWithCode {

    public RequestProcessingException() {
        // With no code given, the generic processing error code is used.
        this(ErrorCode.EXCEPTION_REQUEST_PROCESSING_ERROR);
    }

    public RequestProcessingException(ErrorCode code) {
        super(code);
    }
}
