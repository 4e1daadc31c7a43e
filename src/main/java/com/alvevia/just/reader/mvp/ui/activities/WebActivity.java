/*
 * Shows a web page in a WebView, with a title bar and a progress bar. initViews reads the title
 * and address from the launching intent, keeps the defaults when an extra is absent, then sets up
 * the WebView and loads the address. Links open inside the WebView. The hardware back key first
 * steps back through the page history, and only then leaves the screen.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.utils.Logger;

public class WebActivity extends BaseActivity {

    @BindView(R.id.id_webview)
    protected WebView mWebView;

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    String title="";
    /**
     * Loaded when the intent has no "toolurl" extra.
     */
    String url="http://www.baidu.com";

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        mWebView.setWebViewClient(new UrlLoadingClient());
        // The chrome client only drives the progress bar; page loading is handled by
        // UrlLoadingClient.
        mWebView.setWebChromeClient(new ProgressChromeClient());

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews() {
        // getStringExtra returns null for a missing extra, so the field keeps its default in that
        // case.
        if (getIntent().getStringExtra("tooltitle")!=null)
            title=getIntent().getStringExtra("tooltitle");
        if (getIntent().getStringExtra("toolurl")!=null)
            url=getIntent().getStringExtra("toolurl");
        titleText.setText(title);
        initWebView();
        Logger.logError("bigreader------","url:"+url);
        mWebView.loadUrl(url);
    }

    @Override
    public void initData() {

    }

    @Override
    public void finish() {
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @OnClick(R.id.back_icon)
    public void goback(){
        // Unlike the hardware back key, the back icon leaves at once without stepping back through
        // the page history.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken by the WebView only while it has history; on the first page it falls
        // through and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself rather than passing it to
            // another app.
            return false;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides once loading reaches 80 percent. For example, progress 40 shows the
            // bar at 40, and progress 85 hides it.
            if(newProgress>=80){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }
    }

}
