package com.sohu.newsclient.lite.app;

import com.sohu.android.plugin.app.PluginApplication;

/**
 * Stand-in for the news plugin's Application (the plugin is an outside program): a plain
 * PluginApplication, named by the stand-in plugin's manifest. Dex can't load on the JVM, so the
 * plugin class loader finds this class through its parent.
 */
public class NewsApplication extends PluginApplication {
}
