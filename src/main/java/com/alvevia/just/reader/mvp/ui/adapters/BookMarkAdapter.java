/*
 * Binds bookmarks into rows and keeps an edit-mode selection of them. toggleSelection, selectAll
 * and clearSelection build the selectedMarks list, and convert shows the selection column, with
 * its checked or unchecked icon, only while editMode is on. deleteSelected then removes the chosen
 * marks from the database and from the list, posts a MarkEvent on RxBus and leaves edit mode.
 * Whether a mark is selected is decided by List.contains, so by BookMark equality.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.view.View;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.mvp.eventbus.MarkEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter2<BookMark> {
    private boolean reversed;
    private boolean editMode;
    private boolean selectAll;
    /**
     * Marks chosen in edit mode. They are the same element objects held in getData(), so removeAll
     * in deleteSelected can drop them from the list.
     */
    private List<BookMark> selectedMarks = new ArrayList<>();

    public BookMarkAdapter(Context context, List<BookMark> datas) {
        super(context, R.layout.item_mark,datas);
    }

    public void toggleSelection(int position) {
        // Adds the mark at position if it is absent and removes it otherwise, then redraws only
        // that row. position must be a valid index into getData().
        if (!selectedMarks.contains(getData().get(position))) {
            selectedMarks.add(getData().get(position));
        } else {
            selectedMarks.remove(getData().get(position));
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(ViewHolder holder, BookMark mark, int position) {
        if (editMode) {
            holder.getView(R.id.llSelect).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.llSelect).setVisibility(View.GONE);
        }
        if (editMode && selectedMarks.contains(mark)) {
            holder.setImageResource(R.id.ivSelect, R.drawable.danxuan_icon_selected);
        } else if (editMode) {
            holder.setImageResource(R.id.ivSelect, R.drawable.danxuan_icon_normal);
        }
        // The title shows the mark's id plus one, so a mark with id 0 is labeled as the first
        // chapter.
        holder.setText(R.id.tvTitle, "第" + (mark.getId() + 1) + "章");
        holder.setText(R.id.tvContent, mark.getMarks() + "...");
        holder.setText(R.id.tvProgress, mark.getProgress());
        holder.setText(R.id.tvTime, mark.getTimes());
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public boolean hasSelected() {
        return selectedMarks.size() > 0;
    }

    /**
     * Deletes each selected mark from the database by book id, chapter and page. With an empty
     * selection nothing is deleted, but the event is still posted.
     */
    public void deleteSelected() {
        Logger.logWarning("bigreader------", selectedMarks.size() + "");
        for (int i = 0; i < selectedMarks.size(); i++) {
            BookDbManager.getInstance(APPApplication.getContext()).getHelper(APPApplication.getContext())
                    .removeMark(selectedMarks.get(i).getBookId(), selectedMarks.get(i).getId(), selectedMarks.get(i).getScroll());
        }
        // Removing from the list must come before selectedMarks.clear(), because removeAll uses
        // the selection to find the rows to drop.
        getData().removeAll(selectedMarks);
        this.notifyDataSetChanged();
        RxBus.getDefault().post(new MarkEvent());
        selectedMarks.clear();
        setEditMode(false);
    }

    public void selectAll() {
        selectAll = true;
        selectedMarks.clear();
        // Copies every current item into the selection without redrawing, so the checked icons
        // appear on the next bind.
        selectedMarks.addAll(getData());
    }

    public void clearSelection() {
        selectAll = false;
        selectedMarks.clear();
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void toggleReversed() {
        reversed = !reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

}
