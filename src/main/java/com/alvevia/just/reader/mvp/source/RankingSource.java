/*
 * Declares a ranking fetch for a category, answered through a Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface RankingSource<T> {
    Disposable fetchRanking(String category, Callback2<T> callback);
}
