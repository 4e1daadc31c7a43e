/*
 * Carries one opened chapter file and its reading position between screens; as a Serializable, all
 * its fields go through Java serialization when put in the Intent. The two constructors differ:
 * the first fills bookId and leaves readTime 0, the second fills readTime and leaves bookId null.
 */
package com.alvevia.just.reader.reading.data;

import java.io.Serializable;

/**
 * 阅读器打开的书籍（一个章节文件），通过 Intent 的 "pbook" 传给阅读页
 */
public class PBook implements Serializable {

    private int chapterIndex;        //当前章节（历史书籍为数据库ID）
    private String bookName;         //书籍名称
    private String bookId;           //书籍ID
    private String filePath;         //章节文件路径
    private String progress;         //阅读进度
    private int scroll;              //阅读位置
    private long readTime;           //阅读时间
    private String charset;          //文件编码，"-1"表示未知
    private String type;             //文件类型

    public PBook(int chapterIndex, String bookName, String bookId, String filePath,
                 String progress, int scroll, String charset, String type) {
        this.chapterIndex = chapterIndex;
        this.bookName = bookName;
        this.bookId = bookId;
        this.filePath = filePath;
        this.progress = progress;
        this.scroll = scroll;
        this.charset = charset;
        this.type = type;
    }

    public PBook(int chapterIndex, String bookName, String filePath, String progress, int scroll,
                 long readTime, String charset, String type) {
        this.chapterIndex = chapterIndex;
        this.bookName = bookName;
        this.filePath = filePath;
        this.progress = progress;
        this.scroll = scroll;
        this.readTime = readTime;
        this.charset = charset;
        this.type = type;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * getCharset and getCodeing return the same field; "-1" means the encoding is still unknown,
     * and setCharset is the only setter in the class.
     */
    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCodeing() {
        return charset;
    }
}
