package com.alvevia.just.reader.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.adv.AdWebActivity;
import com.alvevia.just.reader.adv.StaReportT;
import com.alvevia.just.reader.bean.AdConfigBean;
import com.alvevia.just.reader.bean.AdStaB;
import com.alvevia.just.reader.bean.AdTaskObject;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The app's own ad state. AdSourceImpl fills it from the server (config, ad task, ad status);
 * the reader, the ad screens and the hotspot page read it.
 */
public class AdManager {

    /** integrals.switchs of integral/check: the interstitial after adInterval chapters is on. */
    public static boolean enabled;
    /** True while the server's interstitial list is in use; AdActivity shows currentAd then. */
    public static boolean adShowing;
    /** Interstitial ads whose images are in Glide's cache, in load order. */
    public static List<AdStaB.IntegralsBean.AdlistBean> adList = new ArrayList<>();
    /** The interstitial picked by Read2Activity for AdActivity. */
    public static AdStaB.IntegralsBean.AdlistBean currentAd;
    /** Chapters below this index never count toward an interstitial (integrals.free). */
    public static int freeChapters;
    /** Chapters read between two interstitials (integrals.intervals). */
    public static int adInterval;

    /** The in-page ad task of reader/checkADTask and the index of its next ad to load. */
    public static AdTaskObject.ResultBean.AdTaskBean adTask;
    public static int adIndex;
    /** The task's constraintRate, in percent: how often an in-page ad shows its forward mark. */
    public static double popupProbability;
    /** reader/popUpStrategy, also kept in a file through BookCache. */
    public static AdConfigBean adConfig;

    /** Stay time (ms) and touches collected on ad pages that did not reach their threshold yet. */
    public static long lastShowTime;
    public static int showCount;
    public static int readCount;

    /** The in-page ad images: adBitmap is the one loaded last (lastPageType its index), splashBitmap
     * the one drawn on the current page (pendingType its index), coverBitmap the banner. */
    public static Bitmap adBitmap;
    public static Bitmap splashBitmap;
    public static Bitmap coverBitmap;
    public static int lastPageType = -1;
    public static int pendingType = -1;
    public static boolean isLoaded;
    public static boolean isClicked;
    public static long lastLoadTime;

    /** The ad types AdActivity can act on. */
    private static final String[] AD_TYPES = {"h5", "jh", "dl", "up", "sdk_sh"};

    public static boolean isAdType(String adType) {
        for (String type : AD_TYPES) {
            if (type.equals(adType)) {
                return true;
            }
        }
        return false;
    }

    /** Takes the stored ad task back when none was loaded in this run. */
    public static void checkComponents() {
        if (adTask == null) {
            adTask = AppPreferences.getInstance(APPApplication.getContext()).getAdTask();
            adIndex = 0;
        }
    }

    /** 1 (the page shows the forward mark) with the task's constraintRate, else 0. */
    public static int selectStrategy() {
        return new Random().nextInt(100) < popupProbability ? 1 : 0;
    }

    /** Records that the in-page ad at index was shown. */
    public static void showOwnAd(int index) {
        AdTaskObject.ResultBean.AdTaskBean.AdListBean ad = getOwnAd(index);
        if (ad == null) {
            return;
        }
        Logger.logError("bigreader------", "showOwnAd " + index);
        StaReportT.getInstance().logAdShow(null, ad.getUrl(), System.currentTimeMillis());
    }

    /** Records the click on the in-page ad at index and opens its page. */
    public static void clickOwnAd(int index) {
        AdTaskObject.ResultBean.AdTaskBean.AdListBean ad = getOwnAd(index);
        if (ad == null) {
            return;
        }
        Logger.logError("bigreader------", "clickOwnAd " + index);
        StaReportT.getInstance().logAdClick(null, ad.getUrl(), System.currentTimeMillis());
        if (!TextUtils.isEmpty(ad.getLink())) {
            Intent intent = new Intent(APPApplication.getContext(), AdWebActivity.class);
            intent.putExtra("toolurl", ad.getLink());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            APPApplication.getContext().startActivity(intent);
        }
    }

    private static AdTaskObject.ResultBean.AdTaskBean.AdListBean getOwnAd(int index) {
        if (adTask == null || adTask.getAdList() == null || index < 0 || index >= adTask.getAdList().size()) {
            return null;
        }
        return adTask.getAdList().get(index);
    }

    /** The hotspot page of the ad config, from the server or else from the saved file; "" if none. */
    public static String getHotPointUrl() {
        AdConfigBean config = adConfig;
        if (config == null) {
            config = BookCache.getInstance().loadAdConfig();
        }
        if (config == null || config.getHotPointUrl() == null) {
            return "";
        }
        return config.getHotPointUrl();
    }
}
