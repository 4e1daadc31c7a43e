/*
 * Fetches the books of one ranking, keyed by the given id, and delivers that book list to the
 * callback on the main thread. The first request uses the client from ApiClient.getInstance(1). A
 * failure, or a response without a non-empty "ranking.books" array, leads to a request through the
 * client from getInstance(2). The map step keeps only the books list from the parsed RankBooks.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookReviewSource;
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

public class RankBooksModelImpl implements BookReviewSource<List<RankBooks.RankingBean.BooksBean>> {

    @Override
    public Disposable fetchReviews(final String bookId, final Callback2<List<RankBooks.RankingBean.BooksBean>> callback) {
        // The parameter named bookId is what getRanking receives as the ranking key, on both
        // clients.
        return ApiClient.getInstance(1).getRanking(bookId).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        // Any failure of the first request is replaced by one request to the
                        // second client.
                        return ApiClient.getInstance(2).getRanking(bookId);
                    }
                }).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    @Override
                    public ObservableSource<JsonObject> apply(@NonNull JsonObject jsonElements) throws Exception {
                        try {
                            // The check is two levels deep. A JSON null "ranking" fails the first
                            // test. A missing "ranking" or "books" makes get return null, and
                            // dereferencing that throws and is caught. Each of these cases falls
                            // through to the second client.
                            if (!jsonElements.get("ranking").isJsonNull() && jsonElements.get("ranking").getAsJsonObject().get("books").getAsJsonArray().size() > 0) {
                                return Observable.just(jsonElements);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }
                        // This response is parsed without the check. A null ranking here would
                        // make getRanking().getBooks() throw in the map step and end in onError.
                        return ApiClient.getInstance(2).getRanking(bookId);
                    }
                }).observeOn(Schedulers.io()).map(new Function<JsonObject, List<RankBooks.RankingBean.BooksBean>>() {
                    @Override
                    public List<RankBooks.RankingBean.BooksBean> apply(@NonNull JsonObject jsonElements) throws Exception {
                        // Only the nested books list is kept; the rest of the ranking is dropped.
                        return APPApplication.gsonInstance().fromJson(jsonElements, RankBooks.class).getRanking().getBooks();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RankBooks.RankingBean.BooksBean>>() {
                    @Override
                    public void accept(@NonNull List<RankBooks.RankingBean.BooksBean> booksBeanList) throws Exception {
                        callback.onSuccess(booksBeanList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The callback receives the stack trace text only.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });

    }
}
