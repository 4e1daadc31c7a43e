/*
 * Wheel adapter over a fixed String array; positions outside 0 to length minus one yield null
 * instead of throwing, and it supplies no item labels.
 */
package com.alvevia.just.reader.mvp.dialog.adapter;

public class ArrayWheelAdapter implements WheelAdapter {

    private String[] items;

    public ArrayWheelAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items[position];
        }
        return null;
    }

    @Override
    public int getMaxLength() {
        // Fixed value that does not depend on the array contents.
        return 7;
    }

    @Override
    public String getItemLabel(int item) {
        return null;
    }
}
