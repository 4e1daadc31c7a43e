/*
 * Loads book details by id from ApiClient instance 1, using instance 2 when that call errors or
 * its response carries no "_id" field. The response is parsed into BookDetailInfo with the shared
 * Gson instance on an io thread and delivered to the Callback2 on the main thread. Errors from the
 * fallback or from parsing become a stack trace string for onError, and nothing is cached.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookDetailSource;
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

public class BookDetailSourceImpl implements BookDetailSource<BookDetailInfo> {

    @Override
    public Disposable fetchDetail(final String bookId, final Callback2<BookDetailInfo> callback) {
        return ApiClient.getInstance(1).getBookDetail(bookId).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Errors from instance 1 are replaced by this request; if it also fails,
                        // the error goes straight to the error consumer.
                        return ApiClient.getInstance(2).getBookDetail(bookId);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject result) throws Exception {
                        try {
                            // Only the presence of "_id" is tested: a key holding JSON null is
                            // kept by Gson as JsonNull, not Java null, so it still passes.
                            // Example: {"title":"x"} lacks "_id" and falls to instance 2.
                            if (result.isJsonNull() == false && result.get("_id") != null) {
                                return Observable.just(result);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // The instance 2 response is parsed without being checked again.
                        return ApiClient.getInstance(2).getBookDetail(bookId);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, BookDetailInfo>() {
                    @Override
                    public BookDetailInfo apply(@NonNull JsonObject result) throws Exception {
                        return APPApplication.gsonInstance().fromJson(result, BookDetailInfo.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookDetailInfo>() {
                    @Override
                    public void accept(@NonNull BookDetailInfo bookDetailInfo) throws Exception {
                        // callback is used without a null check, so the caller must supply one.
                        callback.onSuccess(bookDetailInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
