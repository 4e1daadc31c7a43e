/*
 * Runs an author search against ApiClient instance 1 and falls back to instance 2 when that call
 * fails or its "books" array is missing or empty. The surviving JSON is turned into a
 * SearchAccurateInfo by the shared Gson instance on an io thread. The outcome reaches the
 * Callback2 on the Android main thread, with any failure passed as a stack trace string. The
 * returned Disposable lets the caller stop delivery.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.AccurateSearchSource;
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

public class AccurateSearchImpl implements AccurateSearchSource<SearchAccurateInfo> {

    @Override
    public Disposable search(final String keyword, final int page, final int limit, final Callback2<SearchAccurateInfo> callback) {
        // keyword, page and limit are passed unchanged to every request, including both fallbacks.
        // callback must be non-null, since both consumers call it without a check.
        return ApiClient.getInstance(1).searchByAuthor(keyword,page, limit).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // A failed instance 1 call is replaced by this instance 2 request; an
                        // error from instance 2 is not caught and goes straight to the error
                        // consumer.
                        return ApiClient.getInstance(2).searchByAuthor(keyword,page, limit);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject result) throws Exception {
                        try {
                            // A missing "books" key makes get return null, so the chained call
                            // throws and the catch falls through to the request below. Example:
                            // {"books":[]} also falls through because its size is 0.
                            if (result.get("books").getAsJsonArray().size() > 0) {
                                return Observable.just(result);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // This fallback response is not checked again, and when instance 1 had
                        // already failed, instance 2 is queried a second time.
                        return ApiClient.getInstance(2).searchByAuthor(keyword,page, limit);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, SearchAccurateInfo>() {
                    @Override
                    public SearchAccurateInfo apply(@NonNull JsonObject result) throws Exception {
                        return APPApplication.gsonInstance().fromJson(result, SearchAccurateInfo.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchAccurateInfo>() {
                    @Override
                    public void accept(@NonNull SearchAccurateInfo searchAccurateInfo) throws Exception {
                        callback.onSuccess(searchAccurateInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
