/*
 * Shows the books for one tag in a paged list, with a collapsible row of related tags above it for
 * switching between tags. initViews reads the tag, title and related tags from the launching
 * intent, creates the presenter and asks for the first page. Books come back through onTagBooks,
 * which builds the list on first use and then either replaces or appends its contents. offset is
 * the shared state that decides this: load-more sets it to the current book count, and choosing
 * another tag resets it to zero so the next reply replaces the list. Shelf events from RxBus
 * refresh the loaded items, and tapping a book opens BookActivity.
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
import com.alvevia.just.reader.bean.TagsBooks;
import com.alvevia.just.reader.mvp.presenter.impl.TagsPresenterImpl;
import com.alvevia.just.reader.mvp.view.TagView;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.ui.adapters.TagsBooksAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.LoadMoreAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.widget.CollapseFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TagsActivity extends BaseActivity implements TagView {
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.searchView)
    ImageView searchView;
    @BindView(R.id.collapseFlowLayout)
    CollapseFlowLayout collapseFlowLayout;

    List<String> relatedTags;
    String tagName, tagTitle;

    Dialog progressDialog;

    TagsBooksAdapter booksAdapter;
    HeaderAdapter headerAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Index of the first book requested. Each load-more sets it to the number of books already
     * loaded, so the third page asks for offset 40 with a page size of 20.
     */
    private int offset=0;
    /**
     * Number of books asked for in each request; it is sent unchanged with every offset.
     */
    private int pageSize = 20;

    /**
     * "全部" (all) falls back to the page title, "其他" (other) is queried as "生活" (life)
     */
    private void loadTagBooks() {
        String type = tagName.equals("全部") ? tagTitle : tagName;
        type = type.equals("其他") ? "生活" : type;
        ((TagsPresenterImpl) presenter).loadTagBooks(type, offset, pageSize);
    }

    /**
     * Must run before the first loadTagBooks, which casts presenter to TagsPresenterImpl and calls
     * it.
     */
    private void initPresenter() {
        presenter = new TagsPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * 初始化recyclerview
     */
    private void initRecyclerView() {
        // Three adapters are nested: the books, wrapped by a header adapter, wrapped by the
        // load-more adapter. Only the outermost one is given to the RecyclerView, so change
        // notifications go through loadMoreAdapter.
        booksAdapter = new TagsBooksAdapter(this, new ArrayList<TagsBooks.BooksBean>());
        headerAdapter = new HeaderAdapter(booksAdapter);
        recyclerView.setLayoutManager(new InconsistencyLayoutManager(this));
        // The header is the network_error layout; it is inflated against the RecyclerView for
        // layout parameters, but it is not attached there.
        View view = LayoutInflater.from(this).inflate(R.layout.network_error, recyclerView, false);
        headerAdapter.addHeaderView(view);
        loadMoreAdapter = new LoadMoreAdapter(headerAdapter);
        loadMoreAdapter.setLoadingView(R.layout.default_loading);

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Starts after the books already loaded, so a failed page is asked again.
                offset = booksAdapter.getData().size();
                loadTagBooks();
            }
        });
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs on every scroll callback, however small dy is.
                collapseFlowLayout.toggle();
            }
        });
        booksAdapter.setOnItemClickListener(new BaseConcatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position is used directly as an index into booksAdapter's own data list.
                String bookId = booksAdapter.getData().get(position).get_id();
                String author = booksAdapter.getData().get(position).getAuthor();
                String cover = booksAdapter.getData().get(position).getCover();
                Intent intent = new Intent(TagsActivity.this, BookActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("author", author);
                intent.putExtra("img", cover);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tags;
    }

    @Override
    public void onTagBooks(List<TagsBooks.BooksBean> list) {
        // The list is built lazily, on the first reply or error rather than in initViews, so
        // booksAdapter stays null until then.
        if (booksAdapter==null)
            initRecyclerView();
        // When offset is zero, this reply is a first page, either on start or after a tag change,
        // so the old books are dropped. For example, switching tags clears the list, then 20 new
        // books are added, and the next load-more asks from offset 20.
        if (offset==0&&booksAdapter!=null)
            booksAdapter.clearData();

        if (list.size()>0) {
            booksAdapter.addData(list);
            loadMoreAdapter.notifyDataSetChanged();
        } else {
            // An empty page marks the end of the list, so no further load-more is triggered for
            // it.
            loadMoreAdapter.loadMoreEnd();
        }

    }

    @Override
    public void initViews() {
        tagName = getIntent().getStringExtra("tag");
        // The intent must carry this list, because the next lines modify it and hand it to the tag
        // layout.
        relatedTags = getIntent().getStringArrayListExtra("rtag");
        tagTitle = getIntent().getStringExtra("title");
        titleText.setText(tagTitle);
        // "全部" is put at index 0 so it shows first; loadTagBooks maps it back to the title.
        relatedTags.add(0, "全部");
        collapseFlowLayout.bind(tagName, tagTitle, relatedTags, new CollapseFlowLayout.TagSelectListener() {
            @Override
            public void onTagSelected(String tag) {
                // Selecting the tag that is already shown does nothing, which avoids reloading and
                // clearing the same list.
                if(tag.equals(tagName))
                    return;
                tagName = tag;
                // Resetting offset makes onTagBooks clear the old tag's books when the reply
                // arrives.
                offset=0;
                loadTagBooks();
            }
        });

        initPresenter();
        loadTagBooks();
    }

    @Override
    public void initData() {

        // The subscription is registered with the presenter, so it lives only as long as the
        // presenter keeps it.
        presenter.addDisposable(RxBus.getDefault().toObservable(ShelfEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ShelfEvent>() {
                            @Override
                            public void accept(@NonNull ShelfEvent event) throws Exception {
                                // Shelf events can arrive before the first reply has built the
                                // list; they are ignored until then.
                                if(booksAdapter==null){
                                    return;
                                }
                                booksAdapter.refreshShelf();
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        })
        );
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showMsg(String msg) {
        // Builds the list even when no books arrived, so the list with its network_error header is
        // on screen.
        if (booksAdapter == null)
            initRecyclerView();
        /*进入异常页面*/
    }

    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }

    @OnClick(R.id.searchView)
    public void onClickSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }
}
