/*
 * Runtime annotation with a required name that reflection can read.
 */
package com.zendavia.red5.services.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Service {

  String name();
}
