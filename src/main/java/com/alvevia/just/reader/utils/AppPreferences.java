package com.alvevia.just.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.AdTaskObject;

/**
 * The app's preferences: search history ("#"-separated, newest first), the shelf sort order
 * (0 = reading time, 1 = update time), the last read book, and the ad counters and task.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_preferences";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_SHELF_ORDER = "shelf_order";
    private static final String KEY_LAST_READ_BOOK = "last_read_book";
    private static final String KEY_AD_TASK = "ad_task";
    private static final String KEY_AD_NOW = "ad_now";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_AD_FREE_BOOK = "ad_free_book";
    private static final String KEY_CHA_LOOK = "cha_look";

    private static AppPreferences instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /** The stored history, "" when there is none. */
    public String getSearchHistory() {
        return prefs.getString(KEY_SEARCH_HISTORY, "");
    }

    /** Puts the query first; an earlier copy of it is dropped. */
    public void saveSearchHistory(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        StringBuilder history = new StringBuilder(query);
        for (String item : getSearchHistory().split("#")) {
            if (!item.equals("") && !item.equals(query)) {
                history.append('#').append(item);
            }
        }
        prefs.edit().putString(KEY_SEARCH_HISTORY, history.toString()).apply();
    }

    public void clearSearchHistory() {
        prefs.edit().putString(KEY_SEARCH_HISTORY, "").apply();
    }

    /** 0: by reading time, 1: by update time. */
    public int getShelfOrderType() {
        return prefs.getInt(KEY_SHELF_ORDER, 0);
    }

    public void setShelfOrderType(int order) {
        prefs.edit().putInt(KEY_SHELF_ORDER, order).apply();
    }

    public void setLastReadBook(String bookId) {
        prefs.edit().putString(KEY_LAST_READ_BOOK, bookId).apply();
    }

    /** The id of the book read last, "" when none. */
    public String getReadingId() {
        return prefs.getString(KEY_LAST_READ_BOOK, "");
    }

    public void saveAdTask(AdTaskObject.ResultBean.AdTaskBean adTask) {
        prefs.edit().putString(KEY_AD_TASK, APPApplication.gsonInstance().toJson(adTask)).apply();
    }

    /** The saved ad task, null when none is saved. */
    public AdTaskObject.ResultBean.AdTaskBean getAdTask() {
        String json = prefs.getString(KEY_AD_TASK, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return APPApplication.gsonInstance().fromJson(json, AdTaskObject.ResultBean.AdTaskBean.class);
    }

    public void clearAdTask() {
        prefs.edit().remove(KEY_AD_TASK).apply();
    }

    public int getAdNow() {
        return prefs.getInt(KEY_AD_NOW, 0);
    }

    public void setAdNow(int adNow) {
        prefs.edit().putInt(KEY_AD_NOW, adNow).apply();
    }

    /** The chapter counted last, -1 when none. */
    public int getLastCountedChapter() {
        return prefs.getInt(KEY_AD_FREE, -1);
    }

    public void setLastCountedChapter(int chapterIndex) {
        prefs.edit().putInt(KEY_AD_FREE, chapterIndex).apply();
    }

    /** The book whose chapters are counted, "" when none. */
    public String getCountedBook() {
        return prefs.getString(KEY_AD_FREE_BOOK, "");
    }

    public void setCountedBook(String bookId) {
        prefs.edit().putString(KEY_AD_FREE_BOOK, bookId).apply();
    }

    public int getChaptersSinceAd() {
        return prefs.getInt(KEY_CHA_LOOK, 0);
    }

    public void setChaptersSinceAd(int count) {
        prefs.edit().putInt(KEY_CHA_LOOK, count).apply();
    }
}
