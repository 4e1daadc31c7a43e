/*
 * Declares a parameterless load whose result arrives through a Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface BookSource<T> {
    Disposable load(Callback2<T> callback);
}
