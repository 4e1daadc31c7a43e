/*
 * Serves a chapter list view from three sources: the chapter list, one chapter's content, and
 * bookmarks from bookmarkModel. Each load shows progress and registers its subscription. Results
 * come back to the shared onSuccess, which passes the table of contents from a BookChapters, a
 * ChapterContent as it is, and any other result as a raw List of bookmarks.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.CatalogSource;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.source.SearchSuggestSource;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.ChapterListModelImpl;
import com.alvevia.just.reader.mvp.model.impl.LocalBookListModelImpl;
import com.alvevia.just.reader.mvp.presenter.ChapterPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.ChapterListView;

import java.util.List;

/**
 * One callback serves three sources, and onSuccess routes their results by class.
 */
public class ChapterPresenterImpl extends BasePresenter<ChapterListView, Object> implements Callback2<Object>,
        ChapterPresenter {

    SearchSuggestSource chapterListModel;
    CatalogSource bookmarkModel;
    ChapterContentSource contentModel;

    public ChapterPresenterImpl() {
        chapterListModel = new ChapterListModelImpl();
        bookmarkModel = new LocalBookListModelImpl();
        contentModel = new ChapterContentSourceImpl();
    }


    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);
        // The two class checks run before the fallback, so only results that are neither class are
        // treated as bookmarks.
        if (data instanceof BookChapters) {
            view.onChapterList(((BookChapters) data).getMixToc().getChapters());
        } else if (data instanceof ChapterContent) {
            view.onChapterContent((ChapterContent) data);
        } else {
            // null is not an instance of either class, so a null result lands here and is passed
            // to onChapterBookmarks as null.
            view.onChapterBookmarks((List) data);
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    public void loadChapter(String bookName, String bookId, int chapterIndex,
                            String chapterTitle, int chapterCount, String link) {
        showLoading();
        addDisposable(contentModel.fetchChapter(bookName, bookId, chapterIndex, chapterTitle,
                chapterCount, link, this));
    }

    public void loadChapterList(String item) {
        showLoading();
        addDisposable(chapterListModel.fetchSuggest(item, this));
    }

    public void loadBookmarks(String item) {
        showLoading();
        // item is passed unchanged to fetchCatalog.
        addDisposable(bookmarkModel.fetchCatalog(item, this));
    }
}
