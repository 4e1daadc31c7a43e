/*
 * Robolectric tests that drive the search screen, opened the way the app opens it from the main
 * screen, through hot words, suggestions while typing, paged results, history and the empty-query
 * dialog. Every test starts from openSearch, so the intent SearchActivity receives is the one
 * MainActivity2 builds. Lists fill asynchronously, so each check polls with waitFor until a row
 * count is reached instead of asserting straight away. A book added to the shelf from a result row
 * lands in the shared BookCache singleton, which later tests in the same JVM also see.
 */
package com.alvevia.just.reader.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.activities.SearchActivity;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.widget.FlowLayout;
import com.nilrsoft.freereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search: hot words, suggestions while typing, paged results, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest extends CityTestSupport {

    @Test
    public void searchShowsHotWordsSuggestionsAndPagedResults() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView hot = search.findViewById(R.id.rvRemen);
        // The hot list is loaded after setup returns, so the test waits for its eight rows before
        // reading the first one.
        waitFor(() -> count(hot) == 8);
        assertEquals("星河剑尊", text(row(search, hot, 0), R.id.tvText));

        EditText box = search.findViewById(R.id.etSearch);
        RecyclerView suggestions = search.findViewById(R.id.rvSearch);
        // One typed character is enough to fetch suggestions; the two rows that appear replace the
        // tips panel, which goes GONE while the suggestion list is VISIBLE.
        box.setText("星");
        waitFor(() -> count(suggestions) == 2);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.lltips).getVisibility());

        box.setText("天");
        // Tapping the search label runs the query in the box and hides the suggestion list.
        search.findViewById(R.id.tvSearch).performClick();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // The counts step 21, then 22, then 21: each large scroll reaches the end of the list and
        // asks for the next page, and the last step shows the list getting shorter once paging
        // ends.
        waitFor(() -> count(results) == 21);
        assertEquals(View.GONE, suggestions.getVisibility());
        // Without a measure and layout pass the RecyclerView has no size or children, so scrollBy
        // would not reach the end or trigger the next page.
        layout(search);
        results.scrollBy(0, 100000);
        waitFor(() -> count(results) == 22);
        layout(search);
        results.scrollBy(0, 100000);
        waitFor(() -> count(results) == 21);

        View book = row(search, results, 0);
        assertEquals("天衍道途", text(book, R.id.bookName));
        // A row tap starts BookActivity with the row's book id, here b004 for the first result.
        book.performClick();
        assertEquals("b004", nextStarted(search, BookActivity.class).getStringExtra("bookId"));
        book.findViewById(R.id.ivAdd).performClick();
        // Adding to the shelf is asynchronous: first the id must show up in BookCache, then the
        // row has to be rebound before its add icon turns to the selected drawable, hence two
        // separate waits.
        waitFor(() -> BookCache.getInstance().getBookNames().contains("b004"));
        waitFor(() -> addIcon(row(search, results, 0)) == R.drawable.bangdan_add_icon_selected);
    }

    @Test
    public void searchedWordsAreKeptAsHistoryUntilCleared() throws Exception {
        SearchActivity search = openSearch();
        RecyclerView hot = search.findViewById(R.id.rvRemen);
        waitFor(() -> count(hot) == 8);
        // Tapping a hot word searches it directly, without using the box; that word is then
        // expected in the history below.
        row(search, hot, 3).performClick();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        waitFor(() -> count(results) == 9);

        // The delete icon brings the tips panel back, and the panel shows the history FlowLayout
        // that now holds the searched word.
        search.findViewById(R.id.ivDelete).performClick();
        FlowLayout history = search.findViewById(R.id.flhistory);
        waitFor(() -> findText(history, "云中客") != null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lltips).getVisibility());

        search.findViewById(R.id.tvClearHistory).performClick();
        // Clearing removes every chip from the history layout.
        waitFor(() -> history.getChildCount() == 0);
    }

    @Test
    public void aNewWordIsSearchedFromItsFirstPage() throws Exception {
        SearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.etSearch);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        box.setText("天");
        search.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> count(results) == 21);
        layout(search);
        results.scrollBy(0, 100000);
        waitFor(() -> count(results) == 22);

        // A second word must replace the 22 rows of the first query rather than add to them;
        // getting 4 rows proves paging restarted at page one.
        box.setText("苏小暖");
        search.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> count(results) == 4);
        assertEquals("月下花开", text(row(search, results, 0), R.id.bookName));
    }

    @Test
    public void anEmptyBoxAsksForAWord() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.etSearch)).setText("   ");
        search.findViewById(R.id.tvSearch).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("搜索内容不能为空", shadowOf(dialog).getMessage().toString());
    }

    private static SearchActivity openSearch() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.searchView).performClick();
        // MainActivity2 only records the intent through its shadow, so the test builds
        // SearchActivity from that intent by hand.
        return Robolectric.buildActivity(SearchActivity.class, nextStarted(main, SearchActivity.class)).setup().get();
    }
}
