/*
 * Callbacks that deliver a single chapter's content and the list of chapter entries to a reading
 * screen.
 */
package com.alvevia.just.reader.mvp.view;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.view.base.BaseView;

import java.util.List;

public interface ChapterContentView extends BaseView{
    void onChapterContent(ChapterContent resContent);
    void onChapterList(List<BookChapters.MixTocBean.ChaptersBean> list);
}
