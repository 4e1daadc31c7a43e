/*
 * Adds no methods of its own to the MvpPresenter lifecycle.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface TagsPresenter extends MvpPresenter {
}
