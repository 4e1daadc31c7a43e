package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfBookSource;
import com.alvevia.just.reader.reading.shelf.BookCache;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the books on the shelf from BookCache and hands the list to the callback.
 */
public class ShelfModelImpl implements ShelfBookSource {

    @Override
    public Disposable loadShelfBooks(final Callback2 callback) {
        return io.reactivex.e.a(new io.reactivex.g<List<ShelfBook>>() {
            @Override
            public void a(@NonNull io.reactivex.f<List<ShelfBook>> emitter) throws Exception {
                List<ShelfBook> shelfBooks = new ArrayList<>();
                // The empty list made above is replaced by the cache's list. Whatever
                // getShelfBooks returns, null included, goes to the emitter.
                shelfBooks = BookCache.getInstance().getShelfBooks();
                emitter.a(shelfBooks);
            }
        }).b(io.reactivex.d.a.a()).a(io.reactivex.a.b.a.a())
                .a(new Consumer<List<ShelfBook>>() {
                    @Override
                    public void accept(@NonNull List<ShelfBook> shelfBookList) throws Exception {
                        callback.onSuccess(shelfBookList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Failures reach the callback only as stack trace text.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
