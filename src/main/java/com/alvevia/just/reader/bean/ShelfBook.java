/*
 * Stands for one book on the user's shelf, with reading progress and two timestamps used for
 * ordering. Its three constructors fill different field sets, so chapter and chapterSum can end up
 * -1 or 0 depending on which one built the object. compareTo reads the shelf-order setting from
 * AppPreferences on every call and sorts newest first, by read time or by update time.
 */
package com.alvevia.just.reader.bean;

import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.utils.AppPreferences;

import java.io.Serializable;

/**
 * 书架书实体类
 */

public class ShelfBook implements Serializable,Comparable<ShelfBook> {


    private String img;                        //书籍的图标地址
    private String bookName;                   //书籍名称
    private String bookId;                     //书籍ID
    private String author;                     //书籍作者
    private long updatetime;                   //书籍最后更新时间
    private int chapter;                      //当前书籍阅读到的章节
    private int chapterSum;                   //当前书籍总章节
    private long readtime;                    //当前书籍阅读时间


    private String lastContent;                //书籍最后内容描述

    /**
     * Sets every field from its arguments; note that bookId comes first here, while the second
     * constructor takes bookName first.
     */
    public ShelfBook(String bookId, String img, String bookName, String author,
                     long updatetime, int chapter, int chapterSum, long readtime,
                     String lastContent){
        this.bookId=bookId;
        this.img=img;
        this.author=author;
        this.bookName=bookName;
        this.updatetime=updatetime;
        this.chapter=chapter;
        this.chapterSum=chapterSum;
        this.readtime=readtime;
        this.lastContent=lastContent;
    }

    /**
     * Leaves chapter and chapterSum at the int default 0, unlike the five-argument constructor,
     * which uses -1.
     */
    public ShelfBook(String bookName, String author, String bookId, String img, long updatetime,
                     long readtime, String lastContent) {
        this.bookName = bookName;
        this.author = author;
        this.bookId = bookId;
        this.img = img;
        this.updatetime = updatetime;
        this.readtime = readtime;
        this.lastContent = lastContent;
    }

    /**
     * Stamps both times with the current clock and sets chapter and chapterSum to -1, so a newly
     * added book sorts to the front under either order type.
     */
    public ShelfBook(String bookId, String img, String bookName, String author,String lastContent){
        this.bookId=bookId;
        this.img=img;
        this.bookName=bookName;
        this.author=author;
        this.updatetime=System.currentTimeMillis();
        this.readtime=System.currentTimeMillis();
        this.chapter=-1;
        this.chapterSum=-1;
        this.lastContent=lastContent;

    }

    /**
     * Needs the application context to be available, because each comparison fetches
     * AppPreferences; an order type of 0 compares read times, and any other value compares update
     * times.
     */
    @Override
    public int compareTo(ShelfBook book) {
        // 按阅读时间或更新时间倒序
        if (AppPreferences.getInstance(APPApplication.getContext()).getShelfOrderType() == 0) {
            // The arguments are swapped to get descending order: if this readtime is 100 and the
            // other is 200, Long.compare(200, 100) returns 1, so this book sorts after the more
            // recently read one. Using Long.compare avoids the overflow that subtracting two longs
            // could cause.
            return Long.compare(book.getReadtime(), readtime);
        } else {
            return Long.compare(book.getUpdatetime(), updatetime);
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapter() {
        return chapter;
    }

    public int getChapterSum() {
        return chapterSum;
    }

    public String getImg() {
        return img;
    }

    public String getLastContent() {
        return lastContent;
    }

    public long getReadtime() {
        return readtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setChapterSum(int chapterSum) {
        this.chapterSum = chapterSum;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public void setReadtime(long readtime) {
        this.readtime = readtime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
