/*
 * Puts one extra row, inflated from the loading layout, after the wrapped adapter's rows, and asks
 * the listener for the next page when a downward scroll brings that row into view. Two flags steer
 * it. loading blocks a second request until the wrapped adapter reports an insert or a full
 * change. ended, set by loadEnd, removes the row until a full change leaves the list empty. Every
 * change the wrapped adapter reports is passed on as a full refresh, so the extra row's position
 * is worked out again each time.
 */
package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Wraps a list adapter and adds a loading row after its items; when the user scrolls down to
 * that row the listener is asked for the next page (once until the wrapped list changes), until
 * loadEnd says there is none.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the loading row; the wrapped adapter must not use this value, or its rows would
     * be taken for the loading row.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final RecyclerView.Adapter innerAdapter;
    private int loadingLayoutId;
    private boolean ended;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full change clears the pending request, so the next scroll to the end may ask
                // again.
                loading = false;
                if (!hasRows()) {
                    // The list was emptied: a new list starts and may page again.
                    ended = false;
                }
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // An insert counts as the page having arrived. A range change or removal leaves
                // loading set, so no new request goes out until an insert or full change follows.
                loading = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadingView(int layoutId) {
        loadingLayoutId = layoutId;
    }

    public void setLoadingLayout(int layoutId) {
        setLoadingView(layoutId);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** No more pages: the loading row goes. */
    public void loadEnd() {
        ended = true;
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        loadEnd();
    }

    /** Whether the wrapped list holds items (an empty view alone is none). */
    private boolean hasRows() {
        boolean emptyPage = innerAdapter instanceof HeaderAdapter && ((HeaderAdapter) innerAdapter).showsEmptyView();
        return innerAdapter.getItemCount() > 0 && !emptyPage;
    }

    private boolean showsLoadMore() {
        // Until setLoadingView is called the layout id stays 0, so no row shows and onScrolled
        // never asks for a page.
        return !ended && loadingLayoutId != 0 && hasRows();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll, with no request pending and a LinearLayoutManager (or a
                // subclass such as the grid manager), can trigger a load.
                if (dy <= 0 || loading || !showsLoadMore() || onLoadMoreListener == null
                        || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // Example: 20 wrapped rows give 21 items; once position 20, the loading row, is
                // the last one visible, the next page is asked for.
                if (last == getItemCount() - 1) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean isLoadMorePosition(int position) {
        // The loading row is the one position past the wrapped rows, e.g. position 20 when there
        // are 20 rows.
        return showsLoadMore() && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(loadingLayoutId, parent, false));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row shows its layout as inflated; nothing is bound to it.
        if (isLoadMorePosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (showsLoadMore() ? 1 : 0);
    }
}
