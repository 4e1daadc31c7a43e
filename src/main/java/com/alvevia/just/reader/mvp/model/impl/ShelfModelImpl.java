/*
 * Loads the books on the shelf from BookCache on an io thread and passes them to the callback on
 * the main thread. One list is emitted, and the observable stays open until the returned
 * Disposable is disposed.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfBookSource;
import com.alvevia.just.reader.reading.shelf.BookCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShelfModelImpl implements ShelfBookSource {

    @Override
    public Disposable loadShelfBooks(final Callback2 callback) {
        return Observable.create(new ObservableOnSubscribe<List<ShelfBook>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<ShelfBook>> emitter) throws Exception {
                List<ShelfBook> shelfBooks = new ArrayList<>();
                // An exception from getShelfBooks goes to the error consumer, and so does a null
                // return, which RxJava 2 turns into a NullPointerException when it is emitted.
                shelfBooks = BookCache.getInstance().getShelfBooks();
                emitter.onNext(shelfBooks);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ShelfBook>>() {
                    @Override
                    public void accept(@NonNull List<ShelfBook> shelfBookList) throws Exception {
                        callback.onSuccess(shelfBookList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The error reaches the callback as stack trace text.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
