package com.sohu.android.plugin.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a ProxyFactory interface method that returns the named field of the target, declared in
 * type (or the class named by typeName), else in the target's own class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldBinding {
    String fieldName();

    Class<?> type() default void.class;

    String typeName() default "";
}
