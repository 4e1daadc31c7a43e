/*
 * Extends the presenter lifecycle with an accurate search paged by start and limit, and a
 * recommendation load.
 */
package com.alvevia.just.reader.mvp.presenter;

import com.alvevia.just.reader.mvp.presenter.base.MvpPresenter;

public interface SearchAccuratePresenter extends MvpPresenter {
    public void loadAccurateSearch(String word, int start, int limit);
    public void loadRecommend( String item);
}
