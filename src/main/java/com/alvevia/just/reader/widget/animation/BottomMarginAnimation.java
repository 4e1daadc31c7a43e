/*
 * Slides a view in or out by animating its LinearLayout bottom margin between 0 and minus its
 * height. The constructor picks the direction from the current margin and makes the view visible,
 * and each frame interpolates the margin until the final frame applies the end state once.
 */
package com.alvevia.just.reader.widget.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class BottomMarginAnimation extends Animation {
    private View view;
    private int startMargin;
    private int endMargin;
    private boolean hideOnEnd = false;
    private LinearLayout.LayoutParams layoutParams;
    private boolean finished = false;

    public BottomMarginAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;

        // The view's layout params must be LinearLayout.LayoutParams, or this cast throws
        // ClassCastException.
        layoutParams = (LinearLayout.LayoutParams) this.view.getLayoutParams();
        // A margin of 0 means the view is shown, so it collapses: with height 120 the margin runs
        // 0 to -120; otherwise -120 to 0.
        hideOnEnd = layoutParams.bottomMargin == 0;
        startMargin = hideOnEnd ? 0 : 0 - view.getHeight();
        endMargin = startMargin == 0 ? 0 - view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (Float.compare(interpolatedTime, 1f) < 0) {
            // At interpolated time 0.5 from 0 to -120 this gives -60.
            layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
            view.requestLayout();
        } else {
            // The flag keeps the end margin and hiding from being applied again if the framework
            // calls back more than once at time 1.
            if (!finished) {
                layoutParams.bottomMargin = endMargin;
                view.requestLayout();
                if (hideOnEnd) {
                    view.setVisibility(View.GONE);
                }
                finished = true;
            }
        }
    }
}
