/*
 * Wraps a list adapter and, while that list is empty and an empty view is set, shows that one view
 * as a single row instead. Otherwise view types, holders and binding all pass straight to the
 * wrapped adapter. Changes in the wrapped adapter are forwarded as full refreshes, since the row
 * count can jump between 1 and the list size.
 */
package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a list adapter and shows one extra view (empty shelf, network error...) in its place
 * while that list has no items; otherwise the rows are the wrapped adapter's own.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The wrapped adapter must not use this value as a view type, or its rows would be built as
     * the empty view.
     */
    private static final int TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter innerAdapter;
    private View emptyView;

    public HeaderAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        // Any change in the wrapped list, even a single inserted item, becomes a full refresh,
        // since going from empty to one item swaps the empty row for a real one.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setEmptyView(View view) {
        emptyView = view;
    }

    public void addHeaderView(View view) {
        // Sets the same single view as setEmptyView, so it appears only while the list is empty,
        // not above the rows.
        setEmptyView(view);
    }

    public boolean showsEmptyView() {
        // Without an empty view, an empty list simply shows no rows.
        return emptyView != null && innerAdapter.getItemCount() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return TYPE_EMPTY;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // The one emptyView instance is reused, so it is detached from an earlier parent
            // before being handed out again.
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            return new ViewHolder(emptyView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty row is never bound; its content is whatever the caller put in the view.
        if (!showsEmptyView()) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty wrapped list with an empty view set gives 1 row; a list of 4 items
        // gives 4 rows.
        return showsEmptyView() ? 1 : innerAdapter.getItemCount();
    }
}
