/*
 * Callback that delivers the books matching a tag as BooksBean entries.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface TagView extends BaseView{
    void onTagBooks(List<TagsBooks.BooksBean> list);
}
