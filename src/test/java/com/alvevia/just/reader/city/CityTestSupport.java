package com.alvevia.just.reader.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.fragments.BookCityFragment;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.nilrsoft.freereader.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import bookserver.BookServer;

/**
 * The book server for the book-city tests, and the few steps they share: open the book-city tab,
 * wait for the background loads, lay a screen out, read the next started screen.
 */
public abstract class CityTestSupport {

    static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start();
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The books these tests put on the shelf. The shelf store outlives a test, so they go before and after. */
    private static final String[] ADDED = {"b004", "b006", "b024"};

    @Before
    public void clearShelf() {
        for (String id : ADDED) {
            BookCache.getInstance().removeBook(id);
        }
    }

    @After
    public void restoreServer() {
        // Runs what the last click queued (ButterKnife re-enables clicks from the main looper).
        shadowOf(Looper.getMainLooper()).idle();
        server.restoreHosts();
        clearShelf();
    }

    /** Runs the main looper (and lets background loads work) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Measures and lays out the window at a phone size, so list rows are bound. */
    static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    /** The main screen with the book-city tab chosen, as the bottom bar's tap does. */
    static MainActivity2 openBookCity() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.llBookRank).performClick();
        layout(main);
        return main;
    }

    /** One of the book-city tab's pages (rank, tag, hotspot). */
    static <F extends Fragment> F cityPage(MainActivity2 main, Class<F> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookCityFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(child)) {
                        return page.cast(child);
                    }
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not on the book-city tab");
    }

    static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row view at an adapter position, after a layout pass. */
    static View row(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(activity);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The drawable resource a book row's add icon shows. */
    static int addIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivAdd)).getDrawable()).getCreatedFromResId();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view under root showing exactly this text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
