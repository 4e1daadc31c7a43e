package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface ChapterContentSource<T> {
    /**
     * host and link choose the request. bookId, page, bookCode and sourceIndex only key the cached
     * body.
     */
    Disposable fetchChapter(String bookId,
                            String host,
                            int page,
                            String bookCode,
                            int sourceIndex,
                            String link,
                            Callback2<T> callback
                            );
}
