/*
 * Drives a book search screen: a text box, a grid of up to ten hot words, history chips, a
 * suggestion list and a paged result list, which swap visibility as the user types and searches.
 * initViews builds the adapters, attaches SearchHotPresenterImpl, installs listeners and asks the
 * presenter for data. The presenter answers through onHotWords, onSearchHistory, onSuggestions and
 * onSearchResults. Every search goes through search(), which records history and requests a page.
 * The offset, lastKeyword and fromSuggestion fields carry paging and typing state from the request
 * to its callback, and initData refreshes result rows when a ShelfEvent arrives.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.SearchHotWord;
import com.alvevia.just.reader.bean.SearchResult;
import com.alvevia.just.reader.mvp.view.SearchView;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.presenter.impl.SearchHotPresenterImpl;
import com.alvevia.just.reader.mvp.ui.adapters.HotWordAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.SearchResultAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.SearchSuggestAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.GridSpaceDecoration;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.LoadMoreAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.widget.FlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchView {
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.tvSearch)
    TextView tvSearch;
    @BindView(R.id.flhistory)
    FlowLayout flhistory;
    @BindView(R.id.rvRemen)
    RecyclerView rvRemen;
    @BindView(R.id.lltips)
    LinearLayout lltips;


    @BindView(R.id.rvSearch)
    RecyclerView rvSearch;

    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    @BindView(R.id.tvClearHistory)
    TextView tvClearHistory;

    HotWordAdapter hotWordAdapter;
    SearchSuggestAdapter historyAdapter;
    HeaderAdapter searchWrapperAdapter;

    private LoadMoreAdapter loadMoreAdapter;
    SearchResultAdapter resultAdapter;
    HeaderAdapter emptyWrapperAdapter;

    private LayoutInflater inflater;
    Dialog loadingDialog;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Set to true when a hot word or history chip fills the search box, so the text watcher skips
     * suggestions. It is set back to false only in onSearchResults.
     */
    private boolean fromSuggestion;//由热词或历史记录填入搜索框时为true，此时不显示联想
    /**
     * Guards loadInitialData so hot words are requested at most once per activity instance, even
     * though initSearchList runs again on clear and whenever the box is emptied.
     */
    private boolean dataRequested;

    /**
     * Trimmed text of the search box, rewritten after every edit; the search button reads it, so
     * input of only spaces counts as empty.
     */
    private String keyword = "";
    /**
     * Query of the most recent search; load-more repeats it, and a different query resets offset
     * to 0.
     */
    private String lastKeyword = "";
    /**
     * Index of the first result requested; 0 marks a fresh search, and onSearchResults clears the
     * list only in that case.
     */
    private int offset = 0;
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void onHotWords(List<SearchHotWord.SearchHotWordsBean> result) {
        Logger.logDebug("bigreader------", "" + result.size());
        // Keeps at most the first ten words: 25 results show 10, and 4 results show all 4.
        hotWordAdapter.refreshData(result.subList(0, Math.min(10, result.size())));
        hotWordAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        // The order matters: adapters must exist before the presenter can call back into them, and
        // initSearchList needs presenter.
        inflater = LayoutInflater.from(activity);
        initRecyclerViews();
        initPresenter();
        initListeners();
        initSearchList();
    }


    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }

    @OnClick(R.id.tvClearHistory)
    public void onClickClear() {
        // The presenter is asked again afterwards, but hot words are not requested a second time
        // because dataRequested is already set.
        utilHelper.clearSearchHistory();
        initSearchList();
    }

    @OnClick(R.id.tvSearch)
    public void onClickSearch() {
        // keyword is already trimmed, so blank input shows the warning dialog instead of
        // searching; otherwise the search restarts from offset 0.
        if (keyword.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
            builder.setTitle("提醒");
            builder.setMessage("搜索内容不能为空");
            builder.setPositiveButton("确定", null);
            builder.show();
        } else {
            offset = 0;
            search(keyword, offset, pageSize);
        }
    }

    /**
     * 初始化recycleview
     */
    private void initRecyclerViews() {
        historyAdapter = new SearchSuggestAdapter(this, new ArrayList<>());
        hotWordAdapter = new HotWordAdapter(this, new ArrayList<>());


        // Two-column grid with 20dp, converted to pixels, of space on the top, left and right of
        // each cell and none at the bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        rvRemen.setLayoutManager(gridLayoutManager);
        HashMap<String, Integer> map = new HashMap<>();
        map.put("top_decoration", SystemUtils.dipToPx(
                activity, 20));
        map.put("bottom_decoration", 0);
        map.put("left_decoration", SystemUtils.dipToPx(activity, 20));
        map.put("right_decoration", SystemUtils.dipToPx(activity, 20));
        rvRemen.addItemDecoration(new GridSpaceDecoration(map));

        rvRemen.setAdapter(hotWordAdapter);
        hotWordAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Raised before setText so the text watcher fired by setText shows no suggestions
                // for the chosen word.
                fromSuggestion = true;
                etSearch.setText(hotWordAdapter.getData().get(position).getWord());
                search(hotWordAdapter.getData().get(position).getWord(), offset, pageSize);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        InconsistencyLayoutManager layoutManager = new InconsistencyLayoutManager(activity);
        rvSearch.setLayoutManager(layoutManager);

        // Suggestions sit inside a HeaderAdapter wrapper, so onSuggestions notifies the wrapper
        // rather than historyAdapter itself.
        searchWrapperAdapter = new HeaderAdapter(historyAdapter);

        rvSearch.setAdapter(searchWrapperAdapter);

        historyAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A suggestion tap searches without filling the box or setting fromSuggestion.
                search(historyAdapter.getData().get(position), offset, pageSize);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        recyclerView.setLayoutManager(new InconsistencyLayoutManager(activity));

        resultAdapter = new SearchResultAdapter(activity, new ArrayList<>());

        // The result chain is SearchResultAdapter inside a HeaderAdapter that shows the
        // empty_search layout when there is no data, inside the LoadMoreAdapter that the
        // RecyclerView observes; changes are therefore notified on the outer two.
        emptyWrapperAdapter = new HeaderAdapter(resultAdapter);
        emptyWrapperAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_search, recyclerView, false));

        loadMoreAdapter = new LoadMoreAdapter(emptyWrapperAdapter);

        loadMoreAdapter.setLoadingView(R.layout.default_loading);
        recyclerView.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pages only while results are on screen. The next offset is the number of rows
                // already held: with 20 rows loaded, rows from 20 are requested with the same
                // lastKeyword, so checkKeywordChanged keeps that offset and the reply is appended.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    offset = resultAdapter.getData().size();
                    search(lastKeyword, offset, pageSize);
                }
            }
        });
        resultAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Opens BookActivity with the tapped book's id, author and cover under the extras
                // bookId, author and img.
                Intent intent = new Intent(activity, BookActivity.class);
                intent.putExtra("bookId", resultAdapter.getData().get(position).get_id());
                intent.putExtra("author", resultAdapter.getData().get(position).getAuthor());
                intent.putExtra("img", resultAdapter.getData().get(position).getCover());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    private void initPresenter() {
        presenter = new SearchHotPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * Runs on every initSearchList call, including after a history clear and whenever the box is
     * emptied.
     */
    private void clearPresenterState() {
        ((SearchHotPresenterImpl) presenter).loadGroups();
    }

    private void loadInitialData() {
        if (!dataRequested) {
            ((SearchHotPresenterImpl) presenter).loadHotWords();
            dataRequested = true;
        }
    }


    private void initListeners() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the tips panel with hot words and history, hides suggestions
                // and the delete icon, and reloads through initSearchList.
                if (s.length() == 0) {
                    lltips.setVisibility(View.VISIBLE);
                    rvSearch.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.GONE);
                    initSearchList();
                } else {
                    // Typed text shows the suggestion list and asks for suggestions on the trimmed
                    // text, unless a chip or hot word filled the box.
                    if (!fromSuggestion) {
                        lltips.setVisibility(View.GONE);
                        rvSearch.setVisibility(View.VISIBLE);
                        requestSuggestions(s.toString().trim());
                    }
                    ivDelete.setVisibility(View.VISIBLE);
                }
                // Updated on every edit, including edits made by chips, so the search button
                // always uses the current box text.
                keyword = s.toString().trim();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty box, which restores the
                // tips panel.
                etSearch.setText("");

            }
        });

    }


    private void requestSuggestions(String query) {
        ((SearchHotPresenterImpl) presenter).loadKeywords(query);
    }

    private void search(String query, int start, int limit) {

        // This runs before the request, so a new query sets offset to 0, is asked from 0, and
        // onSearchResults clears the old results when the reply arrives.
        checkKeywordChanged(query);

        // History is saved before the request, so a query that finds nothing is still recorded.
        utilHelper.saveSearchHistory(query);
        ((SearchHotPresenterImpl) presenter).loadSearchPage(query, offset, limit);

    }

    private void checkKeywordChanged(String query) {
        if (!query.equals(lastKeyword)) {
            offset = 0;
            lastKeyword = query;
        }
    }

    @Override
    public void onSearchHistory(List<String> list) {
        if (list.size() < 1) {
            return;
        }
        flhistory.removeAllViews();
        for (final String e : list) {

            // Blank entries are skipped so no empty chip is drawn.
            if (e.equals("")) {
                continue;
            }
            View view = inflater.inflate(R.layout.item_history, null);
            ((TextView) view.findViewById(R.id.tvText)).setText(e);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A chip tap fills the box without triggering suggestions and then searches
                    // that word.
                    fromSuggestion = true;
                    etSearch.setText(e);
                    search(e, offset, pageSize);
                }
            });
            flhistory.addView(view);
        }
        flhistory.relayout();
    }

    @Override
    public void initData() {
        // The subscription is handed to the presenter through addDisposable, and events are
        // handled on the main thread because the handler touches adapters.
        presenter.addDisposable(RxBus.getDefault().toObservable(ShelfEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShelfEvent>() {
                    @Override
                    public void accept(@NonNull ShelfEvent event) throws Exception {

                        resultAdapter.reloadAddedIds();

                        emptyWrapperAdapter.notifyDataSetChanged();
                        loadMoreAdapter.notifyDataSetChanged();

                    }
                }));
    }

    @Override
    public void onSearchResults(List<SearchResult.BooksBean> booksBeans) {
        // Clearing the flag here ends the suggestion suppression started by a hot word or history
        // chip.
        fromSuggestion = false;
        // Results for offset 0 replace the list; later pages are appended.
        if (offset == 0) {
            resultAdapter.clear();
        }
        // A non-empty page hides tips and suggestions and shows the rows; an empty page tells the
        // load-more footer that paging has ended.
        if (booksBeans.size() > 0) {
            lltips.setVisibility(View.GONE);
            rvSearch.setVisibility(View.GONE);
            resultAdapter.addData(booksBeans);
            emptyWrapperAdapter.notifyDataSetChanged();
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            loadMoreAdapter.loadEnd();
        }
    }

    @Override
    public void onSuggestions(List<String> list) {
        // The current keyword is passed to the adapter before the new list.
        historyAdapter.setKeyword(keyword);
        historyAdapter.refreshData(list);
        searchWrapperAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化搜索列表
     */
    private void initSearchList() {
        clearPresenterState();
        loadInitialData();
    }


}
