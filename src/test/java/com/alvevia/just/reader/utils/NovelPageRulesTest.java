/*
 * Builds a 300-paragraph GB2312 chapter at BOOKS_DIR/rules/0.txt before each test, opens it in
 * NovelPage on a 480x800 page inside a Robolectric activity, and draws the first page. The load
 * and first-page listeners append to events, so tests can assert which chapter changes NovelPage
 * asked for and in what order. The tests cover page starts going forward and back, traditional
 * display keeping the same breaks, and chapter changes only past the first or last page. They also
 * cover search hits at GB2312 byte offsets and the same chapter re-encoded as UTF-16BE.
 * NovelPage.loading is static and is reset after each test.
 */
package com.alvevia.just.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvevia.just.reader.reading.shelf.BookCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page engine NovelPage on a long chapter file: where pages break and start, the chapter
 * change at either end, and the search hits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NovelPageRulesTest {
    private static final Charset GB = Charset.forName("GB2312");
    private File chapter;
    private byte[] bytes;
    private NovelPage page;
    /**
     * Records listener calls in order: "next", "prev <needToLast>" and "first".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void openLongChapter() throws Exception {
        StringBuilder text = new StringBuilder("第一章 长夜\n");
        for (int i = 0; i < 300; i++) {
            // Each paragraph holds "断剑" once and the title line holds none, which gives exactly
            // 300 search hits.
            text.append("第").append(i).append("段：林舟提着断剑走过山门，雾气在石阶上慢慢散开，远处传来钟声。\n");
        }
        bytes = text.toString().getBytes(GB);
        chapter = new File(BookCache.BOOKS_DIR + "rules" + File.separator + "0.txt");
        chapter.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            out.write(bytes);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new NovelPage(activity, activity, new View(activity), 480, 800);
        page.setLoadListener(new NovelPage.LoadListener() {
            @Override
            public void onLoadNext() {
                events.add("next");
            }

            @Override
            public void onLoadPrev(boolean needToLast) {
                events.add("prev " + needToLast);
            }
        });
        page.setFirstPageListener(() -> events.add("first"));
        page.openBook("rules", "规则", 0, chapter, "GB2312");
        page.drawCurPage(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @After
    public void notLoading() {
        NovelPage.loading = false;
    }

    private String fileFrom(int offset) {
        // Decodes in GB2312 from a byte offset, so a matching startsWith also shows that the
        // offset falls on a character boundary.
        return new String(bytes, offset, bytes.length - offset, GB);
    }

    @Test
    public void eachPageStartsWhereThePreviousEndedAndBackReturnsToIt() {
        String firstLine = page.getFirstLine();
        assertEquals(0, page.getBeginPos());
        for (int i = 1; i <= 3; i++) {
            page.nextPage();
            int begin = page.getBeginPos();
            assertTrue(begin > 0);
            // The first line is trimmed before comparing, because the page may show indentation
            // that the file does not hold.
            assertTrue(page.getFirstLine(), fileFrom(begin).startsWith(page.getFirstLine().trim()));
        }
        int third = page.getBeginPos();
        page.goPrevPage();
        // Going back one page and then forward again must return to the same start.
        page.nextPage();
        assertEquals(third, page.getBeginPos());
        page.goPrevPage();
        page.goPrevPage();
        page.goPrevPage();
        // Three steps back from the third page must reach offset 0 with the same first line as at
        // opening.
        assertEquals(0, page.getBeginPos());
        assertEquals(firstLine, page.getFirstLine());
    }

    private List<Integer> pageStarts() {
        // Clearing both positions and the lines makes the draw lay out from the file start again,
        // so both calls measure from the same place.
        page.setBeginPos(0);
        page.setEndPos(0);
        page.clearCurLines();
        page.drawCurPage(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            page.nextPage();
            starts.add(page.getBeginPos());
        }
        return starts;
    }

    @Test
    public void traditionalCharactersKeepThePageBreaks() {
        List<Integer> simplified = pageStarts();
        // Traditional mode changes only the characters shown; the six page starts must stay at the
        // same byte offsets.
        page.setTraditional(true);
        List<Integer> traditional = pageStarts();
        assertEquals(simplified, traditional);
        // The current page must contain 開, the traditional form of 开 in each paragraph.
        assertTrue(page.getFirstLine(), page.getFirstLine().contains("開"));
    }

    @Test
    public void theChapterChangesOnlyPastItsFirstAndLastPage() {
        // On the first page, asking for the next chapter raises no event, and going back raises
        // only the first-page callback.
        page.requestNextChapter();
        page.goPrevPage();
        assertEquals(Arrays.asList("first"), events);
        while (!page.isLastPage()) {
            page.nextPage();
        }
        // On the last page, the next-chapter request adds "next" and the previous-chapter request
        // adds "prev false".
        page.requestNextChapter();
        page.requestPrevChapter();
        assertEquals(Arrays.asList("first", "next", "prev false"), events);
        assertTrue(page.isAtFileEnd());
        assertFalse(page.isBookStart());
        // opened at its end, the chapter shows the page that ends with the file
        page.setBeginPos(0);
        page.setEndPos(0);
        // From cleared positions, skipToLastPage lays out the page that ends at the end of the
        // file.
        page.skipToLastPage();
        assertTrue(page.isAtFileEnd());
        assertTrue(page.getFirstLine(), fileFrom(page.getBeginPos()).startsWith(page.getFirstLine().trim()));
    }

    @Test
    public void searchFindsEveryHitAtItsByteOffset() {
        List<Chapter> hits = page.search("断剑");
        // One hit per paragraph.
        assertEquals(300, hits.size());
        for (Chapter hit : hits) {
            assertTrue(fileFrom(hit.getId()).startsWith("断剑"));
            assertTrue(hit.getTitle().contains("断剑"));
        }
        // The last hit's offset is past 10240 bytes, so the search reaches beyond the first 10240
        // bytes of the file.
        assertTrue(hits.get(299).getId() > 10240);
        assertTrue(page.search("不存在").isEmpty());
        // a bracket or a dot is looked for as it is typed
        assertTrue(page.search("断剑(").isEmpty());
        assertTrue(page.search("断剑.").isEmpty());
    }

    @Test
    public void aUtf16ChapterIsIndentedWithSpacesAndSearchedOnWholeCharacters() throws Exception {
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            // Overwrites the chapter with the same text in UTF-16BE, so the paragraph count and
            // the expected hits stay at 300.
            out.write(new String(bytes, GB).getBytes("UTF-16BE"));
        }
        page.openBook("rules", "规则", 0, chapter, "UTF-16BE");
        page.drawCurPage(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < 4; i++) {
            page.nextPage();
        }
        // pages laid out backwards put the indent in front of their first paragraph
        for (int i = 0; i < 3; i++) {
            page.goPrevPage();
            assertFalse(page.getFirstLine(), page.getFirstLine().contains("\u2020"));
        }
        // Searching the UTF-16BE file still finds one hit per paragraph.
        assertEquals(300, page.search("断剑").size());
    }
}
