/*
 * Kept at runtime so that Dispatcher.addController can read name() to key the controller and its
 * handlers.
 */
package com.zendavia.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the interface a controller serves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InvokationController {

    String name();
}
