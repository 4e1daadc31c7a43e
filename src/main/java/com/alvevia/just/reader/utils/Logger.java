package com.alvevia.just.reader.utils;

import android.util.Log;

/**
 * The app's log: each call writes one line under the given tag at its level.
 */
public class Logger {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
