package com.sohu.news.mp.newssdk;

/**
 * Refreshes the channel the news screen shows.
 */
public interface RefreshChannelListener {
    void onRefreshChannel();
}
