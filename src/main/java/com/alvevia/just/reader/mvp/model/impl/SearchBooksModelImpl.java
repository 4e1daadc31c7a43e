/*
 * Runs one page of a fuzzy book search for a keyword and delivers the parsed SearchResult to the
 * callback on the main thread. start and limite pass unchanged into every request, so a retry asks
 * for the same page. The first client comes from ApiClient.getInstance(1). A failed request, or a
 * page whose "books" array is empty, missing or not an array, makes it repeat the search through
 * the client from getInstance(2).
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.SearchPageSource;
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

public class SearchBooksModelImpl implements SearchPageSource {

    @Override
    public Disposable searchPage(final String category, final int start, final int limite, final Callback2 callback) {
        // The returned Disposable lets the caller cancel a page request that is no longer needed.
        return ApiClient.getInstance(1).fuzzySearch(category, start, limite).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Any error from the first search leads to one repeat of the same page on
                        // the second client.
                        return ApiClient.getInstance(2).fuzzySearch(category, start, limite);
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        try {
                            // An empty page also triggers the second request, so asking past the
                            // last result sends the search twice.
                            if (jsonElements.get("books").getAsJsonArray().size() > 0) {
                                return Observable.just(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // This result goes on unchecked, which is how an empty page can reach
                        // onSuccess.
                        return ApiClient.getInstance(2).fuzzySearch(category, start, limite);
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, SearchResult>() {
                    @Override
                    public SearchResult apply(@NonNull JsonObject jsonElements) throws Exception {
                        // Parse errors go to the error consumer.
                        return APPApplication.gsonInstance().fromJson(jsonElements, SearchResult.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchResult>() {
                    @Override
                    public void accept(@NonNull SearchResult searchResult) throws Exception {
                        callback.onSuccess(searchResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The callback receives stack trace text, not the Throwable.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });

    }
}
