/*
 * Receives one asynchronous outcome: a typed value, or an error message string.
 */
package com.alvevia.just.reader.mvp.callback;

public interface Callback2<T> {
    void onSuccess(T t);

    void onError(String error);
}
