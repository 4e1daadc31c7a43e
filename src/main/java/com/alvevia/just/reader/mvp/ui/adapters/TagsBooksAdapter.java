/*
 * Combines the tagged books with a TagBookAdapter through BaseConcatAdapter, and passes that child
 * the current shelf ids whenever the list is set or the shelf is refreshed.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;

import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.shelf.TagBookAdapter;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.util.ArrayList;
import java.util.List;

public class TagsBooksAdapter extends BaseConcatAdapter<TagsBooks.BooksBean> {

    List<String> bookNames = new ArrayList<>();
    TagBookAdapter shelfAdapter;

    public TagsBooksAdapter(Context context, List<TagsBooks.BooksBean> datas) {
        super(context, datas);
        // The child starts with the empty bookNames list. Because refreshShelf and setData assign
        // a new list to the field, they must call setAddedIds for the child to see it.
        shelfAdapter = new TagBookAdapter(context, bookNames);
        addAdapter(shelfAdapter);
    }

    /**
     * 重新读取书架上的书籍并刷新列表
     */
    public void refreshShelf() {
        bookNames = BookCache.getInstance().getBookNames();
        shelfAdapter.setAddedIds(bookNames);
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<TagsBooks.BooksBean> data) {
        bookNames = BookCache.getInstance().getBookNames();
        shelfAdapter.setAddedIds(bookNames);
        super.setData(data);
    }
}
