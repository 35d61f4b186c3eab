/*
 * Runtime-retained annotation for methods. It holds one integer priority that can be read by
 * reflection on the method.
 */
package com.iqiyi.passportsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Priority {
    int priority();
}
