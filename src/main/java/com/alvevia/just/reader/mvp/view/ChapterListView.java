/*
 * Chapter list screen callbacks that deliver a chapter's content, the list of chapter entries and
 * a list of BookMark entries, alongside the BaseView progress and message methods.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.view.base.BaseView;
import com.alvevia.just.reader.reading.data.BookMark;

import java.util.List;

public interface ChapterListView extends BaseView {
    void onChapterContent(ChapterContent chapterContent);
    void onChapterList(List<BookChapters.MixTocBean.ChaptersBean> list);
    void onChapterBookmarks(List<BookMark> list);
}
