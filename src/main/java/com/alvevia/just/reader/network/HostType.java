/*
 * Holds a marker annotation for the host type parameter of ApiHost.getBaseUrl. Its SOURCE
 * retention drops it at compile time, and it checks no values.
 */
package com.alvevia.just.reader.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记主机地址类型参数的注解
 */
public class HostType {

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface HostTypeChecker {}
}
