/*
 * Read1Activity is tested under Robolectric with native graphics, and one BookServer is started
 * for the whole class. Before each test, the shelf is emptied and b001 is fetched from the server.
 * The test then waits until chapter 0 is cached, sets the read mode to MODE_READ1 and deletes
 * leftover bookmarks; clearMarks also runs after each test. Helpers open the reader with a PBook
 * built from the cache, send touch events to its views, and idle the main looper with settle or
 * waitFor. They also find views by their exact text and pass a screen's result back to its caller
 * through returnTo. Most assertions read the static Read1Activity.pageView and the reader field
 * set by open.
 */
package com.alvevia.just.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevia.just.reader.mvp.ui.activities.MainActivity;
import com.alvevia.just.reader.mvp.ui.activities.MarkActivity;
import com.alvevia.just.reader.mvp.ui.fragments.RankFragment;
import com.alvevia.just.reader.mvp.ui.fragments.ShelfFragment;
import com.alvevia.just.reader.reading.data.PBook;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppUtils;
import com.alvevia.just.reader.utils.BookDbManager;
import com.alvevia.just.reader.utils.ReaderPrefs;
import com.nilrsoft.freereader.R;

import org.junit.After;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

/**
 * The second reader Read1Activity (page-turn mode 3), reached from the first reader's
 * settings, with its own settings screen and the four-page MainActivity its reset opens. The book
 * b001 comes onto the shelf from the local book server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Read1Test {

    private static BookServer server;
    /**
     * The activity from the latest open call, which the tap, menu and long-press helpers act on.
     */
    private Read1Activity reader;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        // The URL is set before the @Before method fetches b001 from the server.
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void bookOnShelf() throws Exception {
        new File(BookCache.BOOKS_DIR).mkdirs();
        // Removes every book on the shelf so that each test starts with only b001.
        for (String id : BookCache.getInstance().getBookNames()) {
            BookCache.getInstance().removeBook(id);
        }
        // Name, author and cover path for the shelf entry, fetched from the server.
        BookCache.getInstance().fetchAndAddBook("b001", "星河剑尊", "云中客", "/cover/b001.png");
        // The reader needs chapter 0 cached, so this waits up to waitFor's limit for it.
        waitFor(() -> BookCache.getInstance().isChapterCached("b001", 0));
        // Drains main-thread work left over from the fetch before the test begins.
        settle();
        // Each test starts in mode 3; tests that need another mode set it themselves.
        new ReaderPrefs().setReadMode(RuntimeEnvironment.getApplication(), ReadModeConstants.MODE_READ1);
        clearMarks();
    }

    /** The book store outlives a test (a singleton): leave no bookmarks behind, and find none. */
    @After
    public void clearMarks() {
        // The helper comes from the BookDbManager singleton, the store that the reader writes
        // marks into.
        BookDbManager.BookDbHelper store = BookDbManager.getInstance(RuntimeEnvironment.getApplication())
                .getHelper(RuntimeEnvironment.getApplication());
        // Each mark is removed by its id and scroll value, as removeMark takes them.
        for (com.alvevia.just.reader.reading.data.BookMark mark : store.getMarks("b001")) {
            store.removeMark("b001", mark.getId(), mark.getScroll());
        }
    }

    // --- helpers -------------------------------------------------------------------------

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idle-then-sleep 50 ms, about five seconds, stopping early once done
        // is true; the last idle runs whatever the final sleep let through.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fixed run of 20 rounds, about one second, for work with no condition to poll, such as page
     * layout after an open.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PBook book(int chapter) {
        // A PBook for b001 at this chapter, built from the cached files, so the chapter must
        // already be cached.
        return BookCache.getInstance().buildPBook("星河剑尊", "b001", chapter);
    }

    private Read1Activity open(int chapter) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Read1Activity.class);
        intent.putExtra("pbook", book(chapter));
        return open(intent);
    }

    private Read1Activity open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, and settle then lets its
        // posted loading and layout finish.
        reader = Robolectric.buildActivity(Read1Activity.class, intent).setup().get();
        settle();
        return reader;
    }

    private void touch(View view, int action, float x, float y) {
        // The down time and event time are the same, with no meta state; one call sends a single
        // event.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A tap on the page's lower right quarter, the forward zone in either tap-zone mode. */
    private void tapForward() throws InterruptedException {
        // 10 px from the right edge and 200 px above the bottom, in the lower right quarter that
        // the javadoc calls forward in both tap-zone modes.
        float x = AppUtils.getScreenWidth(reader) - 10;
        float y = AppUtils.getScreenHeight(reader) - 200;
        touch(reader.backgroundImage, MotionEvent.ACTION_DOWN, x, y);
        touch(reader.backgroundImage, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** A tap on the middle zone, which shows the menu. */
    private void tapMiddle() {
        // Coordinates are in touchArea's own space, so 10,10 is near its top left corner, not the
        // screen's.
        touch(reader.touchArea, MotionEvent.ACTION_DOWN, 10, 10);
        touch(reader.touchArea, MotionEvent.ACTION_UP, 10, 10);
        // A single idle without settle's sleeps, enough for the assertions that follow on the
        // menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menuItem(int position) throws InterruptedException {
        tapMiddle();
        GridView grid = (GridView) reader.findViewById(R.id.gridView1);
        // The view comes from the adapter itself, and position is passed both as the position and
        // as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
    }

    /** Holds a finger on the page row at this height until the long press fires. */
    private void longPress(float x, float y) {
        // No ACTION_UP is sent. The looper clock moves forward 1.6 s, past the platform's
        // long-press timeout, while the finger is still down, so the long press fires.
        touch(reader.backgroundImage, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static View find(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text. A miss returns null, so a caller's performClick on it fails the test.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the screen out and draws one frame, as the device does before a finger can touch it. */
    private static <A extends Activity> A drawn(A activity) {
        // A 720 by 1280 layout and one drawn frame make a RecyclerView create its rows, which
        // later getChildAt calls read.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        return activity;
    }

    private static void returnTo(Activity caller, Activity screen, Intent started) {
        // Passes the screen's result code and intent to the caller's activity result, matched by
        // the intent that started the screen.
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity screen) {
        // Only the key-down of Back is sent, as the activities' onKeyDown handle it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String chapterText(int chapter) throws Exception {
        // Reads the cached chapter file and decodes it as GB2312, the charset this test uses for
        // that file.
        return new String(Files.readAllBytes(new File(book(chapter).getFilePath()).toPath()), java.nio.charset.Charset.forName("GB2312"));
    }

    // --- tests --------------------------------------------------------------------------

    @Test
    public void modeThreeInTheReadingSettingsOpensTheBookInRead1() throws Exception {
        // Starts from the first reader in MODE_READ2 so that the mode change leads to
        // Read1Activity.
        new ReaderPrefs().setReadMode(RuntimeEnvironment.getApplication(), ReadModeConstants.MODE_READ2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Read2Activity.class);
        intent.putExtra("pbook", book(0));
        Read2Activity first = Robolectric.buildActivity(Read2Activity.class, intent).setup().get();
        settle();
        // Shows the tools so the grid menu can be clicked.
        first.hidePopupsOrToggleTools();
        GridView grid = (GridView) first.findViewById(R.id.gridView1);
        // Item 7 is the settings entry; menuItem(7) in the settings test opens the same screen.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        Intent started = shadowOf(first).getNextStartedActivityForResult().intent;
        com.alvevia.just.reader.mvp.ui.activities.SettingActivity settings = Robolectric.buildActivity(
                com.alvevia.just.reader.mvp.ui.activities.SettingActivity.class, started).setup().get();
        // These two clicks in the reading-mode dialog choose the mode; the assertions below check
        // that Read1Activity is what comes next.
        settings.findViewById(R.id.llyuandu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rbzuoyou).performClick();
        back(settings);

        // Once the settings result is delivered, the first reader starts Read1Activity and
        // finishes itself.
        returnTo(first, settings, started);
        Intent second = shadowOf(first).getNextStartedActivity();
        assertEquals(Read1Activity.class.getName(), second.getComponent().getClassName());
        assertTrue(first.isFinishing());
        open(second);
        // The first line is also the failure message, so a mismatch shows what was on the page.
        assertTrue(Read1Activity.pageView.getFirstLine(), Read1Activity.pageView.getFirstLine().contains("第一章 后山断剑"));
    }

    @Test
    public void aTapTurnsThePage() throws Exception {
        // A large font stops chapter 0 fitting on one page, so the forward tap stays in the
        // chapter and pageStart moves past 0.
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        String firstLine = Read1Activity.pageView.getFirstLine();
        tapForward();
        assertTrue(Read1Activity.pageView.getPageStart() > 0);
        assertNotEquals(firstLine, Read1Activity.pageView.getFirstLine());
    }

    @Test
    public void theMenuIsTheFirstReadersGridAndItsProgressBarOpensTheNextChapter() throws Exception {
        open(0);
        tapMiddle();
        assertEquals(View.VISIBLE, reader.toolbar.getVisibility());
        GridView grid = (GridView) reader.findViewById(R.id.gridView1);
        // Read1Activity's menu has the same eight-item grid as the first reader's.
        assertEquals(8, grid.getAdapter().getCount());
        // Item 1 opens the progress popup and hides the toolbar.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(reader.progressPopup.isShowing());
        assertEquals(View.GONE, reader.toolbar.getVisibility());
        // The button with this label in the progress popup moves to the next chapter.
        find(reader.progressPopup.getContentView(), "下一章").performClick();
        // The chapter change finishes asynchronously, so the test polls until the index becomes 1.
        waitFor(() -> reader.book.getChapterIndex() == 1);
        assertEquals(1, reader.book.getChapterIndex());
        assertTrue(Read1Activity.pageView.getFirstLine(), Read1Activity.pageView.getFirstLine().contains("第二章 剑中老人"));
    }

    @Test
    public void aLongPressedLineIsCopiedAndSavedAsANote() throws Exception {
        open(0);
        // One row is font size plus line spacing, and twice that plus 5 lands just past two full
        // rows. For example, a font of 40 with spacing 10 gives (40 + 10) * 2 + 5 = 105.
        float row = (new ReaderPrefs().getFontSize(reader) + Read1Activity.pageView.getLineSpacing()) * 2 + 5;
        // x = 0 is the left edge of the row.
        longPress(0, row);
        assertTrue(reader.selectMode);
        assertTrue(reader.selectPopup.isShowing());
        String selected = Read1Activity.pageView.getSelectedText();
        assertFalse(selected.trim().isEmpty());
        // The selected text must appear in chapter 0's cached file, so it is real book text.
        assertTrue(chapterText(0).contains(selected.trim()));
        reader.copyLabel.performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected.trim(), clipboard.getText().toString());
        // Copying also leaves select mode.
        assertFalse(reader.selectMode);

        // pressed in the middle of the line, the whole line is taken all the same
        longPress(200, row);
        // The button with this label saves the selection as a note.
        find(reader.selectPopup.getContentView(), "笔记").performClick();
        // The query matches the stored string exactly, including the first press's selected text.
        // A hit therefore shows that a press in mid-line stored the same whole line, and the nid
        // read back is 0.
        Cursor notes = BookDbManager.getInstance(reader).getHelper(reader).getReadableDatabase()
                .query("paipainote", new String[]{"nid"}, "marks=?", new String[]{selected + "\n      --<<0>>"}, null, null, null);
        assertTrue(notes.moveToFirst());
        assertEquals(0, notes.getInt(0));
        notes.close();
    }

    @Test
    public void aBookmarkIsListedInMarkActivityAndJumpsBackToItsPage() throws Exception {
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        tapForward();
        // The page start and first line are saved now and checked again after the jump back.
        int marked = Read1Activity.pageView.getPageStart();
        String firstLine = Read1Activity.pageView.getFirstLine();
        tapMiddle();
        // The button with this label in the top bar bookmarks the current page.
        find(reader.findViewById(R.id.toptop), "书签").performClick();
        tapForward();
        // One more forward tap moves off the marked page, so a later return to it proves the jump.
        assertNotEquals(marked, Read1Activity.pageView.getPageStart());

        // Menu item 0 opens MarkActivity for a result.
        menuItem(0);
        ShadowActivity.IntentForResult forResult = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(MarkActivity.class.getName(), forResult.intent.getComponent().getClassName());
        MarkActivity marks = Robolectric.buildActivity(MarkActivity.class, forResult.intent).setup().get();
        settle();
        marks.findViewById(R.id.tvMark).performClick();
        RecyclerView list = (RecyclerView) marks.findViewById(R.id.rvMark);
        // Laid out and drawn so that the list's first row exists.
        drawn(marks);
        View mark = list.getChildAt(0);
        // The mark row shows the page's first line followed by "...".
        assertEquals(firstLine + "...", ((TextView) mark.findViewById(R.id.tvContent)).getText().toString());
        mark.performClick();

        // Clicking the mark set MarkActivity's result; delivering it moves the reader back to the
        // marked page.
        returnTo(reader, marks, forResult.intent);
        assertEquals(marked, Read1Activity.pageView.getPageStart());
        assertEquals(firstLine, Read1Activity.pageView.getFirstLine());
    }

    @Test
    public void inBookSearchFindsAWordAndShowsItsPage() throws Exception {
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        open(0);
        tapMiddle();
        // The button with this label starts SearchKeyActivity.
        find(reader.findViewById(R.id.toptop), "搜索").performClick();
        Intent started = shadowOf(reader).getNextStartedActivity();
        ActivityController<SearchKeyActivity> controller = Robolectric.buildActivity(SearchKeyActivity.class, started).setup();
        SearchKeyActivity search = controller.get();
        ((EditText) search.findViewById(R.id.editText1)).setText("星河");
        search.findViewById(R.id.imageView2).performClick();
        ListView hits = (ListView) search.findViewById(R.id.listView1);
        // The adapter only appears once the search has finished, so the test polls for it.
        waitFor(() -> hits.getAdapter() != null);
        // A single hit for this word in the book.
        assertEquals(1, hits.getAdapter().getCount());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        assertEquals(ReadModeConstants.RESULT_SEARCH, shadowOf(search).getResultCode());
        // ReaderTest checks that the result's percentage is where the hit sits.
        ReaderTest.assertPercentIsThePlaceOfTheHit(search, hits);

        returnTo(reader, search, started);
        // After the jump the page begins with the search word, and the search bar is shown until
        // the button with this label is clicked.
        assertTrue(Read1Activity.pageView.getFirstLine(), Read1Activity.pageView.getFirstLine().startsWith("星河"));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.keyprogress).getVisibility());
        find(reader.findViewById(R.id.keyprogress), "退出搜索").performClick();
        assertEquals(View.GONE, reader.findViewById(R.id.keyprogress).getVisibility());
    }

    @Test
    public void itsSettingsScreenHandsBackTheModeAndModeOneOpensTheFirstReader() throws Exception {
        open(0);
        // Item 7 opens SettingActivity for a result with request code 333.
        menuItem(7);
        ShadowActivity.IntentForResult forResult = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(333, forResult.requestCode);
        SettingActivity settings = drawn(Robolectric.buildActivity(SettingActivity.class, forResult.intent).setup().get());
        View screen = settings.getWindow().getDecorView();
        ((View) find(screen, "音量键翻页").getParent()).performClick();
        // The button with this label in switchview1 selects MODE_READ2, which is both saved in the
        // preferences and returned in the result.
        find(settings.findViewById(R.id.switchview1), "滑动").performClick();
        back(settings);
        // The result code equals the request code 333.
        assertEquals(333, shadowOf(settings).getResultCode());
        assertEquals(ReadModeConstants.MODE_READ2, shadowOf(settings).getResultIntent().getIntExtra("mode", -1));
        assertEquals(ReadModeConstants.MODE_READ2, new ReaderPrefs().getReadMode(reader));

        returnTo(reader, settings, forResult.intent);
        assertTrue(reader.volumeKeyPaging);
        // On the result, the reader starts Read2Activity with the same chapter file and finishes
        // itself.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(Read2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(book(0).getFilePath(), ((PBook) next.getSerializableExtra("pbook")).getFilePath());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void resetClearsThePreferencesAndOpensTheFourPageMainScreen() throws Exception {
        new ReaderPrefs().setFontSize(RuntimeEnvironment.getApplication(), 100);
        // Opened with no intent, the way the reset path is reached here.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The button resets the preferences, so the font size is no longer the 100 set above, and
        // it starts MainActivity.
        settings.findViewById(R.id.button1).performClick();
        assertNotEquals(100, new ReaderPrefs().getFontSize(settings));
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Four pages, and the title follows the current page: the search view is hidden on page 3
        // and shown on page 1.
        assertEquals(4, pager.getAdapter().getCount());
        TextView title = (TextView) main.findViewById(R.id.titleText);
        assertEquals("书架", title.getText().toString());
        pager.setCurrentItem(3);
        assertEquals("热点", title.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.searchView).getVisibility());
        pager.setCurrentItem(1);
        assertEquals("榜单", title.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchView).getVisibility());

        RankFragment rank = null;
        ShelfFragment shelf = null;
        // Fragments are found by type; if either one were missing, the lookups below would fail.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment) rank = (RankFragment) f;
            if (f instanceof ShelfFragment) shelf = (ShelfFragment) f;
        }
        RecyclerView ranks = rank.getView().findViewById(R.id.recyclerView);
        // The rank list fills from the server asynchronously, so the test polls for rows.
        waitFor(() -> ranks.getAdapter() != null && ranks.getAdapter().getItemCount() > 0);
        assertTrue(ranks.getAdapter().getItemCount() > 0);
        RecyclerView books = shelf.getView().findViewById(R.id.recyclerView);
        // The shelf list has b001, added in @Before.
        assertTrue(books.getAdapter().getItemCount() > 0);
    }

    @Test
    public void theEmptyShelfImageOnTheFourPageScreenOpensTheRankPage() throws Exception {
        // With b001 removed the shelf is empty, so its first row is the empty placeholder that
        // holds ivEmpty.
        BookCache.getInstance().removeBook("b001");
        MainActivity main = drawn(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        RecyclerView books = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) books = f.getView().findViewById(R.id.recyclerView);
        }
        // Laid out again after settling so the shelf's row exists before getChildAt(0).
        drawn(main);
        books.getChildAt(0).findViewById(R.id.ivEmpty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click moves the pager to page 1 and shows that page's title.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("榜单", ((TextView) main.findViewById(R.id.titleText)).getText().toString());
    }

    // --- rules the jobs rest on ---------------------------------------------------------

    @Test
    public void theScreenOffTimeChosenIsShownAgainWhenTheSettingsReopen() throws Exception {
        SettingActivity settings = drawn(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // The option with this label in switchview3 picks a ten-minute screen-off time.
        find(settings.findViewById(R.id.switchview3), "10分钟").performClick();
        back(settings);
        // The result carries the chosen time in milliseconds under "pmcsum", equal to
        // ReaderPrefs.screenOff10MinMillis.
        assertEquals(ReaderPrefs.screenOff10MinMillis, shadowOf(settings).getResultIntent().getLongExtra("pmcsum", -1));

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView ten = (TextView) find(settings.findViewById(R.id.switchview3), "10分钟");
        // Reopened, the chosen option's label is drawn in 0xffffffff, opaque white, which is how
        // the screen shows the saved choice.
        assertEquals(0xffffffff, ten.getCurrentTextColor());
    }
}
