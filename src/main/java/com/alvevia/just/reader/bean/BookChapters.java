/*
 * Table of contents reply, nested as mixToc.chapters, where each chapter has a title and a link. A
 * key missing from the reply makes getMixToc or getChapters return null, so check both levels.
 */
package com.alvevia.just.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 章节目录实体：mix-atoc 接口返回的 mixToc.chapters
 */
public class BookChapters implements Serializable {

    private MixTocBean mixToc;

    public MixTocBean getMixToc() {
        return mixToc;
    }

    public static class MixTocBean implements Serializable {
        private List<ChaptersBean> chapters;

        public List<ChaptersBean> getChapters() {
            return chapters;
        }

        public static class ChaptersBean implements Serializable {
            private String title;
            private String link;

            public String getTitle() {
                return title;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
