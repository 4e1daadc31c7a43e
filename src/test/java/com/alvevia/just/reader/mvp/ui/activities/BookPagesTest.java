/*
 * Robolectric tests for BookActivity, MuluActivity and RecommendActivity, run against a local
 * BookServer that the class starts once and stops after the last test. Before each test freshShelf
 * resets the shelf, so cache state does not carry over between tests. Screens are built from
 * intents with open, which also waits for the server calls to settle. Taps are followed through
 * next, which waits for the started-activity intent and checks its target class; that intent then
 * feeds the next open. Lists are laid out at a fixed size by list so that their rows exist.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevia.just.reader.ShelfBookTestSupport;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.network.DownloadService;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import bookserver.BookServer;
import io.reactivex.observers.TestObserver;

/**
 * A book's detail page (BookActivity), its table of contents (MuluActivity) and the
 * more-books list (RecommendActivity), against the local book server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookPagesTest {

    /**
     * One server is shared by all tests in the class; startServer must run before any screen
     * loads, and the field stays null until then.
     */
    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShelfBookTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void noBooks() throws Exception {
        // Resetting the shelf before each test matters because BookCache is a singleton: without
        // it, a book added in one test would already count as on the shelf in the next.
        ShelfBookTestSupport.freshShelf();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; settle() then lets the
        // network loads it starts post their results before anything is asserted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShelfBookTestSupport.settle();
        return activity;
    }

    private static BookActivity detail(String bookId, String author) throws InterruptedException {
        // The detail page reads bookId, author and img from its intent; the cover path is built
        // from the id, for example /cover/b001.png.
        Intent intent = new Intent().putExtra("bookId", bookId).putExtra("author", author)
                .putExtra("img", "/cover/" + bookId + ".png");
        return open(BookActivity.class, intent);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity screen, Class<?> expected) throws InterruptedException {
        // Some taps start the next screen only after async work, so the test polls the shadow with
        // peek, which does not consume. getNextStartedActivity then takes that intent off the
        // queue, so every call to next consumes exactly one started intent.
        ShelfBookTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 720x1280 before findViewHolderForAdapterPosition is used; otherwise it would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void detailShowsTheServersBookAndOpensTheOtherBooks() throws Exception {
        BookActivity page = detail("b001", "云中客");
        assertEquals("星河剑尊", text(page, R.id.tvBookName));
        assertEquals("作者：云中客", text(page, R.id.tvBookAuthor));
        assertEquals("最近更新：2026-12-10", text(page, R.id.tvUpdateTime));
        // The finished marker is hidden for this book, and the latest chapter line carries the
        // server's third chapter title.
        assertEquals(View.GONE, page.findViewById(R.id.txFinish).getVisibility());
        assertEquals("最新:第三章 云岚山门", text(page, R.id.tvLastContent));
        assertTrue(((ViewGroup) page.findViewById(R.id.fll)).getChildCount() > 0);
        assertFalse(text(page, R.id.rank1_title1).isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llOther).getVisibility());
        assertFalse(text(page, R.id.tvName1).isEmpty());

        page.findViewById(R.id.llother1).performClick();
        String other = next(page, BookActivity.class).getStringExtra("bookId");
        assertNotNull(other);
        // The other-book entries must open a different book than the page's own.
        assertFalse("b001".equals(other));
        page.findViewById(R.id.rank1_img1).performClick();
        assertNotNull(next(page, BookActivity.class).getStringExtra("bookId"));

        // After a scroll far down, the header background must be fully opaque red (alpha 255, 224,
        // 63, 63).
        page.findViewById(R.id.sv_main_content).scrollTo(0, 100000);
        assertEquals(Color.argb(255, 224, 63, 63),
                ((ColorDrawable) page.findViewById(R.id.ll_header_content).getBackground()).getColor());
    }

    @Test
    public void addToShelfCachesTheFirstChapterAndRefreshesTheShelf() throws Exception {
        // The subscription is made before the tap so that the ShelfEvent the add posts is not
        // missed; test() records every value it receives.
        TestObserver<ShelfEvent> shelfEvents = RxBus.getDefault().toObservable(ShelfEvent.class).test();
        BookActivity page = detail("b001", "云中客");
        page.findViewById(R.id.llAddShelf).performClick();
        // Adding to the shelf first caches chapter 0 and only then switches the label, so the test
        // waits for both in that order.
        ShelfBookTestSupport.waitFor(() -> BookCache.getInstance().isChapterCached("b001", 0));
        ShelfBookTestSupport.waitFor(() -> "已加入".equals(text(page, R.id.tvAddShelf)));
        assertTrue(BookCache.getInstance().hasBook("b001"));
        assertEquals("已加入", text(page, R.id.tvAddShelf));
        assertTrue(shelfEvents.valueCount() > 0);
    }

    @Test
    public void cachingTheWholeBookShowsItsProgress() throws Exception {
        BookActivity page = detail("b001", "云中客");
        page.findViewById(R.id.llAddCache).performClick();
        // The label changes at once on the tap, before any chapter has been downloaded.
        assertEquals("正在缓存", text(page, R.id.tvAddCache));
        Intent start = shadowOf(page).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the assert passes only if the intent carries
        // isGg set to false explicitly.
        assertFalse(start.getBooleanExtra("isGg", true));

        // Robolectric records started services without running them, so the test builds
        // DownloadService from the recorded intent and drives onStartCommand itself.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        ShelfBookTestSupport.waitFor(() -> "已缓存".equals(text(page, R.id.tvAddCache)));
        // The book has three chapters (indices 0 to 2); every one has to be in the cache once the
        // label reads 已缓存.
        for (int i = 0; i < 3; i++) {
            assertTrue(BookCache.getInstance().isChapterCached("b001", i));
        }
        assertEquals("已缓存", text(page, R.id.tvAddCache));
    }

    @Test
    public void startReadingCachesTheFirstChapterAndOpensTheReader() throws Exception {
        BookActivity page = detail("b001", "云中客");
        page.findViewById(R.id.llStartReading).performClick();
        // Starting to read passes a PBook whose chapter 0 file already exists on disk, and the
        // book ends up on the shelf as a side effect.
        PBook book = (PBook) next(page, Read2Activity.class).getSerializableExtra("pbook");
        assertEquals("b001", book.getBookId());
        assertEquals(0, book.getChapterIndex());
        assertTrue(new File(book.getFilePath()).exists());
        assertTrue(BookCache.getInstance().hasBook("b001"));
    }

    @Test
    public void tableOfContentsListsReversesAndOpensAChapter() throws Exception {
        BookActivity page = detail("b001", "云中客");
        page.findViewById(R.id.llCheck).performClick();
        MuluActivity mulu = open(MuluActivity.class, next(page, MuluActivity.class));
        assertEquals("本书共3章", text(mulu, R.id.tvZhangjie));
        assertEquals("未完结", text(mulu, R.id.tvWanjie));
        RecyclerView chapters = list(mulu, R.id.rvMulu);
        // Titles are numbered from 1, so adapter position 0 reads "1 第一章 …".
        assertEquals("1 第一章 后山断剑",
                ((TextView) chapters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle)).getText().toString());

        mulu.findViewById(R.id.tvShunxu).performClick();
        assertEquals("倒序", text(mulu, R.id.tvShunxu));
        // Switching the order flips the label to 倒序 and reverses the layout manager instead of
        // reordering the data.
        assertTrue(((LinearLayoutManager) chapters.getLayoutManager()).getReverseLayout());

        // The list is laid out again after the reversal. Adapter position 2 is still the third
        // chapter, so the reader opens at index 2 whatever the display order.
        list(mulu, R.id.rvMulu).findViewHolderForAdapterPosition(2).itemView.performClick();
        PBook book = (PBook) next(mulu, Read2Activity.class).getSerializableExtra("pbook");
        assertEquals(2, book.getChapterIndex());
        assertTrue(new File(book.getFilePath()).exists());
    }

    @Test
    public void moreBooksListsRecommendationsAndTheAuthorsBooks() throws Exception {
        BookActivity page = detail("b001", "云中客");
        page.findViewById(R.id.rank_more).performClick();
        Intent recommended = next(page, RecommendActivity.class);
        // getIntExtra defaults to 0, so jtype 1 must be set on purpose by the rank_more tap.
        assertEquals(1, recommended.getIntExtra("jtype", 0));
        RecommendActivity more = open(RecommendActivity.class, recommended);
        list(more, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(next(more, BookActivity.class).getStringExtra("bookId"));

        page.findViewById(R.id.tvMore).performClick();
        // The author's link opens the same RecommendActivity; this list puts the page's own book
        // first, and its third row shows the same author.
        RecommendActivity byAuthor = open(RecommendActivity.class, next(page, RecommendActivity.class));
        RecyclerView books = list(byAuthor, R.id.recyclerView);
        assertEquals("云中客", ((TextView) books.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bookAuthor)).getText().toString());
        View first = books.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("星河剑尊", ((TextView) first.findViewById(R.id.bookName)).getText().toString());
        first.findViewById(R.id.ivAdd).performClick();
        // The add icon only changes after the async add finishes and the row is bound again, which
        // addIcon forces by laying the list out each time it is called.
        ShelfBookTestSupport.waitFor(() -> addIcon(byAuthor) == R.drawable.bangdan_add_icon_selected);
        assertTrue(BookCache.getInstance().hasBook("b001"));
        assertEquals(R.drawable.bangdan_add_icon_selected, addIcon(byAuthor));
    }

    private static int addIcon(RecommendActivity screen) {
        ImageView add = list(screen, R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAdd);
        // The shadow drawable remembers the resource it was inflated from, which lets the test
        // compare against the selected-icon resource id.
        return shadowOf(add.getDrawable()).getCreatedFromResId();
    }
}
