package com.sohu.android.plugin.content;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A ContextWrapper whose base is attached after construction, by the framework, as for real
 * services.
 */
public class PluginContextWrapper extends ContextWrapper {

    public PluginContextWrapper(Context base) {
        super(base);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
