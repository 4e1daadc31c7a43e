/*
 * Starts a local BookServer for each test, points the reader.server system property at it, and
 * resets the plugin framework's static state through PluginTestSupport. One test stores a key
 * through KVManager and reads it back from the app's "sohusdk_kv" shared preferences. With a
 * target SDK of 22 and mounted storage, it also reads the value back from KVStore. The other test
 * saves a crash report under files/crash and checks that CrashReporter.init uploads and deletes
 * it. The default uncaught-exception handler is saved before and restored after each test.
 */
package com.sohu.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.sohu.android.plugin.crash.CrashCollector;
import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.keyvalue.KVStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bookserver.BookServer;
import bookserver.PluginServer;

/**
 * The framework's key/value store and crash collection, as hosts and plugins call them.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {

    private BookServer server;
    private Context app;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        app = PluginTestSupport.freshFramework();
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
    }

    @Test
    public void keyValueStoreKeepsValuesForTheApp() {
        // The key starts unset because freshFramework cleared the framework's cached state.
        assertNull(KVManager.getValueFromThisApp(app, "news.STeamerId"));
        KVManager.setValueForThisApp(app, "news.STeamerId", "id-42");
        assertEquals("id-42", KVManager.getValueFromThisApp(app, "news.STeamerId"));
        // The value is also stored under the same key in the app's private "sohusdk_kv"
        // preferences.
        assertEquals("id-42", app.getSharedPreferences("sohusdk_kv", Context.MODE_PRIVATE).getString("news.STeamerId", null));

        // a host built for a system before runtime permissions has the storage from its install
        app.getApplicationInfo().targetSdkVersion = 22;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving again now must also reach the store that a new KVStore reads.
        KVManager.setValueForThisApp(app, "news.STeamerId", "id-43");
        assertEquals("id-43", new KVStore().getValue("news.STeamerId"));
    }

    @Test
    public void crashReportIsSavedAndUploadedAtTheNextStart() throws Exception {
        // Writes exactly one file under files/crash, and that file contains the exception's
        // message.
        new CrashCollector(app, false).saveErrorReportAsFile(new IllegalStateException("plugin failed"), Thread.currentThread());
        final File[] saved = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).contains("plugin failed"));

        CrashReporter.init(app, "reader", false);
        // The upload runs on the framework's threads; waitFor runs the main looper until the saved
        // file is gone, and then the server's request log must show the upload path.
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return !saved[0].exists();
            }
        }));
        assertTrue(PluginServer.getRequests().contains("/api/crash/v2/upload.go"));
    }
}
