/*
 * The hotspot page on the book-city tab, using CityTestSupport's server and helpers. The splash
 * first loads the ad config, and with it the hotspot URL. The main screen is then built from the
 * intent the splash started, and the book-city tab is switched to its third page, HotpotFragment,
 * whose WebView must load that URL. Once loading reports 100 percent, a link followed in that
 * WebView is taken over and opened in WebActivity through the "toolurl" extra. WebActivity's back
 * icon finishes it.
 */
package com.alvevia.just.reader.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.activities.SplashActivity;
import com.alvevia.just.reader.mvp.ui.activities.WebActivity;
import com.alvevia.just.reader.mvp.ui.fragments.HotpotFragment;
import com.nilrsoft.freereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hotspot page and the web page its links open. */
@RunWith(RobolectricTestRunner.class)
public class HotspotPageTest extends CityTestSupport {

    @Test
    public void hotspotShowsTheAdConfigPageAndALinkOpensTheWebPage() throws Exception {
        // The splash loads the ad config that names the hotspot page.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls until AdManager reports the server's hotspot page, which the fragment later loads.
        waitFor(() -> AdManager.getHotPointUrl().equals(server.getBaseUrl() + "/ad/hotpoint.html"));
        // The main screen is built from the splash's own started intent, as the app would open it.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, nextStarted(splash, MainActivity2.class))
                .setup().get();
        main.findViewById(R.id.llBookRank).performClick();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling lets the chosen page create its view and start loading the hotspot URL.
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = cityPage(main, HotpotFragment.class).getView().findViewById(R.id.id_feed_webview);
        assertEquals(AdManager.getHotPointUrl(), shadowOf(page).getLastLoadedUrl());

        // Once the page has loaded, a followed link opens in WebActivity.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        String link = server.getBaseUrl() + "/ad/page1.html";
        // A true return means that the client handles the link itself, starting WebActivity,
        // rather than loading it in the same WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent intent = nextStarted(main, WebActivity.class);
        assertEquals(link, intent.getStringExtra("toolurl"));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // WebActivity must load exactly the URL passed in "toolurl".
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.id_webview)).getLastLoadedUrl());
        web.findViewById(R.id.back_icon).performClick();
        // The back icon finishes the web screen.
        assertTrue(web.isFinishing());
    }
}
