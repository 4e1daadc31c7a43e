/*
 * Holds drag-gesture state for a CollapseFlowLayout: an idle, dragging or settling state, a
 * scroller and touch thresholds read once from the layout's context. releaseVelocityTracker
 * recycles the velocity tracker and clears the field, so a second call does nothing.
 */
package com.alvevia.just.reader.widget.manager;

import android.support.annotation.NonNull;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.alvevia.just.reader.widget.CollapseFlowLayout;

public class ResizeManager {
    private static enum State {
        IDLE, DRAGGING, SETTLING;
    }

    private State state = State.IDLE;
    @NonNull
    private CollapseFlowLayout collapseLayout;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public ResizeManager(@NonNull CollapseFlowLayout collapseLayout) {
        this.collapseLayout = collapseLayout;
        this.scroller = new Scroller(this.collapseLayout.getContext());
        final ViewConfiguration vc = ViewConfiguration.get(this.collapseLayout.getContext());
        // These ViewConfiguration values are already scaled to pixels for the device density.
        this.touchSlop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void releaseVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }
}
