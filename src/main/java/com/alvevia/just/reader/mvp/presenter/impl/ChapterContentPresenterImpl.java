/*
 * Feeds a chapter reading view from two sources: loadChapter fetches one chapter's content and
 * loadChapterList fetches the chapter list, and both report to this presenter's onSuccess. Results
 * are routed by runtime class, with chapter content going to onChapterContent and everything else
 * to onChapterList.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ChapterContentSource;
import com.alvevia.just.reader.mvp.source.SearchSuggestSource;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.ChapterListModelImpl;
import com.alvevia.just.reader.mvp.presenter.ChapterContentPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.ChapterContentView;

public class ChapterContentPresenterImpl extends BasePresenter<ChapterContentView, Object> implements Callback2<Object>,
        ChapterContentPresenter {

    SearchSuggestSource chapterListModel;
    ChapterContentSource contentModel;

    public ChapterContentPresenterImpl() {
        chapterListModel = new ChapterListModelImpl();
        contentModel = new ChapterContentSourceImpl();
    }


    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);
        // Any result that is not ChapterContent is cast to BookChapters, so chapterListModel must
        // deliver BookChapters.
        if (data instanceof ChapterContent) {
            view.onChapterContent((ChapterContent) data);
        } else {
            view.onChapterList(((BookChapters) data).getMixToc().getChapters());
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
        // All six chapter details pass straight to the source; the caller supplies index, title,
        // count and link already resolved.
        addDisposable(contentModel.fetchChapter(bookName, bookId, chapterIndex, chapterTitle,
                chapterCount, link, this));
    }

    public void loadChapterList(String item) {
        showLoading();
        addDisposable(chapterListModel.fetchSuggest(item, this));
    }

}
