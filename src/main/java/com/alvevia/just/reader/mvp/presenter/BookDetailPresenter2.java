/*
 * Declares nothing beyond MvpPresenter's view attachment and subscription lifecycle.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface BookDetailPresenter2 extends MvpPresenter {
}
