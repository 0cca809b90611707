/*
 * RenderersFactory reads entity at run time to index each renderer by the class it renders, which
 * needs RUNTIME retention.
 */
package com.zendavia.render;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the class a renderer renders.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TargetEntity {

    Class<?> entity();
}
