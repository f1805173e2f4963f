/*
 * Type annotation carrying one int, 0 when omitted, kept at runtime so it can be read by
 * reflection.
 */
package com.alravio.catchlog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandleExecutor {
    int value() default 0;
}
