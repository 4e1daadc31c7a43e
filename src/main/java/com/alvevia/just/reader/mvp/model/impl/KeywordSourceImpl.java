/*
 * Fetches keyword results for a query from ApiClient instance 1, falling back to instance 2 when
 * the call fails or the "keywords" array is missing or empty. The chosen JSON is parsed into
 * KeyWordResult on an io thread and passed to the Callback2 on the main thread, with errors turned
 * into a stack trace string. Because the Callback2 here is raw, onSuccess receives the
 * KeyWordResult typed as Object.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.KeyWordResult;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.KeywordSource;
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

public class KeywordSourceImpl implements KeywordSource {

    @Override
    public Disposable fetchKeywords(final String keyword, final Callback2 callback) {
        // callback must not be null, since both consumers call it directly.
        return ApiClient.getInstance(1).getKeywords(keyword).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // If this replacement call errors too, the error skips the check below and
                        // reaches onError.
                        return ApiClient.getInstance(2).getKeywords(keyword);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject result) throws Exception {
                        try {
                            // A non-array "keywords" value or a missing key throws and is caught,
                            // so both cases fall back. Example: {"keywords":[]} also goes to
                            // instance 2.
                            if (result != null && result.get("keywords").getAsJsonArray().size() > 0) {
                                return Observable.just(result);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // The fallback response is parsed without repeating this check, and when
                        // instance 1 had failed, instance 2 is asked twice.
                        return ApiClient.getInstance(2).getKeywords(keyword);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, KeyWordResult>() {
                    @Override
                    public KeyWordResult apply(@NonNull JsonObject result) throws Exception {
                        return APPApplication.gsonInstance().fromJson(result, KeyWordResult.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<KeyWordResult>() {
                    @Override
                    public void accept(@NonNull KeyWordResult result) throws Exception {
                        callback.onSuccess(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
