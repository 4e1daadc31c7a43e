package com.sohu.android.plugin.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * Plugin-side activity. Window attributes, animations and activity starts are mapped to the host,
 * and the onPlugin* hooks call the Activity lifecycle methods directly.
 */
public class PluginActivity extends Activity {
    /**
     * The initializer and the constructor both look up the loader by runtime class.
     * getPluginLoader repeats the lookup if the result is null.
     */
    private SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(getClass());
    private int hostWindowAnimations;

    public PluginActivity() {
        this.pluginLoader = SHPluginLoader.getPluginLoader(getClass());
    }

    public PluginActivity(SHPluginLoader pluginLoader) {
        this.pluginLoader = pluginLoader;
    }

    private SHPluginLoader getPluginLoader() {
        if (pluginLoader == null) {
            pluginLoader = SHPluginLoader.getPluginLoader(getClass());
        }
        return pluginLoader;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * onCreate receives null state and onSaveInstanceState receives a fresh empty bundle.
     */
    protected void onPluginCreate() {
        super.onCreate(null);
    }

    protected void onPluginDestroy() {
        super.onDestroy();
    }

    protected void onPluginPause() {
        super.onPause();
    }

    protected void onPluginResume() {
        super.onResume();
    }

    protected void onPluginSaveInstanceState() {
        super.onSaveInstanceState(new Bundle());
    }

    protected void onPluginStart() {
        super.onStart();
    }

    protected void onPluginStop() {
        super.onStop();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // The window is reported under the host package. The animation style is translated only
        // when it differs from the last translated value, so an already mapped id is not mapped
        // again.
        params.packageName = getPluginLoader().getHostApplicationContext().getPackageName();
        if (params.windowAnimations != hostWindowAnimations) {
            params.windowAnimations = pluginLoader.getHostStyleId(params.windowAnimations);
            hostWindowAnimations = params.windowAnimations;
        }
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(getPluginLoader().getHostAnimId(enterAnim), pluginLoader.getHostAnimId(exitAnim));
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (options == null) {
            startActivityForResult(intent, -1);
        } else {
            startActivityForResult(intent, -1, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A null proxy intent means the intent is started unchanged.
        Intent proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
        if (proxyIntent != null) {
            intent = proxyIntent;
        }
        // The overload with options exists from API 16; on older versions the options are dropped.
        if (Build.VERSION.SDK_INT >= 16) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
