/*
 * Binds each string into the item_text layout, writing it to the text id taken from the
 * com.gyf.barlibrary R class.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class TextAdapter extends BaseAdapter2<String> {

    public TextAdapter(Context context, List<String> data) {
        super(context, R.layout.item_text, data);
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        holder.setText(com.gyf.barlibrary.R.id.text, item);
    }
}
