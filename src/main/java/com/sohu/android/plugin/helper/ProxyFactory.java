/*
 * Lets code call a target object through an interface that the target does not implement. newProxy
 * builds a java.lang.reflect.Proxy whose handler resolves each interface method once and then
 * reuses the result. A method annotated with FieldBinding becomes a read of a field on the target,
 * and one annotated with FieldBindings becomes a write of its first argument into one or more
 * fields. Any other method is forwarded to the target's public method with the same name and
 * parameter types. Resolved handlers are kept per target class in a static map, so all proxies
 * over objects of the same class share them.
 */
package com.sohu.android.plugin.helper;

import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.reflect.FieldBinding;
import com.sohu.android.plugin.reflect.FieldBindings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyFactory {
    //Cache all methods
    private static Map<Class, MethodCache> methodCaches = new HashMap<Class, MethodCache>();

    /**
     * Returns null for a null target instead of building a proxy. The proxy is defined in the
     * interface's class loader and implements only fetcherType.
     */
    public static <T> T newProxy(Class<T> fetcherType, Object target) {
        if (target == null) {
            return null;
        }
        return (T) Proxy.newProxyInstance(fetcherType.getClassLoader(),
                new Class<?>[]{fetcherType},
                new ProxyInvocationHandler(target));
    }

    private static class ProxyInvocationHandler implements InvocationHandler {

        private MethodCache methodCache;
        private Object target;

        /**
         * Looks up or creates the MethodCache for the target's class, so resolution work happens
         * once per class rather than once per proxy.
         */
        public ProxyInvocationHandler(Object target) {
            this.target = target;
            MethodCache methodCache = ProxyFactory.methodCaches.get(target.getClass());
            if (methodCache == null) {
                methodCache = new MethodCache(target.getClass());
                ProxyFactory.methodCaches.put(target.getClass(), methodCache);
            }
            this.methodCache = methodCache;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // A null handler means resolution failed earlier; the call then does nothing and
            // returns null.
            MethodCache.MethodHandler methodHandler = methodCache.getHandler(method);
            if (methodHandler == null) {
                return null;
            }
            return methodHandler.invoke(target, args);
        }
    }

    private static class MethodCache {

        private Map<Method, HandlerHolder> cache = new HashMap<Method, HandlerHolder>();
        private Class targetClass;

        MethodCache(Class targetClass) {
            this.targetClass = targetClass;
        }

        /**
         * A holder is cached even when building the handler throws, leaving its handler null. As a
         * result, a method that cannot be resolved is tried only once, and later calls get null at
         * once. FieldBinding is checked before FieldBindings, so a method carrying both becomes a
         * getter.
         */
        public MethodHandler getHandler(Method method) {
            HandlerHolder handlerHolder = cache.get(method);
            if (handlerHolder == null) {
                handlerHolder = new HandlerHolder();
                try {
                    FieldBinding fieldBinding = method.getAnnotation(FieldBinding.class);
                    if (fieldBinding != null) {
                        handlerHolder.handler = new FieldGetter(fieldBinding);
                    } else {
                        FieldBindings fieldBindings = method.getAnnotation(FieldBindings.class);
                        if (fieldBindings == null) {
                            handlerHolder.handler = new MethodInvoker(method);
                        } else {
                            handlerHolder.handler = new FieldSetter(fieldBindings);
                        }
                    }
                } catch (Exception ignored) {
                    Log.e("STeamer", "Current  of '" + method.getName());
                }
                cache.put(method, handlerHolder);
            }
            return handlerHolder.handler;
        }

        private interface MethodHandler {
            public Object invoke(Object obj, Object[] args) throws Throwable;
        }

        /**
         * The holder lets a failed lookup be cached as a non-null entry that holds a null handler.
         */
        private class HandlerHolder {
            MethodHandler handler;
        }

        private class MethodInvoker implements MethodHandler {

            Method method;

            /**
             * getMethod finds only public methods, inherited ones included. If none matches,
             * NoSuchMethodException reaches getHandler and the method stays unresolved.
             */
            MethodInvoker(Method method) throws NoSuchMethodException {
                Method m = MethodCache.this.targetClass.getMethod(method.getName(), method.getParameterTypes());
                this.method = m;
            }

            @Override
            public Object invoke(Object obj, Object[] args) throws Throwable {
                try {
                    return method.invoke(obj, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so the proxy's caller sees the exception that
                    // the target method itself threw.
                    throw e.getCause();
                }
            }
        }


        /**
         * 从目标对象中读取一个字段
         */
        private class FieldGetter implements MethodHandler {

            private Class fieldType;
            private Field field;

            /**
             * The declaring class comes first from type(), where void.class means unset, and then
             * from typeName() loaded by Class.forName; a missing class is only printed. If neither
             * gives a class that the target class is or extends, the target class itself is
             * searched. getDeclaredField sees only fields declared directly on that class, so an
             * inherited field needs the declaring type to be named.
             */
            FieldGetter(FieldBinding fieldBinding) throws NoSuchFieldException, ClassNotFoundException {

                fieldType = fieldBinding.type();
                if (fieldType == void.class) {
                    fieldType = null;
                }
                if (fieldType == null) {
                    String typeClsName = fieldBinding.typeName();
                    if (!TextUtils.isEmpty(typeClsName)) {
                        try {
                            fieldType = Class.forName(typeClsName);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (fieldType == null || !fieldType.isAssignableFrom(MethodCache.this.targetClass)) {
                    fieldType = MethodCache.this.targetClass;
                }

                field = fieldType.getDeclaredField(fieldBinding.fieldName());
                field.setAccessible(true);
            }

            @Override
            public Object invoke(Object obj, Object[] args) throws Throwable {
                // The arguments are ignored; the field is read from the object the proxy wraps.
                return field.get(obj);
            }
        }


        private class FieldSetter implements MethodHandler {

            private Field[] fields;

            /**
             * Collects the named field from each listed class or class name that is a strict
             * supertype of the target class, then from the target class itself. Any class that
             * fails to load or lacks the field is skipped. Listing the target class among the
             * types adds nothing, since it is always tried last.
             */
            FieldSetter(FieldBindings fieldBindings) throws NoSuchFieldException, ClassNotFoundException {

            	Class[] types = fieldBindings.types();
                String[] typeClsNames = fieldBindings.typeNames();
                String fieldName = fieldBindings.fieldName();
                int count = (types == null ? 0 : types.length)
                        + (typeClsNames == null ? 0 : typeClsNames.length);
                List<Field> fieldList = new ArrayList<Field>(count + 1);

                for (int i = 0, len = types == null ? 0 : types.length; i < len; ++i) {
                    try {
                        Class type = types[i];
                        if (type != MethodCache.this.targetClass && type.isAssignableFrom(MethodCache.this.targetClass)) {
                            Field f = type.getDeclaredField(fieldName);
                            f.setAccessible(true);
                            fieldList.add(f);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
               
                for (int i = 0, len = typeClsNames == null ? 0 : typeClsNames.length; i < len; ++i) {
                    try {
                        Class type = Class.forName(typeClsNames[i]);
                        if (type != MethodCache.this.targetClass && type.isAssignableFrom(MethodCache.this.targetClass)) {
                            Field f = type.getDeclaredField(fieldName);
                            f.setAccessible(true);
                            fieldList.add(f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Field field = MethodCache.this.targetClass.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    fieldList.add(field);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                
                fields = fieldList.toArray(new Field[fieldList.size()]);
            }

            @Override
            public Object invoke(Object obj, Object[] args) throws Throwable {
                // Only the first argument is used. It is written into every collected field in the
                // order they were found, and the call returns null; if no field was found, nothing
                // is written.
                Object obj2 = args[0];

                for (Field f : fields) {
                    f.set(obj, obj2);
                }
                return null;
            }
        }
    }
}
