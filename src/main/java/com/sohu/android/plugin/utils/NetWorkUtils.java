package com.sohu.android.plugin.utils;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetWorkUtils {

    /**
     * 0 when there is no connection, 1 (ConnectivityManager.TYPE_WIFI) on Wi-Fi, and 2 on any
     * other connected network (mobile, ethernet...). From API 23 the active network's transports
     * tell it, before that its NetworkInfo.
     */
    public static int getNetWorkType(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return 0;
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 1 : 2;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
