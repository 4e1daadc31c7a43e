/*
 * Rewrites the chapter link, requests the chapter from ApiClient instance 1, and accepts the
 * response only when it holds a non-null "chapter" object with a non-null "body"; otherwise
 * instance 3 is asked with the original link. Network, checking, parsing and caching run on io
 * threads, and the Callback2 fires on the main thread. Any error is given to onError as a stack
 * trace string.
 */
package com.alvevia.just.reader.mvp.model.impl;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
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

/**
 * Fetches chapter text by book id and link on instance 1, with instance 3 and the raw link as
 * fallback. The body is cached before delivery.
 */
public class ChapterContentSourceImpl implements ChapterContentSource<ChapterContent> {

    /**
     * The arguments are declared final because the anonymous functions below read them later, on
     * io threads.
     */
    @Override
    public Disposable fetchChapter(final String bookName,
                                   final String bookId,
                                   final int chapterIndex,
                                   final String chapterTitle,
                                   final int chapterCount,
                                   final String link,
                                   final Callback2<ChapterContent> callback
    ) {
        // replaceAll takes a regex, but "&" has no special meaning there, so each ampersand
        // becomes "@". Example: "c?a=1&b=2" becomes "c?a=1@b=2". A null link throws here, before
        // any request is made, directly to the caller.
        final String query = link.replaceAll("&", "@");
        // Only the instance 1 request uses bookId and the rewritten query. The fallbacks use the
        // unchanged link.
        return ApiClient.getInstance(1).getChapterContentByBook(bookId, query).subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonObject>>() {
                    @Override
                    public ObservableSource<? extends JsonObject> apply(@NonNull Throwable throwable) throws Exception {
                        //使用onErrorResumeNext来了继续内部代码执行，当发生异常的时候，加入一个备用的observable
                        //通过onErrorResumeNext拦截onError事件，并且当发生error的时候，将一个新的Observable返回给observer
                        //从而不会将错误传递给外部。
                        return ApiClient.getInstance(3).getChapterContent(link);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                    // The instance 3 response, whether it came from the error fallback or from
                    // this check, is never inspected here.
                    @Override
                    public ObservableSource<JsonObject> apply(JsonObject result) throws Exception {
                        try {
                            Logger.logWarning("bigreader------", "flatMap");
                            // Both keys must exist: a missing "chapter" or "body" makes get return
                            // null and the chained call throws, which lands in the catch and leads
                            // to the instance 3 request. Example: {"chapter":{"body":null}} is
                            // rejected.
                            if (result.get("chapter").isJsonNull() == false && result.get("chapter").getAsJsonObject().get("body").isJsonNull() == false) {
                                return Observable.just(result);
                            }
                        } catch (Exception e) {
                            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
                        }

                        //当上面有异常的时候需要重试获取
                        return ApiClient.getInstance(3).getChapterContent(link);
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<JsonObject, ChapterContent>() {
                    @Override
                    public ChapterContent apply(@NonNull JsonObject result) throws Exception {
                        Logger.logWarning("bigreader------", "map");
                        // If "chapter" parses to null, getChapter().getBody() below throws and the
                        // subscriber receives onError instead of content.
                        ChapterContent chapterContent = APPApplication.gsonInstance().fromJson(result, ChapterContent.class);
                        // The cache is keyed by bookName, bookId, chapterIndex, chapterTitle and
                        // chapterCount. Only the body text is stored.
                        com.alvevia.just.reader.reading.shelf.BookCache.getInstance()
                                .cacheChapter(bookName, bookId, chapterIndex, chapterTitle, chapterCount,
                                        chapterContent.getChapter().getBody());
                        return chapterContent;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//切换到UI线程处理数据
                .subscribe(new Consumer<ChapterContent>() {
                    @Override
                    public void accept(@NonNull ChapterContent chapterContent) throws Exception {
                        callback.onSuccess(chapterContent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.logWarning("bigreader------", "errer");
                        // Only the stack trace text reaches the caller; the Throwable itself is
                        // not passed on.
                        callback.onError(Log.getStackTraceString(throwable));
                    }
                });
    }
}
