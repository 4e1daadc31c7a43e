/*
 * Loads the cached chapter list of one book through BookCache off the main thread and delivers it
 * to the callback on the main thread. The observable emits one value and then stays open until the
 * returned Disposable is disposed.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.SearchSuggestSource;
import com.alvevia.just.reader.reading.shelf.BookCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChapterListModelImpl implements SearchSuggestSource {
    @Override
    public Disposable fetchSuggest(final String bookId, final Callback2 callback) {
        return Observable.create(new ObservableOnSubscribe<BookChapters>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<BookChapters> emitter) throws Exception {
                // Observable.create routes an exception from loadChapters to the error consumer. A
                // null result does the same, because RxJava 2 turns onNext(null) into a
                // NullPointerException.
                emitter.onNext(BookCache.getInstance().loadChapters(bookId));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookChapters>() {
                    @Override
                    public void accept(@NonNull BookChapters bookChapters) throws Exception {
                        callback.onSuccess(bookChapters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors arrive at the callback as stack trace text only.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }

}
