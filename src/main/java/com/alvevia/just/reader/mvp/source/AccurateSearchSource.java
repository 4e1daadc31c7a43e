/*
 * Declares a paged query; its result arrives through Callback2, and the returned Disposable stops
 * delivery.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface AccurateSearchSource<T> {
    Disposable search(String query, int start, int limit, Callback2<T> callback);
}
