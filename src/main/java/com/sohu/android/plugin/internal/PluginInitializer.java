package com.sohu.android.plugin.internal;

import android.content.Context;

/**
 * Runs once, when the plugin manager is made: starts watching the network, so the upgrade and
 * download managers hear of connection changes from the start.
 */
public class PluginInitializer {

    public static void init(Context appContext) {
        NetworkMonitor.getInstance(appContext);
    }
}
