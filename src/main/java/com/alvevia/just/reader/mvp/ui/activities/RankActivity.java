/*
 * Shows the books of one ranking list and opens a book's detail screen when one is tapped.
 * initViews reads rankId and rankTitle from the launching intent, sets the title, creates the
 * presenter and asks it for the list. The list adapter, wrapped in a HeaderAdapter with a
 * network_error header, is built lazily by the first onRankBooks or showMsg callback. initData
 * uses the presenter, so it needs initViews to have run first; it subscribes to ShelfEvent so
 * shelf changes elsewhere refresh the rows here.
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
import com.alvevia.just.reader.bean.RankBooks;
import com.alvevia.just.reader.mvp.presenter.impl.RankBooksPresenterImpl;
import com.alvevia.just.reader.mvp.view.RankView;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.RankBooksAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity implements RankView {
    @BindView(R.id.back_icon) ImageView backIcon;
    @BindView(R.id.titleText) TextView titleText;
    @BindView(R.id.searchView) ImageView searchView;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    /**
     * Stays null until the first onRankBooks or showMsg callback, which is why both of them and
     * the ShelfEvent handler check it before use.
     */
    RankBooksAdapter adapter;
    HeaderAdapter headerAdapter;
    /**
     * Null until showProgress first runs, so hideProgress and showMsg check it before dismissing.
     */
    Dialog progressDialog;
    private String rankId;
    private String rankTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank;
    }

    //请求榜单书籍
    private void requestRankBooks() {
        ((RankBooksPresenterImpl)presenter).loadRankBooks(rankId);
    }

    //初始化presenter
    private void initPresenter() {
        // The presenter field is assigned only here, so requestRankBooks and initData must run
        // after this.
        presenter = new RankBooksPresenterImpl();
        presenter.attachView(this);
    }

    //初始化适配器
    private void initAdapter() {
        adapter = new RankBooksAdapter(activity, new ArrayList<>());
        headerAdapter = new HeaderAdapter(adapter);
        // The layout manager must be set before the adapter is attached for the RecyclerView to
        // lay out any rows.
        recyclerView.setLayoutManager(new InconsistencyLayoutManager(this));
        // Inflating with recyclerView as parent but attachToRoot false gives the header the
        // RecyclerView's layout params while leaving it to HeaderAdapter to place it.
        headerAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.network_error, recyclerView, false));
        // The RecyclerView gets the HeaderAdapter wrapper, not RankBooksAdapter, so changes must
        // be announced on headerAdapter.
        recyclerView.setAdapter(headerAdapter);
        adapter.setColorClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int pos) {
                // pos indexes adapter.getData() directly, so it is a position in the book list
                // itself; id, author and cover travel to BookActivity as the "bookId", "author"
                // and "img" extras.
                String id = adapter.getData().get(pos).get_id();
                String author = adapter.getData().get(pos).getAuthor();
                String cover = adapter.getData().get(pos).getCover();
                Intent intent=new Intent(RankActivity.this, BookActivity.class);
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

    //读取intent传值数据
    private void readIntentExtras() {
        // getStringExtra returns null for a missing extra, so both fields may be null.
        rankId = getIntent().getStringExtra("rankId");
        rankTitle = getIntent().getStringExtra("rankTitle");
    }

    @Override
    public void onRankBooks(List<RankBooks.RankingBean.BooksBean> books) {
        // The RecyclerView has no adapter until this first result, or a message, arrives.
        if(adapter==null){
            initAdapter();
        }
        // addData re-reads the shelf and adds the books. The notify then goes to the attached
        // wrapper, not to the inner adapter.
        adapter.addData(books);
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        //读取intent传值数据
        readIntentExtras();
        //初始化标题
        titleText.setText(rankTitle);
        //初始化presenter
        initPresenter();
        //请求榜单书籍
        requestRankBooks();
    }

    @Override
    public void initData() {
        // Events are moved to the main thread because the handler updates adapters bound to the
        // RecyclerView; the returned subscription is handed to the presenter.
        presenter.addDisposable(RxBus.getDefault().toObservable(ShelfEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ShelfEvent>() {
                    @Override
                    public void accept(@NonNull ShelfEvent shelfEvent) throws Exception {
                        // A shelf event that arrives before any books have loaded has nothing to
                        // refresh.
                        if(adapter==null){
                            return;
                        }
                        adapter.refreshShelf();
                        headerAdapter.notifyDataSetChanged();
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
       startActivity(new Intent(this,SearchActivity.class));
    }

    @Override public void showMsg(String msg) {
        // Building the adapter here puts the network_error header on screen even when no books
        // ever arrive; the msg text itself is not displayed.
        if(adapter==null){
            initAdapter();
        }
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress() {
        // The dialog reference is kept so hideProgress or showMsg can dismiss it.
        progressDialog = DialogUIUtils.newDialog(activity, "努力加载中", true, true, true, true).show();
    }
}
