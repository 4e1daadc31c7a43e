/*
 * Declares a parameterless group load, answered through a Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface ShelfGroupSource<T> {
    Disposable loadGroups(Callback2<T> callback);
}
