/*
 * A Robolectric test that the drawer-style menu changes the shelf's sort order in AppPreferences
 * and that the shelf in MainActivity2 follows it. The @Before step writes two shelf books whose
 * read and update times are in opposite orders, so each sort setting puts a different book first.
 * The test reads the shelf's first row, changes the order in DrawActivity, closes the menu, lets
 * pending work settle and reads the first row again.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.ui.fragments.ShelfFragment;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.AppPreferences;
import com.nilrsoft.freereader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The menu (DrawActivity) opened from MainActivity2 sets the shelf's sort order,
 * shows the version and opens the statement page.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void twoBooks() {
        // The books directory has to exist before BookCache writes the shelf entries into it.
        new File(BookCache.BOOKS_DIR).mkdirs();
        // Removing every id first leaves exactly these two books on the shelf, whatever earlier
        // tests left behind.
        for (String id : BookCache.getInstance().getBookNames()) {
            BookCache.getInstance().removeBook(id);
        }
        // Order type 0 sorts by reading time; the test later expects type 1 to sort by update
        // time.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setShelfOrderType(0);
        // read last: b001; updated last: b002
        BookCache.getInstance().addToShelf(new ShelfBook("b001", "", "星河剑尊", "云中客", 1000L, 0, 3, 3000L, "第三章"));
        BookCache.getInstance().addToShelf(new ShelfBook("b002", "", "九霄龙吟", "墨染青衫", 4000L, 0, 3, 2000L, "第三章"));
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 50 ms, about one second in all, let
        // background loads post their results to the UI thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static String firstShelfBook(MainActivity2 main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // The shelf list is laid out at a fixed size so that its first child exists before
                // it is read.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                return ((TextView) list.getChildAt(0).findViewById(R.id.bookName)).getText().toString();
            }
        }
        throw new AssertionError("no shelf tab");
    }

    @Test
    public void theMenuSetsTheShelfOrderAndOpensTheStatement() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        settle();
        // With order 0 the book read last (b001, read time 3000 against 2000) comes first.
        assertEquals("星河剑尊", firstShelfBook(main));

        main.findViewById(R.id.back_icon).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), menuIntent.getComponent().getClassName());
        // The menu intent is only recorded, so DrawActivity is built from it through a controller,
        // which also lets the test close it later.
        ActivityController<DrawActivity> menu = Robolectric.buildActivity(DrawActivity.class, menuIntent).setup();
        DrawActivity draw = menu.get();
        assertTrue(((TextView) draw.findViewById(R.id.tvVer)).getText().toString().startsWith("版本号 "));

        draw.findViewById(R.id.llUpdatetime).performClick();
        // Tapping the update-time row saves order type 1 straight away.
        assertEquals(1, AppPreferences.getInstance(draw).getShelfOrderType());
        shadowOf(Looper.getMainLooper()).idle();
        draw.findViewById(R.id.rlShengming).performClick();
        assertEquals(ShengActivity.class.getName(),
                shadowOf(draw).getNextStartedActivity().getComponent().getClassName());

        // Taking the menu through pause, stop and destroy and then settling is what the shelf
        // needs to re-sort; b002, updated last (4000 against 1000), is then first.
        menu.pause().stop().destroy();
        settle();
        assertEquals("九霄龙吟", firstShelfBook(main));
    }
}
