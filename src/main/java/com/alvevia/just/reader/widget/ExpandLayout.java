/*
 * RelativeLayout that keeps expand/collapse state for itself. It starts expanded with a 300 ms
 * animation duration and, through a posted runnable, records its own measured height after the
 * first layout pass. setAnimationDuration changes that duration, and the static setViewHeight
 * writes a new layout height to any view.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 可收缩的布局
 */
public class ExpandLayout extends RelativeLayout {

    private View target; //测量的view，即布局自身
    private int targetHeight; //测量得到的高度
    private boolean expanded; //是否展开
    private long animationDuration;//动画时间

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        target = this;
        expanded = true;
        animationDuration = 300;
        measureTarget();
    }

    //布局完成后记录高度
    private void measureTarget() {
        target.post(new Runnable() {
            @Override
            public void run() {
                // Records only while no positive height is stored, so the first real measurement
                // is kept and later passes don't overwrite it.
                if (targetHeight <= 0) {
                    targetHeight = target.getMeasuredHeight();
                }
            }
        });
    }

    /**
     * The view must already have LayoutParams; requestLayout is needed for the new height to be
     * measured and drawn.
     */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams actualSizeParams = view.getLayoutParams();
        actualSizeParams.height = height;
        view.requestLayout();
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

}
