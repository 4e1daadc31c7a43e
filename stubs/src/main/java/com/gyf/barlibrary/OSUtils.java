/*
 * Stand-in for the status/navigation bar library's OSUtils class (com.gyf.barlibrary), which no
 * Maven repository serves: the system checks the app calls, read from the build properties.
 */
package com.gyf.barlibrary;

import java.lang.reflect.Method;

/**
 * Which vendor system the device runs.
 */
public class OSUtils {
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    /** True on EMUI 3.1 (whose navigation bar can be hidden by the user). */
    public static boolean isEMUI3_1() {
        String version = getSystemProperty(KEY_EMUI_VERSION);
        return "EmotionUI 3".equals(version) || version.contains("EmotionUI_3.1");
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
