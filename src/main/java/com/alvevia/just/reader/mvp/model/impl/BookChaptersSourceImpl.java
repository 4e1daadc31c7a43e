/*
 * Fetches a book's chapter list by id from ApiClient instance 1, switching to instance 2 if that
 * call fails or returns no chapters under "mixToc". The accepted JSON is parsed into BookChapters,
 * stored in BookCache under the same bookId on an io thread, and only then handed to the Callback2
 * on the main thread. Any later failure, including parsing, arrives at onError as a stack trace
 * string.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookChaptersSource;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BookChaptersSourceImpl implements BookChaptersSource<BookChapters> {

    @Override
    public Disposable fetchChapters(final String bookId, final Callback2<BookChapters> callback) {
        return ApiClient.getInstance(1).getBookChapters(bookId).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // If this replacement request also fails, the error bypasses the chapter
                        // check and reaches the error consumer.
                        return ApiClient.getInstance(2).getBookChapters(bookId);
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject result) throws Exception {
                        try {
                            // The result passes only if "mixToc" is present, not JSON null, and
                            // holds a non-empty "chapters" array; a missing key throws and is
                            // caught below. Example: {"mixToc":{"chapters":[]}} goes to instance
                            // 2.
                            if (result.get("mixToc").isJsonNull() == false && result.get("mixToc").getAsJsonObject().get("chapters").getAsJsonArray().size() > 0) {
                                return Observable.just(result);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // Whatever instance 2 returns here is used without the same check, so it
                        // is parsed and cached as is.
                        return ApiClient.getInstance(2).getBookChapters(bookId);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, BookChapters>() {
                    @Override
                    public BookChapters apply(@NonNull JsonObject result) throws Exception {
                        BookChapters bookChapters = APPApplication.gsonInstance().fromJson(result, BookChapters.class);
                        // Caching runs before delivery, so an exception inside saveChapters routes
                        // to onError and the callback never receives the parsed chapters.
                        com.alvevia.just.reader.reading.shelf.BookCache.getInstance().saveChapters(bookId, bookChapters);
                        return bookChapters;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookChapters>() {
                    @Override
                    public void accept(@NonNull BookChapters bookChapters) throws Exception {
                        callback.onSuccess(bookChapters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
