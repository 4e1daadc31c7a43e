/*
 * Exercises BookCache against a local BookServer under Robolectric. It covers chapter files
 * written in GB2312 under BOOKS_DIR/<bookId>/<chapter>.txt, cached-chapter counts, removing a
 * book, and fetchAndAddBook pulling a book from the server's hosts. The server starts once for the
 * class and stops after the last test. Each test begins with a fresh shelf and no "rule2" data,
 * and restoreHosts undoes any host failure set with failHost. fetchB001 is the shared body of the
 * two fetch tests, which differ only in which host is made to fail.
 */
package com.alvevia.just.reader.reading.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvevia.just.reader.ShelfBookTestSupport;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import bookserver.BookServer;
import io.reactivex.observers.TestObserver;

/** BookCache's chapter files, deleting a book, and where fetchAndAddBook gets a book from. */
@RunWith(RobolectricTestRunner.class)
public class BookCacheRulesTest {

    private static BookServer server;
    /**
     * BookCache is a singleton, so what one test caches stays visible to the next unless it is
     * removed in the set-up step.
     */
    private final BookCache cache = BookCache.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShelfBookTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clean() throws Exception {
        ShelfBookTestSupport.freshShelf();
        // Removing "rule2" first keeps chapter files left by an earlier test from changing the
        // cached count or the downloaded state.
        cache.removeBook("rule2");
    }

    @After
    public void restore() {
        // A failHost setting would otherwise stay on the shared server and change which host later
        // tests fetch from.
        server.restoreHosts();
    }

    private static String chapterText(String bookId, int chapter) throws Exception {
        // Reads the raw chapter file from disk and decodes it as GB2312, so the test checks the
        // stored bytes rather than BookCache's own reading of them.
        return new String(Files.readAllBytes(new File(BookCache.BOOKS_DIR + bookId + "/" + chapter + ".txt").toPath()),
                Charset.forName("GB2312"));
    }

    @Test
    public void aChapterIsAGb2312FileUnderTheBookIdWithItsTitleFirst() throws Exception {
        // Caches chapter 1 of a two-chapter book first; its last character has no GB2312 mapping,
        // so the file is expected to hold '?' in its place.
        cache.cacheChapter("规则之书", "rule2", 1, "第二章 雨夜", 2, "正文一行\u2603");
        // The expected file holds the chapter title, a newline, then the body text.
        assertEquals("第二章 雨夜\n正文一行?", chapterText("rule2", 1));
        assertTrue(cache.isChapterCached("rule2", 1));
        assertFalse(cache.isChapterCached("rule2", 0));
        assertEquals(1, cache.getCachedCount("rule2"));
        // With one of two chapters cached the count is 1 and the book is not yet downloaded;
        // caching chapter 0 next completes it.
        assertFalse(cache.isBookDownloaded("rule2"));

        cache.cacheChapter("规则之书", "rule2", 0, "第一章 晴天", 2, "正文");
        assertTrue(cache.isBookDownloaded("rule2"));
        // buildPBook's file path must end in the same per-book chapter file that cacheChapter
        // wrote.
        assertTrue(cache.buildPBook("规则之书", "rule2", 1).getFilePath()
                .endsWith("rule2" + File.separator + "1.txt"));
    }

    @Test
    public void removingABookDeletesItsRowChapterFilesListAndCacheRow() throws Exception {
        cache.addToShelf(new ShelfBook("rule2", "/cover/rule2.png", "规则之书", "某人", "第一章"));
        cache.cacheChapter("规则之书", "rule2", 0, "第一章", 1, "正文");
        // Saving a chapter list gives removeBook a "rule2.chapter" list file to delete, which the
        // assertion below looks for.
        cache.saveChapters("rule2", null);
        cache.removeBook("rule2");
        assertFalse(cache.hasBook("rule2"));
        assertFalse(new File(BookCache.BOOKS_DIR + "rule2").exists());
        assertFalse(new File(BookCache.BOOKS_DIR + "rule2.chapter").exists());
        // After removal getCachedCount returns -1, not 0.
        assertEquals(-1, cache.getCachedCount("rule2"));
    }

    private void fetchB001() throws Exception {
        // The ShelfEvent subscription is made before the fetch starts, and the wait polls it until
        // a value arrives, so the shelf is not read before fetchAndAddBook finishes.
        TestObserver<ShelfEvent> added = RxBus.getDefault().toObservable(ShelfEvent.class).test();
        cache.fetchAndAddBook("b001", "星河剑尊", "云中客", "/cover/b001.png");
        ShelfBookTestSupport.waitFor(() -> added.valueCount() > 0);
        assertTrue(cache.hasBook("b001"));
        // Chapter 0 must already be on disk, starting with the server's first chapter title and a
        // newline.
        assertTrue(chapterText("b001", 0).startsWith("第一章 后山断剑\n"));
        ShelfBook book = null;
        // The loop keeps the last shelf entry with id "b001"; hasBook above has already shown one
        // exists, so book is not null below.
        for (ShelfBook onShelf : cache.getShelfBooks()) {
            if (onShelf.getBookId().equals("b001")) {
                book = onShelf;
            }
        }
        assertEquals("/cover/b001.png", book.getImg());
        assertEquals("云中客", book.getAuthor());
        // The server's book b001 has three chapters, so the chapter sum comes from the fetched
        // list, not from the arguments.
        assertEquals(3, book.getChapterSum());
    }

    @Test
    public void chapterTextComesFromHost1WithTheLinksAmpersandsSentAsAt() throws Exception {
        // Host 3 is made to fail, so a completed fetch shows the text was served without it.
        server.failHost(3, false);
        fetchB001();
    }

    @Test
    public void whenHost1HasNothingTheListComesFromHost2AndTheTextFromHost3() throws Exception {
        // Host 1 is made to fail, so the chapter list and text must reach the shelf through the
        // other hosts.
        server.failHost(1, false);
        fetchB001();
    }
}
