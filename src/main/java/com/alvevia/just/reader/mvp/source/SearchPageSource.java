/*
 * Declares a paged search taking query, start and limit, answered through Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface SearchPageSource<T> {
    Disposable searchPage(String query, int start, int limit, Callback2<T> callback);
}
