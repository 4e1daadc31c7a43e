package com.sohu.android.plugin.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.CompatFragmentActivity;
import android.view.WindowManager;

import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * Same host mapping as PluginActivity, except that a null loader leaves every value unchanged.
 */
public class PluginFragmentActivity extends CompatFragmentActivity {
    private SHPluginLoader pluginLoader;
    private int hostWindowAnimations;

    public SHPluginLoader getPluginLoader() {
        if (pluginLoader == null) {
            pluginLoader = SHPluginLoader.getPluginLoader(getClass());
        }

        return pluginLoader;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        SHPluginLoader pluginLoader = getPluginLoader();
        if (pluginLoader != null) {
            params.packageName = pluginLoader.getHostApplicationContext().getPackageName();
            // Translates only when the value differs from the last translated one, so a mapped id
            // is not mapped twice.
            if (params.windowAnimations != hostWindowAnimations) {
                params.windowAnimations = pluginLoader.getHostStyleId(params.windowAnimations);
                hostWindowAnimations = params.windowAnimations;
            }
        }
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        SHPluginLoader pluginLoader = getPluginLoader();
        if (pluginLoader != null) {
            enterAnim = pluginLoader.getHostAnimId(enterAnim);
            exitAnim = pluginLoader.getHostAnimId(exitAnim);
        }
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Intent proxyIntent = null;
        if (getPluginLoader() != null) {
            proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
        }
        if (proxyIntent != null) {
            intent = proxyIntent;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        Intent proxyIntent = null;
        if (getPluginLoader() != null) {
            proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
        }
        if (proxyIntent != null) {
            intent = proxyIntent;
        }

        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        Intent proxyIntent = null;
        if (getPluginLoader() != null) {
            proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
        }
        if (proxyIntent != null) {
            intent = proxyIntent;
        }
        // The four-argument overload runs the proxy mapping again, this time on the already mapped
        // intent.
        startActivityFromFragment(fragment, intent, requestCode, null);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        Intent proxyIntent = null;
        if (getPluginLoader() != null) {
            proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
        }
        if (proxyIntent != null) {
            intent = proxyIntent;
        }
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }
}
