package com.sohu.android.plugin.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ProxyFactory interface method that writes its first argument into the named field of
 * each listed type and of the target's own class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldBindings {
    String fieldName();

    Class[] types() default {};

    String[] typeNames() default {};
}
