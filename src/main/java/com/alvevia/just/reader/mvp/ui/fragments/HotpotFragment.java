/*
 * Shows the page at AdManager.getHotPointUrl() in a WebView, with a progress bar over it. initView
 * configures the WebView, then loads the URL when it is not empty. ChromeClient drives the
 * progress bar and ends the firstLoading phase when progress reaches 100. It also sets pageLoaded
 * from the page title. WebClient uses pageLoaded to show or hide the WebView when a page finishes.
 * Once firstLoading is false, WebClient opens each link in WebActivity instead of navigating in
 * place.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.ui.activities.WebActivity;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.utils.Logger;

public class HotpotFragment extends BaseFragment {

    @BindView(R.id.id_feed_webview)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set to true by onReceivedTitle unless the title contains "error", and to false by a title
     * containing "error" or by a main-frame load error; onPageFinished reads it.
     */
    boolean pageLoaded = false;
    private boolean urlLoaded = true;
    /**
     * Read once, when the fragment instance is constructed.
     */
    String url = AdManager.getHotPointUrl();
    /**
     * Stays true until the first progress report of 100, which ends the phase in which links load
     * inside this WebView.
     */
    private boolean firstLoading = true;

    @Override
    public int provideLayoutId() {
        return R.layout.fragment_category;
    }



    @Override
    public void initView(View view) {
        initWebView();

        // With an empty URL nothing is loaded and the WebView stays blank.
        if (!url.equals("" )) {

            urlLoaded = true;
            mWebView.loadUrl(url);
        }
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // setMixedContentMode exists only from API 21 on, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // A fully transparent background lets the fragment's own background show through until the
        // page draws.
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
        mWebView.setWebViewClient(new WebClient());
        mWebView.setWebChromeClient(new ChromeClient());
    }


    @Override
    public void initData() {

    }




    @Override
    public int getTabIcon() {
        return R.drawable.hotpot_icon;
    }

    @Override
    public String getPageTag() {
        // BookCityFragment compares against this exact string to hide the search entry on this
        // page.
        return "热点" ;
    }



    private class WebClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Uses whatever pageLoaded holds when the page finishes, so a page whose title
            // contained "error" ends up GONE rather than just blank.
            mWebView.setVisibility(pageLoaded ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Logger.logWarning("bigreader------", "on receive error..");
            // Only main-frame failures mark the page as not loaded; a failed image or script
            // inside an otherwise loaded page leaves pageLoaded unchanged.
            if (request.isForMainFrame()) {
                pageLoaded = false;
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any SSL error instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug("bigreader------", "shouldOverrideUrlLoading");
            Logger.logDebug("bigreader------", "isFirstLoading :" + firstLoading);
            // After the first page has loaded, links open in a separate activity
            if (url != null && !firstLoading) {

                // For example, a redirect during the first load still reaches super and loads in
                // place. A tap after progress has hit 100 starts WebActivity with the URL in
                // "toolurl". Returning true then stops this WebView from navigating.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("toolurl", url);

                startActivity(intent);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and link diversion is switched on. Any other value shows the
            // bar at that value, e.g. 40 shows it 40 filled.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                firstLoading = false;
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Lower-cases the title before searching it, so "404 Error" and "ERROR" both clear
            // pageLoaded. A null or empty title sets it to true.
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                pageLoaded = false;
            } else {
                pageLoaded = true;
            }
        }
    }


}
