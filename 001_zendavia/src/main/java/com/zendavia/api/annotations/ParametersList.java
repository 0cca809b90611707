package com.zendavia.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes the params a handler reads, under an optional root param.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ParametersList {

    String root() default "";

    Parameter[] params() default {};
}
