/*
 * Fetches one page of books that carry a given tag and delivers the book list to the callback on
 * the main thread. It first asks the client from ApiClient.getInstance(1) and switches to the
 * client from getInstance(2) when that request fails. It also asks getInstance(2) again when the
 * page's "books" array is empty. The tag, start and limit go unchanged into every request.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.SearchPagedSource;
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

import java.util.List;

public class TagBooksModelImpl implements SearchPagedSource<List<TagsBooks.BooksBean>> {

    @Override
    public Disposable searchPaged(final String tag, final int start, final int limit, final Callback2<List<TagsBooks.BooksBean>> callback) {
        return ApiClient.getInstance(1).getBooksByTags(tag, start, limit).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Any error from the first request is replaced by one request for the same
                        // page on the second client.
                        return ApiClient.getInstance(2).getBooksByTags(tag, start, limit);
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        // This check has no try/catch. A missing "books" key or a non-array value
                        // throws out of flatMap and ends in onError, instead of falling back to
                        // the second client.
                        if (jsonElements.get("books").getAsJsonArray().size() > 0) {
                            return Observable.just(jsonElements);
                        }
                        // The fallback result goes to parsing unchecked.
                        return ApiClient.getInstance(2).getBooksByTags(tag, start, limit);
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, List<TagsBooks.BooksBean>>() {
                    @Override
                    public List<TagsBooks.BooksBean> apply(@NonNull JsonObject jsonElements) throws Exception {
                        TagsBooks books = APPApplication.gsonInstance().fromJson(jsonElements, TagsBooks.class);
                        // Every parsed page is written to the log at warning level through its
                        // toString.
                        Logger.logWarning("bigreader------",books.toString());
                        // Only the books list reaches the callback.
                        return books.getBooks();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TagsBooks.BooksBean>>() {
                    @Override
                    public void accept(@NonNull List<TagsBooks.BooksBean> booksBeans) throws Exception {
                        callback.onSuccess(booksBeans);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors reach the callback as stack trace text.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });

    }
}
