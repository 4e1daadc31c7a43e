/*
 * Robolectric tests for the shelf fragment inside MainActivity2, run against a local BookServer
 * started once per class. Books are put on the shelf through BookCache.fetchAndAddBook, as the app
 * does, and addBook waits for the resulting ShelfEvent. Calls must come in a fixed order: books
 * are added first, then openShelf builds the activity and stores it in main, which shelf() and the
 * started-intent checks then use. Rows are read by laying the list out first; refreshes are
 * triggered by posting ShelfEvent and then settling.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevia.just.reader.ShelfBookTestSupport;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.alvevia.just.reader.utils.UpdateBookServer;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import bookserver.BookServer;
import io.reactivex.observers.TestObserver;

/**
 * The shelf tab of MainActivity2, with books put on it as the app puts them
 * (BookCache.fetchAndAddBook against the local book server).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    private static BookServer server;
    /**
     * Set only by openShelf; shelf() and the intent checks need openShelf to have run first.
     */
    private MainActivity2 main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShelfBookTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void emptyShelf() throws Exception {
        ShelfBookTestSupport.freshShelf();
    }

    private static void addBook(String id, String name, String author) throws InterruptedException {
        // The observer is attached before the fetch so that the event the finished fetch posts is
        // caught, and counting values tells the test the book is stored.
        TestObserver<ShelfEvent> added = RxBus.getDefault().toObservable(ShelfEvent.class).test();
        BookCache.getInstance().fetchAndAddBook(id, name, author, "/cover/" + id + ".png");
        ShelfBookTestSupport.waitFor(() -> added.valueCount() > 0);
    }

    private RecyclerView openShelf() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ShelfBookTestSupport.settle();
        // The shelf fragment's list is taken after settle, when the books already written to the
        // cache have been loaded.
        return shelf().getView().findViewById(R.id.recyclerView);
    }

    private ShelfFragment shelf() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) {
                return (ShelfFragment) f;
            }
        }
        // Failing here means MainActivity2 had no ShelfFragment among its fragments.
        throw new AssertionError("no shelf tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int i) {
        // Children exist only after layout, so every row lookup measures and lays out the list at
        // 720x1280 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    @Test
    public void showsTheShelfBooksWithTheirProgress() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        View book = row(openShelf(), 0);
        assertEquals("星河剑尊", text(book, R.id.bookName));
        assertEquals("最新: 第三章 云岚山门", text(book, R.id.bookContent));
        // Progress is chapters read over the total, 0/3章 for a book never opened, and the unread
        // marker shows.
        assertEquals("0/3章", text(book, R.id.bookProgress));
        assertEquals(View.VISIBLE, book.findViewById(R.id.tvUnRead).getVisibility());
    }

    @Test
    public void theEmptyShelfImageOpensTheBookCity() throws Exception {
        // An empty shelf still has row 0: a placeholder holding ivEmpty. Tapping it switches to
        // the book city tab, which hides the shelf fragment.
        View empty = row(openShelf(), 0);
        empty.findViewById(R.id.ivEmpty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelf().isHidden());
    }

    @Test
    public void opensABookThatWasReadInTheReaderAtItsChapter() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        // Saving a chapter index marks the book as read, and that is what sends the tap to the
        // reader instead of the detail page.
        BookCache.getInstance().saveChapterIndex("b001", 0);
        row(openShelf(), 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Read2Activity.class.getName(), next.getComponent().getClassName());
        PBook book = (PBook) next.getSerializableExtra("pbook");
        assertEquals("b001", book.getBookId());
        assertEquals("星河剑尊", book.getBookName());
        assertTrue(new File(book.getFilePath()).exists());
    }

    @Test
    public void opensABookNeverReadOnItsDetailPage() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        // With no saved chapter index, the tap opens BookActivity with the book's id, author and
        // cover path.
        row(openShelf(), 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b001", next.getStringExtra("bookId"));
        assertEquals("云中客", next.getStringExtra("author"));
        assertEquals("/cover/b001.png", next.getStringExtra("img"));
    }

    @Test
    public void editModeDeletesTheSelectedBooks() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        RecyclerView list = openShelf();
        // A long click turns on edit mode and shows the bottom bar; select all marks every book
        // before delete asks for confirmation.
        row(list, 0).performLongClick();
        View bar = shelf().getView().findViewById(R.id.llbianji);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shelf().getView().findViewById(R.id.tvSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shelf().getView().findViewById(R.id.tvDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfBookTestSupport.settle();
        assertFalse(BookCache.getInstance().hasBook("b001"));
        // Deletion also removes the book's folder under BOOKS_DIR, not only the cache entry, and
        // the shelf goes back to the empty placeholder.
        assertFalse(new File(BookCache.BOOKS_DIR + "b001").exists());
        assertEquals(View.GONE, bar.getVisibility());
        assertNotNull(row(list, 0).findViewById(R.id.ivEmpty));
    }

    @Test
    public void aBookTakenOutOfSelectAllIsKept() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        addBook("b002", "九霄龙吟", "墨染青衫");
        RecyclerView list = openShelf();
        row(list, 0).performLongClick();
        // In edit mode a tap on a row toggles its selection, so these taps change selection
        // instead of opening a book.
        row(list, 0).performClick();
        // The shelf order of the two books is not fixed here, so the kept id is read from
        // whichever title is on row 0.
        String kept = text(row(list, 0), R.id.bookName).equals("星河剑尊") ? "b001" : "b002";
        shelf().getView().findViewById(R.id.tvSelectAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After select all, tapping row 0 deselects it, so only the other book is deleted.
        row(list, 0).performClick();
        shelf().getView().findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShelfBookTestSupport.settle();
        assertTrue(BookCache.getInstance().hasBook(kept));
        assertFalse(BookCache.getInstance().hasBook(kept.equals("b001") ? "b002" : "b001"));
    }

    @Test
    public void refreshesOnShelfEventAndMarksBooksWithNewChapters() throws Exception {
        RecyclerView list = openShelf();
        addBook("b002", "九霄龙吟", "墨染青衫");
        // The book was added after the shelf was built, so it shows up only when a ShelfEvent asks
        // the fragment to reload.
        RxBus.getDefault().post(new ShelfEvent());
        ShelfBookTestSupport.settle();
        assertEquals("九霄龙吟", text(row(list, 0), R.id.bookName));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvUpdate).getVisibility());

        server.addChapter("b002", "第四章 龙吟九霄", "新的一章。");
        Intent check;
        // getNextStartedService takes one intent off the queue on each call, so the loop drops
        // other started services until it finds UpdateBookServer or the queue runs out.
        do {
            check = shadowOf(main).getNextStartedService();
        } while (check != null && !UpdateBookServer.class.getName().equals(check.getComponent().getClassName()));
        assertNotNull("MainActivity2 starts the update check", check);
        // The recorded service is not run by Robolectric; the test creates it and calls
        // checkUpdate directly after the server has gained a fourth chapter.
        Robolectric.buildService(UpdateBookServer.class, check).create().get().checkUpdate();
        ShelfBookTestSupport.settle();
        View book = row(list, 0);
        assertEquals(View.VISIBLE, book.findViewById(R.id.tvUpdate).getVisibility());
        // After the check the row shows the update marker, the new total (0/4章) and the new
        // chapter as latest.
        assertEquals("0/4章", text(book, R.id.bookProgress));
        assertEquals("最新: 第四章 龙吟九霄", text(book, R.id.bookContent));
    }

    @Test
    public void sortsByReadingTimeOrByUpdateTimeAsSetInTheMenu() throws Exception {
        addBook("b001", "星河剑尊", "云中客");
        addBook("b002", "九霄龙吟", "墨染青衫");
        // b001 is read later (3000 against 2000) but updated earlier (1000 against 4000), so the
        // two orders put different books first.
        BookCache.getInstance().saveLastRead("b001", 3000L);
        BookCache.getInstance().saveUpdateTime("b001", 1000L);
        BookCache.getInstance().saveLastRead("b002", 2000L);
        BookCache.getInstance().saveUpdateTime("b002", 4000L);
        RecyclerView list = openShelf();
        assertEquals("星河剑尊", text(row(list, 0), R.id.bookName));

        AppPreferences.getInstance(main).setShelfOrderType(1);
        // The preference alone does not re-sort; posting ShelfEvent makes the fragment reload with
        // order type 1, by update time.
        RxBus.getDefault().post(new ShelfEvent());
        ShelfBookTestSupport.settle();
        assertEquals("九霄龙吟", text(row(list, 0), R.id.bookName));
    }
}
