/*
 * Static helpers shared by the ad tests. They drive Robolectric's main looper, build activities,
 * follow started intents, and reset static state that survives between tests: AdManager's fields,
 * ButterKnife's debouncer, and StaReportT's singleton and log. Waiting is done by polling. waitFor
 * idles the looper and sleeps 50 ms, up to 200 rounds or about ten seconds, so that background
 * loads from the book server can finish. It returns silently on timeout, which leaves the failure
 * to the caller's assertions. loadAdsAtTheSplash and readChapter chain open, next and waitFor
 * along the app's real navigation paths.
 */
package com.alvevia.just.reader.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.bean.AdStaB;
import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MuluActivity;
import com.alvevia.just.reader.mvp.ui.activities.SplashActivity;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.nilrsoft.freereader.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the ads tests (AdsTest, AdRulesTest). */
class AdsTestSupport {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Each round lets main-looper work posted by background threads run before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs whatever the final background step posted, whether or not the
        // condition was met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup runs create, start and resume. Ten idle-and-sleep rounds (about half a second)
        // then let loads begun in onCreate deliver their results.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    static Intent next(Activity screen, Class<?> expected) throws InterruptedException {
        // peek waits for a start without consuming it; the following get removes it, so the next
        // call sees the start after it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The splash as the app starts it, until the server's ads are in AdManager. */
    static void loadAdsAtTheSplash() throws InterruptedException {
        // The splash is built without an intent. The wait covers the five ads, the task, the
        // config both in memory and in BookCache, and the persisted task, because these arrive
        // separately.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> AdManager.adList.size() == 5 && AdManager.adTask != null && AdManager.adConfig != null
                && BookCache.getInstance().loadAdConfig() != null
                && AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAdTask() != null);
        // Drops the splash's own navigation, such as the start of the main screen, so later next
        // calls see only the screens the test opens.
        forgetStarted();
    }

    /** The reader at a chapter of b001, opened from its table of contents. */
    static Read2Activity readChapter(int chapter) throws InterruptedException {
        // Recorded starts are dropped first, so next does not return a stale intent from an
        // earlier step.
        forgetStarted();
        Intent detail = new Intent().putExtra("bookId", "b001").putExtra("author", "云中客")
                .putExtra("img", "/cover/b001.png");
        BookActivity page = open(BookActivity.class, detail);
        // llCheck leads to the table of contents; next asserts that MuluActivity was the screen
        // started.
        page.findViewById(R.id.llCheck).performClick();
        MuluActivity mulu = open(MuluActivity.class, next(page, MuluActivity.class));
        // Rows are bound only after list() measures and lays out the RecyclerView, so the test
        // polls until the chapter's row exists.
        waitFor(() -> list(mulu).findViewHolderForAdapterPosition(chapter) != null);
        list(mulu).findViewHolderForAdapterPosition(chapter).itemView.performClick();
        return open(Read2Activity.class, next(mulu, Read2Activity.class));
    }

    static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; for example, a 100x50 bitmap is sampled at (50,
        // 25).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static Bitmap serverImage(String url) {
        try {
            // Only the file name after the last '/' is used: a URL ending in /x.png reads
            // stubs/data/ad/x.png.
            byte[] png = Files.readAllBytes(new File("stubs/data/ad/" + url.substring(url.lastIndexOf('/') + 1)).toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            // Wrapped in AssertionError, an unreadable stub fails the test without a checked
            // exception in callers' signatures.
            throw new AssertionError(e);
        }
    }

    /**
     * ButterKnife's click debouncer is static and re-enabled by a message to the main looper; a
     * test that ended before that message ran leaves every bound view deaf to clicks.
     */
    static void clicksEnabled() throws Exception {
        // The field is looked up by name and made accessible, then set on a null target because it
        // is static.
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** AdManager as at a fresh start. */
    static void resetAds() {
        AdManager.enabled = false;
        AdManager.adShowing = false;
        // The list is cleared in place rather than replaced, so any holder of the same list also
        // sees it empty.
        AdManager.adList.clear();
        AdManager.currentAd = null;
        AdManager.freeChapters = 0;
        AdManager.adInterval = 0;
        AdManager.adTask = null;
        AdManager.adIndex = 0;
        AdManager.adConfig = null;
        AdManager.lastShowTime = 0;
        AdManager.showCount = 0;
        AdManager.adBitmap = null;
        AdManager.splashBitmap = null;
        // These two fields start at -1 rather than 0, as at a fresh start.
        AdManager.lastPageType = -1;
        AdManager.pendingType = -1;
        AdManager.isLoaded = false;
        AdManager.isClicked = false;
        AdManager.lastLoadTime = 0;
    }

    static AdStaB.IntegralsBean.AdlistBean ofType(String type) {
        for (AdStaB.IntegralsBean.AdlistBean ad : AdManager.adList) {
            if (type.equals(ad.getAdType())) {
                return ad;
            }
        }
        // Failing with the requested type named makes a missing ad in the server's data easy to
        // spot.
        throw new AssertionError("no " + type + " ad");
    }

    static RecyclerView list(MuluActivity mulu) {
        RecyclerView list = mulu.findViewById(R.id.rvMulu);
        // Without an exact 720x1280 measure and layout, the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /** Time spent on the ad page (AdWebActivity measures it with the wall clock). */
    static void stay(int seconds) throws InterruptedException {
        // Both clocks move: the sleep passes real time, and advanceBy moves Robolectric's
        // SystemClock by the same amount. The multiplication is done in long.
        Thread.sleep(seconds * 1000L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    /** The started activities recorded so far are dropped. */
    static void forgetStarted() {
        // Each call pops one recorded start, and the loop ends when null signals that the queue is
        // empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static long downloadId() throws Exception {
        Field id = AppDownloadHelper.class.getDeclaredField("downloadId");
        id.setAccessible(true);
        // The private static id is read through reflection and unboxed from Long.
        return (Long) id.get(null);
    }

    /** A new StaReportT with an empty log, as after an install. */
    static File freshStatistics() throws Exception {
        Field instance = StaReportT.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton field makes the next use build a new StaReportT.
        instance.set(null, null);
        Field path = StaReportT.class.getDeclaredField("logPath");
        path.setAccessible(true);
        // The log path is the class's static logPath. Its parent directories are created and the
        // file deleted, then the file is returned so tests can wait for it to reappear.
        File log = new File((String) path.get(null));
        log.getParentFile().mkdirs();
        log.delete();
        return log;
    }
}
