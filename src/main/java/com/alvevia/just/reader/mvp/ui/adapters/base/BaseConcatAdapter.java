/*
 * RecyclerView adapter that hands each row to an ItemDelegate: getItemViewType tries the delegates
 * in adding order, and the index of the first that accepts the item is the row's view type.
 * onCreateViewHolder inflates that delegate's layout, and onBindViewHolder lets the same delegate
 * fill it. Clicks and long clicks on any row go to one shared listener. The items live in the
 * adapter's own list, changed only through the data methods, each of which redraws every row.
 */
package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are bound by ItemDelegates: each item takes the first delegate that
 * accepts it, and that delegate's index is the row's view type.
 */
public class BaseConcatAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public interface ColorClickListener extends OnItemClickListener {
    }

    protected Context mContext;
    protected List<T> mDatas;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    public BaseConcatAdapter(Context context, List<T> datas) {
        mContext = context;
        // Copies the list, so later changes to the caller's list do not reach the adapter without
        // a notify; a null list throws here.
        mDatas = new ArrayList<>(datas);
    }

    public BaseConcatAdapter<T> addAdapter(ItemDelegate<T> delegate) {
        // Delegates are tried in adding order and their index is the view type, so add them all
        // before the list is shown.
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // Example: with delegates [A, B], an item that A rejects and B accepts gets view type
            // 1.
            if (delegates.get(i).isForViewType(mDatas.get(position), position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegate for the item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the delegate index that getItemViewType returned.
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, delegates.get(viewType).getLayoutId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, so it follows moved rows; it is -1
                    // (NO_POSITION) while an update is still pending.
                    onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false without a listener, so the long press is left unconsumed.
                return onItemClickListener != null
                        && onItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getData() {
        return mDatas;
    }

    /** Replaces all items with a whole list. */
    public void setData(List<T> data) {
        updateData(data);
    }

    /** Appends a page of items, through setData so that subclasses see the whole new list. */
    public void addData(List<T> data) {
        // Example: 3 items plus a page of 2 gives a 5-item list that replaces the old one as a
        // whole.
        List<T> all = new ArrayList<>(mDatas);
        all.addAll(data);
        setData(all);
    }

    /** Replaces all items. */
    public void updateData(List<T> data) {
        // Copying first keeps this correct when data is mDatas itself, which clear would otherwise
        // empty before addAll.
        List<T> copy = new ArrayList<>(data);
        mDatas.clear();
        mDatas.addAll(copy);
        // A full data change redraws every row, so no per-item animation runs.
        notifyDataSetChanged();
    }

    public void refreshData(List<T> data) {
        updateData(data);
    }

    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearData();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setColorClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
