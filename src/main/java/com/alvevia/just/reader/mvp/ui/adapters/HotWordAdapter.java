/*
 * Binds each search hot word into an item_remen row and marks the first three positions with their
 * own rank image.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.view.View;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class HotWordAdapter extends BaseAdapter2<SearchHotWord.SearchHotWordsBean> {

    public HotWordAdapter(Context context, List<SearchHotWord.SearchHotWordsBean> datas) {
        super(context, R.layout.item_remen, datas);

    }

    @Override
    protected void convert(ViewHolder holder, SearchHotWord.SearchHotWordsBean item, int position) {
        holder.setText(R.id.tvText, item.getWord());
        // Only the first three hot words get a rank badge
        int resId;
        // Positions 0, 1 and 2 each get a different drawable. Position 3 and beyond hides the
        // image with INVISIBLE rather than GONE, so the image keeps its space in the row.
        switch (position) {
            case 0:
                resId = R.drawable.jilu01;
                break;
            case 1:
                resId = R.drawable.jilu02;
                break;
            case 2:
                resId = R.drawable.jilu03;
                break;
            default:
                holder.getView(R.id.ivJilu1).setVisibility(View.INVISIBLE);
                return;
        }
        // Visibility is set again here because a reused holder may still be hidden from an earlier
        // row at position 3 or beyond.
        holder.getView(R.id.ivJilu1).setVisibility(View.VISIBLE);
        holder.setImageResource(R.id.ivJilu1, resId);
    }
}
