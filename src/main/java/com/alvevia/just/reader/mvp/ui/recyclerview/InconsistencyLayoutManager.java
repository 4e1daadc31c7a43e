/*
 * Provides a linear layout manager that wraps adjacent-item prefetch in a try/catch. Any exception
 * RecyclerView raises while collecting positions to prefetch is logged as a warning instead of
 * propagating. Layout and scrolling otherwise behave exactly as in LinearLayoutManager.
 */
package com.alvevia.just.reader.mvp.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.alvevia.just.reader.utils.Logger;

/**
 * 捕获预取相邻位置时抛出的异常
 */
public class InconsistencyLayoutManager extends LinearLayoutManager{
    public InconsistencyLayoutManager(Context context) {
        super(context);
    }

    public InconsistencyLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public InconsistencyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        } catch (Exception e) {
            // Only a fixed message is logged, not the exception or its stack trace. Positions
            // registered before the throw stay in the registry.
            Logger.logWarning("bigreader------","exception catch");
        }
    }
}
