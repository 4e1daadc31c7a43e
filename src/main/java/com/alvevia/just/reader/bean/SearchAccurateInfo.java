/*
 * Holds the result of an exact-match book search: an ok flag and a list of BooksBean entries, each
 * with the summary fields of one book. The outer class is Serializable, and every field starts at
 * its Java default (false, 0, 0.0 or null) until something sets it.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索相关实体：（准确书籍）
 */
public class SearchAccurateInfo implements Serializable {

    /**
     * False both when set so and when never set, so it cannot tell a failed result from an
     * unfilled one.
     */
    private boolean ok;
    /**
     * Null until setBooks runs; getBooks hands back the same list reference, not a copy.
     */
    private List<BooksBean> books;

    public List<BooksBean> getBooks() {
        return books;
    }

    public boolean isOk() {
        return ok;
    }

    public void setBooks(List<BooksBean> books) {
        this.books = books;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * One matching book; its fields are reached only through the getter and setter pairs below.
     */
    public static class BooksBean {

        private String _id;
        private String title;
        private String cover;
        private String shortIntro;
        /**
         * latelyFollower and followerCount are two separate counts; neither is derived from the
         * other here.
         */
        private int latelyFollower;
        private String author;
        private String majorCate;
        private String minorCate;
        /**
         * Stored as an int flag without interpretation.
         */
        private int banned;
        private int followerCount;
        /**
         * Kept as plain text; this bean does not hold chapter numbers.
         */
        private String lastChapter;
        private String site;
        private String contentType;
        /**
         * Exposed through isAllowMonthly; stays false unless set.
         */
        private boolean allowMonthly;
        /**
         * A double here, unlike the String retentionRatio in RankBooks.BooksBean.
         */
        private double retentionRatio;

        public String getAuthor() {
            return author;
        }

        public int getBanned() {
            return banned;
        }

        public String getContentType() {
            return contentType;
        }

        public String getCover() {
            return cover;
        }

        public int getFollowerCount() {
            return followerCount;
        }

        public String getLastChapter() {
            return lastChapter;
        }

        public int getLatelyFollower() {
            return latelyFollower;
        }

        public String getMajorCate() {
            return majorCate;
        }

        public String getMinorCate() {
            return minorCate;
        }

        public double getRetentionRatio() {
            return retentionRatio;
        }

        public String getShortIntro() {
            return shortIntro;
        }

        public String getSite() {
            return site;
        }

        public String getTitle() {
            return title;
        }

        public String get_id() {
            return _id;
        }

        public boolean isAllowMonthly() {
            return allowMonthly;
        }

        public void setAllowMonthly(boolean allowMonthly) {
            this.allowMonthly = allowMonthly;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBanned(int banned) {
            this.banned = banned;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setFollowerCount(int followerCount) {
            this.followerCount = followerCount;
        }

        public void setLastChapter(String lastChapter) {
            this.lastChapter = lastChapter;
        }

        public void setLatelyFollower(int latelyFollower) {
            this.latelyFollower = latelyFollower;
        }

        public void setMajorCate(String majorCate) {
            this.majorCate = majorCate;
        }

        public void setMinorCate(String minorCate) {
            this.minorCate = minorCate;
        }

        public void setRetentionRatio(double retentionRatio) {
            this.retentionRatio = retentionRatio;
        }

        public void setShortIntro(String shortIntro) {
            this.shortIntro = shortIntro;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
