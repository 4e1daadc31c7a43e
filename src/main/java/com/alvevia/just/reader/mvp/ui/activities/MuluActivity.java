/*
 * Shows a book's chapter list with its total chapter count and a finished/unfinished label, and
 * opens Read2Activity at a tapped chapter. initViews reads the bookId and bookName extras, builds
 * an empty list, then asks a ChapterContentPresenterImpl for the chapters, which come back through
 * onChapterList. A tapped chapter opens immediately when BookCache already holds it. Otherwise the
 * presenter loads it first, and onChapterContent opens the reader.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.presenter.impl.ChapterContentPresenterImpl;
import com.alvevia.just.reader.mvp.ui.adapters.ChapterListAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.mvp.view.ChapterContentView;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.shelf.BookCache;

import java.util.ArrayList;
import java.util.List;

public class MuluActivity extends BaseActivity implements ChapterContentView {
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.rvMulu)
    RecyclerView rvMulu;
    @BindView(R.id.tvShunxu)
    TextView tvShunxu;
    @BindView(R.id.tvWanjie)
    TextView tvWanjie;
    @BindView(R.id.tvZhangjie)
    TextView tvZhangjie;
    @BindView(R.id.titleText)
    TextView titleText;
    private String bookId;
    /**
     * Set on every tap so onChapterContent, which runs after the presenter's load, knows which
     * chapter to open.
     */
    private int chapterIndex;
    private String bookName;
    private ChapterListAdapter chapterAdapter;
    HeaderAdapter chapterWrapAdapter;
    LinearLayoutManager layoutManager;

    /**
     * A missing "isGg" extra counts as false, so the label then shows "未完结".
     */
    private void showCompletionLabel() {
        tvWanjie.setText(getIntent().getBooleanExtra("isGg", false) ? "已完结" : "未完结");
    }

    private void initPresenter() {
        presenter = new ChapterContentPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * The RecyclerView holds the HeaderAdapter wrapper, so refreshes are notified on
     * chapterWrapAdapter. No empty view is set here, so an empty list shows nothing.
     */
    private void initRecycler(){
        chapterAdapter = new ChapterListAdapter(activity, bookId, new ArrayList<BookChapters.MixTocBean.ChaptersBean>());
        layoutManager = new InconsistencyLayoutManager(activity);
        rvMulu.setLayoutManager(layoutManager);
        chapterWrapAdapter = new HeaderAdapter(chapterAdapter);
        rvMulu.setAdapter(chapterWrapAdapter);
    }

    private void readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mulu;
    }

    /**
     * The loaded content is unused here; Read2Activity gets a book object from
     * BookCache.buildPBook, positioned at chapterIndex, plus the activity's batteryPercent.
     */
    @Override
    public void onChapterContent(ChapterContent content) {
        Intent intent = new Intent(activity, Read2Activity.class);
        intent.putExtra("pbook", BookCache.getInstance().buildPBook(bookName, bookId, chapterIndex));
        intent.putExtra("batterylevel", batteryPercent);
        startActivity(intent);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {

    }

    /**
     * The count label is built from the list size, so 120 chapters gives "本书共120章". The last-read
     * chapter is marked as selected before the data is set, so the refresh already highlights it.
     */
    @Override
    public void onChapterList(List<BookChapters.MixTocBean.ChaptersBean> chapters) {
        tvZhangjie.setText("本书共" + chapters.size()+"章");
        chapterAdapter.setSelectedPosition(BookCache.getInstance().getReadChapter(bookId));
        chapterAdapter.setData(chapters);
        chapterWrapAdapter.notifyDataSetChanged();
    }

    /**
     * readIntentExtras has to come before initRecycler because the adapter is built with bookId,
     * and the presenter must exist before loadChapterList.
     */
    @Override
    public void initViews() {
        readIntentExtras();
        initRecycler();
        initPresenter();
        showCompletionLabel();
        ((ChapterContentPresenterImpl) presenter).loadChapterList(bookId);
    }

    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }

    /**
     * The layout manager is set from the adapter's old reversed flag and the flag is toggled
     * afterwards; the label then shows the new order.
     */
    @OnClick(R.id.tvShunxu)
    public void onClickSort() {
        if (chapterAdapter.isReversed()) {
            layoutManager.setStackFromEnd(false);
            layoutManager.setReverseLayout(false);
        } else {
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
        }

        chapterAdapter.toggleReversed();
        tvShunxu.setText(chapterAdapter.isReversed() ? "倒序" : "正序");
        chapterWrapAdapter.notifyDataSetChanged();
    }

    /**
     * Relies on initRecycler having run, since it registers the click listener on chapterAdapter.
     */
    @Override
    public void initData() {
        chapterAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                chapterIndex=position;

                    // A cached chapter skips the presenter and opens the reader at once. An
                    // uncached one is loaded with its title, link and the adapter's item count,
                    // and onChapterContent opens the reader when the load completes.
                    if (BookCache.getInstance().isChapterCached(bookId, position)) {
                        Intent intent = new Intent(activity, Read2Activity.class);
                        intent.putExtra("pbook", BookCache.getInstance().buildPBook(bookName, bookId, position));
                        intent.putExtra("batterylevel", batteryPercent);
                        startActivity(intent);
                    }else{
                        ((ChapterContentPresenterImpl) presenter).loadChapter(bookName,
                                bookId, position,
                                chapterAdapter.getData().get(position).getTitle(), chapterAdapter.getItemCount(), chapterAdapter.getData().get(position).getLink());
                    }

            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }
}
