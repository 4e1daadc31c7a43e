/*
 * Holds one ranking entry for display: a title, an id that only setId fills, and the ranking
 * payload in mDatas. The class is Serializable and so is RankBooks, so the whole object, payload
 * included, can go through Java serialization.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;

/**
 * 分类排行封装类：
 */
public class RGenderRanks implements Serializable {

    private String id;
    private String title;
    private RankBooks mDatas;

    /**
     * Sets only title and mDatas, so id stays null until setId is called.
     */
    public RGenderRanks(String title, RankBooks mDatas) {
        this.mDatas = mDatas;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public RankBooks getmDatas() {
        return mDatas;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmDatas(RankBooks mDatas) {
        this.mDatas = mDatas;
    }
}
