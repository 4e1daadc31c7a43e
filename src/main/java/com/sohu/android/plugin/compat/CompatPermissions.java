package com.sohu.android.plugin.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sohu.android.plugin.helper.PluginHelper;

/**
 * 运行时权限相关的判断
 */
public class CompatPermissions {

    /**
     * 系统版本和宿主的 targetSdkVersion 都不低于 23 时返回 true
     */
    public static boolean targetsMarshmallow(Context context) {
        Context hostContext = PluginHelper.getHostContext(context);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                hostContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    /**
     * 宿主是否已获得写外部存储的权限
     */
    public static boolean hasStoragePermission(Context context, String permission) {
        Context hostContext = PluginHelper.getHostContext(context);
        // Below API 23, or when the host targets lower, the permission is granted at install, so
        // this returns true. The || also keeps checkSelfPermission, added in API 23, from running
        // on older systems.
        return !CompatPermissions.targetsMarshmallow(hostContext) ||
                hostContext.checkSelfPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE") ==
                        PackageManager.PERMISSION_GRANTED;
    }
}
