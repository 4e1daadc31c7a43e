/*
 * Runs search through two sources: an accurate search paged by start and limit, and a
 * recommendation fetch keyed by item. Both results return through the shared onSuccess, which
 * dispatches by runtime class to onRecommend or onSearchAccurate. Results of any other class, and
 * null, only hide progress.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.AccurateSearchSource;
import com.alvevia.just.reader.mvp.source.RankingSource;
import com.alvevia.just.reader.mvp.model.impl.AccurateSearchImpl;
import com.alvevia.just.reader.mvp.model.impl.BookRecommendModelImpl;
import com.alvevia.just.reader.mvp.presenter.SearchAccuratePresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.RecommendView;

public class SearchAccuratePresenterImpl extends BasePresenter<RecommendView, Object> implements Callback2<Object>
        , SearchAccuratePresenter {

    RankingSource recommendModel;
    AccurateSearchSource accurateModel;

    public SearchAccuratePresenterImpl() {
        recommendModel = new BookRecommendModelImpl();
        accurateModel = new AccurateSearchImpl();
    }

    @Override
    public void onSuccess(Object data) {
        super.onSuccess(data);
        // Branches are chosen by class, not by which load was called, so two loads of the same
        // kind in flight each reach the view.
        if (data instanceof BookRecommendInfo) {
            if (view != null && data != null)
                view.onRecommend((BookRecommendInfo) data);
        } else if (data instanceof SearchAccurateInfo) {
            if (view != null && data != null)
                view.onSearchAccurate((SearchAccurateInfo) data);
        }
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    @Override
    public void loadAccurateSearch(String word, int start, int limit) {
        showLoading();
        // The search subscription is tracked so unsubscribe can cancel it; start and limit are
        // forwarded unchanged.
        addDisposable(accurateModel.search(word, start, limit, this));
    }


    @Override
    public void loadRecommend(String item) {
        showLoading();
        addDisposable(recommendModel.fetchRanking(item, this));
    }
}
