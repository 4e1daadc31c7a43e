/*
 * Starts three ad-related loads without showing progress. When the config load succeeds, it posts
 * a ShelfEvent on the RxBus so that subscribers to that event can react.
 */
package com.alvevia.just.reader.mvp.presenter.impl;

import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.source.AdSource;
import com.alvevia.just.reader.mvp.model.impl.AdSourceImpl;
import com.alvevia.just.reader.mvp.presenter.ShelfPresenter;
import com.alvevia.just.reader.mvp.presenter.base.BasePresenter;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.view.ReaderView;

public class ShelfPresenterImpl extends BasePresenter<ReaderView, Object> implements Callback2<Object>, ShelfPresenter {

    AdSource model;

    public ShelfPresenterImpl() {
        model = new AdSourceImpl();
    }

    @Override
    public void loadAdConfig() {
        // Only this load passes the presenter as callback, so only its result reaches onSuccess
        // and posts a ShelfEvent.
        addDisposable(model.loadAdConfig(this));
    }

    @Override
    public void onSuccess(Object data) {
        // super.onSuccess hides progress on the attached view, so a view must be attached before
        // loadAdConfig even though no progress was shown.
        super.onSuccess(data);
       RxBus.getDefault().post(new ShelfEvent());
    }

    @Override
    public void loadAdParams() {
        // A null callback means the params result is not delivered to this presenter; the
        // disposable is still tracked.
        addDisposable(model.loadAdParams(null));
    }

    @Override
    public void loadAdStatus() {
        addDisposable(model.loadAdStatus(null));
    }


}
