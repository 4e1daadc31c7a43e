package com.sohu.android.plugin.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * The service callbacks that ProxyService hands on to a plugin service or to the service manager.
 */
public interface PluginServiceLifecycle {
    void onCreate();

    void onStart(Intent intent, int startId);

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    void onTaskRemoved(Intent rootIntent);
}
