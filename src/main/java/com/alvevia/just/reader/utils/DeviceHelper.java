/*
 * Supplies the device id, the app version code and the brand from one process-wide instance that
 * holds only the application context, so passing an Activity does not keep it alive.
 */
package com.alvevia.just.reader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息：设备号、应用版本号与品牌，供广告接口与统计上报使用
 */
public class DeviceHelper {

    private static DeviceHelper instance;
    private Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        // The first caller's context is the one kept; later contexts are ignored, which does no
        // harm because only the application context is stored.
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    /**
     * 设备号：取系统的 ANDROID_ID，无需电话权限
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 本应用的版本号，取不到时为 0
     */
    public int getVersionCode() {
        try {
            // Read from the package manager on every call; the value is not cached.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getBrand() {
        return Build.BRAND;
    }
}
