package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookSource;
import com.alvevia.just.reader.network.ApiClient;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Loads the home JSON and hands it to the callback as a SearchHotWord. ApiClient instance 1 is
 * asked first and instance 2 is the fallback.
 */
public class HotWordModelImpl implements BookSource {
    @Override
    public Disposable load(final Callback2 callback) {
        return ApiClient.getInstance(1).getHome().b(io.reactivex.d.a.a())
                .c(new Function<Throwable, io.reactivex.h<? extends JsonObject>>() {
                    @Override
                    public io.reactivex.h<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        return ApiClient.getInstance(2).getHome();
                    }
                }).a(io.reactivex.d.a.a()).a(new Function<JsonObject, io.reactivex.h<JsonObject>>() {
                    @Override
                    public io.reactivex.h<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        // A response is kept only when "searchHotWords" is a non-empty array. A
                        // missing key or a non-array value throws inside the try, and like an
                        // empty array it leads to the instance 2 request. That request's result is
                        // not checked again.
                        try {
                            if (jsonElements.get("searchHotWords").getAsJsonArray().size() > 0) {
                                return io.reactivex.e.b(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        return ApiClient.getInstance(2).getHome();
                    }
                }).a(io.reactivex.d.a.a()).b(new Function<JsonObject, SearchHotWord>() {
                    @Override
                    public SearchHotWord apply(@NonNull JsonObject jsonElements) throws Exception {
                        return APPApplication.gsonInstance().fromJson(jsonElements, SearchHotWord.class);
                    }
                }).a(io.reactivex.a.b.a.a())
                .a(new Consumer<SearchHotWord>() {
                    @Override
                    public void accept(@NonNull SearchHotWord searchHotWord) throws Exception {
                        callback.onSuccess(searchHotWord);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The callback gets the stack trace text, not the exception itself.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
