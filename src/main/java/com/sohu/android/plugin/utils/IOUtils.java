package com.sohu.android.plugin.utils;

public class IOUtils {

    /**
     * Closes streams, zip files and parsers, ignoring null and any error on close.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {
        }
    }
}
