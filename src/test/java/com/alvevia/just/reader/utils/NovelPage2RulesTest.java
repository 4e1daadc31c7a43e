/*
 * Drives NovelPage2 on temporary chapter files with a 720x1280 page, font size 40 and line spacing
 * 10, all set before each test. open writes the text in the given charset, opens it and draws one
 * page. It keeps the file and its bytes in fields so that textAt can decode from any byte offset.
 * The tests check that page starts rise going forward and are retraced exactly going back, and
 * that an overlong line continues on the next page. They also check that blank lines are skipped
 * and that searchMatches returns byte offsets of literal matches throughout a file over 20480
 * bytes.
 */
package com.alvevia.just.reader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvevia.just.reader.reading.shelf.BookCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page breaking and in-book search of the second reader's page engine NovelPage2,
 * on UTF-8 chapter files, and one search on a UTF-16BE file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelPage2RulesTest {

    private Context context;
    private File file;
    private byte[] bytes;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new File(BookCache.BOOKS_DIR).mkdirs();
        // Font size and line spacing are set before any page is made, so every test lays out with
        // the same metrics.
        new ReaderPrefs().setFontSize(context, 40);
        new ReaderPrefs().setLineSpaceSize(context, 10);
    }

    private NovelPage2 open(String text) throws Exception {
        return open(text, StandardCharsets.UTF_8);
    }

    private NovelPage2 open(String text, Charset charset) throws Exception {
        file = File.createTempFile("chapter", ".txt");
        bytes = text.getBytes(charset);
        Files.write(file.toPath(), bytes);
        NovelPage2 page = new NovelPage2(context, null, null, 720, 1280);
        page.open("b-test", "章", 0, file, charset.name());
        // The first page is drawn here, so its lines exist before a test reads getFirstLine or
        // getPageStart.
        page.drawPage(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        return page;
    }

    private String textAt(int offset) {
        // textAt always decodes as UTF-8, so it fits only files written by the UTF-8 open.
        return new String(Arrays.copyOfRange(bytes, offset, bytes.length), StandardCharsets.UTF_8);
    }

    private static String paragraphs(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each paragraph ends in CRLF and carries its own index, so no two paragraphs have the
            // same text.
            text.append("第").append(i).append("段：林舟背着断剑走上石阶，山风吹过松林，远处传来钟声。\r\n");
        }
        return text.toString();
    }

    @Test
    public void pagesFollowOneAnotherAndTurnBackToTheSameStarts() throws Exception {
        NovelPage2 page = open(paragraphs(40));
        List<Integer> starts = new ArrayList<>();
        starts.add(page.getPageStart());
        while (!page.isAtEndPage()) {
            page.nextPage();
            starts.add(page.getPageStart());
            // each page begins with the row it shows first, on a character boundary
            assertTrue(textAt(page.getPageStart()).startsWith(page.getFirstLine()));
        }
        // More than two recorded starts show that the 40 paragraphs really span several pages.
        assertTrue(starts.size() > 2);
        for (int i = 1; i < starts.size(); i++) {
            assertTrue(starts.get(i) > starts.get(i - 1));
        }
        // Walking back from the second-to-last start, each prevPage must land on exactly the start
        // recorded going forward.
        for (int i = starts.size() - 2; i >= 0; i--) {
            page.prevPage();
            assertEquals((int) starts.get(i), page.getPageStart());
        }
    }

    @Test
    public void aLineTooLongForThePageGoesOnOnTheNext() throws Exception {
        StringBuilder line = new StringBuilder();
        // 200 short clauses with no line break make one line longer than a whole page.
        for (int i = 0; i < 200; i++) {
            line.append("长句").append(i % 10).append("，");
        }
        NovelPage2 page = open(line + "\r\n");
        page.nextPage();
        int second = page.getPageStart();
        // The second page must start strictly inside the file, neither at 0 nor at its end.
        assertTrue(second > 0 && second < bytes.length);
        // the second page goes on exactly where the first one stopped, mid-line
        assertTrue(line.toString().contains(page.getFirstLine()));
        assertTrue(textAt(second).startsWith(page.getFirstLine()));
    }

    @Test
    public void blankLinesTakeNoRow() throws Exception {
        // A spaces-only line and an empty line come before the text, so the first row shown must
        // be the real first line.
        NovelPage2 page = open("   \r\n\r\n正文第一行\r\n");
        assertEquals("正文第一行", page.getFirstLine().trim());
    }

    @Test
    public void searchFindsEveryMatchWithItsByteOffsetAcrossChunks() throws Exception {
        // One match sits after 120 paragraphs and one at the very end. The size check below makes
        // the UTF-8 file exceed two 10240-byte blocks, so the two matches lie far apart in the
        // file.
        String text = paragraphs(120) + "星河在此。\r\n" + paragraphs(120) + "又见星河\r\n";
        // in UTF-16BE each newline's 0x0A byte closes its two-byte unit
        assertEquals(2, open(text, StandardCharsets.UTF_16BE).searchMatches("星河").size());
        NovelPage2 page = open(text);
        assertTrue(bytes.length > 2 * 10240);
        ArrayList<Chapter> hits = page.searchMatches("星河");
        assertEquals(2, hits.size());
        byte[] key = "星河".getBytes(StandardCharsets.UTF_8);
        for (Chapter hit : hits) {
            // Each hit's id is the byte offset where the key's UTF-8 bytes begin in the file.
            assertArrayEquals(key, Arrays.copyOfRange(bytes, hit.getId(), hit.getId() + key.length));
            assertTrue(hit.getTitle().contains("星河"));
            // getEndOffset is 2 for both hits, the same as the key's character count.
            assertEquals(2, hit.getEndOffset());
        }
        // Hits come back in file order.
        assertTrue(hits.get(0).getId() < hits.get(1).getId());
        // a hit's offset opens the page on the match
        page.setPageStart(hits.get(1).getId());
        // Setting start and end to the same offset and clearing the lines makes the next draw lay
        // out a fresh page from that byte.
        page.setPageEnd(hits.get(1).getId());
        page.clearLines();
        page.drawPage(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        assertTrue(page.getFirstLine().startsWith("星河"));
    }

    @Test
    public void searchWithoutAMatchFindsNothing() throws Exception {
        NovelPage2 page = open(paragraphs(5));
        assertTrue(page.searchMatches("云岚宗").isEmpty());
        // a bracket or a dot is looked for as it is typed
        assertTrue(page.searchMatches("断剑(").isEmpty());
        // With regex meaning, "." would match the character after "断剑", so an empty result shows
        // the dot is matched literally.
        assertTrue(page.searchMatches("断剑.").isEmpty());
    }
}
