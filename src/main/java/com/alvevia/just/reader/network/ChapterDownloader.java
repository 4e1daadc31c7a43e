/*
 * Downloads, on whatever thread runs it, each chapter of a book that BookCache does not yet hold,
 * and caches each body by chapter index. The chapter list is read from BookCache in the
 * constructor, so the table of contents must already be cached when a downloader is built. Each
 * chapter is requested from host 1 first and from host 3 when that reply has no body. The listener
 * gets progress every tenth index, then either completion or one error.
 */
package com.alvevia.just.reader.network;

import android.util.Log;

import com.google.gson.JsonObject;
import com.alvevia.just.reader.APPApplication;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.Logger;

import java.util.List;

public class ChapterDownloader implements Runnable {

    List<BookChapters.MixTocBean.ChaptersBean> chapters;

    public interface DownloadListener {
        void onComplete(String bookId);
        void onProgress(String bookId, float rate);
        void onError(String error);
    }

    String bookId;
    String bookName;
    DownloadListener listener;

    public ChapterDownloader(String bookName, String bookId, DownloadListener listener){
        this.bookId = bookId;
        this.bookName = bookName;
        this.listener = listener;
        // This runs when the downloader is built, not inside run(), so anything it throws reaches
        // the constructor's caller instead of onError.
        chapters = BookCache.getInstance().loadChapters(bookId).getMixToc().getChapters();
    }

    private void downloadChapters(String bookId, String bookName, List<BookChapters.MixTocBean.ChaptersBean> chapters) {
        // The size is read once and passed to every cacheChapter call as the book's chapter total.
        int size = chapters.size();
        try {
            // 依次下载尚未缓存的章节
            for (int i = 0; i < chapters.size(); i++) {
                BookChapters.MixTocBean.ChaptersBean chaptersBean = chapters.get(i);
                String chapterLink = chaptersBean.getLink();
                String chapterTitle = chaptersBean.getTitle();
                // Cached indexes are skipped, so running the download again after an error resumes
                // at the first missing chapter.
                if (BookCache.getInstance().isChapterCached(bookId, i)) {
                    continue;
                }
                String chapterLinkEscaped = chapterLink.replaceAll("&", "@");

                // 首选主机取不到正文时改用备用主机
                JsonObject object = ApiClient.getInstance(1).getChapterContentSync(bookId, chapterLinkEscaped);
                // The fallback is used when the reply is null or its chapter or body is JSON null.
                // If the chapter member is missing, get returns null, the check throws, and the
                // download ends in onError.
                if (object == null || object.get("chapter").isJsonNull() || object.get("chapter").getAsJsonObject().get("body").isJsonNull()) {
                    object = ApiClient.getInstance(3).getChapterSync(chapterLink);
                }
                ChapterContent chapterContent = APPApplication.gsonInstance().fromJson(object, ChapterContent.class);
                BookCache.getInstance().cacheChapter(bookName, bookId, i, chapterTitle, size, chapterContent.getChapter().getBody());
                // Progress is reported at indexes 0, 10, 20 and so on; with 95 chapters, index 50
                // reports 50/95 ≈ 0.526. Cached indexes report nothing, because the continue above
                // runs first.
                if (i % 10 == 0 && listener != null){
                    listener.onProgress(bookId, i / (1f * size));
                }
            }
            if (listener != null){
                listener.onComplete(bookId);
            }
        } catch (Exception e) {
            Logger.logWarning("bigreader------", Log.getStackTraceString(e));
            if (listener != null){
                listener.onError(Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void run() {
        downloadChapters(bookId, bookName, chapters);
    }
}
