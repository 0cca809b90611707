package com.zendavia.io.request;

import com.zendavia.exceptions.ErrorCode;
import com.zendavia.exceptions.ExceptionWithCode;

/**
 * A request asked for something that cannot be given.
 */
public class RequestException extends ExceptionWithCode {

    public RequestException(ErrorCode code) {
        super(code);
    }
}
