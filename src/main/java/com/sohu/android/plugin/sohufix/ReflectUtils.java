/*
 * Reads or writes a named field through reflection, finding it only among the fields declared by
 * the given class (not its superclasses) and turning off access checks before the access; an
 * unknown name throws NoSuchFieldException.
 */
package com.sohu.android.plugin.sohufix;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    public static void setField(Object obj, Class<?> cl, String field, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        localField.set(obj, value);
    }
}
