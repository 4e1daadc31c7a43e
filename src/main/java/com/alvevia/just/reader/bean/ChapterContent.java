/*
 * Chapter text reply, nested as chapter.body; getChapter is null when the reply lacks chapter, so
 * check it before reading the body.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;

/**
 * 章节内容实体：chapter.body 为正文
 */
public class ChapterContent implements Serializable {

    private ChapterBean chapter;

    public ChapterBean getChapter() {
        return chapter;
    }

    public static class ChapterBean implements Serializable {
        private String body;

        public String getBody() {
            return body;
        }
    }
}
