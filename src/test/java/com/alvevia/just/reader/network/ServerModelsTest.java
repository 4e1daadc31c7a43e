/*
 * One BookServer serves the whole class through the reader.server property, and each test calls an
 * app model (or ApiClient directly) and checks what comes back. Result is the Callback2 handed to
 * every model and is also used by HostFallbackTest: a callback stores data or an error and sets
 * done. The await methods call waitFor, which keeps idling the Robolectric main looper and
 * sleeping until done turns true. Because callbacks are posted to the main thread, they only run
 * while the looper is idled. Tests here never call failHost, so they share one server without
 * affecting each other's hosts.
 */
package com.alvevia.just.reader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.bean.KeyWordResult;
import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.eventbus.CacheEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.model.impl.AccurateSearchImpl;
import com.alvevia.just.reader.mvp.model.impl.AdSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookChaptersSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookDetailSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.BookRecommendModelImpl;
import com.alvevia.just.reader.mvp.model.impl.ChapterContentSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.GenderRankModelImpl;
import com.alvevia.just.reader.mvp.model.impl.HotWordModelImpl;
import com.alvevia.just.reader.mvp.model.impl.KeywordSourceImpl;
import com.alvevia.just.reader.mvp.model.impl.RankBooksModelImpl;
import com.alvevia.just.reader.mvp.model.impl.SearchBooksModelImpl;
import com.alvevia.just.reader.mvp.model.impl.TagBooksModelImpl;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.google.gson.JsonArray;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

import io.reactivex.disposables.Disposable;

