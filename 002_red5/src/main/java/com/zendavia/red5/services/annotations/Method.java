/*
 * Runtime annotation carrying a Restriction value that reflection can read.
 */
package com.zendavia.red5.services.annotations;

import com.zendavia.red5.services.security.Restriction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Method {

  /**
   * Uses ALL when the restriction is not set.
   */
  Restriction restriction() default Restriction.ALL;
}
