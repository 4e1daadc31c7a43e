/*
 * Base RecyclerView adapter over a List<T> whose subclasses supply holders through newHolder. On
 * bind it records the holder's position and passes the item together with the viewTypeFor code to
 * BaseViewHolder.bind. Subclasses therefore vary row appearance by overriding viewTypeFor rather
 * than getItemViewType, which stays at RecyclerView's single default.
 */
package com.alvevia.just.reader.mvp.dialog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alvevia.just.reader.mvp.dialog.core.ItemClickListener;
import com.alvevia.just.reader.mvp.dialog.holder.BaseViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> items;
    protected ItemClickListener itemListener;
    private BaseViewHolder currentHolder;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * 返回指定位置处的视图类型
     */
    protected int viewTypeFor(int pos) {
        // Default code 2, the same value TieAdapter uses for a middle row.
        return 2;
    }

    public abstract BaseViewHolder newHolder(ViewGroup parent, int viewType);

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Only replaces the reference; the list must be non-null because getItemCount calls size() on
     * it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            currentHolder = (BaseViewHolder) holder;
            currentHolder.setPosition(position);
            currentHolder.bind(items.get(position), viewTypeFor(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }
}
