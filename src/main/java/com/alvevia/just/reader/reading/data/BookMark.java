package com.alvevia.just.reader.reading.data;

/**
 * A bookmark (or a note) in one chapter of a book, stored in the mark table by BookDbManager:
 * the chapter, the byte position of the page, the page's first line as its text, the time it was
 * made and the progress shown then.
 */
public class BookMark {
    private String bookId;      //书籍ID
    private int id;             //章节
    private String marks;       //文字
    private int scroll;         //页面起点
    private String times;       //添加时间
    private String progress;    //进度
    private String quindex;     //笔记位置

    public BookMark() {
    }

    public BookMark(String bookId, int id, String marks, int scroll, String times, String progress) {
        this.bookId = bookId;
        this.id = id;
        this.marks = marks;
        this.scroll = scroll;
        this.times = times;
        this.progress = progress;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public int getScroll() {
        return scroll;
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getQuindex() {
        return quindex;
    }

    public void setQuindex(String quindex) {
        this.quindex = quindex;
    }
}
