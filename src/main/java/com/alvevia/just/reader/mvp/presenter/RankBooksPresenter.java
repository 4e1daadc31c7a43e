/*
 * Declares no methods beyond the MvpPresenter view and subscription lifecycle.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface RankBooksPresenter extends MvpPresenter {
}
