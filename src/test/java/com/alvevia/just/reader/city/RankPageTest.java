/*
 * Tests of the rank page on the book-city tab, the whole-list RankActivity, TagsActivity, the
 * search icons, and the ranking order from GenderRankModelImpl. They use CityTestSupport's server,
 * polling and layout helpers. The expected counts come from the server's stub data: seven rows on
 * the rank page (one when it shows the error row), four books in a ranking and seven in a tag
 * list. The last test parks RxJava's io work on a TestScheduler, so that a ShelfEvent arrives
 * before any data. It restores the default handler in finally, so that the next tests use the real
 * scheduler.
 */
package com.alvevia.just.reader.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevia.just.reader.bean.RGenderRanks;
import com.alvevia.just.reader.mvp.callback.Callback2;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.model.impl.GenderRankModelImpl;
import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.activities.RankActivity;
import com.alvevia.just.reader.mvp.ui.activities.SearchActivity;
import com.alvevia.just.reader.mvp.ui.activities.TagsActivity;
import com.alvevia.just.reader.mvp.ui.fragments.RankFragment;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.nilrsoft.freereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The rankings, and the search icons of the book city screens. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest extends CityTestSupport {

    @Test
    public void rankPageShowsTheRankingsAndARankingOpensItsWholeList() throws Exception {
        MainActivity2 main = openBookCity();
        RecyclerView ranks = cityPage(main, RankFragment.class).getView().findViewById(R.id.recyclerView);
        // Seven rows once both recommendation lists and the single and paired rankings have been
        // built.
        waitFor(() -> count(ranks) == 7);

        // The recommendation lists come first; then single rankings, and every third one is a pair.
        View first = row(main, ranks, 0);
        assertEquals("男·推荐榜", text(first, R.id.rank1_title));
        assertEquals("星河剑尊", text(first, R.id.rank1_title1));
        assertEquals("云中客", text(first, R.id.rank1_author1));
        assertEquals("都市小厨娘", text(row(main, ranks, 1), R.id.rank1_title1));
        // Row 4 is a pair row, holding two rankings side by side.
        View pair = row(main, ranks, 4);
        assertEquals("男·完结榜", text(pair, R.id.rank2_title1));
        assertEquals("女·完结榜", text(pair, R.id.rank2_title2));
        assertEquals("女·潜力榜", text(row(main, ranks, 6), R.id.rank1_title));
        // The second ranking's button in a pair opens that ranking's list, chosen by its rankId.
        pair.findViewById(R.id.rank2_tag2).performClick();
        assertEquals("rank-female-end", nextStarted(main, RankActivity.class).getStringExtra("rankId"));

        // The row is fetched again, because row() scrolls and lays out once more, and the earlier
        // view may have been recycled.
        first = row(main, ranks, 0);
        first.findViewById(R.id.rank_more).performClick();
        // The more button passes both the ranking's id and its title.
        Intent more = nextStarted(main, RankActivity.class);
        assertEquals("rank-male-pick", more.getStringExtra("rankId"));
        assertEquals("男·推荐榜", more.getStringExtra("rankTitle"));

        RankActivity rank = Robolectric.buildActivity(RankActivity.class, more).setup().get();
        RecyclerView books = rank.findViewById(R.id.recyclerView);
        // The whole ranking holds four books in the stub data.
        waitFor(() -> count(books) == 4);
        assertEquals("男·推荐榜", text(rank.getWindow().getDecorView(), R.id.titleText));

        View book = row(rank, books, 1);
        assertEquals("青锋录", text(book, R.id.bookName));
        book.performClick();
        // Tapping a book row opens its detail screen, keyed by bookId.
        assertEquals("b006", nextStarted(rank, BookActivity.class).getStringExtra("bookId"));

        book.findViewById(R.id.ivAdd).performClick();
        // The shelf write is checked first; the icon change comes only after the shelf event is
        // handled.
        waitFor(() -> BookCache.getInstance().getBookNames().contains("b006"));
        // The shelf event re-reads the shelf and the row shows the book as added.
        waitFor(() -> addIcon(row(rank, books, 1)) == R.drawable.bangdan_add_icon_selected);
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorPageRefreshLoadsTheRankingsAgain() throws Exception {
        // With the server's hosts 1 and 2 made to fail, the rank page shows a single error row.
        server.failHost(1, false);
        server.failHost(2, false);
        MainActivity2 main = openBookCity();
        RecyclerView ranks = cityPage(main, RankFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(ranks) == 1);
        View error = row(main, ranks, 0);

        // Hosts are restored before the refresh, so the reload succeeds and the list grows to the
        // full seven rows.
        server.restoreHosts();
        error.findViewById(R.id.tvRefresh).performClick();
        waitFor(() -> count(ranks) == 7);
    }

    @Test
    public void rankingsAlternateMaleAndFemaleAndSkipTheHeYueDuList() throws Exception {
        List<String> titles = new ArrayList<>();
        // Results are collected from the model directly, without any screen. An error adds
        // "error", which ends the wait and makes the order check fail visibly.
        new GenderRankModelImpl().loadShelf(new Callback2<List<RGenderRanks>>() {
            @Override
            public void onSuccess(List<RGenderRanks> ranks) {
                for (RGenderRanks r : ranks) {
                    titles.add(r.getTitle());
                }
            }

            @Override
            public void onError(String error) {
                titles.add("error");
            }
        });
        // Polls until the callback has added anything, whether titles or "error".
        waitFor(() -> !titles.isEmpty());
        // The eight titles must arrive in exactly this order.
        assertEquals(Arrays.asList("男·最热榜", "女·最热榜", "男·完结榜", "女·完结榜", "男·潜力榜",
                "女·推荐榜", "男·推荐榜", "女·潜力榜"), titles);
    }

    @Test
    public void searchIconsOpenSearch() {
        MainActivity2 main = openBookCity();
        main.findViewById(R.id.searchView).performClick();
        nextStarted(main, SearchActivity.class);

        // RankActivity is built directly from its rankId and rankTitle extras, without navigating
        // from the rank page.
        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("rankId", "rank-male-hot").putExtra("rankTitle", "男·最热榜");
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, rankIntent).setup().get();
        rank.findViewById(R.id.searchView).performClick();
        nextStarted(rank, SearchActivity.class);

        // TagsActivity is given the tag list in "rtag", plus the chosen tag and the screen title.
        Intent tagsIntent = new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class)
                .putStringArrayListExtra("rtag", new ArrayList<>(Arrays.asList("东方玄幻")))
                .putExtra("tag", "东方玄幻").putExtra("title", "玄幻");
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, tagsIntent).setup().get();
        tags.findViewById(R.id.searchView).performClick();
        nextStarted(tags, SearchActivity.class);
    }

    @Test
    public void aShelfEventBeforeTheBooksArriveLeavesTheListsFollowingTheShelf() throws Exception {
        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), RankActivity.class)
                .putExtra("rankId", "rank-male-pick").putExtra("rankTitle", "男·推荐榜");
        Intent tagsIntent = new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class)
                .putStringArrayListExtra("rtag", new ArrayList<>(Arrays.asList("东方玄幻")))
                .putExtra("tag", "东方玄幻").putExtra("title", "玄幻");
        // The requests wait on a held scheduler, so the shelf event comes first.
        TestScheduler held = new TestScheduler();
        // Every request for the io scheduler now returns the held one, so network work queues
        // until triggerActions runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        RankActivity rank;
        TagsActivity tags;
        try {
            rank = Robolectric.buildActivity(RankActivity.class, rankIntent).setup().get();
            tags = Robolectric.buildActivity(TagsActivity.class, tagsIntent).setup().get();
            // The shelf event is posted and delivered while both screens' requests are still
            // parked.
            RxBus.getDefault().post(new ShelfEvent());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally even if building a screen throws; tasks already queued on the held
            // scheduler stay there and run during the wait below.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        RecyclerView rankBooks = rank.findViewById(R.id.recyclerView);
        RecyclerView tagBooks = tags.findViewById(R.id.recyclerView);
        waitFor(() -> {
            // Each poll runs the parked io work; its results then reach the main looper through
            // the idleFor inside waitFor.
            held.triggerActions();
            return count(rankBooks) == 4 && count(tagBooks) == 7;
        });

        // Both lists still mark the books added to the shelf.
        row(rank, rankBooks, 1).findViewById(R.id.ivAdd).performClick();
        // The add icon must switch to the selected drawable once the shelf changes, in both the
        // ranking and the tag list.
        waitFor(() -> addIcon(row(rank, rankBooks, 1)) == R.drawable.bangdan_add_icon_selected);
        row(tags, tagBooks, 0).findViewById(R.id.ivAdd).performClick();
        waitFor(() -> addIcon(row(tags, tagBooks, 0)) == R.drawable.bangdan_add_icon_selected);
    }
}
