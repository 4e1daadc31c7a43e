package com.alvevia.just.reader.mvp.ui.adapters.base;

/**
 * One kind of row of a BaseConcatAdapter: its layout, which items it takes, and how it binds one.
 */
public interface ItemDelegate<T> {

    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
