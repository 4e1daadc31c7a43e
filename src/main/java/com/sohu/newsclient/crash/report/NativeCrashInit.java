/*
 * Turns on native crash reporting by loading the bundled nativeCrash library and passing it the
 * report URL through a native registration call. Nothing happens when the URL is null or when the
 * .so file is not in the app's native library directory.
 */
package com.sohu.newsclient.crash.report;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class NativeCrashInit {
    public NativeCrashInit() {
    }

    private static native boolean nRegisterForNativeCrash(String reportUrl);

    public static void initNativeCrash(Context context, String reportUrl) {
        if (reportUrl != null) {
            String libPath = context.getApplicationInfo().nativeLibraryDir;
            File libFile = new File(libPath, "libnativeCrash.so");
            // The file check skips loading when the library was not packaged. Any Throwable from
            // loading or registering is only printed, so the caller goes on either way.
            if (libFile.exists()) {
                try {
                    System.loadLibrary("nativeCrash");
                    boolean result = nRegisterForNativeCrash(reportUrl);
                    if (!result) {
                        Log.e("Steamer", "Could not register for native crash as nativeCrashHandler_onLoad was not called in JNI context");
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
