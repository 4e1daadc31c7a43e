/*
 * Holds a book id and a float progress value, set once in the constructor and only read
 * afterwards.
 */
package com.alvevia.just.reader.mvp.eventbus;

public class CacheEvent {
    private String bookId;
    private float percent;

    public CacheEvent(String bookId, float percent) {
        this.bookId = bookId;
        this.percent = percent;
    }

    public String getBookId() {
        return bookId;
    }

    public float getPercent() {
        return percent;
    }
}
