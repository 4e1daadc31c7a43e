/*
 * Declares a shelf book load; its callback is always typed ShelfBook, whatever T is.
 */
package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface ShelfBookSource<T> {
    Disposable loadShelfBooks(Callback2<ShelfBook> callback);
}
