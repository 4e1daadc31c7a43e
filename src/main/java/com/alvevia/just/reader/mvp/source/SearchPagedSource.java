/*
 * Declares a paged search by query, start and limit; results arrive through Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface SearchPagedSource<T> {
    Disposable searchPaged(String query, int start, int limit, Callback2<T> callback);
}
