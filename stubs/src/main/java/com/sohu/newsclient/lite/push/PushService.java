package com.sohu.newsclient.lite.push;

import android.content.Intent;
import android.os.IBinder;

import com.sohu.android.plugin.app.PluginService;

/**
 * Stand-in for the news plugin's push service (the plugin is an outside program): keeps the last
 * push message the host sent it through ProxyService. Found through the plugin class loader's
 * parent, as dex can't load on the JVM.
 */
public class PushService extends PluginService {

    public static volatile String lastAction;
    public static volatile String lastEntity;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            lastAction = intent.getAction();
            lastEntity = intent.getStringExtra("extra_push_entity");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
