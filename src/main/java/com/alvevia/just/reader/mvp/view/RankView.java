/*
 * Callback that delivers ranking books to a screen as a list of BooksBean entries.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface RankView extends BaseView{
    void onRankBooks(List<RankBooks.RankingBean.BooksBean> list);
}
