/*
 * Works out once, in init, which process this code runs in and what the app's main process is
 * called. The two static names then answer getProcessName and isMainProcess, and getProcessSuffix
 * splits any process name at its colon.
 */
package com.sohu.android.plugin.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * The name of the running process and whether it is the app's main one. init must run first.
 */
public class ProcessUtils {

    /**
     * Set only by init and null until then; the null check in init keeps it from running twice.
     */
    private static String processName;
    private static String mainProcessName;

    public static synchronized void init(Context context) {
        if (processName != null) {
            return;
        }
        // The main name is the application's declared process, or the package name when that is
        // empty.
        mainProcessName = context.getApplicationInfo().processName;
        if (TextUtils.isEmpty(mainProcessName)) {
            mainProcessName = context.getPackageName();
        }
        String name = null;
        // From API 28 the platform reports the name directly; before that, or when it gives
        // nothing, the running-process list is searched for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        // With no match, the current process is taken to be the main one.
        processName = TextUtils.isEmpty(name) ? mainProcessName : name;
    }

    public static String getProcessName() {
        return processName;
    }

    /**
     * Before init both names are null, so this answers true.
     */
    public static boolean isMainProcess() {
        return processName == null || processName.equals(mainProcessName);
    }

    /**
     * The part after ':', e.g. "com.example:remote" gives "remote"; the main process gives null.
     */
    public static String getProcessSuffix(String processName) {
        if (processName == null) {
            return null;
        }
        int index = processName.indexOf(':');
        return index < 0 ? null : processName.substring(index + 1);
    }
}
