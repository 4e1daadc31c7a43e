/*
 * Drives the ad page's news screen end to end against a local BookServer, opening AdWebActivity
 * with toolurl shurl and taking NewsSDKScreenFragment from the flshview container. The success
 * test waits until the plugin's fragment is added. It then checks the view swap, the upgrade-check
 * and download requests, the statistics post, the deployed files, and that the device id resolves
 * the same after its cached value is cleared. It also saves a screenshot. The failure test points
 * reader.server at a port with no listener and waits for the retry message.
 */
package com.sohu.news.mp.newssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.support.v4.app.PluginHostFragment;
import android.widget.TextView;

import com.alvevia.just.reader.adv.AdWebActivity;
import com.nilrsoft.freereader.R;
import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.utils.DeviceUUIDUtils;
import com.sohu.newsclient.lite.app.intimenews.ScreenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import bookserver.BookServer;
import bookserver.PluginServer;

/**
 * The ad page's news screen: AdWebActivity with toolurl "shurl" hosts NewsSDKScreenFragment,
 * which checks the update server for the news plugin, downloads, deploys and loads it, and shows
 * its ScreenFragment in place of the loading view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsScreenTest {

    private BookServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        app = PluginTestSupport.freshFramework();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NewsSDKScreenFragment openAdPage() {
        Intent intent = new Intent(app, AdWebActivity.class).putExtra("toolurl", "shurl");
        // setup() takes the activity through create, start and resume, so the fragment already has
        // its view when the tests read it.
        AdWebActivity activity = Robolectric.buildActivity(AdWebActivity.class, intent).setup().get();
        return (NewsSDKScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flshview);
    }

    @Test
    public void adPageDownloadsTheNewsPluginAndShowsItsScreen() throws Exception {
        // A fixed ANDROID_ID gives the device id computed later a known input.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        final NewsSDKScreenFragment screen = openAdPage();
        // The loading label must be present straight after the page opens, before the plugin
        // fragment is shown.
        assertNotNull("the loading view shows first", screen.getView().findViewById(R.id.sohu_message_label));

        assertTrue("the news fragment is added", PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return screen.getPluginFragment() != null && screen.getPluginFragment().isAdded();
            }
        }));
        PluginHostFragment news = screen.getPluginFragment();
        assertTrue(news instanceof ScreenFragment);
        // Once the plugin fragment is added, the label is removed, and the plugin's view sits
        // directly under the screen fragment's root view.
        assertNull("the loading view is gone", screen.getView().findViewById(R.id.sohu_message_label));
        assertEquals(screen.getView(), news.getView().getParent());

        assertTrue(PluginServer.getRequests().contains("/api/client/sdkupgrade.go"));
        assertTrue(PluginServer.getRequests().contains(PluginTestSupport.NEWS_PLUGIN_FILE));
        assertTrue("the update statistics arrive gzipped", PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                // Each post is recorded as its path, a space and its body, so the match must start
                // with the statistics path and name statType upgrade, the plugin as objType, and
                // versions 0 to 1 for a first install.
                for (String post : PluginServer.getPosts()) {
                    if (post.startsWith("/img8/wb/tj/s.gif ") && post.contains("&statType=upgrade&objType="
                            + PluginTestSupport.NEWS_PLUGIN + "&old-v=0&new-v=1")) {
                        return true;
                    }
                }
                return false;
            }
        }));
        // The plugin is deployed under files/STeamer/ and the plugin name, with the jar and an .ok
        // file side by side.
        File deployed = new File(app.getFilesDir(), "STeamer/" + PluginTestSupport.NEWS_PLUGIN);
        assertTrue(new File(deployed, "deploy_plugin_v2.jar").isFile());
        assertTrue(new File(deployed, "deploy_plugin_v2.ok").isFile());
        snap(screen.getActivity(), "news-sdk-screen");

        String id = DeviceUUIDUtils.getGUDID(app);
        // Clears the cached id so resolveDeviceId computes it again; the result must equal the id
        // already handed out.
        ReflectionHelpers.setStaticField(DeviceUUIDUtils.class, "deviceId", null);
        assertEquals(id, ReflectionHelpers.callStaticMethod(DeviceUUIDUtils.class, "resolveDeviceId",
                ReflectionHelpers.ClassParameter.from(Context.class, app)));
    }

    /** Saves the activity's screen as target/screens/NAME.png. */
    private static void snap(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at exactly 720 by 1280 so the decor view has a size before
        // drawing; the class's NATIVE graphics mode makes the draw produce real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void failedUpdateCheckAsksToRetry() throws Exception {
        // Port 0 lets the OS pick a free port; closing the socket right after leaves that port
        // with no listener, so the update check's connection is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("reader.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        NewsSDKScreenFragment screen = openAdPage();
        final TextView label = (TextView) screen.getView().findViewById(R.id.sohu_message_label);
        assertTrue(PluginTestSupport.waitFor(new PluginTestSupport.Condition() {
            public boolean met() {
                return "网络不给力，点击屏幕重试".contentEquals(label.getText());
            }
        }));
        // A failed check never creates a plugin fragment.
        assertNull(screen.getPluginFragment());
    }
}
