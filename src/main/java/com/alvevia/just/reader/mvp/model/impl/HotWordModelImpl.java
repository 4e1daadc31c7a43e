/*
 * Fetches the search hot words and delivers them to the callback as a SearchHotWord on the main
 * thread. It tries the client from ApiClient.getInstance(1) first. It moves to the client from
 * getInstance(2) when that request fails or its "searchHotWords" array is empty, missing or not an
 * array. The check and the parsing run on io threads.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookSource;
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

public class HotWordModelImpl implements BookSource {
    @Override
    public Disposable load(final Callback2 callback) {
        // Disposing the returned Disposable stops the pending request and both callbacks.
        return ApiClient.getInstance(1).getHotWords().subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Any failure of the first request leads to a single attempt on the second
                        // client here.
                        return ApiClient.getInstance(2).getHotWords();
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        try {
                            // A missing key makes get return null, and the next call then throws.
                            // The catch below turns that into the same fallback as an empty array.
                            if (jsonElements.get("searchHotWords").getAsJsonArray().size() > 0) {
                                return Observable.just(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // This fallback response goes to parsing unchecked, so it may carry no hot
                        // words.
                        return ApiClient.getInstance(2).getHotWords();
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, SearchHotWord>() {
                    @Override
                    public SearchHotWord apply(@NonNull JsonObject jsonElements) throws Exception {
                        // Gson errors here reach the error consumer.
                        return APPApplication.gsonInstance().fromJson(jsonElements, SearchHotWord.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchHotWord>() {
                    @Override
                    public void accept(@NonNull SearchHotWord searchHotWord) throws Exception {
                        callback.onSuccess(searchHotWord);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Only the stack trace text is passed to the callback.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
