/*
 * Holds a keyword search result: an ok flag and a list of BooksBean items, each describing one
 * book plus a HighlightBean. The outer class is Serializable and its fields start at Java defaults
 * until set.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索实体类
 */
public class SearchResult implements Serializable {

    /**
     * Defaults to false, so an unfilled result reads the same as a failed one.
     */
    private boolean ok;
    /**
     * Null until setBooks runs; callers iterating it have to check for null first.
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
     * One book in the search result; it carries more display fields than the exact-match bean,
     * such as superscript, sizetype, hasCp and wordCount.
     */
    public static class BooksBean {

        private String _id;
        private String title;
        private String cover;
        private String shortIntro;
        private String author;
        private String cat;
        private String site;
        /**
         * An int flag, stored without interpretation.
         */
        private int banned;
        private String contentType;
        /**
         * Free text kept as-is; nothing here parses it.
         */
        private String superscript;
        /**
         * An int code whose meaning this class does not define; it defaults to 0.
         */
        private int sizetype;
        /**
         * Read through isHasCp; false unless set.
         */
        private boolean hasCp;
        private String lastChapter;
        private int latelyFollower;
        /**
         * A double, matching SearchAccurateInfo.BooksBean but not the String form in RankBooks.
         */
        private double retentionRatio;
        /**
         * Null unless set, so code reading highlight titles has to check both this field and the
         * list inside it.
         */
        private HighlightBean highlight;
        /**
         * An int, so a count above Integer.MAX_VALUE cannot be held.
         */
        private int wordCount;

        public String getAuthor() {
            return author;
        }

        public int getBanned() {
            return banned;
        }

        public String getCat() {
            return cat;
        }

        public String getContentType() {
            return contentType;
        }

        public String getCover() {
            return cover;
        }

        public HighlightBean getHighlight() {
            return highlight;
        }

        public String getLastChapter() {
            return lastChapter;
        }

        public int getLatelyFollower() {
            return latelyFollower;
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

        public int getSizetype() {
            return sizetype;
        }

        public String getSuperscript() {
            return superscript;
        }

        public String getTitle() {
            return title;
        }

        public int getWordCount() {
            return wordCount;
        }

        public String get_id() {
            return _id;
        }

        public boolean isHasCp() {
            return hasCp;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBanned(int banned) {
            this.banned = banned;
        }

        public void setCat(String cat) {
            this.cat = cat;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setHasCp(boolean hasCp) {
            this.hasCp = hasCp;
        }

        public void setHighlight(HighlightBean highlight) {
            this.highlight = highlight;
        }

        public void setLastChapter(String lastChapter) {
            this.lastChapter = lastChapter;
        }

        public void setLatelyFollower(int latelyFollower) {
            this.latelyFollower = latelyFollower;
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

        public void setSizetype(int sizetype) {
            this.sizetype = sizetype;
        }

        public void setSuperscript(String superscript) {
            this.superscript = superscript;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setWordCount(int wordCount) {
            this.wordCount = wordCount;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        /**
         * Wraps a list of strings stored under title; getTitle returns that list itself, which may
         * be null.
         */
        public static class HighlightBean {
            private List<String> title;

            public List<String> getTitle() {
                return title;
            }

            public void setTitle(List<String> title) {
                this.title = title;
            }
        }
    }
}
