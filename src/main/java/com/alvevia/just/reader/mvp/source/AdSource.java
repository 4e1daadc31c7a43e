/*
 * Declares three ad loaders, each taking a Callback2 and returning a Disposable that stops
 * delivery.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface AdSource<T> {
    Disposable loadAdConfig(Callback2<T> callback);

    Disposable loadAdParams(Callback2<T> callback);

    Disposable loadAdStatus(Callback2<T> callback);
}
