/*
 * Implemented by pager adapters to give each tab position an icon resource id.
 */
package com.alvevia.just.reader.widget.indicator;

public interface TabWidthProvider {
    int getTabIcon(int position);
}
