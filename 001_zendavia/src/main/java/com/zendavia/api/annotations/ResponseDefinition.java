package com.zendavia.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes the params and errors a handler answers with.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseDefinition {

    Parameter[] params() default {};

    ResponseError[] errors() default {};
}
