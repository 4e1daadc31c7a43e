/*
 * Checks the reader's ad rules in Robolectric against a local BookServer, which serves the ad
 * images and pages and records statistics uploads. Each test starts with ads reset, clicks enabled
 * and book b001 removed from the cache. It then drives AdManager's static fields, the AdActivity
 * and AdWebActivity screens and StaReportT through the AdsTestSupport helpers. AdWebActivity is
 * opened with url, click and stay extras and left through its back icon, and its result intent
 * tells whether the visit counted as a click.
 */
package com.alvevia.just.reader.adv;

import static com.alvevia.just.reader.adv.AdsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.bean.AdStaB;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.NovelPage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import bookserver.BookServer;

/**
 * The rules the ads rest on — the free chapters and the interval, what a tap does by ad
 * type, the stay and touch thresholds across visits of the ad page, its back-key history, and
 * what StaReportT writes and clears.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; reader.server gives the app its base URL.
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void noAds() throws Exception {
        // AdManager's state is static, so it is reset before each test, or values from an earlier
        // test would carry over.
        resetAds();
        clicksEnabled();
        new File(BookCache.BOOKS_DIR).mkdirs();
        BookCache.getInstance().removeBook("b001");
    }

    /**
     * click is the number of touches and stay the seconds a visit needs before it counts; 0 drops
     * that threshold, and 0 for both makes every visit count.
     */
    private static Intent adPage(String url, int click, int stay) {
        return new Intent(RuntimeEnvironment.getApplication(), AdWebActivity.class)
                .putExtra("toolurl", url).putExtra("click", click).putExtra("stay", stay);
    }

    private static Intent leave(AdWebActivity web) throws InterruptedException {
        // Leaves by the on-screen back icon rather than the back key; the idle lets the click's
        // work finish before the activity must be finishing. The result intent is null when the
        // visit did not count.
        web.findViewById(R.id.back_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        return shadowOf(web).getResultIntent();
    }

    /** The page finishes loading in the ad page's WebView, as a real WebView reports it. */
    private static void loaded(WebView view, String url) {
        // Puts url into the shadow's back history, then hands it to the activity's own
        // WebViewClient, whose handler is what the ad page reacts to.
        ShadowWebView web = shadowOf(view);
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageFinished(view, url);
    }

    @Test
    public void theAdComesAfterTheFreeChaptersAndThenEveryIntervalOnce() throws Exception {
        AdManager.adList.add(APPApplication.gsonInstance().fromJson(
                "{\"adType\":\"h5\",\"imgUrl\":\"" + server.getBaseUrl() + "/ad/h5.png\",\"url\":\"x\"}",
                AdStaB.IntegralsBean.AdlistBean.class));
        // With one free chapter and an interval of two, chapter 0 must not open an ad, and chapter
        // 1, the first counted one, must.
        AdManager.enabled = true;
        AdManager.adShowing = true;
        AdManager.freeChapters = 1;
        AdManager.adInterval = 2;
        Read2Activity reader = readChapter(0);
        assertNull("chapter 0 is free", shadowOf(reader).getNextStartedActivity());
        NovelPage page = Read2Activity.pageFactory;
        File chapter = new File(BookCache.BOOKS_DIR + "b001" + File.separator + "0.txt");
        String name = "星河剑尊";

        // The first counted chapter of a newly opened book shows the ad.
        page.openBook("b001", name, 1, chapter, "UTF-8");
        next(reader, AdActivity.class);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setChaptersSinceAd(0); // the ad was used

        // Then after every two chapters read; reopening a chapter counts it once.
        page.openBook("b001", name, 2, chapter, "UTF-8");
        page.openBook("b001", name, 2, chapter, "UTF-8");
        page.openBook("b001", name, 1, chapter, "UTF-8");
        // After the reset, opening 2, then 2 again, then 1 starts nothing, and the next open of 2
        // starts the ad.
        assertNull(shadowOf(reader).getNextStartedActivity());
        page.openBook("b001", name, 2, chapter, "UTF-8");
        next(reader, AdActivity.class);

        // Without a loaded ad nothing opens.
        AdManager.adList.clear();
        // With adList empty, the same kind of open starts no activity.
        page.openBook("b001", name, 1, chapter, "UTF-8");
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void aTapActsByAdType() throws Exception {
        loadAdsAtTheSplash();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager queue = shadowOf(downloads);

        // A dl ad downloads its url through DownloadManager and closes the ad screen: one request
        // is queued, and its uri is the ad url.
        AdManager.currentAd = ofType("dl");
        AdActivity dl = open(AdActivity.class, new Intent());
        dl.findViewById(R.id.ivBanner).performClick();
        assertTrue(dl.isFinishing());
        assertEquals(1, queue.getRequestCount());
        assertEquals(AdManager.currentAd.getUrl(), shadowOf(queue.getRequest(downloadId())).getUri().toString());

        // "up" opens the app of its link; with no such app it downloads the second part.
        AdManager.currentAd = ofType("up");
        AdActivity up = open(AdActivity.class, new Intent());
        up.findViewById(R.id.ivBanner).performClick();
        assertTrue(up.isFinishing());
        // The second queued request carries index 1 of the split, the text after the first #@# in
        // the up ad's url.
        assertEquals(2, queue.getRequestCount());
        assertEquals(AdManager.currentAd.getUrl().split("#@#")[1],
                shadowOf(queue.getRequest(downloadId())).getUri().toString());

        AdManager.currentAd = ofType("sdk_sh");
        AdActivity sh = open(AdActivity.class, new Intent());
        sh.findViewById(R.id.ivBanner).performClick();
        // An sdk_sh ad instead starts AdWebActivity for a result, with toolurl shurl and the ad's
        // click threshold, and the ad screen stays open.
        Intent news = shadowOf(sh).getNextStartedActivityForResult().intent;
        assertEquals(AdWebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("shurl", news.getStringExtra("toolurl"));
        assertEquals(AdManager.currentAd.getClick(), news.getIntExtra("click", -1));
        assertFalse(sh.isFinishing());
    }

    @Test
    public void theStayTimeAddsUpAcrossVisits() throws Exception {
        // stay 3 with no touch threshold: the first visit of two seconds does not count, and its
        // time is kept in AdManager.lastShowTime, between 2000 and 3000 ms.
        Intent page = adPage(server.getBaseUrl() + "/ad/page1.html", 0, 3);

        AdWebActivity first = open(AdWebActivity.class, page);
        stay(2);
        assertNull(leave(first));
        assertTrue(AdManager.lastShowTime >= 2000 && AdManager.lastShowTime < 3000);
        // One more second brings the total to three, so the second visit counts and lastShowTime
        // goes back to 0.
        AdWebActivity second = open(AdWebActivity.class, page);
        stay(1);
        assertTrue(leave(second).getBooleanExtra("isClick", false));
        assertEquals(0, AdManager.lastShowTime);
    }

    @Test
    public void theTouchesAddUpAcrossVisits() throws Exception {
        // click 2 with no stay threshold: each visit makes one tap, a down and an up at (10, 10).
        Intent page = adPage(server.getBaseUrl() + "/ad/page2.html", 2, 0);

        for (int visit = 0; visit < 2; visit++) {
            AdWebActivity web = open(AdWebActivity.class, page);
            long now = SystemClock.uptimeMillis();
            web.findViewById(R.id.id_webview).dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            web.findViewById(R.id.id_webview).dispatchTouchEvent(
                    MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            Intent result = leave(web);
            // The first tap leaves showCount at 1 and gives no result; the second reaches 2,
            // counts as a click and resets showCount to 0.
            if (visit == 0) {
                assertNull(result);
                assertEquals(1, AdManager.showCount);
            } else {
                assertTrue(result.getBooleanExtra("isClick", false));
                assertEquals(0, AdManager.showCount);
            }
        }
        // Without thresholds every visit counts.
        assertTrue(leave(open(AdWebActivity.class, adPage(server.getBaseUrl() + "/ad/page1.html", 0, 0)))
                .getBooleanExtra("isClick", false));
    }

    @Test
    public void backWalksThePagesVisitedAndSkipsRedirects() throws Exception {
        String first = server.getBaseUrl() + "/ad/page1.html";
        String second = server.getBaseUrl() + "/ad/page2.html";
        // Both thresholds are 0, so leaving at the end counts whatever happened in between.
        AdWebActivity web = open(AdWebActivity.class, adPage(first, 0, 0));
        WebView view = web.findViewById(R.id.id_webview);
        loaded(view, first);
        // A full second on the first page keeps it well outside the 500 ms redirect window, so
        // back can return to it.
        stay(1);
        view.loadUrl(second + "?hop");
        loaded(view, second + "?hop");
        view.loadUrl(second);
        loaded(view, second); // within 500 ms: a redirect, which back skips

        // Back from the second page passes the ?hop page, which was left within 500 ms, and goes
        // straight to the first page; the activity stays open because history remained.
        web.findViewById(R.id.back_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        assertEquals(first, shadowOf(view).getLastLoadedUrl());
        stay(1);
        loaded(view, first);

        assertTrue(leave(web).getBooleanExtra("isClick", false));
    }

    @Test
    public void staReportWritesChaptersAndAdsThenUploadsAndClears() throws Exception {
        // log is the file StaReportT writes its entries to.
        File log = freshStatistics();
        AdStaB.IntegralsBean.AdlistBean ad = APPApplication.gsonInstance().fromJson(
                "{\"adType\":\"h5\",\"url\":\"http://ad.page/1\"}", AdStaB.IntegralsBean.AdlistBean.class);
        StaReportT.getInstance().logChapter("星河剑尊", 3, 1000L);
        StaReportT.getInstance().logAdShow(ad, null, 2000L);
        StaReportT.getInstance().logAdClick(null, null, 3000L);
        // The log is a run of JSON objects, each followed by a comma; splitting on { gives one
        // piece more than there are objects, so 4 means all three entries are written.
        waitFor(() -> log.exists() && read(log).split("\\{").length == 4);

        String written = read(log);
        assertTrue(written.endsWith(","));
        // Dropping the last comma and wrapping the text in brackets turns the log into a JSON
        // array.
        JsonArray entries = new JsonParser().parse("[" + written.substring(0, written.length() - 1) + "]").getAsJsonArray();
        assertEquals("chapter", field(entries, 0, "type"));
        assertEquals("星河剑尊", field(entries, 0, "book_name"));
        assertEquals("3", field(entries, 0, "chapter"));
        assertEquals("show", field(entries, 1, "type"));
        assertEquals("h5", field(entries, 1, "adType"));
        assertEquals("http://ad.page/1", field(entries, 1, "url"));
        assertEquals("click", field(entries, 2, "type"));
        // A click logged with no ad records adType df.
        assertEquals("df", field(entries, 2, "adType"));

        int before = server.getUploads().size();
        // flushLogs sends the entries to the server and deletes the file; the upload's data field
        // must equal the array read from the file.
        StaReportT.getInstance().flushLogs();
        waitFor(() -> !log.exists());
        assertFalse(log.exists());
        assertEquals(before + 1, server.getUploads().size());
        assertEquals(entries, new JsonParser().parse(server.getLastUpload()).getAsJsonObject().get("data"));

        // Fifty chapters send the log without being asked.
        for (int i = 0; i < 50; i++) {
            // There is no flushLogs call here, so the second upload must come from the entries
            // themselves.
            StaReportT.getInstance().logChapter("星河剑尊", i, 4000L + i);
        }
        // Each check advances the shadow clock 100 ms, so work that StaReportT schedules in time
        // can run; the wait ends once a second upload beyond the count taken before the flush
        // arrives.
        waitFor(() -> { ShadowSystemClock.advanceBy(Duration.ofMillis(100)); return server.getUploads().size() == before + 2; });
        JsonObject upload = new JsonParser().parse(server.getLastUpload()).getAsJsonObject();
        // That upload holds exactly the fifty chapter entries, so the three flushed ones were not
        // sent again.
        assertEquals(50, upload.getAsJsonArray("data").size());
    }

    /**
     * Any read failure, such as a file deleted during a wait, gives an empty string, so the wait
     * checks turn false instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getAsString gives text for string and number values alike, so chapter compares as "3" either
     * way.
     */
    private static String field(JsonArray entries, int i, String name) {
        return entries.get(i).getAsJsonObject().get(name).getAsString();
    }
}
