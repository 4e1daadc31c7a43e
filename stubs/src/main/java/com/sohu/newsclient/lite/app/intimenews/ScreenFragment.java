package com.sohu.newsclient.lite.app.intimenews;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.PluginHostFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the news plugin's full-screen news fragment (the plugin is an outside program): a
 * plain list of made-up headlines under a title bar. Found through the plugin class loader's
 * parent, as dex can't load on the JVM.
 */
public class ScreenFragment extends PluginHostFragment {

    private static final String[] HEADLINES = {
            "城市书展本周末开幕",
            "新一季读书榜单发布",
            "图书馆延长夜间开放时间",
            "青年作家分享写作心得",
    };

    @Override
    public View onPluginCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(inflater.getContext());
        title.setText("新闻");
        title.setTextSize(20);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.rgb(0xD0, 0x2C, 0x2C));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        list.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (String headline : HEADLINES) {
            TextView item = new TextView(inflater.getContext());
            item.setText(headline);
            item.setTextSize(17);
            item.setTextColor(Color.rgb(0x22, 0x22, 0x22));
            item.setPadding(32, 28, 32, 28);
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return list;
    }
}
