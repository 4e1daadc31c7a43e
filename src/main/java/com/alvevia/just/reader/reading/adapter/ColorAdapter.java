/*
 * Binds a list of colour strings to circular swatches. Each swatch is tinted with its parsed
 * colour, and the highlighted item gets a different circle background. Two separate highlight
 * indexes are kept: setFontSelected sets one and setBgSelected sets the other. setFontMode chooses
 * which of the two convert uses.
 */
package com.alvevia.just.reader.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseAdapter2;
import com.alvevia.just.reader.mvp.ui.adapters.base.ViewHolder;

import java.util.List;

public class ColorAdapter extends BaseAdapter2<String> {
    private int selectedPosition=0;
    private int defaultPosition=0;
    private boolean selectMode;
    public ColorAdapter(Context context,List<String>datas){
        super(context, R.layout.item_color,datas);
    }

    public void setFontSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewHolder holder, String color, int position) {
        Drawable drawable;
        // In select mode the font index decides the highlight; otherwise the background index
        // does. Both start at 0, so the first swatch is highlighted until a setter changes it.
        if(selectMode?position==selectedPosition:position == defaultPosition) {
            drawable=mContext.getResources().getDrawable(R.drawable.shape_circle_f);
            ((ImageView)(holder.getView(R.id.mColor))).setBackgroundDrawable(drawable);
        }else {
            drawable=mContext.getResources().getDrawable(R.drawable.shape_circle);
            ((ImageView)(holder.getView(R.id.mColor))).setBackgroundDrawable(drawable);
        }
        ((ImageView)holder.getView(R.id.mColor)).setColorFilter(Color.parseColor(color));

    }


    /**
     * Does not refresh the list on its own. The new mode shows after the next
     * notifyDataSetChanged, for example from either setter.
     */
    public void setFontMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setBgSelected(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        notifyDataSetChanged();
    }
}
