/*
 * Shows the user's bookshelf in a RecyclerView, opens a book on tap, and keeps the battery level
 * to pass to the reader. initView registers a battery receiver, builds the adapters, creates a
 * ShelfBookPresenterImpl and asks it for books. The presenter answers through onShelfBooks, which
 * sorts the books and pushes them into ShelfAdapter. initData subscribes to RxBus ShelfEvent and
 * UpdateEvent, and each event reloads the shelf. A long press turns on edit mode and shows
 * llbianji, whose select-all, cancel and delete buttons all work on ShelfAdapter's selection.
 * tvDelete's color follows whether anything is selected.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.ad.AdManager;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.view.ShelfView;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.eventbus.UpdateEvent;
import com.alvevia.just.reader.mvp.presenter.impl.ShelfBookPresenterImpl;
import com.alvevia.just.reader.mvp.ui.activities.BookActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.adapters.ShelfAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.BaseConcatAdapter;
import com.alvevia.just.reader.mvp.ui.adapters.base.HeaderAdapter;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.mvp.ui.recyclerview.InconsistencyLayoutManager;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.ReadModeConstants;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShelfFragment extends BaseFragment implements ShelfView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.llbianji)
    LinearLayout llbianji;

    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;

    @BindView(R.id.tvCancle)
    TextView tvCancle;


    @BindView(R.id.tvDelete)
    TextView tvDelete;

    /**
     * shelfAdapter holds the books, while wrapperAdapter is what the RecyclerView observes, so
     * changes are announced on the wrapper.
     */
    private ShelfAdapter shelfAdapter;
    private HeaderAdapter wrapperAdapter;
    /**
     * Set to the size of each loaded list.
     */
    private int totalCount ;

    @Override
    public int provideLayoutId() {
        return R.layout.fragment_shelf;
    }

    /**
     * Default used until the first battery broadcast arrives.
     */
    float batteryLevel = 0.90f;

    public void setBatteryLevel(float b) {
        batteryLevel = b;
    }


    @Override
    public void initView(View view) {
        registerBatteryReceiver();

        initRecyclerView();
        initPresenter();
        loadShelf();
    }

    /**
     * Registered on the activity in initView and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    BroadcastReceiver batteryReceiver;

    // Tracks the battery level so it can be handed to the reader
    private void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registering.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The fraction is level over scale, e.g. level 45 and scale 100 give 0.45. With no
                // extras the defaults 0 and 100 give 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                batteryLevel = level / (float) scale;
                setBatteryLevel(batteryLevel);
                // Also published in the static ReadModeConstants.readScale, so code outside this
                // fragment sees the same value.
                ReadModeConstants.readScale = batteryLevel;

            }
        };
        // Registered with the activity context, so the unregister in onDestroy must also go
        // through the activity.
        activity.registerReceiver(batteryReceiver, filter);
    }


    @Override
    public void onShelfBooks(List<ShelfBook> books) {

        // Sorts the presenter's list in place using ShelfBook's natural ordering.
        Collections.sort(books);


        totalCount = books.size();


        // Clears mDatas and notifies the adapter before refilling, so the adapter never renders
        // the old and new books together.
        mDatas.clear();
        shelfAdapter.notifyDataSetChanged();

        mDatas.addAll(books);
        Logger.logWarning("bigreader------", "ShelfFramgnet mDatas.size() " + mDatas.size());


        Logger.logWarning("bigreader------", "GgConfig.shelfAdCount " + AdManager.readCount);


        shelfAdapter.updateData(mDatas);

        wrapperAdapter.notifyDataSetChanged();

    }

    /**
     * Holds the most recently loaded and sorted books, and is what is passed to
     * shelfAdapter.updateData.
     */
    List<ShelfBook> mDatas = new ArrayList<>();


    private void loadShelf() {
        ((ShelfBookPresenterImpl) presenter).loadShelfBooks();
    }

    private void initPresenter() {
        presenter = new ShelfBookPresenterImpl();
        presenter.attachView(this);
    }


    private void initRecyclerView() {

        InconsistencyLayoutManager layoutManager = new InconsistencyLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<ShelfBook> list = new ArrayList<>();
        shelfAdapter = new ShelfAdapter(activity, activity , list);
        wrapperAdapter = new HeaderAdapter(shelfAdapter);

        // Header shown in the list; tapping its image switches the host to the book city, calling
        // MainActivity2 when the host is one and casting to MainActivity otherwise.
        View view = LayoutInflater.from(activity).inflate(R.layout.empty_shelf, recyclerView, false);
        view.findViewById(R.id.ivEmpty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainActivity2) ((MainActivity2) activity).goToBookCity();
                else ((MainActivity) activity).goToBookCity();
            }
        });
        wrapperAdapter.addHeaderView(view);

        recyclerView.setAdapter(wrapperAdapter);

        // position indexes shelfAdapter.getData(), which is the list every branch below reads
        // from.
        shelfAdapter.setOnItemClickListener(new BaseConcatAdapter.ColorClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // A reported position of -1 is mapped to 0, the first book.
                if (position == -1) {
                    position = position + 1;
                }

                // In edit mode a click toggles the selection instead of opening the book
                if (shelfAdapter.isEditMode()) {

                    shelfAdapter.toggleSelection(position);
                    wrapperAdapter.notifyDataSetChanged();

                    // red_press while at least one book is selected, red when none is.
                    tvDelete.setTextColor(shelfAdapter.hasSelection() ? getResources().getColor(R.color.red_press) : getResources().getColor(R.color.red));
                    return;
                }


                // Entries whose bookId is "AD" ignore taps outside edit mode.
                if (shelfAdapter.getData().get(position).getBookId().equals("AD")) {
                    return;
                }
                Intent intent = new Intent(activity, Read2Activity.class);
                // Records the tapped book as last read, both through activityHelper and in
                // BookCache with the current time.
                activityHelper.setLastReadBook(shelfAdapter.getData().get(position).getBookId());
                String bookid = shelfAdapter.getData().get(position).getBookId();
                BookCache.getInstance().saveLastRead(shelfAdapter.getData().get(position).getBookId(),
                        System.currentTimeMillis());
                // A count above -1 means BookCache has a chapter on record. For example, 0 opens
                // Read2Activity with the built pbook, the battery level and isSerial (true when
                // the book is not complete). -1 opens BookActivity with the id, author and cover
                // image instead.
                int count = BookCache.getInstance().getReadChapter(bookid);
                if (count > -1) {
                    String bookName = shelfAdapter.getData().get(position).getBookName();

                    intent.putExtra("pbook", BookCache.getInstance().buildPBook(bookName, bookid, count));

                    intent.putExtra("batterylevel", batteryLevel);
                    intent.putExtra("isSerial", !BookCache.getInstance().isBookComplete(shelfAdapter.getData().get(position).getBookId()));
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(activity, BookActivity.class);

                    String imgs = shelfAdapter.getData().get(position).getImg();
                    String author = shelfAdapter.getData().get(position).getAuthor();
                    intent2.putExtra("bookId", bookid);
                    intent2.putExtra("author", author);
                    intent2.putExtra("img", imgs);
                    startActivity(intent2);
                }
                // Reloads the shelf, since the last-read record for this book was just updated.
                loadShelf();


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only the first long press enters edit mode and shows the llbianji bar; long
                // presses while already editing change nothing.
                if (!shelfAdapter.isEditMode()) {
                    shelfAdapter.setEditMode(true);

                    wrapperAdapter.notifyDataSetChanged();

                    llbianji.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }

    @Override
    public void initData() {

        // Both subscriptions are handed to the presenter through addDisposable. They observe on
        // the main thread because their handlers touch adapters and views.
        presenter.addDisposable(RxBus.getDefault().toObservable(ShelfEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new Consumer<ShelfEvent>() {
                    @Override
                    public void accept(@NonNull ShelfEvent shelfEvent) throws Exception {
                        loadShelf();
                    }
                })));


        presenter.addDisposable(RxBus.getDefault().toObservable(UpdateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateEvent>() {
                    @Override
                    public void accept(@NonNull UpdateEvent updateEvent) throws Exception {
                        Logger.logWarning("bigreader------", "update " + updateEvent.getUpdateList());
                        // Passes the updated ids to the adapter before reloading, so the reloaded
                        // list is drawn with them.
                        shelfAdapter.setAddedIds(updateEvent.getUpdateList());

                        loadShelf();
                        wrapperAdapter.notifyDataSetChanged();


                    }
                }));

    }



    @Override
    public int getTabIcon() {
        return R.drawable.shelf_icon;
    }

    @Override
    public String getPageTag() {
        return "书架"  ;
    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void showProgress() {
        // Keeps the shown dialog so hideProgress can dismiss it.
        loadingDialog = DialogUIUtils.newDialog(activity, "努力加载中", true, true, true, true).show();


    }
    Dialog loadingDialog ;

    @Override
    public void hideProgress() {
        // hideProgress may run before any showProgress, when no dialog exists yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }


    }

    @OnClick(R.id.tvDelete)
    public void onClickDelete() {
        // Delete with nothing selected does nothing and shows no dialog.
        if (!shelfAdapter.hasSelection()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("确定删除选中项？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs only after "确定" is pressed. It deletes the selection, resets the
                        // delete color and hides the llbianji bar.
                        shelfAdapter.deleteSelected();
                        wrapperAdapter.notifyDataSetChanged();
                        tvDelete.setTextColor(getResources().getColor(R.color.red));
                        llbianji.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("取消", null)
                .show();

    }

    @OnClick(R.id.tvCancle)
    public void onClickCancle() {
        // Cancel leaves edit mode, clears the selection, and resets the select-all label and the
        // delete color before hiding the bar.
        shelfAdapter.setEditMode(false);
        shelfAdapter.deselectAll();
        tvSelectAll.setText("全选");
        tvDelete.setTextColor(getResources().getColor(R.color.red));
        wrapperAdapter.notifyDataSetChanged();
        llbianji.setVisibility(View.GONE);

    }

    @OnClick(R.id.tvSelectAll)
    public void onClickSelectAll() {
        // Toggles: when not every book is selected, selects all and relabels the button "取消全选";
        // otherwise deselects all and restores "全选".
        if (!shelfAdapter.isAllSelected()) {
            shelfAdapter.selectAll();
            wrapperAdapter.notifyDataSetChanged();
            tvDelete.setTextColor(getResources().getColor(R.color.red_press));
            tvSelectAll.setText("取消全选");
        } else {
            shelfAdapter.deselectAll();
            wrapperAdapter.notifyDataSetChanged();
            tvSelectAll.setText("全选");
            tvDelete.setTextColor(getResources().getColor(R.color.red));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered on the activity.
        activity.unregisterReceiver(batteryReceiver);
    }
}
