/*
 * Adapter for TieBean rows that inflates dialogui_holder_item_tie for every position. When
 * roundCorners is set, it tells each holder whether its row sits first, last, alone or in between.
 * The listener is read at holder creation, so setItemListener must run before rows are created.
 */
package com.alvevia.just.reader.mvp.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.bean.TieBean;
import com.alvevia.just.reader.mvp.dialog.holder.BaseViewHolder;
import com.alvevia.just.reader.mvp.dialog.holder.TieViewHolder;

import java.util.List;

public class TieAdapter extends BaseRecyclerAdapter<TieBean> {
    private boolean roundCorners;

    public TieAdapter(Context context, List<TieBean> items, boolean roundCorners) {
        super(context, items);
        this.roundCorners = roundCorners;
    }

    @Override
    protected int viewTypeFor(int pos) {
        // Example with three items: positions 0, 1 and 2 get 1, 2 and 3, while a single item gets
        // 4.
        if (roundCorners) {
            if (items.size() == 1) {
                return 4;
            } else if (items.size() > 1) {
                if (pos == 0) {
                    return 1;
                } else if (pos == items.size() - 1) {
                    return 3;
                }
            }
            return 2;
        } else {
            return super.viewTypeFor(pos);
        }
    }

    @Override
    public BaseViewHolder newHolder(ViewGroup parent, int viewType) {
        return new TieViewHolder(context, itemListener,
                LayoutInflater.from(context).inflate(R.layout.dialogui_holder_item_tie, parent, false));
    }
}
