package com.alvevia.just.reader.mvp.dialog.adapter;

/**
 * Source of texts for a wheel picker, addressed by position from 0 to getItemCount() minus 1.
 */
public interface WheelAdapter {
    /**
     * 返回数据总数
     */
    int getItemCount();

    /**
     * 返回指定位置的数据
     *
     * @param index
     * @return data
     */
    String getItem(int index);

    /**
     * 获取最长的文本长度，以更好地进行文本截断
     *
     * @return the maximum length of item text
     */
    int getMaxLength();

    /**
     * 获取空闲项目的标签
     *
     * @param item the item position
     * @return the label of the item
     */
    String getItemLabel(int item);
}
