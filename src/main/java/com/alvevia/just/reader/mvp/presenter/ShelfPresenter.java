/*
 * Extends the presenter lifecycle with three argument-free ad loads.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface ShelfPresenter extends MvpPresenter {
    void loadAdConfig();
    void loadAdParams();
    void loadAdStatus();
}
