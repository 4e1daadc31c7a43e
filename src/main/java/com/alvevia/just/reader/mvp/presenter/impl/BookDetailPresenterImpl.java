/*
 * Drives a book detail screen from five independent sources. Each load method shows progress,
 * starts one source call with this presenter as callback, and keeps the returned Disposable so
 * unsubscribe can cancel it. Every result comes back through the single onSuccess, which tells
 * results apart by runtime class and hands each to its own view method. Loads may run at the same
 * time, and results arrive in whatever order the sources finish, so the view must not depend on a
 * particular order.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.AccurateSearchSource;
import com.alvevia.just.reader.mvp.source.BookChaptersSource;
import com.alvevia.just.reader.mvp.source.BookDetailSource;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.source.RankingSource;
import com.alvevia.just.reader.mvp.model.impl.AccurateSearchImpl;
import com.alvevia.just.reader.mvp.model.impl.BookChaptersSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookDetailSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookRecommendModelImpl;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.presenter.BookDetailPresenter2;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.BookDetailView;

import java.util.List;

/**
 * One callback serves five sources, and onSuccess tells their results apart by runtime class.
 */
public class BookDetailPresenterImpl extends BasePresenter<BookDetailView, Object> implements Callback2<Object>, BookDetailPresenter2 {


    /**
     * Each source is created once in the constructor and reused for every load, and all of them
     * report back to this presenter.
     */
    BookDetailSource detailModel;
    RankingSource recommendModel;
    AccurateSearchSource accurateModel;
    BookChaptersSource chaptersModel;
    ChapterContentSource contentModel;

    public BookDetailPresenterImpl() {
        detailModel = new BookDetailSourceImpl();
        recommendModel = new BookRecommendModelImpl();
        accurateModel = new AccurateSearchImpl();
        chaptersModel = new BookChaptersSourceImpl();
        contentModel = new ChapterContentSourceImpl();
    }

    @Override
    public void onSuccess(Object data) {
        // Progress is hidden first, for every result, including results that no branch matches.
        super.onSuccess(data);
        if (data instanceof BookDetailInfo) {
            // instanceof is false for null, so a null result matches no branch and only hides
            // progress.
            if (view != null && data != null)
                view.onBookDetailLoaded((BookDetailInfo) data);
        } else if (data instanceof BookRecommendInfo) {
            if (view != null && data != null)
                view.onRecommendLoaded((BookRecommendInfo) data);
        } else if (data instanceof SearchAccurateInfo) {
            if (view != null && data != null)
                view.onSearchAccurateLoaded((SearchAccurateInfo) data);
        } else if (data instanceof BookChapters) {
            if (view != null && data != null)
                view.onBookChaptersLoaded((BookChapters) data);
        } else if (data instanceof ChapterContent) {
            // ChapterContent is not handed to the view; its arrival only triggers
            // onFirstChapterCached.
            if (view != null && data != null)
                view.onFirstChapterCached();
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    public void loadAccurateSearch(String word, int start, int limit) {
        showLoading();
        // The returned Disposable is tracked so unsubscribe can cancel a search still in flight;
        // start and limit pass through unchanged.
        addDisposable(accurateModel.search(word, start, limit, this));
    }


    /**
     * chapterIndex indexes chapters, so it must be between 0 and size - 1. For example, with 50
     * chapters, 49 is the last valid value.
     */
    public void loadChapter(String bookName, String bookId, List<BookChapters.MixTocBean.ChaptersBean> chapters,
                            int chapterIndex) {
        showLoading();
        // The title and link come from the chosen entry and the count from the whole list. For
        // example, index 0 of 50 chapters sends the first entry's title and link with count 50. An
        // index outside 0..49 throws IndexOutOfBoundsException from get, after showLoading has run
        // and before any disposable is added.
        addDisposable(contentModel.fetchChapter(bookName,bookId,chapterIndex,
                chapters.get(chapterIndex).getTitle(),
                chapters.size(),
                chapters.get(chapterIndex).getLink(),this));
    }

    public void loadDetail(String item) {
        showLoading();
        addDisposable(detailModel.fetchDetail(item, this));
    }

    public void loadRecommend(String item) {
        showLoading();
        addDisposable(recommendModel.fetchRanking(item, this));
    }

    public void loadChapters(String item) {
        showLoading();
        addDisposable(chaptersModel.fetchChapters(item, this));
    }
}
