package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按标签查询的书籍实体
 */
public class TagsBooks implements Serializable {

    private List<BooksBean> books;

    public List<BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean implements Serializable {
        private String _id;
        private String title;
        private String author;
        private String cover;
        private String shortIntro;
        private String majorCate;
        private String minorCate;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCover() {
            return cover;
        }

        public String getShortIntro() {
            return shortIntro;
        }

        public String getMajorCate() {
            return majorCate;
        }

        public String getMinorCate() {
            return minorCate;
        }
    }
}
