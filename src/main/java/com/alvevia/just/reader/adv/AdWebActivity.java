/*
 * Shows an ad either as a web page in a WebView or, when the "toolurl" extra is "shurl", as a
 * NewsSDKScreenFragment. On leaving, it decides whether to return an isClick result to the caller.
 * onCreate binds the views, then loadContent reads the URL, tips and thresholds from the intent
 * and sets up one of the two modes; both modes count touches into touchCount. reportResult
 * compares the time spent or the touches made, added to running totals kept in AdManager, against
 * the stay or click threshold, and sets the result before finish(). In web mode a stack of
 * finished page URLs drives the back key.
 */
package com.alvevia.just.reader.adv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.news.mp.newssdk.NewsSDKScreenFragment;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.utils.DeviceHelper;
import com.alvevia.just.reader.utils.Logger;

import java.util.Stack;

public class AdWebActivity extends FragmentActivity {

    @BindView(R.id.id_webview)
    protected WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.rlactionbar)
    RelativeLayout rlactionbar;

    @BindView(R.id.flshview)
    FrameLayout flshview;
    @BindView(R.id.flwebview)
    FrameLayout flwebview;
    String pageTitle = "";

    /**
     * Used when the intent carries no "toolurl" extra.
     */
    String url = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID";
    String tips;
    private Activity activity;

    /**
     * URLs of finished pages, newest on top, each held at most once; the back key walks this stack
     * rather than relying only on the WebView's own history.
     */
    private Stack<String> history;
    /**
     * Measured on the elapsedRealtime clock; two page finishes at most 500 ms apart count as fast.
     */
    private long lastClickTime = 0;
    private final int debounceInterval = 500;

    /**
     * The toolbar back icon runs the same path as a hardware back press.
     */
    @OnClick({R.id.back_icon})
    public void goback() {
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // From 80 percent the bar is hidden, so it disappears before the page is fully loaded.
            if (newProgress >= 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.logWarning("bigreader------", "onPageFinished:" + url);

            // A finish within 500 ms of the last slow one is taken as a redirect and replaces the
            // top entry: finishing A, then B 300 ms later, turns [A] into [] and then [B].
            if(isFastClick()) {
                if(!history.empty()){
                    Logger.logWarning("bigreader------", "3");
                    history.pop();
                }
            }

            // search returns -1 only when the URL is absent, so a URL already on the stack is not
            // pushed twice.
            if(-1 == history.search(url)){
                Logger.logWarning("bigreader------", "1");
                history.push(url);
            }
            Logger.logWarning("bigreader------", "historys : " + history.size());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            Logger.logWarning("bigreader------", "onPageStarted:" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.logWarning("bigreader------", "shouldOverrideUrlLoading 2: ");
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logError("bigreader------", "AdWebActivity: " + url);
            return false;
        }


    }

    /**
     * Enables JavaScript, DOM storage, zoom and a wide viewport; the two clients handle progress
     * display and history tracking.
     */
    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new PageClient());
        mWebView.setWebChromeClient(new ProgressClient());

    }

    private void setupSdkFragment() {
        // The channel ID is set to the device brand before the fragment is created.
        STeamerConfiguration.getInstance().setChannelID(DeviceHelper.getInstance(activity).getBrand());

        screenFragment = NewsSDKScreenFragment.instantiateScreenFragment(activity, null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.flshview, screenFragment);
        // commitAllowingStateLoss lets the add proceed even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();

        flshview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logError("bigreader------", "Touch: " + event.getAction());

                // Unlike web mode, every touch action that reaches this container counts, not only
                // ACTION_UP; returning false leaves the event unconsumed.
                touchCount++;
                return false;
            }
        });


    }

    NewsSDKScreenFragment screenFragment;

    /**
     * A missing "toolurl" or "tips" extra keeps the current value; missing thresholds become 0,
     * which reportResult treats as not set.
     */
    public void readIntentExtras() {
        if (getIntent().getStringExtra("toolurl") != null) {
            url = getIntent().getStringExtra("toolurl");
        }
        if (getIntent().getStringExtra("tips") != null) {
            tips = getIntent().getStringExtra("tips");
        }
        clickThreshold = getIntent().getIntExtra("click", 0);
        stayThreshold = getIntent().getIntExtra("stay", 0);
    }

    public void loadContent() {
        readIntentExtras();
        // "shurl" hides the toolbar and web container and shows the fragment container instead.
        if ("shurl".equals(url)) {
            rlactionbar.setVisibility(View.GONE);
            flwebview.setVisibility(View.GONE);
            flshview.setVisibility(View.VISIBLE);
            setupSdkFragment();
        } else {
            rlactionbar.setVisibility(View.VISIBLE);
            flwebview.setVisibility(View.VISIBLE);
            flshview.setVisibility(View.GONE);
            setupWebView();
            Logger.logError("bigreader------", "url:" + url);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.logError("bigreader------", "Touch: " + event.getAction());

                    // Only ACTION_UP counts, so one tap adds 1 no matter how many move events it
                    // has.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchCount++;
                    }
                    return false;
                }
            });
            mWebView.loadUrl(url);
        }
    }

    /**
     * Runs on every onResume, so the tip appears again each time the screen returns to the front;
     * null or empty tips show nothing.
     */
    public void showTips() {
        Logger.logError("bigreader------", "tips:" + tips);
        if (!TextUtils.isEmpty(tips)) {
            DialogUIUtils.showCenterToast(tips);
        }
    }

    /**
     * stayThreshold is in seconds and clickThreshold in touches; startTime and touchCount cover
     * only the current visit.
     */
    int stayThreshold;
    int clickThreshold;
    long startTime;
    int touchCount;

    /**
     * The stay threshold wins when both thresholds are positive; with neither set, isClick is
     * always returned. Totals carry over between visits in AdManager. With stay 10, 4000 ms stored
     * and 7000 ms this visit, 11000 >= 10000 sets isClick and clears the total; below the
     * threshold, the visit's time is added instead. Clicks work the same way with showCount and
     * touchCount.
     */
    public void reportResult() {
        if (stayThreshold > 0) {
            long currentTime = System.currentTimeMillis();
            long stayTime = currentTime - startTime;
            if(AdManager.lastShowTime + stayTime >= stayThreshold * 1000){
                Intent result = new Intent();
                result.putExtra("isClick", true);
                AdManager.lastShowTime = 0;
                setResult(RESULT_OK, result);
                Logger.logError("bigreader------", "stay arive");
            }else{
                AdManager.lastShowTime += stayTime;
            }

        } else if (clickThreshold > 0) {
            if((AdManager.showCount + touchCount)>= clickThreshold){
                Intent result = new Intent();
                result.putExtra("isClick", true);
                setResult(RESULT_OK, result);
                AdManager.showCount = 0;
                Logger.logError("bigreader------", "click arive");
            }else{
                AdManager.showCount += touchCount;
            }
        } else {
            Intent result = new Intent();
            result.putExtra("isClick", true);
            setResult(RESULT_OK, result);
            Logger.logError("bigreader------", " arive");
        }
    }

    /**
     * lastClickTime moves only on a slow call, so the window is measured from the last call that
     * returned false: calls at t, t+300 and t+700 ms return false, true, false.
     */
    public boolean isFastClick() {

        long elapsedRealtime = SystemClock.elapsedRealtime();
        long l = elapsedRealtime - lastClickTime;
        if (l <= debounceInterval) {
            Logger.logWarning("bigreader------", "fast to click img");

            return true;
        }

        lastClickTime = elapsedRealtime;
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and history must exist before loadContent, because SDK setup and page callbacks
        // use them. ButterKnife.bind must follow setContentView, because it looks the views up in
        // that layout.
        activity = this;
        history = new Stack<>();
        DialogUIUtils.setContext(activity);
        setContentView(R.layout.activity_adv);
        ButterKnife.bind(this);

        loadContent();
        // The stay timer starts only after the content has been set up.
        startTime = System.currentTimeMillis();
        touchCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTips();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In web mode, back with WebView history pops the stack: with [A, B] showing B, B is
        // popped, and A is loaded and pushed again as [A]. The next back empties the stack,
        // reports and finishes. Back without WebView history, or any other key, also reports and
        // finishes.
        if (!"shurl".equals(url)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                if (history.empty()) {
                    //返回设置信号
                    reportResult();
                    finish();
                    return true;
                }

                String p = history.pop();

                if (history.empty()) {
                    //返回设置信号
                    reportResult();
                    finish();
                    return true;
                }
                // If the popped entry is the page on screen, the one below it is loaded directly;
                // otherwise the WebView takes its own back step.
                if (mWebView.getUrl().equals(p)) {

                    mWebView.loadUrl(history.pop());
                } else {
                    mWebView.goBack();
                }
                return true;
            } else {
                reportResult();
                finish();
            }
        } else {
            //设置成功信号
            reportResult();
            // After each report the timer and touch count restart, so the same interval is not
            // added to the AdManager totals twice.
            startTime = System.currentTimeMillis();
            touchCount = 0;
        }

        return super.onKeyDown(keyCode, event);
    }
}
