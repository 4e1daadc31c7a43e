/*
 * Forwards the platform's activity lifecycle callbacks to plugin-side PluginActivity objects. A
 * host activity is paired with its PluginActivity through register. Each callback looks the
 * activity up in a weak map and, when a pair exists, calls the matching onPlugin method;
 * activities with no pair are ignored. On destroy the pair is removed after onPluginDestroy runs.
 * The shared instance receives callbacks only after something registers it with the Application.
 */
package com.sohu.android.plugin.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;

/**
 * API 14 is the level that introduced Application.ActivityLifecycleCallbacks.
 */
@TargetApi(14)
public class PluginActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so every caller of getInstance shares one map.
     */
    private static PluginActivityTracker instance = new PluginActivityTracker();

    public static PluginActivityTracker getInstance() {
        return instance;
    }

    /**
     * Weak keys let an entry disappear once its host activity is garbage collected, even if
     * onActivityDestroyed never removes it.
     */
    private WeakHashMap<Activity, PluginActivity> activityMap = new WeakHashMap<Activity, PluginActivity>();

    /**
     * The instanceof test also rejects null, so this returns null for any activity that was never
     * registered or was already removed.
     */
    private PluginActivity findPluginActivity(Activity activity) {
        Object findPlugin = activityMap.get(activity);
        if (findPlugin != null && findPlugin instanceof PluginActivity) {
            return (PluginActivity) findPlugin;
        }
        return null;
    }

    /**
     * Removing an activity that was never registered has no effect.
     */
    public void unregister(Activity activity) {
        activityMap.remove(activity);
    }

    /**
     * Registering the same activity again replaces the earlier PluginActivity.
     */
    public void register(Activity activity, PluginActivity pluginActivity) {
        activityMap.put(activity, pluginActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginCreate();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginDestroy();
            // The pair is dropped after the destroy call, so any later callback for this activity
            // finds nothing.
            this.unregister(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginResume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginSaveInstanceState();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PluginActivity pluginActivity = findPluginActivity(activity);
        if (pluginActivity != null) {
            pluginActivity.onPluginStop();
        }
    }
}
