/*
 * Installs the test plugin built from src/test/plugin, which BookServer serves as
 * /plugins/<name>-1.jar. The plugin's application then sends an explicit broadcast to its own
 * receiver. The host turns this into an intent aimed at ProxyBroadcastReceiver. The test takes
 * that last recorded broadcast, delivers it by hand, and waits until PluginReceiver has stored the
 * plugin's original intent. The bookserver.plugin property is set before the server starts and
 * cleared after it stops.
 */
package com.sohu.android.plugin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import bookserver.BookServer;

/**
 * A broadcast a plugin sends to its own receiver goes through the host's ProxyBroadcastReceiver,
 * with the plugin of src/test/plugin installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyBroadcastReceiverTest {

    private static final String PLUGIN = "test.plugin.receiver";

    /**
     * Volatile because the receiver may store the intent on another thread while the test polls it
     * from the main thread.
     */
    static volatile Intent received;

    public static class PluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        // Set before BookServer.start so the server serves the plugin built from this directory.
        System.setProperty("bookserver.plugin", "src/test/plugin");
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("bookserver.plugin");
    }

    @Test
    public void pluginBroadcastReachesItsReceiverThroughTheProxy() throws Exception {
        Context app = PluginTestSupport.freshFramework();
        SHPluginMananger.sharedInstance(app).installPlugin(PLUGIN, new ByteArrayInputStream(
                PluginTestSupport.fetch(server.getBaseUrl() + "/plugins/" + PLUGIN + "-1.jar")));
        SHPluginLoader loader = SHPluginMananger.sharedInstance(app).loadPlugin(PLUGIN);
        // Cleared after install, so only the broadcast below can set it.
        received = null;
        loader.getApplication().sendBroadcast(new Intent("test.plugin.PING")
                .setComponent(new ComponentName(PLUGIN, PluginReceiver.class.getName()))
                .putExtra("count", 3));
        // The system hands the proxy intent to the receiver that the host's manifest declares.
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // The last broadcast Robolectric recorded is the one the host sent in place of the
        // plugin's intent.
        Intent proxy = sent.get(sent.size() - 1);
        assertEquals(ProxyBroadcastReceiver.class.getName(), proxy.getComponent().getClassName());
        // Robolectric does not deliver the recorded broadcast, so the proxy's onReceive is called
        // directly with it.
        new ProxyBroadcastReceiver().onReceive(app, proxy);
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return received != null;
            }
        }));
        assertEquals("test.plugin.PING", received.getAction());
        // The action and the int extra come through the proxy round trip unchanged.
        assertEquals(3, received.getIntExtra("count", 0));
        // the plugin's provider is found by its class name
        assertEquals("test.plugin.receiver.data", loader.getPluginProviderInfo(".Data").authority);
    }
}
