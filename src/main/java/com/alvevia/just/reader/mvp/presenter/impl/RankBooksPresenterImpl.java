/*
 * Loads the books of one ranking through a single source and passes the list unchanged to the
 * view, showing progress while the request runs and hiding it on either outcome.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.BookReviewSource;
import com.alvevia.just.reader.mvp.model.impl.RankBooksModelImpl;
import com.alvevia.just.reader.mvp.presenter.RankBooksPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.RankView;

import java.util.List;

public class RankBooksPresenterImpl extends BasePresenter<RankView, List<RankBooks.RankingBean.BooksBean>> implements Callback2<List<RankBooks.RankingBean.BooksBean>>
        , RankBooksPresenter {

    BookReviewSource model;

    public RankBooksPresenterImpl() {
        model = new RankBooksModelImpl();
    }


    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        if(view != null)
            view.showMsg(errorMsg);
    }

    @Override
    public void onSuccess(List<RankBooks.RankingBean.BooksBean> datas) {
        super.onSuccess(datas);
        // A null list or no attached view skips delivery, but the base call has already hidden
        // progress.
        if(view != null && datas != null)
            view.onRankBooks(datas);
    }

    public void loadRankBooks(String item){
        showLoading();
        // item is passed unchanged to the source.
        addDisposable(model.fetchReviews(item,this));
    }
}
