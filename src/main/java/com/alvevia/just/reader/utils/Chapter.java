package com.alvevia.just.reader.utils;

/**
 * One place in a chapter file: a search hit (the text around the match, its byte offset, the
 * progress text and the selection to draw) or a chapter heading found in a local book. Lists of
 * these travel between the reader and its search screen as JSON (see ChapterList).
 */
public class Chapter {
    private String title;       //命中的文字或章节标题
    private int id;             //在文件中的字节位置
    private String url;         //进度文字
    private int pageCount;      //所在行
    private int startOffset;    //选中起点（字符）
    private int endOffset;      //选中终点（字符）

    public Chapter(String title, int id, String url) {
        this.title = title;
        this.id = id;
        this.url = url;
    }

    public Chapter(String title, int id, String url, int pageCount, int startOffset, int endOffset) {
        this(title, id, url);
        this.pageCount = pageCount;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
