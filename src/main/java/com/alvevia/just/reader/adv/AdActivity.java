/*
 * Shows a full-screen ad over the reading screen and keeps it up until the ad counts as clicked.
 * When AdManager.adShowing is set and the current ad type is not "df", onCreate loads the ad image
 * into a banner. Tapping the banner either starts a download, hands the URL to
 * AppDownloadHelper.openOrDownload, or launches AdWebActivity with request code 343, depending on
 * the type. The clicked flag is set by the download branches or by an isClick result. It lets the
 * back key through, makes onResume close the screen and makes onDestroy reset the chapter counter
 * and log the click. On first window focus the reading activity is captured, shrunk, darkened and
 * blurred into the background.
 */
package com.alvevia.just.reader.adv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.DeviceHelper;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.StackBlur;

import java.util.Random;

public class AdActivity extends Activity {


    private ImageView bannerView, tipsView;
    private LinearLayout container;

    private Bitmap screenshot;
    private int[] bannerIds = {R.drawable.banner1, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4};
    /**
     * Indexed by a random value from 0 to 3 in onCreate, so it must hold at least four entries.
     */
    private int[] tipIds = {R.drawable.tips1, R.drawable.tips2, R.drawable.tips3, R.drawable.tips4};

    /**
     * Set after the first focus change even when the capture failed, so capture and blur run at
     * most once per screen.
     */
    private boolean blurred;
    private boolean clicked;
    /**
     * Cached only in the ad branch of onCreate; the banner click listener reads it to choose its
     * action.
     */
    private String adType;

    /**
     * Returns null for a null activity or an empty drawing cache. The crop starts at x=0, takes
     * the full screen width, and takes the smaller of screen height and cache height; a 1920-row
     * cache on a 2160-row screen keeps 1920 rows.
     */
    private Bitmap captureScreen(Activity context) {
        if (context == null) {
            Logger.logError("bigreader------", "view activity is null");
            return null;
        }
        View cv = context.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenWidth = AppUtils.getScreenWidth(this);
        int screenHeight = AppUtils.getScreenHeight(this);
        if (bmp == null) {
            return null;
        }
        Bitmap ret = Bitmap.createBitmap(bmp, 0, 0, screenWidth, screenHeight > bmp.getHeight() ? bmp.getHeight() : screenHeight);

        // The other window's cache is released only after the crop has been taken from it.
        cv.destroyDrawingCache();
        return ret;
    }

