package com.sohu.newsclientshare.models;

/**
 * Stand-in for the news share library's ShareEntity: what a share sends.
 */
public class ShareEntity {
    public String title;
    public String content;
    public String imgUrl;
    public String contentUrl;
    public String channelId;
    public String p1;
}
