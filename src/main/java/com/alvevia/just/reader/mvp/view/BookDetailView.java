/*
 * Book detail screen callbacks, one per loaded result (detail, recommendations, exact search
 * match, chapter list), plus a notice once the first chapter is cached.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.view.base.BaseView;

public interface BookDetailView extends BaseView{
    void onBookDetailLoaded(BookDetailInfo bookDetailInfo);
    void onRecommendLoaded(BookRecommendInfo bookRecommendInfo);
    void onSearchAccurateLoaded(SearchAccurateInfo searchAccurateInfo);
    void onBookChaptersLoaded(BookChapters bookChapters);
    void onFirstChapterCached();
}
