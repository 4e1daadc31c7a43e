/*
 * Single-layout list adapter: the constructor registers one ItemDelegate that accepts every item,
 * inflates layoutId and forwards binding to convert. Because that delegate is first and accepts
 * everything, any delegate added after it is never chosen, and every row has view type 0.
 */
package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.content.Context;

import java.util.List;

/**
 * BaseConcatAdapter with a single kind of row: one layout, bound by convert.
 */
public abstract class BaseAdapter2<T> extends BaseConcatAdapter<T> {
    protected Context context;
    protected int layoutId;

    public BaseAdapter2(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.context = context;
        this.layoutId = layoutId;
        addAdapter(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                // Read whenever a row is inflated, so changing layoutId affects only rows created
                // afterwards.
                return BaseAdapter2.this.layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                BaseAdapter2.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
