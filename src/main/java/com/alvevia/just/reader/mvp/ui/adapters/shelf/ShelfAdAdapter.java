/*
 * Item delegate for shelf entries whose book id equals "AD", inflating item_shelf_ad. ShelfAdapter
 * supplies the select mode and the shared list of selected books.
 */
package com.alvevia.just.reader.mvp.ui.adapters.shelf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.ui.adapters.base.ItemDelegate;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShelfAdAdapter implements ItemDelegate<ShelfBook> {
    private List<ShelfBook> selectedBooks = new ArrayList<>();
    private boolean selectMode;
    private Context context;
    private Activity activity;

    public ShelfAdAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shelf_ad;
    }

    @Override
    public void convert(ViewHolder holder, ShelfBook book, int position) {
        boolean selecting = selectMode;
        // Ad items never show the selection box
        holder.getView(R.id.llSelect).setVisibility(View.GONE);
        int resId;
        // In select mode the icon shows whether the book is in selectedBooks. Outside select mode
        // the image is not touched.
        if (selectMode && selectedBooks.contains(book)) {
            resId = R.drawable.danxuan_icon_selected;
            holder.setImageResource(R.id.ivSelect, resId);
        } else if (selectMode) {
            resId = R.drawable.danxuan_icon_normal;
            holder.setImageResource(R.id.ivSelect, resId);
        }
    }

    /**
     * Stores the reference, not a copy, so later changes the caller makes to the list show up on
     * the next bind.
     */
    public void setSelectedBooks(List<ShelfBook> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public boolean isForViewType(ShelfBook book, int position) {
        // This test is the complement of ShelfLinearAdapter's test, so each shelf book is claimed
        // by exactly one of the two delegates.
        return book.getBookId().equals("AD");
    }
}
