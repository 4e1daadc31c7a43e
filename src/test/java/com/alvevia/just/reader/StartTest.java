/*
 * Starts the app in Robolectric the way the launcher would and walks from the splash screen to the
 * main screen and the three book-city pages. A local BookServer runs for the whole class, and the
 * reader.server system property gives the app its address. snap draws each screen with native
 * graphics, and settle lets delayed main-looper work and background loading finish between steps.
 */
package com.alvevia.just.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.activities.SplashActivity;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bookserver.BookServer;

/**
 * The start: the book server, then the app as a phone starts it (the Application from the
 * manifest, the launcher SplashActivity resumed, which opens MainActivity2). Each screen reached is
 * saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once for the class, and its base URL goes into reader.server before
        // any activity is built.
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once, after the last test of the class.
        server.stop();
    }

    @Test
    public void startsFromTheLauncherIntoTheMainScreen() throws Exception {
        // A device always sets the native library folder; Robolectric leaves it null.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Filled only when empty, so a value that is already set is kept.
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        }
        // Checks that the manifest's Application class was used and that the launcher intent
        // resolves to the splash screen.
        assertTrue(RuntimeEnvironment.getApplication() instanceof APPApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume; the idle then runs whatever the splash posted to
        // the main looper before its started activity is read.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        snap(splash.get(), "1-splash");

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the exact intent the splash sent, so its extras reach it
        // as they would on a device.
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class, next).setup();
        settle();
        snap(main.get(), "2-main-shelf");

        main.get().goToBookCity();
        settle();
        ViewPager pages = (ViewPager) main.get().findViewById(R.id.viewpager);
        // The book city must have exactly three pages, one for each snapshot name below.
        assertEquals(3, pages.getAdapter().getCount());
        String[] names = {"3-city-rank", "4-city-category", "5-city-hotspot"};
        for (int i = 0; i < names.length; i++) {
            // false switches pages without the scroll animation, so the page is current before
            // settle and the snapshot.
            pages.setCurrentItem(i, false);
            settle();
            snap(main.get(), names[i]);
        }
    }

    /**
     * Twenty rounds each move the looper's clock 100 ms and sleep 100 ms of real time, so about
     * two seconds pass for both delayed messages and background threads; the last idle runs what
     * they posted.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window's decor view into a bitmap and saves it as target/screens/NAME.png. */
    public static File snap(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A fixed 720 by 1280 frame, measured exactly and laid out at the origin, so every
        // snapshot has the same size whatever the window reports.
        int w = 720, h = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so the files land under the working directory of the test run;
        // mkdirs leaves an existing folder alone.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        // try-with-resources closes the stream even when compressing fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