/**
 * Each family of server endpoints, through the app's own models (and ApiClient where no
 * model stands between), against the book server started here and found through reader.server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerModelsTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        // Set before any model builds a URL, since ApiHost derives host addresses from it.
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("reader.server");
    }

    @Test
    public void hostsPointAtTheSetting() {
        // The exact string form matters: host 1's base ends in a slash, host 4's does not.
        assertEquals(server.getBaseUrl() + "/host1/", ApiHost.getBaseUrl(1));
        assertEquals(server.getBaseUrl() + "/host4", ApiHost.getBaseUrl(4));
        // Without the property, host 4 falls back to a fixed address built into ApiHost.
        System.clearProperty("reader.server");
        try {
            assertEquals("http://statics.zhuishushenqi.com", ApiHost.getBaseUrl(4));
        } finally {
            // Restored in finally so that a failed assertion does not leave the rest of the class
            // without the server.
            System.setProperty("reader.server", server.getBaseUrl());
        }
    }

    @Test
    public void rankingsComeWithTheirBooks() throws Exception {
        Result<List<RGenderRanks>> ranks = new Result<>();
        new GenderRankModelImpl().loadShelf(ranks);
        List<RGenderRanks> list = ranks.await();
        // both genders merged in turns, the skipped "和阅读榜" left out, each with its books loaded
        assertEquals(8, list.size());
        assertEquals("男·最热榜", list.get(0).getTitle());
        assertEquals("女·最热榜", list.get(1).getTitle());
        // A title inside the first ranking shows its books were loaded along with the list.
        assertEquals("星河剑尊", list.get(0).getmDatas().getRanking().getBooks().get(0).getTitle());

        Result<List<RankBooks.RankingBean.BooksBean>> books = new Result<>();
        new RankBooksModelImpl().fetchReviews("rank-male-end", books);
        // Compared as an ordered list, so the server's ranking order must survive the model.
        assertEquals(Arrays.asList("b005", "b006", "b003"), ids(books.await()));
    }

    @Test
    public void searchesMatchTheirQuery() throws Exception {
        Result<SearchResult> fuzzy = new Result<>();
        new SearchBooksModelImpl().searchPage("苏小暖", 0, 10, fuzzy);
        // Three hits within a limit of 10; the loop checks that every hit has the queried author,
        // not just the count.
        assertEquals(3, fuzzy.await().getBooks().size());
        for (SearchResult.BooksBean book : fuzzy.data.getBooks()) {
            assertEquals("苏小暖", book.getAuthor());
        }

        Result<KeyWordResult> keywords = new Result<>();
        new KeywordSourceImpl().fetchKeywords("星", keywords);
        // An ordered comparison, so suggestion order counts too.
        assertEquals(Arrays.asList("星河剑尊", "星光恋语"), keywords.await().getKeywords());

        Result<SearchAccurateInfo> byAuthor = new Result<>();
        // Start 0 and limit 4 return exactly four books, and the last one still has the queried
        // author.
        new AccurateSearchImpl().search("云中客", 0, 4, byAuthor);
        assertEquals(4, byAuthor.await().getBooks().size());
        assertEquals("云中客", byAuthor.data.getBooks().get(3).getAuthor());

        Result<SearchHotWord> hot = new Result<>();
        new HotWordModelImpl().load(hot);
        assertEquals("星河剑尊", hot.await().getSearchHotWords().get(0).getWord());
    }

    @Test
    public void tagPagesFollowStartAndLimit() throws Exception {
        Result<List<TagsBooks.BooksBean>> first = new Result<>();
        // Pages follow start and limit: start 0 gives 20 books and start 20 gives the remaining 4,
        // so 24 books carry this tag in all.
        new TagBooksModelImpl().searchPaged("玄幻", 0, 20, first);
        assertEquals(20, first.await().size());
        Result<List<TagsBooks.BooksBean>> second = new Result<>();
        new TagBooksModelImpl().searchPaged("玄幻", 20, 20, second);
        assertEquals(4, second.await().size());
        assertEquals("玄幻", second.data.get(0).getMajorCate());
    }

    @Test
    public void bookDetailAndRecommendations() throws Exception {
        Result<BookDetailInfo> detail = new Result<>();
        new BookDetailSourceImpl().fetchDetail("b001", detail);
        assertEquals("星河剑尊", detail.await().getTitle());
        // The serial flag, last chapter and tags all come through from the detail reply.
        assertTrue(detail.data.isIsSerial());
        assertEquals("第三章 云岚山门", detail.data.getLastChapter());
        assertTrue(detail.data.getTags().contains("东方玄幻"));

        Result<BookRecommendInfo> recommend = new Result<>();
        new BookRecommendModelImpl().fetchRanking("g001", recommend);
        // Recommended ids in server order, compared via recommendIds.
        assertEquals(Arrays.asList("g002", "g003", "g004"), recommendIds(recommend.await()));
    }

    @Test
    public void chapterListAndTextAreFetchedAndCached() throws Exception {
        // The chapter list and text are cached under this directory, which has to exist first.
        new File(BookCache.BOOKS_DIR).mkdirs();
        Result<BookChapters> chapters = new Result<>();
        new BookChaptersSourceImpl().fetchChapters("g002", chapters);
        List<BookChapters.MixTocBean.ChaptersBean> list = chapters.await().getMixToc().getChapters();
        assertEquals(3, list.size());
        assertEquals("第二章 婚约", list.get(1).getTitle());
        // The list fetched above is also stored in BookCache, with the same three chapters.
        assertEquals(3, BookCache.getInstance().loadChapters("g002").getMixToc().getChapters().size());

        Result<ChapterContent> content = new Result<>();
        // Chapter index 1 with its own title and link from the fetched list, plus the chapter
        // total.
        new ChapterContentSourceImpl().fetchChapter("锦瑟良缘", "g002", 1, list.get(1).getTitle(), list.size(),
                list.get(1).getLink(), content);
        assertTrue(content.await().getChapter().getBody().contains("嫁给我一年"));
        // Fetching the text also writes the chapter into the cache.
        assertTrue(BookCache.getInstance().isChapterCached("g002", 1));
    }

    @Test
    public void theDownloadServiceCachesAWholeBook() throws Exception {
        new File(BookCache.BOOKS_DIR).mkdirs();
        // Deleted first, so isBookComplete and isChapterCached below reflect this download and not
        // an earlier run.
        BookCache.getInstance().deleteBookFiles("b007");
        Result<BookChapters> chapters = new Result<>();
        new BookChaptersSourceImpl().fetchChapters("b007", chapters);
        chapters.await();
        final List<Float> progress = new ArrayList<>();
        // Subscribed before the service starts so that no progress event is missed; only b007's
        // events are kept.
        Disposable events = RxBus.getDefault().toObservable(CacheEvent.class).subscribe(event -> {
            if ("b007".equals(event.getBookId())) {
                progress.add(event.getPercent());
            }
        });
        // The service reads the book from these extras; isGg is passed as the test sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("bookId", "b007").putExtra("bookName", "雾城疑案").putExtra("isGg", true);
        // create() then startCommand with flags 0 and startId 1, as the system would deliver a
        // first start.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // 1f is the final progress value, so waiting for it waits for the whole book, up to
        // waitFor's ten-second limit.
        waitFor(() -> progress.contains(1f));
        // Disposed so the subscription does not outlive the test.
        events.dispose();
        assertTrue(progress.contains(1f));
        for (int i = 0; i < 3; i++) {
            assertTrue(BookCache.getInstance().isChapterCached("b007", i));
        }
        assertTrue(BookCache.getInstance().isBookComplete("b007"));
    }

    @Test
    public void adConfigTaskAndStatusFillTheAdManager() throws Exception {
        // The AdManager fields are static and survive between tests, so they are reset; the
        // waitFor below then proves that these loads filled them.
        AdManager.adConfig = null;
        AdManager.adTask = null;
        AdManager.adInterval = 0;
        AdSourceImpl ads = new AdSourceImpl();
        // No callback is passed; the results are read from AdManager's static fields instead.
        ads.loadAdConfig(null);
        ads.loadAdParams(null);
        ads.loadAdStatus(null);
        // Waits until all three loads have set their field.
        waitFor(() -> AdManager.adConfig != null && AdManager.adTask != null && AdManager.adInterval != 0);
        assertEquals(server.getBaseUrl() + "/ad/hotpoint.html", AdManager.adConfig.getHotPointUrl());
        assertEquals(2, AdManager.adTask.getAdList().size());
        // A delta of 0, so the probability must be exactly 50.
        assertEquals(50, AdManager.popupProbability, 0);
        assertTrue(AdManager.enabled);
        assertEquals(3, AdManager.adInterval);
        assertEquals(2, AdManager.freeChapters);
    }

    @Test
    public void updatesAndStatisticsReachTheServer() throws Exception {
        // Ids are joined with commas; the unknown id leaves two entries, with g006 second and
        // carrying its chapter count of 3.
        JsonArray updated = ApiClient.getInstance(1).fetchUpdated("b001,nobook,g006");
        assertEquals(2, updated.size());
        assertEquals("g006", updated.get(1).getAsJsonObject().get("_id").getAsString());
        assertEquals(3, updated.get(1).getAsJsonObject().get("chaptersCount").getAsInt());

        final CountDownLatch sent = new CountDownLatch(1);
        String json = "{\"imei\":\"test\",\"data\":[{\"action\":\"show\"}]}";
        // The body goes up as UTF-8 bytes, the same bytes the server is expected to record.
        ApiClient.getInstance(1).reportData(json.getBytes("UTF-8"), new ApiClient.ReportCallback() {
            @Override
            public void onSuccess() {
                sent.countDown();
            }

            @Override
            public void onFailure2() {
            }
        });
        // onFailure2 does nothing, so a failed upload shows only as this ten-second wait running
        // out.
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // The server stored exactly the JSON that was sent.
        assertEquals(json, server.getLastUpload());
    }

    // ------------------------------------------------------------------

    private static List<String> ids(List<RankBooks.RankingBean.BooksBean> books) {
        // Collects each book's _id in list order, for comparison with Arrays.asList.
        String[] ids = new String[books.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = books.get(i).get_id();
        }
        return Arrays.asList(ids);
    }

    /**
     * The same id collection as ids, over the books in a recommendation.
     */
    private static List<String> recommendIds(BookRecommendInfo info) {
        String[] ids = new String[info.getBooks().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = info.getBooks().get(i).get_id();
        }
        return Arrays.asList(ids);
    }

    /**
     * Runs up to 400 rounds of idle-then-sleep 25 ms, about ten seconds, stopping early once done
     * is true. The idle runs callbacks posted to the main thread. The last idle after the loop
     * runs anything posted during the final sleep. waitFor never fails by itself; callers assert
     * afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a model hands its callback, on the main thread. */
    static class Result<T> implements Callback2<T> {
        /**
         * done is set by both callbacks, so awaitAny stops on either outcome, and data or error
         * tells which one it was.
         */
        T data;
        String error;
        boolean done;

        @Override
        public void onSuccess(T t) {
            data = t;
            done = true;
        }

        @Override
        public void onError(String error) {
            this.error = error;
            done = true;
        }

        /**
         * Fails with the error text as the message if an error came, and also fails if the success
         * value was null.
         */
        T await() throws InterruptedException {
            awaitAny();
            assertNull(error, error);
            assertNotNull(data);
            return data;
        }

        /**
         * Fails with the received data in the message if the call succeeded instead.
         */
        String awaitError() throws InterruptedException {
            awaitAny();
            assertNotNull("expected an error, got " + data, error);
            return error;
        }

        /**
         * A callback that never comes within waitFor's limit fails here as "no reply came".
         */
        private void awaitAny() throws InterruptedException {
            waitFor(() -> done);
            assertTrue("no reply came", done);
        }
    }
}
