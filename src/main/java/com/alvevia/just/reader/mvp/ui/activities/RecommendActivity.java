/*
 * Lists books related to one book in one of two modes chosen by the "jtype" extra: 1 loads
 * recommendations for bookId, and any other value loads a paged search by author. Recommendations
 * go into a RecommendBooksAdapter inside a HeaderAdapter. Search results go into a
 * SearchBooksAdapter inside a HeaderAdapter inside a LoadMoreAdapter, which calls back for the
 * next page at offset start. Each chain is built on the first result or message for its mode, and
 * initData, which needs the presenter from initViews, refreshes whichever chain exists when a
 * ShelfEvent arrives.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.mvp.presenter.SearchAccuratePresenter;
import com.alvevia.just.reader.mvp.presenter.impl.SearchAccuratePresenterImpl;
import com.alvevia.just.reader.mvp.view.RecommendView;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.LoadMoreAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.SearchBooksAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.RecommendBooksAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity implements RecommendView {
    @BindView(R.id.back_icon) ImageView backIcon;
    @BindView(R.id.titleText) TextView titleText;
    @BindView(R.id.searchView) ImageView searchView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    Dialog progressDialog;
    private String bookId;
    private String author;
    /**
     * Mode switch: 1 means recommendations, anything else means author search; readIntentExtras
     * defaults it to 2.
     */
    private int jtype;
    private RecommendBooksAdapter bookAdapter;
    private SearchBooksAdapter searchAdapter;
    /**
     * Wraps whichever inner adapter was built, so the same field serves both modes.
     */
    private HeaderAdapter headerAdapter;
    /**
     * Exists only in search mode and is then the adapter attached to the RecyclerView.
     */
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Offset of the page last requested. Each load-more sets it to the number of books already
     * loaded: 0, then 20, then 40.
     */
    private int start = 0;                                //起始
    /**
     * Number of books asked for per search request, on the first load and on each load-more.
     */
    private int pageSize = 20;                             //每页大小

    @Override
    public int getLayoutId() {
        return R.layout.activity_recomend;
    }

    //初始化搜索结果适配器（分页加载）
    private void initSearchAdapter() {
        searchAdapter = new SearchBooksAdapter(activity, new ArrayList<>());
        headerAdapter = new HeaderAdapter(searchAdapter);
        recyclerView.setLayoutManager(new InconsistencyLayoutManager(activity));
        headerAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.network_error, recyclerView, false));
        // LoadMoreAdapter is the outermost layer, so the list order is header, books, then loading
        // footer.
        loadMoreAdapter = new LoadMoreAdapter(headerAdapter);
        // default_loading is the layout shown at the end of the list while the next page is being
        // requested.
        loadMoreAdapter.setLoadingLayout(R.layout.default_loading);
        recyclerView.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the number of books already loaded, so the first load-more asks for
                // 20 books starting at 20.
                start = searchAdapter.getData().size();
                ((SearchAccuratePresenter)presenter).loadAccurateSearch(author,start,pageSize);
            }
        });
        searchAdapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int pos) {
                // pos indexes searchAdapter.getData(), a position in the book list itself rather
                // than in the wrapped list.
                String id = searchAdapter.getData().get(pos).get_id();
                String author = searchAdapter.getData().get(pos).getAuthor();
                String cover = searchAdapter.getData().get(pos).getCover();
                Intent intent=new Intent(RecommendActivity.this, BookActivity.class);
                intent.putExtra("bookId", id);
                intent.putExtra("author", author);
                intent.putExtra("img", cover);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int pos) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    //初始化推荐书籍适配器
    private void initRecommendAdapter() {
        bookAdapter = new RecommendBooksAdapter(activity, new ArrayList<>());
        headerAdapter = new HeaderAdapter(bookAdapter);
        // The layout manager must be set before the adapter is attached for the RecyclerView to
        // lay out rows.
        recyclerView.setLayoutManager(new InconsistencyLayoutManager(activity));
        headerAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.network_error, recyclerView, false));
        // In this mode the HeaderAdapter is attached directly, since recommendations are not
        // paged.
        recyclerView.setAdapter(headerAdapter);
        bookAdapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int pos) {
                String id = bookAdapter.getData().get(pos).get_id();
                String author = bookAdapter.getData().get(pos).getAuthor();
                String cover = bookAdapter.getData().get(pos).getCover();
                Intent intent=new Intent(RecommendActivity.this, BookActivity.class);
                intent.putExtra("bookId", id);
                intent.putExtra("author", author);
                intent.putExtra("img", cover);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
    }

    //初始化presenter
    private void initPresenter(){
        // The presenter field is assigned only here, so the loads in initViews and the
        // subscription in initData must come after it.
        presenter = new SearchAccuratePresenterImpl();
        presenter.attachView(this);
    }

    //读取intent传值数据
    private void readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        author = getIntent().getStringExtra("author");
        // With no "jtype" extra this yields 2, so the screen falls back to author search.
        jtype = getIntent().getIntExtra("jtype",2);
    }

    @Override
    public void onRecommend(BookRecommendInfo books) {
        if(bookAdapter==null){
            initRecommendAdapter();
        }
        // Recommendations arrive in one batch, so they are appended once, and only the attached
        // HeaderAdapter is told.
        bookAdapter.addData(books.getBooks());
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchAccurate(SearchAccurateInfo books) {
        if(searchAdapter==null){
            initSearchAdapter();
        }
        // An empty page marks the end of the results: for example a first page of 20 books, then a
        // load-more at start 20 that returns 0, calls loadEnd instead of adding anything.
        if(books.getBooks().size()>0){
            searchAdapter.addData(books.getBooks());
            headerAdapter.notifyDataSetChanged();
            // Both wrappers are notified because the LoadMoreAdapter, not the HeaderAdapter, is
            // what the RecyclerView observes.
            loadMoreAdapter.notifyDataSetChanged();
        }else{
            Logger.logWarning("bigreader------",  "stop");
            loadMoreAdapter.loadEnd();
        }
    }

    @Override
    public void initViews() {
        //读取intent传值数据
        readIntentExtras();
        //初始化presenter
        initPresenter();
        // The first search asks for pageSize books from start, which is still 0 here.
        if(jtype==1){
            ((SearchAccuratePresenter)presenter).loadRecommend(bookId);
        }else{
            ((SearchAccuratePresenter)presenter).loadAccurateSearch(author,start,pageSize);
        }
    }

    @Override
    public void initData() {
        // Events are delivered on the main thread because the handler changes adapters bound to
        // the RecyclerView.
        presenter.addDisposable(RxBus.getDefault().toObservable(ShelfEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShelfEvent>() {
                    @Override
                    public void accept(@NonNull ShelfEvent shelfEvent) throws Exception {
                        // The search chain is checked first; its refresh must also notify
                        // loadMoreAdapter, as that is the adapter attached in search mode.
                        if(searchAdapter!=null){
                            searchAdapter.refreshShelf();
                            headerAdapter.notifyDataSetChanged();
                            loadMoreAdapter.notifyDataSetChanged();
                        }else if(bookAdapter!=null){
                            bookAdapter.refreshShelf();
                            headerAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    @Override
    public void hideProgress() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @OnClick(R.id.back_icon) public void onClickBack() {
        onBackPressed();
    }

    @OnClick(R.id.searchView) public void onClickSearch() {
        startActivity(new Intent(activity,SearchActivity.class));
    }

    @Override public void showMsg(String msg) {
        // Builds the chain for the current mode so its network_error header appears even when no
        // data arrives.
        if(jtype==1){
            if(bookAdapter==null){
                initRecommendAdapter();
            }
        }else{
            if(searchAdapter==null){
                initSearchAdapter();
            }
        }
    }

    @Override
    public void showProgress() {
        // The reference is kept so hideProgress can dismiss the dialog later.
        progressDialog = DialogUIUtils.newDialog(activity, "努力加载中", true, true, true, true).show();
    }
}
