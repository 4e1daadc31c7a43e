/*
 * Each test starts its own BookServer, points the reader.server system property at it and breaks
 * hosts with failHost before driving an app model. ApiHost builds each host's base URL from that
 * property, as ServerModelsTest checks, so the property is set before any model runs. Replies
 * arrive through ServerModelsTest.Result, whose await methods idle the main looper until the
 * callback has fired and then assert on data or error. Chapter list and text fetches cache files,
 * so the books directory is created up front.
 */
package com.alvevia.just.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.model.impl.BookChaptersSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookDetailSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.HotWordModelImpl;
import com.alvevia.just.reader.mvp.model.impl.SearchBooksModelImpl;
import com.alvevia.just.reader.network.ServerModelsTest.Result;
import com.alvevia.just.reader.reading.shelf.BookCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;

/**
 * What the models do when host 1 fails (an error or an empty reply): they ask host 2, or
 * host 3 with the raw link for chapter text; and what reaches the callback when every host fails.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFallbackTest {

    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
        // Chapter list and text models write into BookCache.BOOKS_DIR, so it has to exist before
        // they run; mkdirs does nothing when it is already there.
        new File(BookCache.BOOKS_DIR).mkdirs();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared after the stop, so later code gets ApiHost's built-in hosts rather than the
        // address of a stopped server.
        System.clearProperty("reader.server");
    }

    @Test
    public void anErrorOnHost1IsAnsweredByHost2() throws Exception {
        // The second argument is false in the tests expecting an error and true in the one named
        // for an empty reply.
        server.failHost(1, false);
        Result<BookDetailInfo> detail = new Result<>();
        new BookDetailSourceImpl().fetchDetail("b005", detail);
        // await fails on an error, so a title here means host 2 answered after host 1 failed.
        assertEquals("末日方舟", detail.await().getTitle());

        // the synchronous path: RankLoader gets no body from host 1 and asks host 2
        SparseArray<RGenderRanks> ranks = new SparseArray<>();
        // run() is called directly on the test thread, so ranks is filled when it returns; the
        // result is read back at key 0, the index given to the constructor.
        new RankLoader("rank-female-end", 0, "女·完结榜", ranks).run();
        assertEquals(3, ranks.get(0).getmDatas().getRanking().getBooks().size());
    }

    @Test
    public void anEmptyReplyOnHost1IsAnsweredByHost2() throws Exception {
        server.failHost(1, true);
        Result<SearchHotWord> hot = new Result<>();
        new HotWordModelImpl().load(hot);
        assertEquals(8, hot.await().getSearchHotWords().size());

        Result<BookChapters> chapters = new Result<>();
        new BookChaptersSourceImpl().fetchChapters("b007", chapters);
        assertEquals(3, chapters.await().getMixToc().getChapters().size());
    }

    @Test
    public void chapterTextFallsBackToHost3WithTheRawLink() throws Exception {
        server.failHost(1, true);
        // The raw chapter link, which the models use with host 3 once host 1 gives nothing.
        String link = "http://book.local/read?book=b002&chapter=2";
        Result<ChapterContent> content = new Result<>();
        // Index 1 matches chapter=2 in the link, so indexes count from 0, and 3 is the chapter
        // total.
        new ChapterContentSourceImpl().fetchChapter("九霄龙吟", "b002", 1, "第二章 龙吟", 3, link, content);
        assertTrue(content.await().getChapter().getBody().contains("龙吟"));

        // the whole-book download takes the same way, chapter by chapter
        BookCache.getInstance().deleteBookFiles("b003");
        Result<BookChapters> chapters = new Result<>();
        new BookChaptersSourceImpl().fetchChapters("b003", chapters);
        // The list is fetched and awaited first, so it is cached (as ServerModelsTest checks after
        // a fetch) before the downloader starts.
        chapters.await();
        final CountDownLatch complete = new CountDownLatch(1);
        // run() is called directly; only onComplete is counted, so a failure shows up only as the
        // latch timing out.
        new ChapterDownloader("荒古神碑", "b003", new ChapterDownloader.DownloadListener() {
            @Override
            public void onComplete(String bookId) {
                complete.countDown();
            }

            @Override
            public void onProgress(String bookId, float rate) {
            }

            @Override
            public void onError(String error) {
            }
        }).run();
        assertTrue(complete.await(1, TimeUnit.SECONDS));
        // Indexes 0 to 2 cover the three chapters of b003.
        for (int i = 0; i < 3; i++) {
            assertTrue(BookCache.getInstance().isChapterCached("b003", i));
        }
    }

    @Test
    public void whenEveryHostFailsTheCallbackGetsTheError() throws Exception {
        server.failHost(1, false);
        // With host 1 and host 2 both returning errors, the search has nothing left, and the error
        // text carries the HTTP status.
        server.failHost(2, false);
        Result<SearchResult> search = new Result<>();
        new SearchBooksModelImpl().searchPage("天", 0, 20, search);
        assertTrue(search.awaitError().contains("HTTP 500"));
        // data stays null because onSuccess was never called.
        assertNull(search.data);

        // an unknown book is an error on both hosts too
        server.restoreHosts();
        Result<BookDetailInfo> detail = new Result<>();
        new BookDetailSourceImpl().fetchDetail("nobook", detail);
        assertTrue(detail.awaitError().contains("HTTP 404"));
    }
}
