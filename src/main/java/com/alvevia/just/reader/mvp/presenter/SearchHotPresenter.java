/*
 * Adds no methods; implementers get only MvpPresenter's view and subscription lifecycle.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface SearchHotPresenter extends MvpPresenter {
}
