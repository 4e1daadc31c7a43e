/*
 * Callback that hands the shelf screen a list of ShelfBook entries.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface ShelfView extends BaseView{
    void onShelfBooks(List<ShelfBook> list);
}