    /**
     * Layout for the case where no ad is showing or the type is "df"; that path attaches no click
     * listener and sends no show report.
     */
    private void initViews() {
        setContentView(R.layout.activity_native);

        bannerView = (ImageView) findViewById(R.id.ivImg);
        container = (LinearLayout) findViewById(R.id.flContainer);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void blurBackground(Bitmap bm, View box) {
        long startMs = System.currentTimeMillis();

        float scaleFactor = 2.5f;
        float radius = 6f;

        int width = (int) ((float) box.getMeasuredWidth() / scaleFactor);
        int height = (int) ((float) box.getMeasuredHeight() / scaleFactor);
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        canvas.translate(-box.getLeft() / scaleFactor, -box.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bm, 0, 0, paint);
        //0=全透明 255=不透明
        int a = 125;
        int r = 0;
        int g = 0;
        int b = 0;
        canvas.drawARGB(a, r, g, b);

        // A radius of 6 overlay pixels covers about 15 screen pixels at the 2.5 scale.
        overlay = StackBlur.blur(overlay, (int) radius, true);
        box.setBackground(new BitmapDrawable(getResources(), overlay));

        long endMs = System.currentTimeMillis();
        Log.e("Blur", "cost " + (endMs - startMs) + "ms");
    }

    /**
     * These getters read AdManager.currentAd, which must already be set when the ad branch of
     * onCreate runs.
     */
    private String getImageUrl() {

        return AdManager.currentAd.getimgUrl();
    }

    private String getAdType() {
        return AdManager.currentAd.getAdType();
    }

    private String getUrl() {
        return AdManager.currentAd.getUrl();
    }

    /**
     * 343 is the request code of the banner's AdWebActivity launch. Only an "isClick" extra of
     * true marks the ad clicked and closes this screen. A null intent or another request code
     * leaves clicked unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logWarning("bigreader------", "onActivityResult--- " + requestCode);
        if (343 == requestCode && data != null) {
            clicked = data.getBooleanExtra("isClick", false);
            if (clicked) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AdManager.adShowing) {
            initViews();
        } else {
            // A "df" ad uses the plain layout and returns early, with no banner listener and no
            // show report.
            if ("df".equals(getAdType())) {
                initViews();
                return;
            }
            adType = AdManager.currentAd.getAdType();
            setContentView(R.layout.activity_staryad);

            bannerView = (ImageView) findViewById(R.id.ivBanner);
            tipsView = (ImageView) findViewById(R.id.ivUp);

            // nextInt(4) yields an index from 0 to 3 into tipIds.
            int randomBanner = new Random().nextInt(4);
            tipsView.setImageResource(tipIds[randomBanner]);

            final String url = getUrl();

        /*
        * 加载图片
        * */
            String imgUrl = getImageUrl();
            Logger.logError("bigreader------", "imgUrl:" + imgUrl);
            // Glide loads the image asynchronously; SOURCE caches the original download and
            // IMMEDIATE gives this request top priority.
            Glide.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.IMMEDIATE).into(bannerView);
            /*
            * 处理banner点击事件
            * */
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every branch that does not assign intent returns before
                    // startActivityForResult.
                    Intent intent =null;
                    // h5 and jh open the ad URL in AdWebActivity, passing tips plus the click and
                    // stay thresholds that decide when it returns isClick.
                    if ("h5".equals(adType) || "jh".equals(adType)) {
                        intent = new Intent(AdActivity.this, AdWebActivity.class);
                        intent.putExtra("toolurl", url);
                        intent.putExtra("tips", AdManager.currentAd.getTips());
                        intent.putExtra("click", AdManager.currentAd.getClick());
                        intent.putExtra("stay", AdManager.currentAd.getStay());

                    } else if ("dl".equals(adType)) {
                        AppDownloadHelper.startDownload(APPApplication.getContext(), AdManager.currentAd.getUrl());
                        DialogUIUtils.showToast("开始下载");
                        clicked = true;
                        finish();
                        return;
                    } else if ("up".equals(adType)) {
                        AppDownloadHelper.openOrDownload(APPApplication.getContext(), AdManager.currentAd.getUrl());

                        clicked = true;
                        finish();
                        return;
                    }else if("sdk_sh".equals(adType)){
                        // At version code 135 or above, the "shurl" marker makes AdWebActivity
                        // show its SDK fragment. Below that, a fixed web URL is sent with no
                        // thresholds, so AdWebActivity returns isClick on leaving.
                        if(DeviceHelper.getInstance(APPApplication.getContext()).getVersionCode()>=135){
                            intent=   new Intent(AdActivity.this, AdWebActivity.class);
                            intent.putExtra("toolurl", "shurl");
                            intent.putExtra("tips", AdManager.currentAd.getTips());
                            intent.putExtra("click", AdManager.currentAd.getClick());
                            intent.putExtra("stay", AdManager.currentAd.getStay());
                        }else{
                            Log.e("bigreader------", "small sh");
                            intent=   new Intent(AdActivity.this, AdWebActivity.class);
                            intent.putExtra("toolurl", "https://engine.lvehaisen.com/index/activity?appKey=YOUR_APP_KEY&adslotId=YOUR_ADSLOT_ID");

                        }
                    } else {
                        // Any other ad type ignores the tap.
                        return;
                    }


                    // 343 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 343);
                }
            });
            // The show is logged once per creation of the ad branch, stamped with the wall-clock
            // time.
            StaReportT.getInstance().logAdShow(AdManager.currentAd, null, System.currentTimeMillis());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logError("bigreader------", "AdActivity onDestroy");
        // Only a clicked ad resets the chapters-since-ad count to 0 and logs the click; without a
        // click the count is left as it is.
        if (clicked) {
            Logger.logError("bigreader------", "setChalook 0");
            AppPreferences.getInstance(APPApplication.getContext()).setChaptersSinceAd(0);
            StaReportT.getInstance().logAdClick(AdManager.currentAd, null, System.currentTimeMillis());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.logError("bigreader------", "AdActivity onKeyDown");
        // Until clicked, every key is consumed, so the back key cannot dismiss the ad.
        if (clicked) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when clicked became true while another activity was in front.
        if (clicked) {
            finish();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the first focus change the layout has been measured, so lllayout has the size the
        // overlay needs.
        if (!blurred) {
            if (screenshot == null) {
                Log.d("bigreader------", "onWindowFocusChanged takeScreenShot");
                // The capture comes from Read2Activity's current activity rather than this one, so
                // the ad sits over a blurred copy of the page being read; if that activity is
                // null, no blur is drawn.
                screenshot = captureScreen(Read2Activity.getCurrentActivity());
            }

            if (screenshot != null) {
                Log.d("bigreader------", "onWindowFocusChanged blur");
                blurBackground(screenshot, findViewById(R.id.lllayout));
            }

            blurred = true;
        }
    }
}
