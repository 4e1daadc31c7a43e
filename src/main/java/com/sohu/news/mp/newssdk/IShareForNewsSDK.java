package com.sohu.news.mp.newssdk;

import android.content.Context;

import java.util.Map;

/**
 * The host's share action for news the SDK shows; the map holds title, link, iconUrl, content,
 * channelId and p1.
 */
public interface IShareForNewsSDK {
    void goToShare(Context context, Map<String, String> map);
}
