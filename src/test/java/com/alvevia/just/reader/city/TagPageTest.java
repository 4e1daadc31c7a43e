/*
 * Robolectric tests for the book city's genre page and the TagsActivity list it opens. Each test
 * builds MainActivity2, waits through the delay before the genre cards appear (genres), and taps a
 * card or one of its sub-tag chips. The test checks the intent the tap produced, builds
 * TagsActivity from it and follows its RecyclerView as pages arrive, scrolling to the end with
 * scrollToEnd to ask for more. Adding a listed book writes to the shared BookCache singleton.
 */
package com.alvevia.just.reader.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.activities.TagsActivity;
import com.alvevia.just.reader.mvp.ui.fragments.TagFragment;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.nilrsoft.freereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The genres, a genre's books page by page, the sub-tags. */
@RunWith(RobolectricTestRunner.class)
public class TagPageTest extends CityTestSupport {

    @Test
    public void aGenreOpensItsBooksWhichPageOnToTheEnd() throws Exception {
        MainActivity2 main = openBookCity();
        LinearLayout male = genres(main, R.id.linearlayout_nan);
        // Nine cards in the male group, six in the female group and one under other: these are the
        // counts the shown layout groups must hold after the delay.
        assertEquals(9, male.getChildCount());
        assertEquals(6, genres(main, R.id.linearlayout_nv).getChildCount());
        assertEquals(1, genres(main, R.id.linearlayout_other).getChildCount());
        View card = male.getChildAt(0);
        assertEquals("玄幻", text(card, R.id.biaoqian_title));
        // Each card's background is a ColorDrawable whose colour comes from a per-genre colour
        // resource, so the first card must carry the xuanhuan colour.
        assertEquals(main.getResources().getColor(R.color.biaoqian_xuanhuan),
                ((ColorDrawable) card.findViewById(R.id.relayout).getBackground()).getColor());

        card.findViewById(R.id.relayout).performClick();
        Intent intent = nextStarted(main, TagsActivity.class);
        // A whole-genre card sends the tag 全部 and puts the genre name in title, together with the
        // genre's 12 sub-tags under rtag, which TagsActivity shows as chips.
        assertEquals("全部", intent.getStringExtra("tag"));
        assertEquals("玄幻", intent.getStringExtra("title"));
        assertEquals(12, intent.getStringArrayListExtra("rtag").size());

        // The intent is only recorded, so TagsActivity is built from it by hand.
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        RecyclerView books = tags.findViewById(R.id.recyclerView);
        // 20 books and the loading row; scrolling to it asks for the next 20, which are 4; the
        // empty third page ends paging and the loading row goes.
        waitFor(() -> count(books) == 21);
        scrollToEnd(tags, books);
        waitFor(() -> count(books) == 25);
        scrollToEnd(tags, books);
        waitFor(() -> count(books) == 24);
        scrollToEnd(tags, books);
        // Giving the main looper half a second more and still counting 24 shows that the scroll
        // after the empty page neither loads again nor brings back the loading row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(24, count(books));

        // Rows 0 to 19 hold the first page, so row 20 is the first book of the second page, b024.
        View book = row(tags, books, 20);
        assertEquals("天命轮回", text(book, R.id.bookName));
        book.performClick();
        assertEquals("b024", nextStarted(tags, BookActivity.class).getStringExtra("bookId"));
        book.findViewById(R.id.ivAdd).performClick();
        // Adding to the shelf runs asynchronously; the row icon only changes after the cache holds
        // the id and the row is rebound.
        waitFor(() -> BookCache.getInstance().getBookNames().contains("b024"));
        waitFor(() -> addIcon(row(tags, books, 20)) == R.drawable.bangdan_add_icon_selected);
    }

    @Test
    public void aSubTagOpensItsBooksAndTheChipsSwitchTheList() throws Exception {
        MainActivity2 main = openBookCity();
        // Each genre card holds its own RecyclerView of sub-tag chips; tapping one opens
        // TagsActivity with that sub-tag as the tag.
        RecyclerView subTags = genres(main, R.id.linearlayout_nan).getChildAt(0).findViewById(R.id.biaoqian_recyclerview);
        assertEquals("东方玄幻", text(row(main, subTags, 0), R.id.text));
        row(main, subTags, 0).performClick();
        Intent intent = nextStarted(main, TagsActivity.class);
        assertEquals("东方玄幻", intent.getStringExtra("tag"));

        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        RecyclerView books = tags.findViewById(R.id.recyclerView);
        // Seven rows for this single sub-tag means one page that is not full.
        waitFor(() -> count(books) == 7);
        // The 全部 chip in the collapsible chip layout changes the list to the whole genre, which
        // loads a full page plus the trailing row (21).
        View all = findText(tags.findViewById(R.id.collapseFlowLayout), "全部");
        assertNotNull(all);
        all.performClick();
        waitFor(() -> count(books) == 21);
        assertEquals("星河剑尊", text(row(tags, books, 0), R.id.bookName));
    }

    @Test
    public void allMeansTheGenreAndOtherIsQueriedAsLife() throws Exception {
        MainActivity2 main = openBookCity();
        // The single card in the other group also sends 全部, with 其他 as the title; its list holds
        // two rows.
        genres(main, R.id.linearlayout_other).getChildAt(0).findViewById(R.id.relayout).performClick();
        Intent intent = nextStarted(main, TagsActivity.class);
        assertEquals("全部", intent.getStringExtra("tag"));
        assertEquals("其他", intent.getStringExtra("title"));

        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        RecyclerView books = tags.findViewById(R.id.recyclerView);
        waitFor(() -> count(books) == 2);
        assertEquals("都市小厨娘", text(row(tags, books, 0), R.id.bookName));
    }

    /** The genre cards are added half a second after the page is built. */
    private static LinearLayout genres(MainActivity2 main, int group) {
        // Waiting 600 ms covers the half-second delay with some margin, and the layout pass
        // afterwards gives the cards and their inner RecyclerViews a size before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        layout(main);
        return cityPage(main, TagFragment.class).getView().findViewById(group);
    }

    private static void scrollToEnd(TagsActivity tags, RecyclerView books) {
        // The layout before scrolling gives the list a size to scroll through. The one after binds
        // the rows that the end-of-list load adds.
        layout(tags);
        books.scrollBy(0, 100000);
        layout(tags);
    }
}
