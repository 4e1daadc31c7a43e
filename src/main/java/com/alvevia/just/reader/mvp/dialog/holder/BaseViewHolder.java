package com.alvevia.just.reader.mvp.dialog.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row of a dialog list: knows its position and binds one item.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public abstract void bind(T item, int viewType);
}
