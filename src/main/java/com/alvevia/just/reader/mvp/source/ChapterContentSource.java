package com.alvevia.just.reader.mvp.source;

import com.alvevia.just.reader.mvp.callback.Callback2;

import io.reactivex.disposables.Disposable;

public interface ChapterContentSource<T> {
    /**
     * bookId and link choose the request. bookName, chapterIndex, chapterTitle and chapterCount only
     * key the cached body.
     */
    Disposable fetchChapter(String bookName,
                            String bookId,
                            int chapterIndex,
                            String chapterTitle,
                            int chapterCount,
                            String link,
                            Callback2<T> callback
                            );
}
