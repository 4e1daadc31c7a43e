/*
 * Declares nothing beyond MvpPresenter's attach, disposal and unsubscribe contract.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface ShelfBookPresenter extends MvpPresenter {
}
