package com.sohu.android.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.sohu.android.plugin.internal.SHPluginMananger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Shared set-up of the plugin framework tests: a fresh framework for each test's application,
 * the news plugin's file from the local server, and waiting on the framework's threads.
 */
public final class PluginTestSupport {

    public static final String NEWS_PLUGIN = "com.sohu.newsclient.lite.channel";
    public static final String NEWS_PLUGIN_FILE = "/plugins/com.sohu.newsclient.lite.channel-1.jar";

    private PluginTestSupport() {
    }

    /**
     * The framework keeps its managers in static fields; each test gets a new application, so
     * they are cleared. Robolectric leaves nativeLibraryDir unset, which a device always sets.
     */
    public static Context freshFramework() {
        String[][] singletons = {
                {"com.sohu.android.plugin.internal.SHPluginMananger", "mananger"},
                {"com.sohu.android.plugin.internal.PluginUpgradeManager", "instance"},
                {"com.sohu.android.plugin.internal.PluginServiceManager", "instance"},
                {"com.sohu.android.plugin.internal.NetworkMonitor", "instance"},
                {"com.sohu.android.plugin.download.DownloadManager", "instance"},
                {"com.sohu.android.plugin.download.DownloadTaskDatabase", "instance"},
                {"com.sohu.android.plugin.helper.PluginPrefs", "instance"},
                {"com.sohu.android.plugin.keyvalue.PrefsCache", "instance"},
                {"com.sohu.android.plugin.log.collector.api.LogInstance", "instance"},
                {"com.sohu.android.plugin.sohufix.SHPatchLoader", "instance"},
                {"com.sohu.android.plugin.hook.instrument.InstrumentationManager", "instance"},
                {"com.sohu.android.plugin.utils.ProcessUtils", "processName"},
                {"com.sohu.android.plugin.utils.DeviceUUIDUtils", "deviceId"},
                {"com.sohu.news.mp.newssdk.SohuNewsAssistant", "self"},
        };
        for (String[] singleton : singletons) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(
                com.sohu.android.plugin.internal.TaskAffinityFactory.class, "stacks")).clear();
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        }
        return app;
    }

    public static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Installs the news plugin's file from the server, as a host does with installPlugin. */
    public static void installNewsPlugin(Context context, String serverUrl) throws Exception {
        SHPluginMananger.sharedInstance(context).installPlugin(NEWS_PLUGIN,
                new java.io.ByteArrayInputStream(fetch(serverUrl + NEWS_PLUGIN_FILE)));
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper while the framework's threads work, until the condition holds. */
    public static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
