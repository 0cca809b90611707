package com.zendavia.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes one param of a request or a response.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {

    String name();

    Class<?> type();

    boolean optionality() default true;
}
