/*
 * One entry of the update check: a book id and its chapter count, which is 0 when the key is
 * missing.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;

/**
 * 书籍更新实体：book?view=updated 返回的每一项
 */
public class BookUpdate implements Serializable {

    private String _id;
    private int chaptersCount;

    public String get_id() {
        return _id;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }
}
