/*
 * Fetches recommended books for a category and hands a parsed BookRecommendInfo to the callback on
 * the Android main thread. The request first goes through the client from
 * ApiClient.getInstance(1). If that request fails, or its "books" array is empty or can't be read,
 * the request is made again through the client from getInstance(2). The network call, the check
 * and the Gson parsing run on io threads, and any error that remains reaches callback.onError as
 * stack trace text.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.RankingSource;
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

public class BookRecommendModelImpl implements RankingSource<BookRecommendInfo> {

    @Override
    public Disposable fetchRanking(final String category, final Callback2<BookRecommendInfo> callback) {
        // The returned Disposable is the caller's only handle for cancelling the request and
        // stopping either callback from firing.
        return ApiClient.getInstance(1).getRecommendBooks(category).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Any error from the first request, of whatever kind, is replaced by one
                        // request to the second client. If that one fails too, its error goes on
                        // downstream.
                        return ApiClient.getInstance(2).getRecommendBooks(category);
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        // A missing "books" member makes get return null, and a non-array makes
                        // getAsJsonArray throw. Both land in the catch and take the same fallback
                        // as an empty array.
                        try {
                            if (jsonElements.get("books").getAsJsonArray().size() > 0) {
                                return Observable.just(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // This fallback response goes to parsing without the size check, so an
                        // empty list can still reach onSuccess.
                        return ApiClient.getInstance(2).getRecommendBooks(category);
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, BookRecommendInfo>() {
                    @Override
                    public BookRecommendInfo apply(@NonNull JsonObject jsonElements) throws Exception {
                        // Runs on whichever response got through above. A Gson failure here goes
                        // to the error consumer.
                        return APPApplication.gsonInstance().fromJson(jsonElements, BookRecommendInfo.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookRecommendInfo>() {
                    @Override
                    public void accept(@NonNull BookRecommendInfo bookRecommendInfo) throws Exception {
                        callback.onSuccess(bookRecommendInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The callback gets only the text of the stack trace, not the Throwable
                        // itself.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });

    }
}
