/*
 * Declares no methods of its own, only the MvpPresenter lifecycle.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface ChapterPresenter extends MvpPresenter {
}
