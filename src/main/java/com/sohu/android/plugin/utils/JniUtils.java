/*
 * Loads the native library at class initialization and exposes its diff, apply and architecture
 * functions.
 */
package com.sohu.android.plugin.utils;

public class JniUtils {
    /**
     * Counts failed loads; the native methods cannot work after a failure.
     */
    public static int exceptionCount;

    static {
        try {
            System.loadLibrary("steamer");
        } catch (Throwable th) {
            exceptionCount++;
            th.printStackTrace();
        }
    }

    public static native int apply(String oldApk, String newApk, String diff);

    public static native int diff(String oldApk, String newApk, String diff);

    public static native String getApkRunningArc();
}
