package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Spacing around every grid cell, in pixels, from the map keys top_decoration, bottom_decoration,
 * left_decoration and right_decoration (a missing key is 0).
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {
    private final HashMap<String, Integer> spaces;

    public GridSpaceDecoration(HashMap<String, Integer> spaces) {
        this.spaces = spaces;
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = space("top_decoration");
        outRect.bottom = space("bottom_decoration");
        outRect.left = space("left_decoration");
        outRect.right = space("right_decoration");
    }
}
