/*
 * Maps a ranking response onto Java objects using Gson field-name binding. It has a top-level ok
 * flag and one RankingBean, which holds the list's metadata and a list of BooksBean entries.
 * Without a @SerializedName annotation, Gson matches each JSON key to the field of the same name,
 * so renaming a field silently stops it from being filled. Every class in the nesting implements
 * Serializable, so a parsed RankBooks can be passed on whole, for example inside RGenderRanks.
 */
package com.alvevia.just.reader.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分类排行封装类：
 */

public class RankBooks implements Serializable {

    /**
     * Set by the response; false is also what an absent key leaves, because the boolean starts at
     * its default.
     */
    private boolean ok;
    /**
     * Null when the response has no ranking key, so callers have to check it before reading books
     * or titles.
     */
    private RankingBean ranking;

    public RankingBean getRanking() {
        return ranking;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setRanking(RankingBean ranking) {
        this.ranking = ranking;
    }

    /**
     * Metadata of one ranking list together with the books in it; Gson fills it through reflection
     * on its fields, not through its setters.
     */
    public static class RankingBean implements Serializable {

        private boolean collapse;
        /**
         * The JSON key "new" is a Java keyword, so it is bound to newX through this annotation;
         * removing the annotation would leave newX always false.
         */
        @SerializedName("new")
        private boolean newX;
        /**
         * Kept apart from the plain id field further down; both are read from their own keys and
         * the code never reconciles them.
         */
        private String _id;
        private String updated;
        private String tag;
        private String title;
        private String cover;
        private String shortTitle;
        /**
         * Gson binds the key "__v" to this field by its exact name, so the double underscore has
         * to stay.
         */
        private int __v;
        /**
         * A separate number from the response; nothing here ties it to the size of books.
         */
        private int total;
        /**
         * Null if the key is missing; otherwise the list Gson built, returned as-is by getBooks,
         * so changes through the getter affect this bean.
         */
        private List<BooksBean> books;
        private String gender;
        private String icon;
        private String id;
        private boolean isSub;
        /**
         * monthRank and totalRank are kept as strings, not numbers, and are passed through as
         * received.
         */
        private String monthRank;
        private int priority;
        private String totalRank;
        private String created;

        public List<BooksBean> getBooks() {
            return books;
        }

        public String getCover() {
            return cover;
        }

        public String getCreated() {
            return created;
        }

        public String getGender() {
            return gender;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getMonthRank() {
            return monthRank;
        }

        public int getPriority() {
            return priority;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public int getTotal() {
            return total;
        }

        public String getTotalRank() {
            return totalRank;
        }

        public String getUpdated() {
            return updated;
        }

        public int get__v() {
            return __v;
        }

        public String get_id() {
            return _id;
        }

        public boolean isCollapse() {
            return collapse;
        }

        /**
         * The getter is named isIsSub because the field is isSub; Gson binds by field name, so
         * this accessor name has no effect on parsing.
         */
        public boolean isIsSub() {
            return isSub;
        }

        public boolean isNewX() {
            return newX;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        public void setCollapse(boolean collapse) {
            this.collapse = collapse;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsSub(boolean isSub) {
            this.isSub = isSub;
        }

        public void setMonthRank(String monthRank) {
            this.monthRank = monthRank;
        }

        public void setNewX(boolean newX) {
            this.newX = newX;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setTotalRank(String totalRank) {
            this.totalRank = totalRank;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public void set__v(int __v) {
            this.__v = __v;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        /**
         * One book in the ranking list, with the summary fields the list needs.
         */
        public static class BooksBean implements Serializable {

            private String majorCate;
            private int latelyFollower;
            private String cover;
            private String shortIntro;
            /**
             * Held as a String here, whereas the search beans hold retentionRatio as a double, so
             * values cannot be shared between them without conversion.
             */
            private String retentionRatio;
            private String title;
            private String _id;
            private String site;
            private String cat;
            private String minorCate;
            private String author;
            /**
             * An int, not a boolean; its values are stored without interpretation.
             */
            private int banned;

            public String getAuthor() {
                return author;
            }

            public int getBanned() {
                return banned;
            }

            public String getCat() {
                return cat;
            }

            public String getCover() {
                return cover;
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

            public String getRetentionRatio() {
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

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setBanned(int banned) {
                this.banned = banned;
            }

            public void setCat(String cat) {
                this.cat = cat;
            }

            public void setCover(String cover) {
                this.cover = cover;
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

            public void setRetentionRatio(String retentionRatio) {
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
}
