package com.alvevia.just.reader.mvp.dialog.core;

/**
 * Told which row of a dialog list was tapped.
 */
public interface ItemClickListener {
    void onItemClick(CharSequence text, int position);
}
