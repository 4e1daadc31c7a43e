/*
 * Wraps a Class and hands out small handles for its declared fields and methods, made accessible
 * when they are looked up. getField and getMethod look only at members declared on that exact
 * class, not inherited ones, and a missing member gives a handle holding null. The base class's
 * get, set and invoke do nothing. Each subclass overrides only the operations that fit it, so
 * calling get on a method handle simply returns null.
 */
package com.sohu.android.plugin.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {

    private static class MethodReflector extends Reflector {

        private final Method method;

        MethodReflector(Class<?> clazz, Method method) {
            super(clazz);
            this.method = method;
        }

        @Override
        public <T> T invoke(Object receiver, Object... args) {
            // A method that was not found makes every invoke return null instead of throwing.
            if (method == null) {
                return null;
            }

            try {
                return (T) method.invoke(receiver, args);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class FieldReflector extends Reflector {

        private final Field field;

        FieldReflector(Class<?> clazz, Field field) {
            super(clazz);
            this.field = field;
        }

        @Override
        public <T> T get(Object receiver) {
            if (field == null) {
                return null;
            }

            try {
                return (T) field.get(receiver);
            } catch (IllegalAccessException e) {
                return null;
            }
        }

        @Override
        public void set(Object receiver, Object value) {
            if (field == null) {
                return;
            }

            try {
                field.set(receiver, value);
            } catch (IllegalAccessException e) {
                return;
            }
        }
    }

    private final Class<?> clazz;

    private Reflector(Class<?> clazz) {
        this.clazz = clazz;
    }

    public static Reflector of(Class<?> clazz) {
        return new Reflector(clazz);
    }

    public static Reflector ofName(String className) {
        return new Reflector(forName(className));
    }

    public static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // An unknown class name is rethrown unchecked, so ofName fails loudly where getField
            // and getMethod do not.
            throw new RuntimeException(e);
        }
    }

    public final Reflector getMethod(String methodName, Class<?>... parameterTypes) {
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        return new MethodReflector(clazz, method);
    }

    public <T> T get(Object receiver) {
        return null;
    }

    public <T> T invoke(Object receiver, Object... args) {
        return null;
    }

    public void set(Object receiver, Object value) {
    }

    public final Reflector getField(String fieldName) {
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            field = null;
        }
        return new FieldReflector(clazz, field);
    }
}
