/*
 * Fetches books for a tag page by page from one source and passes each page unchanged to the view.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.SearchPagedSource;
import com.alvevia.just.reader.mvp.model.impl.TagBooksModelImpl;
import com.alvevia.just.reader.mvp.presenter.TagsPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.TagView;

import java.util.List;

public class TagsPresenterImpl extends BasePresenter<TagView, List<TagsBooks.BooksBean>> implements Callback2<List<TagsBooks.BooksBean>>
        , TagsPresenter {

    SearchPagedSource model;

    public TagsPresenterImpl() {
        model = new TagBooksModelImpl();
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    public void loadTagBooks(String word,int start,int step){
        showLoading();
        // word, start and step go unchanged to searchPaged, so the caller tracks the next start
        // value.
        addDisposable(model.searchPaged(word,start,step,this));
    }

    @Override
    public void onSuccess(List<TagsBooks.BooksBean> datas) {
        super.onSuccess(datas);
        // The presenter keeps no pages, so each call hands the view just the newest page.
        if(view != null && datas != null)
            view.onTagBooks(datas);
    }
}
