package com.sohu.android.plugin.app;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.sohu.android.plugin.content.PluginBaseContext;

public class PluginApplication extends Application {
    /**
     * APPLICATIONCONTEXT and APPLICATIONINFO share the value 2.
     */
    public static final int OVERWRITE_APPLICATIONCONTEXT = 2;
    public static final int OVERWRITE_APPLICATIONINFO = 2;
    public static final int OVERWRITE_OWNER_RESOURCE = 4;
    public static final int OVERWRITE_PACKAGENAME = 1;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * These callbacks deliberately do not call super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    public int pluginFeatureFlags() {
        // -5 is ~4: every bit set except OVERWRITE_OWNER_RESOURCE.
        return -5;
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // The base context must be a PluginBaseContext, or the cast throws. Callbacks go to the
        // application context of the context it wraps.
        PluginBaseContext context = (PluginBaseContext) getBaseContext();
        context.getBaseContext().getApplicationContext().registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        PluginBaseContext context = (PluginBaseContext) getBaseContext();
        context.getBaseContext().getApplicationContext().unregisterComponentCallbacks(callback);
    }
}
