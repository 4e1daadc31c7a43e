/*
 * Binds a regular shelf book row: name, latest content, progress as chapter over chapter count,
 * time since last read, unread and update labels, cover, and a selection box shown only in select
 * mode. ShelfAdapter supplies the select mode, the selected-book list and addedIds, which here
 * marks books with the update label. Binding a book that has no read time also writes the current
 * time to BookCache.
 */
package com.alvevia.just.reader.mvp.ui.adapters.shelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.ui.adapters.base.ItemDelegate;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.network.ApiHost;

import java.util.ArrayList;
import java.util.List;

public class ShelfLinearAdapter implements ItemDelegate<ShelfBook> {
    private boolean selectMode;
    private List<ShelfBook> selectedBooks = new ArrayList<>();
    private Context context;
    private List<String> addedIds = new ArrayList<>();

    public ShelfLinearAdapter(Context context) {
        this.context = context;
    }

    public void setAddedIds(List<String> addedIds) {
        this.addedIds = addedIds;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shelf_lin;
    }

    @Override
    public void convert(ViewHolder holder, ShelfBook book, int position) {
        if (selectMode) {
            holder.getView(R.id.llSelect).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.llSelect).setVisibility(View.GONE);
        }
        int resId;
        // The icon is set only in select mode. Outside select mode the box is already hidden by
        // the step above.
        if (selectMode && selectedBooks.contains(book)) {
            resId = R.drawable.danxuan_icon_selected;
            holder.setImageResource(R.id.ivSelect, resId);
        } else if (selectMode) {
            resId = R.drawable.danxuan_icon_normal;
            holder.setImageResource(R.id.ivSelect, resId);
        }
        holder.setText(R.id.bookName, book.getBookName());
        holder.setText(R.id.bookContent, "最新: " + book.getLastContent());

        // A book id found in addedIds shows the update label. The list starts empty, so nothing is
        // marked until setAddedIds is called.
        if (addedIds.contains(book.getBookId())) {
            holder.getView(R.id.tvUpdate).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tvUpdate).setVisibility(View.GONE);
        }

        // Chapter is shown one-based: chapter 4 of 120 prints 5/120章, and chapter -1 prints
        // 0/120章.
        holder.setText(R.id.bookProgress, book.getChapter() + 1 + "/" + book.getChapterSum() + "章");

        String readTime;

        // A book without a read time gets the current time stored
        if (book.getReadtime() > -1) {
            readTime = SystemUtils.getTimeAgo(book.getReadtime());
        } else {
            // A readtime of -1 or less is treated as missing. The current time is saved so later
            // binds show a real elapsed time, while this bind shows the fixed zero-minutes label.
            BookCache.getInstance().saveLastRead(book.getBookId(), System.currentTimeMillis());
            readTime = "0分钟前";
        }
        holder.setText(R.id.bookTime, readTime);
        holder.setText(R.id.bookChapterSum, book.getChapterSum() + "章");
        // Chapter -1 or below marks the book as not started and shows the unread label.
        if (book.getChapter() <= -1) {
            holder.getView(R.id.tvUnRead).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tvUnRead).setVisibility(View.GONE);
        }

        Glide.with(context)
            .load(ApiHost.getBaseUrl(4) + book.getImg())
            .placeholder(R.drawable.jiazaitupian_bg)
            .error(R.drawable.jiazaitupian_bg)
            .into(((ImageView) holder.getView(R.id.bookImg)));
    }

    public void setSelectedBooks(List<ShelfBook> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }


    @Override
    public boolean isForViewType(ShelfBook book, int position) {
        return !book.getBookId().equals("AD");
    }
}
