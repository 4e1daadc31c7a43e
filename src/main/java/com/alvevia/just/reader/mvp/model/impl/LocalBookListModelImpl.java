/*
 * Reads the bookmarks saved for one book from the local database on an io thread and hands the
 * list to the callback on the main thread. The observable emits that one list and stays open until
 * the returned Disposable is disposed.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.CatalogSource;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.utils.BookDbManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LocalBookListModelImpl implements CatalogSource {

    @Override
    public Disposable fetchCatalog(final String bookId, final Callback2 callback) {
        return Observable.create(new ObservableOnSubscribe<List<BookMark>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<BookMark>> emitter) throws Exception {
                // Both BookDbManager.getInstance and getHelper are given the application context,
                // not a caller's context. Observable.create sends an exception thrown anywhere in
                // this chain to the error consumer.
                emitter.onNext(BookDbManager.getInstance(APPApplication.getContext()).getHelper(APPApplication.getContext()).getMarks(bookId));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookMark>>() {
                    @Override
                    public void accept(@NonNull List<BookMark> bookMarkList) throws Exception {
                        callback.onSuccess(bookMarkList);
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
