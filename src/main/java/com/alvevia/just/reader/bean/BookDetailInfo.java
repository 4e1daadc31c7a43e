/*
 * Details of one book as the server sends them: id, title, author, cover address, long intro,
 * update time, last chapter and tags. The update time stays in the reply's string form.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍详情实体
 */
public class BookDetailInfo implements Serializable {

    /**
     * The underscore matches the reply's key; renaming the field would leave it unfilled.
     */
    private String _id;
    private String title;
    private String author;
    private String cover;
    private String longIntro;
    private String updated;
    private String lastChapter;
    /**
     * As a primitive boolean it stays false when the reply has no such key.
     */
    private boolean isSerial;
    private List<String> tags;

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

    public String getLongIntro() {
        return longIntro;
    }

    public String getUpdated() {
        return updated;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    /**
     * The field is named isSerial, so the getter reads isIsSerial; true while the book is still
     * being written.
     */
    public boolean isIsSerial() {
        return isSerial;
    }

    public List<String> getTags() {
        return tags;
    }
}
