/*
 * Row of a dialog list that shows a TieBean's name and, on tap, passes the shown text and the row
 * position to the ItemClickListener. The position comes from setPosition, so the adapter must call
 * it while binding, or the listener gets a stale or zero position.
 */
package com.alvevia.just.reader.mvp.dialog.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.bean.TieBean;
import com.alvevia.just.reader.mvp.dialog.core.ItemClickListener;

/**
 * Row of a TieAdapter list: shows the item's name; a tap tells the listener.
 */
public class TieViewHolder extends BaseViewHolder<TieBean> {
    private final TextView nameView;

    public TieViewHolder(Context context, final ItemClickListener listener, View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.dialogui_tv_msg);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time, so it is whatever the last bind set.
                    listener.onItemClick(nameView.getText(), position);
                }
            }
        });
    }

    @Override
    public void bind(TieBean item, int viewType) {
        nameView.setText(item.getName());
    }
}
