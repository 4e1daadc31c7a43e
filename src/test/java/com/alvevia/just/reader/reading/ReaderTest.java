/*
 * Robolectric tests that drive the reader screen as a user would, against a local book server that
 * is started once for the whole class and whose base URL is published through the "reader.server"
 * system property. Before each test the shelf is emptied, book b001 is fetched again until its
 * first chapter is cached, its bookmarks are deleted, and static flags are reset. Each test opens
 * the reader on a chapter and steers it with touches on transformPage, menu grid clicks, and child
 * screens whose results are handed back. The checks read the page factory's first line, pixels
 * drawn into a bitmap, preferences and the bookmark database. Most steps are followed by settle or
 * waitFor, which pump the main looper with sleeps so that work started outside it has time to
 * land.
 */
package com.alvevia.just.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.activities.MarkActivity;
import com.alvevia.just.reader.mvp.ui.activities.SettingActivity;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.DeleteRecordServer;
import com.alvevia.just.reader.utils.NovelPage;
import com.alvevia.just.reader.utils.ReaderPrefs;
import com.nilrsoft.freereader.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The reader Read2Activity as a user drives it, on a book put on the shelf from the
 * local book server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * Shared by every test; created in startServer and stopped in stopServer.
     */
    private static BookServer server;
    /**
     * Kept so a test can run pause, stop and destroy itself and then reopen the reader.
     */
    private ActivityController<Read2Activity> controller;
    /**
     * Set by open; the helpers that tap, draw or return results all act on this instance.
     */
    private Read2Activity reader;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void bookOnShelf() throws Exception {
        // The cache directory must exist before fetchAndAddBook writes chapter files into it.
        new File(BookCache.BOOKS_DIR).mkdirs();
        // Removes every book on the shelf, so each test starts with b001 alone.
        for (String id : BookCache.getInstance().getBookNames()) {
            BookCache.getInstance().removeBook(id);
        }
        // Fetches b001 from the server with its title, author and cover path.
        BookCache.getInstance().fetchAndAddBook("b001", "星河剑尊", "云中客", "/cover/b001.png");
        // Waits for the first chapter, since open(0) reads it from the cache. If about five
        // seconds pass without it, the loop just ends and a later assertion fails.
        waitFor(() -> BookCache.getInstance().isChapterCached("b001", 0));
        settle();
        BookDbManager.BookDbHelper db = BookDbManager.getInstance(RuntimeEnvironment.getApplication())
                .getHelper(RuntimeEnvironment.getApplication());
        // Each mark is removed by its id and scroll, so bookmarks from an earlier test cannot
        // change the counts checked later.
        for (BookMark mark : db.getMarks("b001")) {
            db.removeMark("b001", mark.getId(), mark.getScroll());
        }
        // state other test classes in this JVM may have left behind
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        // ButterKnife's debouncing listener keeps a static enabled flag that stays false after a
        // click until a posted task sets it back. A test that ended straight after a click could
        // leave it false and swallow this test's first press.
        clicks.setAccessible(true);
        clicks.set(null, true);
        // These statics outlive an activity, so a previous test could leave a load or auto-reading
        // marked as running.
        NovelPage.loading = false;
        Read2Activity.autoReading = false;
        // Ads are switched off and their task, flags and bitmap are cleared, so no ad work mixes
        // with the page under test.
        AdManager.enabled = false;
        AdManager.adTask = null;
        AdManager.isLoaded = false;
        AdManager.isClicked = false;
        AdManager.coverBitmap = null;
    }

    // --- helpers -------------------------------------------------------------------------

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 50 ms between polls, about five seconds, and stops as soon
        // as the condition holds. It never throws on timeout, so the caller's own assertion
        // reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs whatever was posted while the final check was passing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() throws InterruptedException {
        // Waits a fixed 20 rounds, about one second, whatever the state, for effects that have no
        // single condition to poll.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the intent with the "pbook" extra for the chapter; setup runs create, start and
     * resume before the settle.
     */
    private Read2Activity open(int chapter) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Read2Activity.class);
        intent.putExtra("pbook", BookCache.getInstance().buildPBook("星河剑尊", "b001", chapter));
        controller = Robolectric.buildActivity(Read2Activity.class, intent).setup();
        reader = controller.get();
        settle();
        return reader;
    }

    /**
     * Reads the static page factory, so it reflects whichever reader was opened last.
     */
    private String firstLine() {
        return Read2Activity.pageFactory.getFirstLine();
    }

    /**
     * A down and an up at the same point 50 ms apart, with no move between, so the page sees a
     * tap. The vertical middle of the screen is used and only x changes.
     */
    private void tap(float x) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float y = AppUtils.getScreenHeight(reader) / 2f;
        reader.transformPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.transformPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private void tapRight() throws InterruptedException {
        // Ten pixels inside the right edge, for example x = 710 on a 720-wide screen; the tests
        // use this to turn forward.
        tap(AppUtils.getScreenWidth(reader) - 10);
    }

    private void tapMiddle() throws InterruptedException {
        // The horizontal centre; menuItem relies on this tap to show the menu.
        tap(AppUtils.getScreenWidth(reader) / 2f);
    }

    /** Clicks the view showing this text, as a finger on it would. */
    private static void click(View root, String text) {
        // Finds the view by its exact text, so it breaks if a label's wording changes.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /** Clicks a ButterKnife-bound view and lets its click guard open again. */
    private static void press(View view) {
        // Idling the looper runs ButterKnife's posted re-enable, so a second press in the same
        // test is not ignored.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in pre-order; returns the first TextView whose whole text equals the
     * given text, or null if none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the menu, then clicks the grid entry at the given position, with the position also
     * passed as its id. The tests open bookmarks with 0, progress with 1, font with 4, colours
     * with 5 and settings with 7.
     */
    private void menuItem(int position) throws InterruptedException {
        tapMiddle();
        GridView grid = (GridView) reader.findViewById(R.id.gridView1);
        // The clicked view is a fresh one from the adapter, not the grid's own child, because the
        // grid may not have laid out its children.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    /**
     * The RecyclerView gets no layout pass on its own here. Measuring it at exactly 720 by 1280
     * and laying it out creates the visible rows. getChildAt returns null when the index is past
     * the last row, which one test relies on.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    /**
     * Draws transformPage into an ARGB_8888 bitmap of screen size. With native graphics mode the
     * text is really rasterised, so pixel comparisons see changes in font, colour or weight.
     */
    private Bitmap shot() {
        int w = AppUtils.getScreenWidth(reader);
        int h = AppUtils.getScreenHeight(reader);
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        reader.transformPage.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Writes the current page as a PNG under target/screens to look at by eye; no test asserts on
     * the file.
     */
    private void save(String name) throws java.io.IOException {
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream png = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            shot().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /**
     * Pixels come back in row-major order with a stride of the bitmap's width.
     */
    private int[] page() {
        Bitmap shot = shot();
        int w = shot.getWidth();
        int h = shot.getHeight();
        int[] pixels = new int[w * h];
        shot.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /**
     * True when the two pixel arrays differ in any position or in length.
     */
    private static boolean differ(int[] a, int[] b) {
        return !java.util.Arrays.equals(a, b);
    }

    /** The percent a search hit shows is its byte offset's share of the chapter file. */
    static void assertPercentIsThePlaceOfTheHit(SearchKeyActivity search, ListView hits) {
        // The expected percent is 100 times the "scolly" offset divided by the chapter file's
        // length. For example, offset 500 in a 10000-byte file gives 5.0, and the row's text with
        // "%" removed must parse to within 0.01 of that.
        double place = 100.0 * shadowOf(search).getResultIntent().getIntExtra("scolly", -1)
                / new File(BookCache.getInstance().buildPBook("星河剑尊", "b001", 0).getFilePath()).length();
        TextView percent = hits.getAdapter().getView(0, null, hits).findViewById(R.id.textView1);
        assertEquals(place, Double.parseDouble(percent.getText().toString().replace("%", "")), 0.01);
    }

    /** Hands the result a started screen finished with back to the reader. */
    private void returnTo(Activity screen, Intent started) {
        // receiveResult matches the started intent to the request the reader made and delivers the
        // finished screen's result code and data. The idle then lets onActivityResult's posted
        // work run.
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(reader).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- tests --------------------------------------------------------------------------

    @Test
    public void readsTheChapterFromTheServerAndLoadsTheNextOne() throws Exception {
        // All zeros, the colour an undrawn bitmap holds, so differ with it shows that something
        // was drawn.
        int[] blank = new int[AppUtils.getScreenWidth(RuntimeEnvironment.getApplication())
                * AppUtils.getScreenHeight(RuntimeEnvironment.getApplication())];
        open(0);
        assertTrue(firstLine(), firstLine().contains("第一章 后山断剑"));
        assertTrue(differ(blank, page()));
        save("reader-page");
        // The reader fetches the following chapter after showing this one, so chapter 1 ends up in
        // the cache.
        waitFor(() -> BookCache.getInstance().isChapterCached("b001", 1));
        assertTrue(BookCache.getInstance().isChapterCached("b001", 1));
    }

    @Test
    public void keepsTheReadingPositionForTheNextOpening() throws Exception {
        // A font size of 100 spreads the chapter over several pages, so one forward tap moves the
        // start position above 0.
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        tapRight();
        int position = Read2Activity.pageFactory.getBeginPos();
        assertTrue(position > 0);
        // Destroying the reader is what stores the position; reopening the same chapter must
        // restore the same offset.
        controller.pause().stop().destroy();
        open(0);
        assertEquals(position, Read2Activity.pageFactory.getBeginPos());
    }

    @Test
    public void tappingOnPagesForwardIntoTheNextChapter() throws Exception {
        open(0);
        // Caching chapter 1 first lets the turn past the last page find it without waiting on the
        // server. The loop below allows 20 taps for the chapter to change.
        waitFor(() -> BookCache.getInstance().isChapterCached("b001", 1));
        settle();
        for (int i = 0; i < 20 && reader.book.getChapterIndex() == 0; i++) {
            tapRight();
        }
        assertEquals(1, reader.book.getChapterIndex());
        assertTrue(firstLine(), firstLine().contains("第二章 剑中老人"));
    }

    @Test
    public void aChapterThatFailedToLoadIsAskedForAgain() throws Exception {
        // failHost is called for 1 and 3 so that the next-chapter request fails. The finally
        // restores the hosts even if an assertion inside fails, so later tests see a working
        // server.
        server.failHost(1, false);
        server.failHost(3, false);
        try {
            open(0);
            for (int i = 0; i < 20 && !Read2Activity.pageFactory.isLastPage(); i++) {
                tapRight();
            }
            // Past the last page the next chapter is asked for, and the hosts fail it.
            tapRight();
            // Two taps past the last page each ask for the next chapter and fail, so the reader
            // stays on chapter 0.
            tapRight();
            assertEquals(0, reader.book.getChapterIndex());
        } finally {
            server.restoreHosts();
        }
        // With the hosts back, a few further taps must retry the request and reach chapter 1.
        for (int i = 0; i < 3 && reader.book.getChapterIndex() == 0; i++) {
            tapRight();
        }
        assertEquals(1, reader.book.getChapterIndex());
    }

    @Test
    public void progressBarJumpsToTheChosenChapter() throws Exception {
        open(0);
        menuItem(1);
        assertTrue(reader.progressPopup.isShowing());
        reader.progressSeekBar.setProgress(2);
        // setProgress alone does not end a drag, so the listener's stop-tracking call is made by
        // hand to trigger the jump to chapter 2.
        shadowOf(reader.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.progressSeekBar);
        waitFor(() -> reader.book.getChapterIndex() == 2);
        assertTrue(firstLine(), firstLine().contains("第三章 云岚山门"));
    }

    @Test
    public void fontSizeAndColourFromTheMenuRedrawThePage() throws Exception {
        open(0);
        int[] before = page();
        int size = new ReaderPrefs().getFontSize(reader);
        menuItem(4);
        click(reader.fontPopupView, "A+");
        // A+ raises the stored size by 2, for example 30 to 32, and the page is redrawn at the new
        // size.
        assertEquals(size + 2, new ReaderPrefs().getFontSize(reader));
        int[] bigger = page();
        assertTrue(differ(before, bigger));

        reader.fontPopup.dismiss();
        menuItem(5);
        // Row 3 of the background grid. Its colour string must become both the factory's
        // background and the stored preference.
        row(reader.colorRecycler, 3).performClick();
        assertEquals(Color.parseColor(Read2Activity.bgColors[3]), Read2Activity.pageFactory.getBgColor());
        assertEquals(Color.parseColor(Read2Activity.bgColors[3]), new ReaderPrefs().getReadBackColor(reader));
        assertTrue(differ(bigger, page()));
    }

    @Test
    public void theColourTabsSwitchTheGridAndAFontColourRedrawsThePage() throws Exception {
        open(0);
        int[] before = page();
        menuItem(5);
        // The font-colour tab swaps the adapter's data to fontColors; the background tab later
        // swaps it back to bgColors.
        reader.fontColorText.performClick();
        assertEquals(java.util.Arrays.asList(Read2Activity.fontColors), reader.colorAdapter.getData());
        // Index 11 needs twelve rows visible, which the 720 by 1280 layout in row provides.
        row(reader.colorRecycler, 11).performClick();
        assertEquals(Color.parseColor(Read2Activity.fontColors[11]), Read2Activity.pageFactory.getTextColor());
        assertTrue(differ(before, page()));
        save("reader-font-colour");
        reader.bgColorText.performClick();
        assertEquals(java.util.Arrays.asList(Read2Activity.bgColors), reader.colorAdapter.getData());
    }

    @Test
    public void aFontChosenInFontSettingRedrawsThePage() throws Exception {
        open(0);
        int[] before = page();
        menuItem(4);
        // textView3 in the font popup starts FontSettingActivity for a result; that screen is
        // built from the intent the reader sent.
        reader.fontPopupView.findViewById(R.id.textView3).performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        FontSettingActivity fonts = Robolectric.buildActivity(FontSettingActivity.class, started).setup().get();
        ListView list = (ListView) fonts.findViewById(R.id.lvFont);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking entry 1 finishes with result code 135, and after returnTo the reader stores that
        // font path and redraws.
        assertEquals(135, shadowOf(fonts).getResultCode());

        returnTo(fonts, started);
        assertEquals("font/DroidSansFallback.ttf", new ReaderPrefs().getFontPath(reader));
        assertTrue(differ(before, page()));
    }

    @Test
    public void aBookmarkShowsInMarkActivityAndJumpsBack() throws Exception {
        open(0);
        tapMiddle();
        // The "书签" entry in the top bar stores a mark on chapter 0 before the reader moves on to
        // chapter 1.
        click(reader.findViewById(R.id.toptop), "书签");
        reader.nextChapter(null);
        waitFor(() -> reader.book.getChapterIndex() == 1);

        menuItem(0);
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(MarkActivity.class.getName(), started.getComponent().getClassName());
        MarkActivity marks = Robolectric.buildActivity(MarkActivity.class, started).setup().get();
        settle();
        // Pressed through press so the ButterKnife guard opens again; the row then shows the
        // mark's chapter one-based, as "第1章" for chapter 0.
        press(marks.findViewById(R.id.tvMark));
        View mark = row((RecyclerView) marks.findViewById(R.id.rvMark), 0);
        assertEquals("第1章", ((TextView) mark.findViewById(R.id.tvTitle)).getText().toString());
        // Clicking the mark finishes MarkActivity, and handing its result back brings the reader
        // to chapter 0 again.
        mark.performClick();
        assertTrue(marks.isFinishing());

        returnTo(marks, started);
        assertEquals(0, reader.book.getChapterIndex());
        assertTrue(firstLine(), firstLine().contains("第一章 后山断剑"));
    }

    @Test
    public void markActivityDeletesTheSelectedBookmarkAndKeepsTheOtherOfItsChapter() throws Exception {
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        // Two marks in chapter 0: one on the first page and one after a forward tap, which at font
        // size 100 lies at a later offset.
        reader.AddMask(null);
        tapRight();
        reader.AddMask(null);
        assertEquals(0, reader.book.getChapterIndex());
        menuItem(0);
        Intent started = shadowOf(reader).getNextStartedActivity();
        MarkActivity marks = Robolectric.buildActivity(MarkActivity.class, started).setup().get();
        settle();
        press(marks.findViewById(R.id.tvMark));
        RecyclerView list = (RecyclerView) marks.findViewById(R.id.rvMark);
        // A long click shows the llbianji edit bar; the following click selects row 0 for
        // deletion.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, marks.findViewById(R.id.llbianji).getVisibility());
        row(list, 0).performClick();
        press(marks.findViewById(R.id.tvDelete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        java.util.List<BookMark> left = BookDbManager.getInstance(reader).getHelper(reader).getMarks("b001");
        // The mark left has a scroll above 0, so the first-page mark was the one removed. The row
        // shows its text with "..." appended, and no second row exists.
        assertEquals(1, left.size());
        assertTrue(left.get(0).getScroll() > 0);
        assertEquals(left.get(0).getMarks() + "...", ((TextView) row(list, 0).findViewById(R.id.tvContent)).getText().toString());
        assertEquals(null, row(list, 1));
    }

    @Test
    public void aWordFoundInTheBookIsShownAndSteppedThrough() throws Exception {
        open(0);
        tapMiddle();
        click(reader.findViewById(R.id.toptop), "搜索");
        Intent started = shadowOf(reader).getNextStartedActivity();
        ActivityController<SearchKeyActivity> searchController =
                Robolectric.buildActivity(SearchKeyActivity.class, started).setup();
        SearchKeyActivity search = searchController.get();
        ((EditText) search.findViewById(R.id.editText1)).setText("星河");
        // imageView2 starts the search; the list's adapter is set only once results arrive, hence
        // the wait.
        search.findViewById(R.id.imageView2).performClick();
        ListView hits = (ListView) search.findViewById(R.id.listView1);
        waitFor(() -> hits.getAdapter() != null);
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        assertEquals(ReadModeConstants.RESULT_SEARCH, shadowOf(search).getResultCode());
        assertPercentIsThePlaceOfTheHit(search, hits);
        // Destroying the search screen is what stores the word in the history checked next.
        searchController.pause().stop().destroy();
        assertEquals("星河", new ReaderPrefs().getHistory(reader));

        returnTo(search, started);
        // The returned offset puts the hit at the start of the page, and the keyprogress bar
        // appears for stepping through hits.
        assertTrue(firstLine(), firstLine().trim().startsWith("星河"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.keyprogress).getVisibility());
        reader.findViewById(R.id.imageView2).performClick();
        // With a single hit, stepping on with imageView2 still leaves the page starting at the
        // word.
        assertTrue(firstLine().trim().startsWith("星河"));
        // "退出搜索" hides the bar again.
        click(reader.findViewById(R.id.keyprogress), "退出搜索");
        assertEquals(View.GONE, reader.findViewById(R.id.keyprogress).getVisibility());
    }

    @Test
    public void readingSettingsComeBackToTheReader() throws Exception {
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        // Before the setting is changed, the reader does not handle volume down and returns false.
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        menuItem(7);
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // ivYinliang is toggled, and back ends the settings screen with result code 333.
        press(settings.findViewById(R.id.ivYinliang));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(333, shadowOf(settings).getResultCode());

        returnTo(settings, started);
        // After the result is handed back, volume down is handled and turns the page. At font size
        // 100 this moves the start position above 0.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        settle();
        assertTrue(Read2Activity.pageFactory.getBeginPos() > 0);
    }

    @Test
    public void leavingRestoresTheSystemAndHandsOnTheChapterFile() throws Exception {
        // System brightness 120 and a 60-second timeout are set before opening, while the reader's
        // own brightness is 200.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putLong(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000L);
        new ReaderPrefs().setLightSum(RuntimeEnvironment.getApplication(), 200);
        // An array so the subscriber lambda can record that a ShelfEvent was posted.
        boolean[] shelfRefreshed = new boolean[1];
        RxBus.getDefault().toObservable(ShelfEvent.class).subscribe(e -> shelfRefreshed[0] = true);
        open(0);
        // While open, the reader applies its stored brightness to the system setting.
        assertEquals(200, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // Destroying puts back the system brightness and timeout seen earlier, starts
        // DeleteRecordServer with the current chapter file, and posts a ShelfEvent.
        controller.pause().stop().destroy();
        assertEquals(120, Settings.System.getInt(reader.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(60000L, Settings.System.getLong(reader.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeleteRecordServer.class.getName(), service.getComponent().getClassName());
        assertEquals(BookCache.getInstance().buildPBook("星河剑尊", "b001", 0).getFilePath(), service.getStringExtra("currentpath"));
        assertTrue(shelfRefreshed[0]);
    }

    // --- rules the reader rests on ---------------------------------------------------------

    @Test
    public void theTraditionalSwitchConvertsThePageAndIsKept() throws Exception {
        open(0);
        menuItem(4);
        // tvJcSwich converts the page to traditional characters and stores the choice, so the next
        // opening shows them too.
        reader.fontPopupView.findViewById(R.id.tvJcSwich).performClick();
        assertTrue(firstLine(), firstLine().contains("第一章 後山斷劍"));
        assertTrue(new ReaderPrefs().isJc(reader));
        controller.pause().stop().destroy();
        open(0);
        assertTrue(firstLine(), firstLine().contains("後山斷劍"));
    }

    @Test
    public void boldIsKeptThroughANewLayoutAndTheNextOpening() throws Exception {
        open(0);
        menuItem(4);
        // Bold is turned on and then A+ forces a new layout, so the measured bold ink comes from
        // the relaid page.
        click(reader.fontPopupView, "加粗");
        click(reader.fontPopupView, "A+");
        int bold = ink(page());
        save("reader-bold");
        click(reader.fontPopupView, "加粗");
        // Turning bold off at the same size must leave fewer inked pixels. It is then turned on
        // again before closing.
        int plain = ink(page());
        assertTrue(plain + " < " + bold, plain < bold);
        click(reader.fontPopupView, "加粗");
        controller.pause().stop().destroy();
        // After reopening, ink above the plain count shows bold was kept.
        open(0);
        assertTrue(ink(page()) > plain);
        menuItem(4);
        // Bold off, one more size step, then bold on at that same size must add ink.
        click(reader.fontPopupView, "加粗");
        click(reader.fontPopupView, "A+");
        int plainer = ink(page());
        click(reader.fontPopupView, "加粗");
        assertTrue(plainer < ink(page()));
    }

    /** The pixels that differ from the page's corner, which is background. */
    private static int ink(int[] page) {
        // Counts pixels unlike the top-left one, for example [bg, bg, x, bg] gives 1. An empty
        // array returns 0 without reading page[0].
        int n = 0;
        for (int pixel : page) {
            n += pixel != page[0] ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aSecondBookmarkOnTheSamePageIsNotStored() throws Exception {
        open(0);
        // Both marks fall on the same page, so only one row is stored.
        reader.AddMask(null);
        reader.AddMask(null);
        assertEquals(1, BookDbManager.getInstance(reader).getHelper(reader).getMarks("b001").size());
    }

    @Test
    public void searchKeepsTheFiveNewestWords() throws Exception {
        open(0);
        reader.insearch(null);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        ActivityController<SearchKeyActivity> searchController =
                Robolectric.buildActivity(SearchKeyActivity.class, intent).setup();
        SearchKeyActivity search = searchController.get();
        // History entries are joined by "##". After 一 to 六 the oldest, 一, is dropped. The repeated
        // 五 neither adds an entry nor reorders the list. The last word, with its full-width mark,
        // is not stored.
        for (String word : new String[]{"一", "二", "三", "四", "五", "六", "五"}) {
            ((EditText) search.findViewById(R.id.editText1)).setText(word);
            search.findViewById(R.id.imageView2).performClick();
            settle();
        }
        ((EditText) search.findViewById(R.id.editText1)).setText("林舟！");
        search.findViewById(R.id.imageView2).performClick();
        searchController.pause().stop().destroy();
        assertEquals("六##五##四##三##二", new ReaderPrefs().getHistory(reader));
    }

    @Test
    public void restoringDefaultsHandsTheDefaultsBack() throws Exception {
        // ylfy is set to true first, so a false in the result shows that tvComeback reset it.
        new ReaderPrefs().setYlfy(RuntimeEnvironment.getApplication(), true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        press(settings.findViewById(R.id.tvComeback));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(settings).getResultIntent();
        // The defaults come back in the result intent: ylfy false, fullmode 1 and pmcsum equal to
        // pmCloseDefaultMillis.
        assertFalse(result.getBooleanExtra("ylfy", true));
        assertEquals(1, result.getIntExtra("fullmode", -1));
        assertEquals(ReaderPrefs.pmCloseDefaultMillis, result.getLongExtra("pmcsum", -1));
    }

    @Test
    public void deleteRecordServerKeepsOnlyTheCurrentChaptersPosition() throws Exception {
        // Positions are stored under each chapter file's path. The service, given current as
        // "currentpath", keeps that entry at 40, removes the other so its default of -1 comes
        // back, and leaves the font size at 30.
        String current = BookCache.BOOKS_DIR + "b001" + File.separator + "1.txt";
        String other = BookCache.BOOKS_DIR + "b001" + File.separator + "0.txt";
        ReaderPrefs prefs = new ReaderPrefs();
        prefs.setIntValue(RuntimeEnvironment.getApplication(), current, 40);
        prefs.setIntValue(RuntimeEnvironment.getApplication(), other, 80);
        prefs.setFontSize(RuntimeEnvironment.getApplication(), 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteRecordServer.class);
        intent.putExtra("currentpath", current);
        // Flags 0 and start id 1; the settle gives the service time to finish before the
        // preferences are read.
        Robolectric.buildService(DeleteRecordServer.class, intent).create().startCommand(0, 1);
        settle();
        assertEquals(40, prefs.getIntValue(RuntimeEnvironment.getApplication(), current, 0));
        assertEquals(-1, prefs.getIntValue(RuntimeEnvironment.getApplication(), other, -1));
        assertEquals(30, prefs.getFontSize(RuntimeEnvironment.getApplication()));
    }
}
