/*
 * RecyclerView that ignores its parent's height limit and measures with an AT_MOST cap so large
 * that the list grows to its full content height, for example when nested in a scrolling parent.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 测量时高度只给一个很大的上限，让列表按内容高度展开
 */
public class DISRecyclerView extends RecyclerView {
    public DISRecyclerView(Context context) {
        super(context);
    }

    public DISRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DISRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting by 2 keeps the size within MeasureSpec's 30 size bits, since the top two bits
        // hold the mode.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
