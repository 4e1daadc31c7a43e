/*
 * Loads the books on the shelf from one source and delivers the list unchanged to the view, with
 * the base class hiding progress on either outcome.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.ShelfBookSource;
import com.alvevia.just.reader.mvp.model.impl.ShelfModelImpl;
import com.alvevia.just.reader.mvp.presenter.ShelfBookPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.view.ShelfView;

import java.util.List;

public class ShelfBookPresenterImpl extends BasePresenter<ShelfView, List<ShelfBook>> implements Callback2<List<ShelfBook>>
        , ShelfBookPresenter {

    ShelfBookSource model;

    public ShelfBookPresenterImpl() {
        model = new ShelfModelImpl();
    }

    public void loadShelfBooks() {
        showLoading();
        // The subscription is kept so unsubscribe can cancel a load that finishes after the view
        // is gone.
        addDisposable(model.loadShelfBooks(this));
    }


    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        view.showMsg(errorMsg);
    }

    @Override
    public void onSuccess(List<ShelfBook> datas) {
        super.onSuccess(datas);
        // A null list skips delivery.
        if(view != null && datas != null)
            view.onShelfBooks(datas);
    }
}
