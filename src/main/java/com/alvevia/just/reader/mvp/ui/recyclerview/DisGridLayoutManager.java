/*
 * Provides a grid layout manager whose two scroll checks both return false, so a RecyclerView
 * using it never scrolls its own content. The constructors only pass their arguments on to
 * GridLayoutManager.
 */
package com.alvevia.just.reader.mvp.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class DisGridLayoutManager extends GridLayoutManager {
    
    public DisGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
    
    public DisGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
    
    public DisGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
    
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
