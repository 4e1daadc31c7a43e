/*
 * Declares a book detail fetch by id, answered through a Callback2.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface BookDetailSource<T> {
    Disposable fetchDetail(String bookId,Callback2<T> callback);
}
