/*
 * Declares a keyword fetch for a query, answered through a Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface KeywordSource<T> {
    Disposable fetchKeywords(String query, Callback2<T> callback);
}
