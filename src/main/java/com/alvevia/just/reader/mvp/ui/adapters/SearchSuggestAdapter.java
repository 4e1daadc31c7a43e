/*
 * Lists search suggestions and colors the first occurrence of the current keyword in each one with
 * the active color. setKeyword changes the keyword used by later binds.
 */
package com.alvevia.just.reader.mvp.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class SearchSuggestAdapter extends BaseAdapter2<String> {
    private String keyword = "";

    public SearchSuggestAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_search,datas);
    }

    @Override
    protected void convert(ViewHolder holder, String string, int position) {
        if (string.contains(keyword)){
            SpannableStringBuilder methodName = new SpannableStringBuilder(string);
            // Only the first match is colored. For "abcbc" with keyword "bc", start is 1 and the
            // span covers indexes 1 to 3, leaving the second "bc" plain.
            int start = string.indexOf(keyword);
            int len = keyword.length();
            methodName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.active_color)), start, start+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) holder.getView(R.id.tvQian)).setText(methodName);
        }else {
            holder.setText(R.id.tvQian, string);
        }
    }

    /**
     * Does not redraw, so rows pick up the new keyword when next bound. A null keyword makes
     * contains throw a NullPointerException.
     */
    public void setKeyword(String string){
        this.keyword = string;
    }
}
