package com.zendavia.api.annotations;

import com.zendavia.exceptions.ErrorCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One error a handler may answer with.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseError {

    ErrorCode code();
}
