package com.sohu.newsclient.lite.app;

import android.os.Bundle;
import android.widget.TextView;

import com.sohu.android.plugin.app.PluginActivity;

/**
 * Stand-in for the news plugin's launcher activity (the plugin is an outside program): a plain
 * screen with one line of text. Found through the plugin class loader's parent, as dex can't
 * load on the JVM.
 */
public class NewsActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("新闻");
        setContentView(text);
    }
}
