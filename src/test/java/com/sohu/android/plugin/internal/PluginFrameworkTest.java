/*
 * Runs the plugin framework against a news plugin installed from a local BookServer, with a loader
 * obtained for it before each test. initPlugin starts the loader's background init and polls until
 * the callback reports success. The launcher test follows the host's intent through ProxyActivity,
 * which relaunches itself, and then through the hooked Instrumentation, which must create the
 * plugin's NewsActivity. The push test follows a message from the host through ProxyService to the
 * plugin's PushService. The upgrade test installs a changed copy of the running plugin, checks
 * that it is only staged, and then simulates a restart by clearing the manager singleton.
 */
package com.sohu.android.plugin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.hook.instrument.InstrumentationManager;
import com.sohu.news.mp.newssdk.SohuNewsAssistant;
import com.sohu.newsclient.lite.app.NewsActivity;
import com.sohu.newsclient.lite.app.NewsApplication;
import com.sohu.newsclient.lite.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import bookserver.BookServer;

/**
 * The framework's calls for hosts and plugins with an installed news plugin: its launcher
 * activity through the proxy activity, a push message to its service through ProxyService, and
 * the upgrade of the installed plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {

    private BookServer server;
    private Application app;
    private SHPluginLoader loader;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        PluginTestSupport.freshFramework();
        app = RuntimeEnvironment.getApplication();
        PluginTestSupport.installNewsPlugin(app, server.getBaseUrl());
        loader = SHPluginMananger.sharedInstance(app).loadPlugin(PluginTestSupport.NEWS_PLUGIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initPlugin() throws InterruptedException {
        // A one-element array lets the anonymous callback write a value the polling condition
        // reads; a false result leaves it false, so waitFor times out and the assertion fails.
        final boolean[] inited = new boolean[1];
        loader.initInBackground(new SHPluginLoader.OnPluginInitCallback() {
            public void onPluginInited(SHPluginLoader loader, boolean result) {
                inited[0] = result;
            }
        });
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return inited[0];
            }
        }));
    }

    @Test
    public void launcherIntentOpensThePluginActivityThroughTheProxyActivity() throws Exception {
        initPlugin();
        Intent launcher = SohuNewsAssistant.getNewsSDKLauncherIntent(app);
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class, launcher).create().get();
        // ProxyActivity does not stay open: it finishes and starts a new intent that again names
        // ProxyActivity.
        assertTrue(proxy.isFinishing());
        Intent relaunch = shadowOf(proxy).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), relaunch.getComponent().getClassName());

        // Asking the framework's Instrumentation to instantiate the ProxyActivity class name from
        // the relaunch intent must yield the plugin's NewsActivity, and by then the plugin's
        // Application must be a NewsApplication.
        Activity created = InstrumentationManager.getInstance().getInstrumentation()
                .newActivity(app.getClassLoader(), relaunch.getComponent().getClassName(), relaunch);
        assertTrue(created instanceof NewsActivity);
        assertTrue(loader.getApplication() instanceof NewsApplication);
    }

    @Test
    public void pushMessageReachesThePluginServiceThroughProxyService() throws Exception {
        // No initPlugin here: the plugin is only installed and loaded, and the delivery below must
        // still reach its service.
        SohuNewsAssistant.sendMsgToNewsSDK(app, "{\"id\":7}");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProxyService.class.getName(), started.getComponent().getClassName());

        // Cleared first so the wait can only succeed on a value set by this delivery.
        PushService.lastEntity = null;
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(ProxyService.class, started).create().startCommand(0, 1);
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return "{\"id\":7}".equals(PushService.lastEntity);
            }
        }));
        assertEquals("com.sohu.push.action.MESSAGE_RECEIVED", PushService.lastAction);
    }

    /** The plugin file with one entry more, as a newer build of it. */
    private static byte[] newerPlugin(byte[] plugin) throws Exception {
        // Each entry is written under a fresh ZipEntry that carries only the name, so the
        // recompressed data is not checked against the old entry's sizes and CRC.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(plugin));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            out.putNextEntry(new ZipEntry(entry.getName()));
            // read returns -1 at the end of the current entry, not of the archive, so this inner
            // loop copies exactly one entry.
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
        // The extra entry makes the bytes differ from the running file, which the upgrade test
        // relies on to tell the old build from the new.
        out.putNextEntry(new ZipEntry("assets/upgrade.txt"));
        out.write("2".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void upgradeOfARunningPluginIsAppliedAtTheNextStart() throws Exception {
        initPlugin();
        File deployed = new File(loader.getPluginInfo().pluginFile);
        byte[] running = Files.readAllBytes(deployed.toPath());
        byte[] upgrade = newerPlugin(running);

        // Installing while the plugin runs must leave its file alone: the new build is staged as
        // upgrade_plugin_v2.jar in the deploy directory, and the deployed bytes stay equal to
        // running.
        SHPluginMananger.sharedInstance(app).installPlugin(PluginTestSupport.NEWS_PLUGIN, new ByteArrayInputStream(upgrade));
        File pending = new File(loader.getPluginInfo().deployDir, "upgrade_plugin_v2.jar");
        assertTrue(pending.isFile());
        assertTrue(java.util.Arrays.equals(running, Files.readAllBytes(deployed.toPath())));

        // Clearing the manager singleton stands for a process restart; the next sharedInstance
        // builds a new manager, whose load and init must apply the staged file and delete it.
        SHPluginMananger.mananger = null;
        loader = SHPluginMananger.sharedInstance(app).loadPlugin(PluginTestSupport.NEWS_PLUGIN);
        initPlugin();
        assertTrue(java.util.Arrays.equals(upgrade, Files.readAllBytes(deployed.toPath())));
        assertFalse(pending.exists());
    }
}
