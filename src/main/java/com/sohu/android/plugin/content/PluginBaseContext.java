/*
 * Wraps a host context so plugin code gets its own application, class loader, assets and
 * resources, all taken from its SHPluginLoader, while every other call goes to the base context.
 * startActivity, startService and sendBroadcast ask the loader to rewrite the intent for a host
 * proxy, and they send the original intent when the loader returns null.
 */
package com.sohu.android.plugin.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * The base context of a plugin's application, services and activities: the plugin's classes,
 * assets and resources over the host's context, and activity, service and broadcast intents
 * for the plugin's own components sent through the host's proxies.
 */
public class PluginBaseContext extends PluginContextWrapper {

    private final SHPluginLoader loader;
    private Resources resources;

    public PluginBaseContext(SHPluginLoader loader, Context base) {
        // A null base falls back to the host application context, so loader must not be null.
        super(base != null ? base : loader.getHostApplicationContext());
        this.loader = loader;
    }

    @Override
    public Context getApplicationContext() {
        return loader.getApplication();
    }

    @Override
    public ClassLoader getClassLoader() {
        return loader.getClassLoader();
    }

    @Override
    public AssetManager getAssets() {
        return loader.getAsset();
    }

    @Override
    public Resources getResources() {
        // The plugin's Resources are built on first use from the plugin assets with the host's
        // display metrics and configuration, then reused.
        if (resources == null) {
            Resources hostResources = getBaseContext().getResources();
            resources = new Resources(getAssets(), hostResources.getDisplayMetrics(), hostResources.getConfiguration());
        }
        return resources;
    }

    @Override
    public void startActivity(Intent intent) {
        Intent proxyIntent = loader.getProxyActivityIntent(intent);
        if (proxyIntent != null) {
            // Only the proxy intent gets NEW_TASK, which a start from a non-activity context
            // needs; an intent that is not rewritten is started unchanged.
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivity(proxyIntent != null ? proxyIntent : intent);
    }

    @Override
    public ComponentName startService(Intent service) {
        Intent proxyIntent = loader.getProxyServiceIntent(service);
        return super.startService(proxyIntent != null ? proxyIntent : service);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        Intent proxyIntent = loader.getProxyBroadcastIntent(intent);
        super.sendBroadcast(proxyIntent != null ? proxyIntent : intent);
    }
}
