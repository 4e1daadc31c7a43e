/*
 * Drives the bookshelf list by combining two item delegates: entries whose book id is "AD" go to
 * ShelfAdAdapter and all others go to ShelfLinearAdapter. It keeps edit mode and the list of
 * selected books. setEditMode pushes the mode to both delegates, and setBooks hands them this same
 * list object so their selection icons follow changes made here. deleteSelected removes the chosen
 * books from BookCache and from the data, posts a ShelfEvent and then leaves edit mode.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.app.Activity;
import android.content.Context;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.shelf.ShelfAdAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.shelf.ShelfLinearAdapter;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShelfAdapter extends BaseConcatAdapter<ShelfBook> {
    private ShelfLinearAdapter linearDelegate;
    private ShelfAdAdapter adDelegate;
    private boolean editMode;
    private boolean allSelected;
    private String userId = "";
    private List<String> addedIds = new ArrayList<>();

    private List<ShelfBook> selectedBooks = new ArrayList<>();
    Activity activity;

    public ShelfAdapter(Context context, Activity activity, List<ShelfBook> datas) {
        super(context, datas);
        this.activity = activity;
        userId = AppPreferences.getInstance(mContext).getReadingId();
        linearDelegate = new ShelfLinearAdapter(context);
        adDelegate = new ShelfAdAdapter(context, this.activity);

        addAdapter(linearDelegate);
        addAdapter(adDelegate);
    }

    /**
     * Adds the book at position if it is absent, otherwise removes it, then rebinds only that row.
     * contains and remove decide matches through ShelfBook equality.
     */
    public void toggleSelection(int position) {
        if (!selectedBooks.contains(getData().get(position))) {
            selectedBooks.add(getData().get(position));
        } else {
            selectedBooks.remove(getData().get(position));
        }
        notifyItemChanged(position);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        linearDelegate.setSelectMode(editMode);
        adDelegate.setSelectMode(editMode);
    }

    public boolean hasSelection() {
        return selectedBooks.size() > 0;
    }

    public void deleteSelected() {
        Logger.logWarning("bigreader------", selectedBooks.size() + "");
        // Books with an empty id are skipped for BookCache but are still removed from the shown
        // data below.
        for (int i = 0; i < selectedBooks.size(); i++) {
            if (!"".equals(selectedBooks.get(i).getBookId())) {
                BookCache.getInstance().removeBook(selectedBooks.get(i).getBookId());
            }
        }

        getData().removeAll(selectedBooks);
        notifyDataSetChanged();
        RxBus.getDefault().post(new ShelfEvent());
        // Cleared only after removeAll has used it. The delegates may hold this same list, so they
        // lose their selection too.
        selectedBooks.clear();
        setEditMode(false);
    }

    @Override
    public void updateData(List<ShelfBook> data) {
        userId = AppPreferences.getInstance(mContext).getReadingId();
        // The delegates keep their own empty lists until this call hands them the current list,
        // before the new data is bound.
        setBooks(selectedBooks);
        super.updateData(data);
    }

    /**
     * Neither select method calls notify here, so the icons change on the next rebind.
     */
    public void selectAll() {
        allSelected = true;
        selectedBooks.clear();
        selectedBooks.addAll(getData());
    }

    public void setAddedIds(List<String> addedIds) {
        this.addedIds = addedIds;
        linearDelegate.setAddedIds(addedIds);
    }

    public void deselectAll() {
        allSelected = false;
        selectedBooks.clear();
    }

    public void setBooks(List<ShelfBook> books) {
        // Replaces the reference rather than copying, so toggleSelection, selectAll and
        // deselectAll then edit the list the delegates read.
        this.selectedBooks = books;
        adDelegate.setSelectedBooks(selectedBooks);
        linearDelegate.setSelectedBooks(selectedBooks);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public boolean isEditMode() {
        return editMode;
    }

}
