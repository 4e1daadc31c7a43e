package com.sohu.android.plugin.exception;

/**
 * Unchecked error of the plugin framework; the message tells what failed.
 */
public class STeamerException extends RuntimeException {

    public STeamerException(String message) {
        super(message);
    }

    public STeamerException(String message, Throwable cause) {
        super(message, cause);
    }
}
