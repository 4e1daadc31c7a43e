/*
 * Hosts two switchable lists for one book, a chapter list and a bookmark list, and returns the
 * reader's chosen chapter to the calling activity through setResult and finish. initViews reads
 * the intent extras, builds both lists empty, then asks a ChapterPresenterImpl for the chapter
 * list and the bookmarks. The presenter answers through the ChapterListView callbacks
 * onChapterList, onChapterBookmarks and onChapterContent. tabIndex records which list is showing,
 * and the sort button acts on that list. A long press on a bookmark enters an edit mode that shows
 * the llbianji bar, where bookmarks can be selected and deleted.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.ChapterContent;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.MarkEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.presenter.impl.ChapterPresenterImpl;
import com.alvevia.just.reader.mvp.ui.adapters.BookMarkAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.ChapterListAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.mvp.view.ChapterListView;
import com.alvevia.just.reader.reading.data.BookMark;
import com.alvevia.just.reader.reading.shelf.BookCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MarkActivity extends BaseActivity implements ChapterListView {
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.llbianji)
    LinearLayout llbianji;
    @BindView(R.id.rvMark)
    RecyclerView rvMark;
    @BindView(R.id.rvMulu)
    RecyclerView rvMulu;
    @BindView(R.id.tvCancle)
    TextView tvCancle;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    @BindView(R.id.tvMark)
    TextView tvMark;
    @BindView(R.id.tvMulu)
    TextView tvMulu;
    @BindView(R.id.tvPaixu)
    TextView tvPaixu;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.titleText)
    TextView titleText;
    /**
     * Filled from the intent in readIntentExtras; both stay null when the extras are absent, and
     * bookId keys every BookCache lookup and presenter load.
     */
    private String bookId;
    private String bookName;
    private BookMarkAdapter markAdapter;
    private ChapterListAdapter chapterAdapter;
    private LinearLayoutManager chapterLayoutManager;
    private LinearLayoutManager markLayoutManager;
    private HeaderAdapter chapterWrapAdapter, markWrapAdapter;
    /**
     * Position of the last tapped chapter, kept so onChapterContent can report it once the
     * presenter finishes the load started by that tap.
     */
    private int selectedChapter = 0;
    /**
     * Taken from the "chapter" extra (0 by default) and used only to choose the initial scroll
     * target in onChapterList.
     */
    private int startChapter = 0;
    /**
     * 0 while the chapter list is shown and 1 while the bookmark list is shown; onClickTag sets it
     * and onClickSort reads it to decide which list to reorder.
     */
    private int tabIndex = 0;

    /**
     * Both lists are built the same way: an adapter over an empty list, wrapped in a HeaderAdapter
     * that carries an empty_mark placeholder. Because the RecyclerView holds the wrapper, every
     * later refresh is notified on chapterWrapAdapter or markWrapAdapter rather than on the inner
     * adapter.
     */
    private void initLists() {

        chapterAdapter = new ChapterListAdapter(activity, bookId, new ArrayList<BookChapters.MixTocBean.ChaptersBean>());
        chapterLayoutManager = new InconsistencyLayoutManager(activity);
        rvMulu.setLayoutManager(chapterLayoutManager);
        chapterWrapAdapter = new HeaderAdapter(chapterAdapter);
        // Inflated against rvMulu with attachToRoot false, so the placeholder gets the list's
        // layout params without being added to it; the wrapper decides when to show it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_mark,rvMulu,false);
        chapterWrapAdapter.setEmptyView(emptyView);
        rvMulu.setAdapter(chapterWrapAdapter);

        markAdapter = new BookMarkAdapter(activity, new ArrayList<BookMark>());
        markLayoutManager = new InconsistencyLayoutManager(activity);
        rvMark.setLayoutManager(markLayoutManager);
        markWrapAdapter = new HeaderAdapter(markAdapter);
        View emptyView2 = LayoutInflater.from(this).inflate(R.layout.empty_mark,rvMark,false);
        markWrapAdapter.setEmptyView(emptyView2);
        rvMark.setAdapter(markWrapAdapter);
    }

    private void initPresenter() {
        presenter = new ChapterPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * Must run before initLists, because the ChapterListAdapter is built with bookId.
     */
    private void readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        startChapter = getIntent().getIntExtra("chapter", 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mark;
    }

    /**
     * The chapter content itself is unused; its arrival only means the tapped chapter is now
     * available. The result carries selectedChapter and, unlike the cached path in initData, no
     * "scolly" extra.
     */
    @Override
    public void onChapterContent(ChapterContent content) {
        Intent intent = new Intent();
        intent.putExtra("chapter", selectedChapter);
        setResult(RESULT_OK, intent);
        finish();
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
     * The chapter the book was last read at is marked as selected before the data is set, so the
     * first bind after the notify already highlights it. For example, with startChapter 20 and 300
     * chapters the scroll target is 29.
     */
    @Override
    public void onChapterList(List<BookChapters.MixTocBean.ChaptersBean> chapters) {
        chapterAdapter.setSelectedPosition(BookCache.getInstance().getReadChapter(bookId));
        chapterAdapter.setData(chapters);
        chapterWrapAdapter.notifyDataSetChanged();
        // scroll a few rows past the starting chapter, capped at the list size
        rvMulu.scrollToPosition(startChapter + 9 < chapters.size() ? startChapter + 9 : chapters.size());
    }

    /**
     * Order matters: extras supply bookId for the adapters, the presenter must exist before the
     * two loads, and the adapters must exist before the presenter's callbacks touch them.
     */
    @Override
    public void initViews() {
        readIntentExtras();
        initPresenter();
        initLists();
        titleText.setText(bookName);
        ((ChapterPresenterImpl) presenter).loadChapterList(bookId);
    ((ChapterPresenterImpl) presenter).loadBookmarks(bookId);
    }

    /**
     * Replaces the bookmark data and refreshes through the wrapper, so the empty_mark placeholder
     * is replaced when bookmarks arrive.
     */
    @Override
    public void onChapterBookmarks(List<BookMark> marks) {
        markAdapter.setData(marks);
        markWrapAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.back_icon)
    public void onClickBack() {
        onBackPressed();
    }

    /**
     * Reorders only the list picked by tabIndex. The layout manager's stackFromEnd and
     * reverseLayout are both set from the flag's old value, then the adapter flag is toggled, and
     * the "倒序"/"正序" label is read from the new value.
     */
    @OnClick(R.id.tvPaixu)
    public void onClickSort() {
        if (tabIndex == 0) {
            if (chapterAdapter.isReversed()) {
                chapterLayoutManager.setStackFromEnd(false);
                chapterLayoutManager.setReverseLayout(false);
            } else {
                chapterLayoutManager.setStackFromEnd(true);
                chapterLayoutManager.setReverseLayout(true);
            }

            chapterAdapter.toggleReversed();
            tvPaixu.setText(chapterAdapter.isReversed() ? "倒序" : "正序");
            chapterWrapAdapter.notifyDataSetChanged();
        } else {
            if(markAdapter.isReversed()){
                markLayoutManager.setStackFromEnd(false);
                markLayoutManager.setReverseLayout(false);
            }else{
                markLayoutManager.setStackFromEnd(true);
                markLayoutManager.setReverseLayout(true);
            }

            markAdapter.toggleReversed();
            markWrapAdapter.notifyDataSetChanged();
            tvPaixu.setText(markAdapter.isReversed() ? "倒序" : "正序");
        }
    }


    /**
     * Depends on initLists having already created chapterAdapter and markAdapter; called before
     * that, both setOnItemClickListener calls would hit null.
     */
    @Override
    public void initData() {

        chapterAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                selectedChapter = position;

                // When the chapter is already in BookCache, the activity returns at once with a
                // scroll offset of 0. Otherwise the presenter loads the chapter, and
                // onChapterContent later returns selectedChapter.
                if (BookCache.getInstance().isChapterCached(bookId,
                        selectedChapter)) {
                    Intent intent = new Intent();
                    intent.putExtra("chapter", selectedChapter);
                    intent.putExtra("scolly", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    ((ChapterPresenterImpl) presenter).loadChapter(bookName,
                            bookId, position,
                            chapterAdapter.getData().get(position).getTitle(), chapterAdapter.getItemCount(), chapterAdapter.getData().get(position).getLink());
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        markAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // In edit mode a tap toggles the bookmark's selection and recolours the delete
                // button by whether anything is still selected. Outside edit mode a tap returns
                // that bookmark's position.
                if(markAdapter.isEditMode()){
                    markAdapter.toggleSelection(position);
                    markWrapAdapter.notifyItemChanged(position);
                    if(markAdapter.hasSelected()){
                        tvDelete.setTextColor(getResources().getColor(R.color.red_press));
                    }else{
                        tvDelete.setTextColor(getResources().getColor(R.color.red));
                    }
                }else{
                    Intent intent = new Intent();
                    // The bookmark's id is passed back as the chapter index, and its stored scroll
                    // offset goes in "scolly", so the reader can reopen at the marked spot.
                    int chapter = markAdapter.getData().get(position).getId();
                    int sccol = markAdapter.getData().get(position).getScroll();
                    intent.putExtra("chapter", chapter);
                    intent.putExtra("scolly", sccol);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                // a long press switches the bookmark list into edit mode
                if(!markAdapter.isEditMode()){
                    // Edit mode is only switched on here, and a full refresh is needed because
                    // every row's appearance can change. The tap handler then toggles selection
                    // instead of finishing.
                    markAdapter.setEditMode(true);
                    markWrapAdapter.notifyDataSetChanged();
                    llbianji.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Each MarkEvent on the RxBus shows a toast. observeOn moves delivery to the main thread
        // before the UI call, and the subscription is handed to the presenter through
        // addDisposable.
        presenter.addDisposable(RxBus.getDefault().toObservable(MarkEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MarkEvent>() {
            @Override
            public void accept(@NonNull MarkEvent markEvent) throws Exception {
                DialogUIUtils.showToast("删除成功");
            }
        }));

    }

    /**
     * Both tab buttons share this handler. It first resets both tabs to their inactive look and
     * hides both lists, then activates the clicked tab by id, and it restores the sort label from
     * that list's own reversed flag because each list keeps its own order.
     */
    @OnClick({R.id.tvMulu, R.id.tvMark})
    public void onClickTag(View v) {
        tvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right_360));
        tvMulu.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left_360));

        tvMark.setTextColor(getResources().getColor(R.color.text_333));
        tvMulu.setTextColor(getResources().getColor(R.color.text_333));

        rvMark.setVisibility(View.GONE);
        rvMulu.setVisibility(View.GONE);

        if (v.getId() == R.id.tvMulu) {
            tabIndex = 0;

            rvMulu.setVisibility(View.VISIBLE);
            tvMulu.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_left_360_f));
            tvMulu.setTextColor(getResources().getColor(R.color.active_color));
            tvPaixu.setText(chapterAdapter.isReversed() ? "倒序" : "正序");

        } else {
            tabIndex = 1;
            rvMark.setVisibility(View.VISIBLE);
            tvMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_right_360_f));
            tvMark.setTextColor(getResources().getColor(R.color.active_color));
            tvPaixu.setText(markAdapter.isReversed() ? "倒序" : "正序");
        }
    }

    /**
     * Leaves edit mode and clears any selection. It also restores the select-all label and the
     * delete colour so the next edit session starts fresh, then hides the edit bar.
     */
    @OnClick(R.id.tvCancle)
    public void onClickCancle(){
        markAdapter.setEditMode(false);
        markAdapter.clearSelection();
        tvSelectAll.setText("全选");
        tvDelete.setTextColor(getResources().getColor(R.color.red));
        markWrapAdapter.notifyDataSetChanged();
        llbianji.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no bookmark is selected. Otherwise it asks for confirmation, and only the
     * positive button deletes; the negative button has a null listener, so it just dismisses.
     */
    @OnClick(R.id.tvDelete)
    public void onClickDelete(){
        if(!markAdapter.hasSelected()){
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定删除选中项？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter removes the selected bookmarks and the wrapper is refreshed,
                        // which can bring back the empty placeholder if none remain.
                        markAdapter.deleteSelected();
                        markWrapAdapter.notifyDataSetChanged();
                        tvDelete.setTextColor(getResources().getColor(R.color.red));
                        llbianji.setVisibility(View.GONE);
                    }
                }).setNegativeButton("取消",null).show();
    }

    /**
     * Works as a toggle driven by the adapter's isSelectAll: the first press selects every
     * bookmark, and the next clears the selection. The label flips between "全选" and "取消全选" to
     * match.
     */
    @OnClick(R.id.tvSelectAll)
    public void onClickSelectAll(){
        if(!markAdapter.isSelectAll()){
            markAdapter.selectAll();
            markWrapAdapter.notifyDataSetChanged();
            tvDelete.setTextColor(getResources().getColor(R.color.red));
            tvSelectAll.setText("取消全选");
        }else{
            markAdapter.clearSelection();
            markWrapAdapter.notifyDataSetChanged();
            tvSelectAll.setText("全选");
            tvDelete.setTextColor(getResources().getColor(R.color.red_press));
        }
    }

}
