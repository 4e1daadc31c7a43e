/*
 * Callbacks that deliver recommended books and an exact search match, each as a whole response
 * object.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.view.base.BaseView;

public interface RecommendView extends BaseView{
    void onRecommend(BookRecommendInfo base);
    void onSearchAccurate(SearchAccurateInfo base);
}
