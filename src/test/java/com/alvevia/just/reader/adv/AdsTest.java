/*
 * End-to-end Robolectric tests of the app's own ads. One BookServer runs for the whole class, and
 * its base URL is published through the "reader.server" system property. Each test drives real
 * activities through the helpers in AdsTestSupport (loadAdsAtTheSplash, readChapter, open, next,
 * waitFor). It then checks AdManager's static fields, sampled pixels, started intents and the
 * uploads the server received. AdManager keeps its state in static fields that outlive a test, so
 * the @Before reset has to run before any activity is built.
 */
package com.alvevia.just.reader.adv;

import static com.alvevia.just.reader.adv.AdsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.ui.activities.SplashActivity;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.NovelPage;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import bookserver.BookServer;

/**
 * The app's own ads, loaded at the splash from the local book server, shown
 * by the reader, and the statistics sent back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    /**
     * Shared by every test in the class: created once in startServer and stopped once in
     * stopServer.
     */
    static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        // Set before any activity is built, so every request the app makes goes to this running
        // server.
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void noAdsNoBooks() throws Exception {
        // Static ad state and the click debouncer are reset first, because both carry over from
        // the previous test in the same JVM.
        resetAds();
        clicksEnabled();
        // The books directory is created before the cache is listed, so a first run has a
        // directory to enumerate.
        new File(BookCache.BOOKS_DIR).mkdirs();
        for (String id : BookCache.getInstance().getBookNames()) {
            BookCache.getInstance().removeBook(id);
        }
        // b001 is removed as well, in case it is not among the listed names, because readChapter
        // opens it and the tests expect to start without it.
        BookCache.getInstance().removeBook("b001");
    }

    @Test
    public void theSplashLoadsTheAdConfigurationFromTheServer() throws Exception {
        loadAdsAtTheSplash();

        // The expected numbers come from the server's stub configuration: five ads, two free
        // chapters, an interval of three and two task ads. The following check confirms that the
        // task was also persisted in AppPreferences, not only held in memory.
        assertEquals(5, AdManager.adList.size());
        assertTrue(AdManager.enabled);
        assertTrue(AdManager.adShowing);
        assertEquals(2, AdManager.freeChapters);
        assertEquals(3, AdManager.adInterval);
        assertEquals(2, AdManager.adTask.getAdList().size());
        assertEquals(2, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAdTask().getAdList().size());
        // The expected hotspot URL is built from the live base URL; the cached config and
        // AdManager must both report it.
        String hotspot = server.getBaseUrl() + "/ad/hotpoint.html";
        assertEquals(hotspot, BookCache.getInstance().loadAdConfig().getHotPointUrl());
        assertEquals(hotspot, AdManager.getHotPointUrl());
    }

    @Test
    public void readingPastTheFreeChaptersOpensTheAdScreenWithTheServersImage() throws Exception {
        loadAdsAtTheSplash();
        // Chapter index 2 is the third chapter, past the two free chapters, so the reader is
        // expected to start AdActivity.
        Read2Activity reader = readChapter(2);

        AdActivity ad = open(AdActivity.class, next(reader, AdActivity.class));
        ImageView banner = ad.findViewById(R.id.ivBanner);
        // The banner is filled asynchronously by the image loader, so the test polls until a
        // drawable is present.
        waitFor(() -> banner.getDrawable() != null);
        Drawable shown = banner.getDrawable();
        // The loader may set either its own drawable type or a plain BitmapDrawable; both expose
        // the bitmap.
        Bitmap bitmap = shown instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) shown).getBitmap()
                : ((BitmapDrawable) shown).getBitmap();
        // Only the centre pixel is compared with the decoded server file, rather than whole
        // bitmaps, whose sizes can differ once the image is scaled into the view.
        assertEquals(centre(serverImage(AdManager.currentAd.getimgUrl())), centre(bitmap));

        // Over a blurred picture of the page.
        ad.onWindowFocusChanged(true);
        // The background is only set once the window gains focus, which is why
        // onWindowFocusChanged(true) is called by hand first.
        assertTrue(ad.findViewById(R.id.lllayout).getBackground() instanceof BitmapDrawable);

        // The keys are held until the ad is used.
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full back press, down then up, must leave the ad screen running.
        assertFalse(ad.isFinishing());
    }

    @Test
    public void aWebAdOpensItsPageAndReturnsIsClickAfterTheStayTime() throws Exception {
        loadAdsAtTheSplash();
        // The first "h5" ad from the loaded list is made current; the intent can be empty because
        // the screen reads the ad from AdManager.currentAd.
        AdManager.currentAd = ofType("h5");
        AdActivity ad = open(AdActivity.class, new Intent());

        ad.findViewById(R.id.ivBanner).performClick();
        // The banner starts the web page for a result. The same intent is later handed back to
        // receiveResult, so that the result is matched to this request.
        ShadowActivity.IntentForResult page = shadowOf(ad).getNextStartedActivityForResult();
        assertEquals(AdWebActivity.class.getName(), page.intent.getComponent().getClassName());
        AdWebActivity web = open(AdWebActivity.class, page.intent);
        assertEquals(AdManager.currentAd.getUrl(),
                shadowOf((WebView) web.findViewById(R.id.id_webview)).getLastLoadedUrl());

        // The wait is the ad's own stay time, so the page counts as viewed for long enough.
        stay(AdManager.currentAd.getStay());
        web.findViewById(R.id.back_icon).performClick();
        // Runs the finish and result that the back click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        Intent result = shadowOf(web).getResultIntent();
        // The default false means that a missing extra also fails this check.
        assertTrue(result.getBooleanExtra("isClick", false));

        // Delivering RESULT_OK with isClick back to the ad screen is what makes it finish.
        shadowOf(ad).receiveResult(page.intent, Activity.RESULT_OK, result);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void theAdTasksImageIsDrawnBetweenPagesAndOpensItsPage() throws Exception {
        loadAdsAtTheSplash();
        // The in-page ads show while the interstitial switch is off.
        AdManager.enabled = false;
        readChapter(0);
        // The wait ends once the in-page ad image has been fetched. An adIndex of 1 with the
        // bitmap matching entry 0 shows that the first task ad was taken and the index then moved
        // on.
        waitFor(() -> AdManager.isLoaded);
        assertEquals(1, AdManager.adIndex);
        assertEquals(centre(serverImage(AdManager.adTask.getAdList().get(0).getUrl())), centre(AdManager.adBitmap));

        NovelPage page = Read2Activity.pageFactory;
        assertTrue(page.checkPreAd());
        // The page is drawn into a 720x1280 bitmap, then the pixel at the centre of adRect must
        // equal the centre of the ad bitmap.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        page.drawShareImage(new Canvas(screen), false);
        assertEquals(centre(AdManager.adBitmap), screen.getPixel(page.adRect.centerX(), page.adRect.centerY()));

        // onAdClick starts AdWebActivity through the application context, so the intent is read
        // from the application's shadow rather than an activity's.
        page.onAdClick(null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), opened.getComponent().getClassName());
        // The task ad's link travels in the "toolurl" extra.
        assertEquals(AdManager.adTask.getAdList().get(0).getLink(), opened.getStringExtra("toolurl"));
    }

    @Test
    public void theStatisticsReachTheServerGzippedAtTheSplash() throws Exception {
        // A fixed ANDROID_ID lets the upload's "imei" field be compared exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A new reporter and an empty log ensure that the only records are the ones this reading
        // produces.
        File log = freshStatistics();
        readChapter(0);
        // The log file appears once reading the chapter has been recorded.
        waitFor(log::exists);
        // The upload count is taken before the splash, so the splash's upload can be told apart
        // from earlier ones.
        int before = server.getUploads().size();

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Both conditions must hold: a new upload has arrived, and the splash has deleted the
        // local log after sending it.
        waitFor(() -> server.getUploads().size() > before && !log.exists());

        JsonObject upload = new JsonParser().parse(server.getLastUpload()).getAsJsonObject();
        assertEquals("a1b2c3d4e5f60718", upload.get("imei").getAsString());
        JsonArray data = upload.getAsJsonArray("data");
        // The newest entry in "data" is taken as the record of reading chapter index 0.
        JsonObject chapter = data.get(data.size() - 1).getAsJsonObject();
        assertEquals("chapter", chapter.get("type").getAsString());
        assertEquals(0, chapter.get("chapter").getAsInt());
        assertFalse(log.exists());
    }
}
