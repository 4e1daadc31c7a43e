/*
 * Keeps one process-wide record of the current network type and tells registered listeners when it
 * changes. The constructor reads the starting type through NetWorkUtils, then registers a
 * connectivity-change receiver whose callbacks run on the PluginHandlerThread default handler.
 * Each broadcast re-reads the type and calls every listener with the new and old types, but only
 * if the value changed. getNetworkType returns the cached value, and updateNetworkType refreshes
 * it on demand.
 */
package com.sohu.android.plugin.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sohu.android.plugin.utils.NetWorkUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 当有网络变化时通知
 */
public class NetworkMonitor {
    /**
     * Created lazily by getInstance using double-checked locking on the class object.
     */
    private static NetworkMonitor instance;

    private Context context;

    private int networkType;

    /**
     * A copy-on-write set lets listeners be added while the receiver is iterating, and adding the
     * same listener twice keeps only one entry.
     */
    private Set<NetChangeListener> listeners = new CopyOnWriteArraySet<NetChangeListener>();

    private ConnectivityManager connectivityManager;

    private BroadcastReceiver receiver;

    public interface NetChangeListener {
        void onNetChanged(int thisType, int lastType);
    }

    private NetworkMonitor(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The old value is captured before updateNetworkType overwrites the shared field,
                // so the comparison below can see both.
                int lastNetworkType = networkType;
                updateNetworkType();
                if (lastNetworkType != networkType) {
                    for (NetChangeListener listener : listeners) {
                        listener.onNetChanged(networkType, lastNetworkType);
                    }
                }
            }
        };
        networkType = NetWorkUtils.getNetWorkType(connectivityManager);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter, null,
                PluginHandlerThread.defaultHandler());
    }

    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    // Only the application context is stored, so the singleton does not hold on to
                    // an activity or service context.
                    instance = new NetworkMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 返回网络类型
     * @return 网络类型
     */
    public int getNetworkType() {
        return networkType;
    }

    public void addListener(NetChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * 获取网络类型
     * @return 网络类型
     */
    public int updateNetworkType() {
        networkType = NetWorkUtils.getNetWorkType(connectivityManager);
        return networkType;
    }
}
