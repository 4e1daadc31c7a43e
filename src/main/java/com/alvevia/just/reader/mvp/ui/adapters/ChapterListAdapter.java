/*
 * Lists a book's chapters numbered from 1 and colors each title by where it lies relative to
 * selectedPosition. setSelectedPosition moves that marker and redraws every row.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class ChapterListAdapter extends BaseAdapter2<BookChapters.MixTocBean.ChaptersBean> {

    /**
     * Index of the current chapter. It starts at 0, so the first chapter is highlighted until a
     * position is set.
     */
    private int selectedPosition = 0;
    private boolean reversed;
    private String bookId;

    public ChapterListAdapter(Context context, String bookId, List<BookChapters.MixTocBean.ChaptersBean> datas) {
        super(context, R.layout.item_mulu,datas);
        this.bookId = bookId;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public boolean isReversed() {
        return reversed;
    }

    public void toggleReversed() {
        reversed = !reversed;
    }

    @Override
    protected void convert(ViewHolder holder, BookChapters.MixTocBean.ChaptersBean chaptersBean, int position) {
        holder.setText(R.id.tvTitle, (position+1)+" "+chaptersBean.getTitle());

        // Three colors split the list. For example, with selectedPosition 3, rows 0 to 2 get the
        // color for earlier chapters, row 3 gets the highlight and rows 4 onward get the color for
        // later ones.
        if (position == selectedPosition){
            ((TextView)holder.getView(R.id.tvTitle)).setTextColor(Color.parseColor("#e03f3f"));
        }else if (position<selectedPosition){
            ((TextView)holder.getView(R.id.tvTitle)).setTextColor(Color.parseColor("#999999"));
        }else {
            ((TextView)holder.getView(R.id.tvTitle)).setTextColor(Color.parseColor("#333333"));
        }
    }
}
