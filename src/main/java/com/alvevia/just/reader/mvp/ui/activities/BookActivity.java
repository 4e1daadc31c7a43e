/*
 * Shows one book's detail page and its actions. It reads the book id, author and cover from the
 * launching intent, asks BookDetailPresenterImpl for the detail, chapter list, same-author search
 * and recommendations, and fills the views as each callback arrives. The cache, shelf and
 * start-reading handlers all wait until both bookDetail and bookChapters have arrived. They then
 * write a ShelfBook through BookCache, post a ShelfEvent on RxBus, and start DownloadService, the
 * presenter's chapter-0 load or Read2Activity. The pendingRead flag links onClickStartReading to
 * the later onFirstChapterCached callback, and refreshStatus restyles the two action buttons from
 * BookCache state read off the main thread.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.bean.BookChapters;
import com.alvevia.just.reader.bean.BookDetailInfo;
import com.alvevia.just.reader.bean.BookRecommendInfo;
import com.alvevia.just.reader.bean.SearchAccurateInfo;
import com.alvevia.just.reader.bean.ShelfBook;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.view.BookDetailView;
import com.alvevia.just.reader.mvp.eventbus.CacheEvent;
import com.alvevia.just.reader.mvp.eventbus.RxBus;
import com.alvevia.just.reader.mvp.eventbus.ShelfEvent;
import com.alvevia.just.reader.mvp.presenter.impl.BookDetailPresenterImpl;
import com.alvevia.just.reader.network.DownloadService;
import com.alvevia.just.reader.reading.Read2Activity;
import com.alvevia.just.reader.reading.ReadModeConstants;
import com.alvevia.just.reader.reading.shelf.BookCache;
import com.alvevia.just.reader.utils.WindowUtils;
import com.alvevia.just.reader.widget.FlowLayout;
import com.alvevia.just.reader.widget.ObservableScrollView;
import com.alvevia.just.reader.network.ApiHost;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * Acts both as the BookDetailView for the presenter, which is cast back to BookDetailPresenterImpl
 * wherever its loaders are called, and as the scroll listener that fades the header colour.
 */
public class BookActivity extends BaseActivity implements BookDetailView, ObservableScrollView.OnScrollChangedListener {

    /**
     * ButterKnife fills each of these fields from the view whose id it names, in the layout
     * returned by getLayoutId.
     */
    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.searchView)
    ImageView searchView;
    @BindView(R.id.tvBookName)
    TextView tvBookName;
    @BindView(R.id.tvBookAuthor)
    TextView tvBookAuthor;
    @BindView(R.id.txFinish)
    TextView txFinish;
    @BindView(R.id.tvUpdateTime)
    TextView tvUpdateTime;
    @BindView(R.id.rivBookImg)
    ImageView rivBookImg;
    @BindView(R.id.fll)
    FlowLayout fll;
    @BindView(R.id.llStartReading)
    LinearLayout llStartReading;
    @BindView(R.id.llAddShelf)
    LinearLayout llAddShelf;
    @BindView(R.id.ivAddShelf)
    ImageView ivAddShelf;
    @BindView(R.id.tvAddShelf)
    TextView tvAddShelf;
    @BindView(R.id.llAddCache)
    LinearLayout llAddCache;
    @BindView(R.id.ivAddCache)
    ImageView ivAddCache;
    @BindView(R.id.tvAddCache)
    TextView tvAddCache;
    @BindView(R.id.tvBookContent)
    TextView tvBookContent;
    @BindView(R.id.llCheck)
    LinearLayout llCheck;
    @BindView(R.id.tvCheck)
    TextView tvCheck;
    @BindView(R.id.tvLastContent)
    TextView tvLastContent;
    @BindView(R.id.llBottom)
    LinearLayout llBottom;
    /**
     * Three recommendation slots, filled by onRecommendLoaded and clicked through
     * onClickRecommendBook, which maps each image to list positions 0, 1 and 2.
     */
    @BindView(R.id.rank1_title)
    TextView rank1Title;
    @BindView(R.id.rank1_img1)
    ImageView rank1Img1;
    @BindView(R.id.rank1_title1)
    TextView rank1Title1;
    @BindView(R.id.rank1_author1)
    TextView rank1Author1;
    @BindView(R.id.rank1_img2)
    ImageView rank1Img2;
    @BindView(R.id.rank1_title2)
    TextView rank1Title2;
    @BindView(R.id.rank1_author2)
    TextView rank1Author2;
    @BindView(R.id.rank1_img3)
    ImageView rank1Img3;
    @BindView(R.id.rank1_title3)
    TextView rank1Title3;
    @BindView(R.id.rank1_author3)
    TextView rank1Author3;
    @BindView(R.id.llrecommand)
    LinearLayout llrecommand;
    @BindView(R.id.rank_more)
    TextView rankMore;
    @BindView(R.id.tvMore)
    TextView tvMore;
    /**
     * Three same-author slots, filled by onSearchAccurateLoaded; a click on llother1, llother2 or
     * llother3 goes through otherIndex1, otherIndex2 or otherIndex3 to a position in accurateInfo.
     */
    @BindView(R.id.rivImg1)
    ImageView rivImg1;
    @BindView(R.id.tvName1)
    TextView tvName1;
    @BindView(R.id.tvNumber1)
    TextView tvNumber1;
    @BindView(R.id.tvChapter1)
    TextView tvChapter1;
    @BindView(R.id.llother1)
    LinearLayout llother1;
    @BindView(R.id.rivImg2)
    ImageView rivImg2;
    @BindView(R.id.tvName2)
    TextView tvName2;
    @BindView(R.id.tvNumber2)
    TextView tvNumber2;
    @BindView(R.id.tvChapter2)
    TextView tvChapter2;
    @BindView(R.id.llother2)
    LinearLayout llother2;
    @BindView(R.id.rivImg3)
    ImageView rivImg3;
    @BindView(R.id.tvName3)
    TextView tvName3;
    @BindView(R.id.tvNumber3)
    TextView tvNumber3;
    @BindView(R.id.tvChapter3)
    TextView tvChapter3;
    @BindView(R.id.llother3)
    LinearLayout llother3;
    @BindView(R.id.llOther)
    LinearLayout llOther;
    /**
     * The heights of tvMainTopContent and llHeaderContent set scrollThreshold, the scroll distance
     * over which the header colour changes.
     */
    @BindView(R.id.tv_main_topContent)
    LinearLayout tvMainTopContent;
    @BindView(R.id.ivBackGround)
    ImageView ivBackGround;
    @BindView(R.id.ll_header_content)
    LinearLayout llHeaderContent;
    @BindView(R.id.sv_main_content)
    ObservableScrollView svMainContent;
    /**
     * Set true when onClickAddCache starts a download and never cleared in this class, so repeated
     * taps on the same page start at most one download.
     */
    private boolean isCaching;
    /**
     * Created in initViews; onBookDetailLoaded uses it to inflate the tag chips.
     */
    private LayoutInflater inflater;
    /**
     * The key for every BookCache call; it is also matched against CacheEvent ids and same-author
     * search results.
     */
    private String bookId;

    /**
     * Used as the query for the same-author search, stored on every ShelfBook, and passed on to
     * RecommendActivity.
     */
    private String author;

    /**
     * Written by refreshStatus in the background and read on the main thread. It stays false until
     * the first refresh completes.
     */
    private boolean isOnShelf;

    /**
     * Null until onBookChaptersLoaded runs. Each action handler refuses to act while it is null or
     * has no chapters.
     */
    private BookChapters bookChapters;
    /**
     * Null until onBookDetailLoaded runs. The action handlers show a wait toast while it is null.
     */
    private BookDetailInfo bookDetail;
    /**
     * Taken from the intent's img extra and stored on ShelfBook. The cover shown on this page
     * comes from the detail instead.
     */
    private String coverUrl;
    private boolean isCached;

    /**
     * Battery level as a fraction from 0 to 1. It starts at 0.9 until the first battery broadcast
     * arrives, and it is handed to Read2Activity as batterylevel.
     */
    float batteryPercent = 0.9f;

    BroadcastReceiver batteryReceiver;
    private SearchAccurateInfo accurateInfo;

    /**
     * Opens another BookActivity with the same extras that readIntentExtras reads. The name
     * argument is not put into the intent, because the new page gets its title from its own detail
     * load.
     */
    private void openBook(String bookid, String name, String author, String cover) {
        Intent i = new Intent(this, BookActivity.class);
        i.putExtra("bookId", bookid);
        i.putExtra("author", author);
        i.putExtra("img", cover);
        startActivity(i);
    }


    /**
     * Each call starts its own AsyncTask. The BookCache lookups run off the main thread, and
     * onPostExecute then restyles both buttons on the main thread from the two flags.
     */
    private void refreshStatus() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                isOnShelf = BookCache.getInstance().hasBook(bookId);
                isCached = BookCache.getInstance().isBookDownloaded(bookId);
                return null;
            }

            @Override
            protected void onPostExecute(Void o) {
                super.onPostExecute(o);
                // A cached book gets the selected icon and grey text. Otherwise the button shows
                // the normal icon and darker text, inviting a cache.
                if (isCached) {
                    ivAddCache.setImageResource(R.drawable.detail_huancun_icon_selected);
                    tvAddCache.setTextColor(Color.parseColor("#999999"));
                    tvAddCache.setText("已缓存");
                } else {
                    ivAddCache.setImageResource(R.drawable.detail_huancun_icon_normal);
                    tvAddCache.setTextColor(Color.parseColor("#5a5a61"));
                    tvAddCache.setText("加入缓存");
                }

                // Same two-state styling for the shelf button, driven by isOnShelf.
                if (isOnShelf) {
                    ivAddShelf.setImageResource(R.drawable.detail_jiarushujia_icon_selected);
                    tvAddShelf.setTextColor(Color.parseColor("#999999"));
                    tvAddShelf.setText("已加入");
                } else {
                    ivAddShelf.setImageResource(R.drawable.detail_jiarushujia_icon_normal);
                    tvAddShelf.setTextColor(Color.parseColor("#5a5a61"));
                    tvAddShelf.setText("加入书架");
                }
            }
        }.execute();


    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level soon
     * after registering, as well as later changes. onDestroy unregisters it.
     */
    private void initBatteryReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extras are missing, the defaults of 0 and 100 give a level of 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // For example, level 45 with scale 100 gives 0.45.
                batteryPercent = (float) level / scale;
                setBatteryPercent(batteryPercent);
                // Also copies the value into the static ReadModeConstants.readScale, which other
                // classes can read.
                ReadModeConstants.readScale = batteryPercent;
            }
        };
        registerReceiver(batteryReceiver, filter);
    }

    /**
     * Fires four independent requests. Their results come back through the on*Loaded callbacks in
     * no order fixed here, so each callback handles its own views. bookId and author must already
     * have been read from the intent.
     */
    private void loadBookData() {
        ((BookDetailPresenterImpl) presenter).loadDetail(bookId);
        ((BookDetailPresenterImpl) presenter).loadChapters(bookId);
        ((BookDetailPresenterImpl) presenter).loadAccurateSearch(author, 0, 4);
        ((BookDetailPresenterImpl) presenter).loadRecommend(bookId);
    }

    /**
     * Must run before loadBookData and before initData, because both use presenter.
     */
    private void initPresenter() {
        presenter = new BookDetailPresenterImpl();
        presenter.attachView(this);
    }

    /**
     * Reads the extras under the same keys openBook and other callers put them.
     */
    private void readIntentExtras() {
        bookId = getIntent().getStringExtra("bookId");
        author = getIntent().getStringExtra("author");
        coverUrl = getIntent().getStringExtra("img");
    }

    /**
     * Zero until the first layout pass measures the header views.
     */
    private int scrollThreshold;

    /**
     * Sets the starting dark title colour, then waits for a global layout so the two heights are
     * real measurements. For example, a top area 600 px high with a 150 px header gives a
     * threshold of 450.
     */
    private void setupScrollListener() {
        titleText.setTextColor(Color.argb(255, 51, 51, 51));
        tvMainTopContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener was added in API 16 (JELLY_BEAN), hence the annotation.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the threshold is measured once.
                tvMainTopContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //顶部内容高度减去标题栏高度，作为标题栏颜色渐变的滚动距离
                scrollThreshold = tvMainTopContent.getHeight() - llHeaderContent.getHeight();
                // The scroll listener is attached only after the threshold is known. Scroll events
                // before that never reach onScrollChanged2.
                svMainContent.setOnObservableScrollViewListener(BookActivity.this);
            }
        });
    }

    private BookRecommendInfo recommendInfo;


    @Override
    public int getLayoutId() {
        return R.layout.activity_book;
    }



    @Override
    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    @Override
    public void onScrollChanged2(int l, int t, int oldl, int oldt) {
        if (t <= 0) {   //设置标题的背景颜色
            llHeaderContent.setBackgroundColor(Color.argb(0, 255, 255, 255));
            int test = Color.argb(255, 51, 51, 51);
            titleText.setTextColor(test);
        } else if (t > 0 && t < scrollThreshold) { //滑动过程中渐变
            float scale = (float) t / scrollThreshold;
            int alpha = (int) (255 * scale);
            int redAndGreen = (int) (51 + (255 - 51) * scale);
            titleText.setTextColor(Color.argb(255, redAndGreen, redAndGreen, redAndGreen));
            llHeaderContent.setBackgroundColor(Color.argb(alpha, 224, 63, 63));
        } else { //滑动到banner下面设置普通颜色
            llHeaderContent.setBackgroundColor(Color.argb(255, 224, 63, 63));
            titleText.setTextColor(Color.argb(255, 255, 255, 255));
        }

    }

    @Override
    public void onBookChaptersLoaded(BookChapters bookChapters) {
        this.bookChapters = bookChapters;
    }

    private boolean isFinished;
    private String bookName;

    @Override
    public void onBookDetailLoaded(BookDetailInfo detail) {

        bookDetail = detail;

        Glide.with(this).load(ApiHost.getBaseUrl(4) + detail.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rivBookImg);

        // A book that is not serial counts as finished; that shows the finished badge and is
        // passed to MuluActivity as isGg.
        isFinished = !detail.isIsSerial();
        bookName = detail.getTitle();
        tvBookName.setText(detail.getTitle());
        tvBookAuthor.setText("作者：" + detail.getAuthor());
        // Shows only the first ten characters of the updated string.
        tvUpdateTime.setText("最近更新：" + detail.getUpdated().substring(0,10));
        if (isFinished) {
            txFinish.setVisibility(View.VISIBLE);
        } else {
            txFinish.setVisibility(View.GONE);
        }
        tvBookContent.setText("内容简介:" + detail.getLongIntro());
        // Clears old chips, then adds one chip per tag while fll.getLineNum() reports a single
        // line. A chip that pushes the layout onto a second line is removed again and the loop
        // stops, so the tags fill at most one row.
        fll.removeAllViews();
        for (String tag : detail.getTags()) {
            View itemTag = inflater.inflate(R.layout.item_small_tag, null);
            ((TextView) itemTag.findViewById(R.id.tvTag)).setText(tag);

            if (fll.getLineNum() <= 1) {
                fll.addView(itemTag);
            }

            if (fll.getLineNum() > 1) {
                fll.removeView(itemTag);
                break;
            }
        }
        // Relays out once after the removals and additions above.
        fll.relayout();
        tvLastContent.setText("最新:" + detail.getLastChapter());

        // 保持滚动到顶部
        svMainContent.post(new Runnable() {
            @Override
            public void run() {
                svMainContent.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    @Override
    public void onRecommendLoaded(BookRecommendInfo info) {
        this.recommendInfo = info;

        if (info.getBooks().size() < 3) {
            return;
        }
        BookRecommendInfo.BooksBean book1 = info.getBooks().get(0);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + book1.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rank1Img1);
        rank1Title1.setText(book1.getTitle());
        rank1Author1.setText(book1.getAuthor() + "  著");
        BookRecommendInfo.BooksBean book2 = info.getBooks().get(1);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + book2.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rank1Img2);
        rank1Title2.setText(book2.getTitle());
        rank1Author2.setText(book2.getAuthor() + "  著");
        BookRecommendInfo.BooksBean book3 = info.getBooks().get(2);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + book3.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rank1Img3);
        rank1Title3.setText(book3.getTitle());
        rank1Author3.setText(book3.getAuthor() + "  著");
    }


    @Override
    public void onSearchAccurateLoaded(SearchAccurateInfo info) {
        this.accurateInfo = info;

        if (info.getBooks().size() < 2) {
            llOther.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
            return;
        } else {
            llOther.setVisibility(View.VISIBLE);
            tvMore.setVisibility(View.VISIBLE);
        }
        // 跳过当前书籍本身
        int i = 0;
        // The search skips any entries for the book already on this page.
        for (; i < info.getBooks().size(); i++) {
            if (!info.getBooks().get(i).get_id().equals(bookId)) {
                break;
            }
        }

        SearchAccurateInfo.BooksBean other1 = info.getBooks().get(i);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + other1.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rivImg1);
        tvName1.setText(other1.getTitle());
        tvNumber1.setText(other1.getLatelyFollower() + "人在看");
        tvChapter1.setText(other1.getLastChapter());
        // Stores the list position, not the slot number, so a click opens the entry that was
        // actually shown.
        otherIndex1 = i;
        if (info.getBooks().size() < 3) {
            llother2.setVisibility(View.GONE);
            llother3.setVisibility(View.GONE);
            return;
        }

        i++;
        for (; i < info.getBooks().size(); i++) {
            if (!info.getBooks().get(i).get_id().equals(bookId)) {
                break;
            }
        }

        SearchAccurateInfo.BooksBean other2 = info.getBooks().get(i);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + other2.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rivImg2);
        tvName2.setText(other2.getTitle());
        tvNumber2.setText(other2.getLatelyFollower() + "人在看");
        tvChapter2.setText(other2.getLastChapter());
        otherIndex2 = i;
        if (info.getBooks().size() < 4) {
            llother3.setVisibility(View.GONE);
            return;
        }

        i++;
        for (; i < info.getBooks().size(); i++) {
            if (!info.getBooks().get(i).get_id().equals(bookId)) {
                break;
            }
        }

        SearchAccurateInfo.BooksBean other3 = info.getBooks().get(i);
        Glide.with(this).load(ApiHost.getBaseUrl(4) + other3.getCover()).placeholder(R.drawable.jiazaitupian_bg).error(R.drawable.jiazaitupian_bg).into(rivImg3);
        tvName3.setText(other3.getTitle());
        tvNumber3.setText(other3.getLatelyFollower() + "人在看");
        tvChapter3.setText(other3.getLastChapter());
        otherIndex3 = i;


    }

    /**
     * List positions in accurateInfo for the three same-author slots. Each is 0 until
     * onSearchAccurateLoaded sets it.
     */
    int otherIndex1, otherIndex2, otherIndex3;


    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {}

    @Override
    public void showMsg(String message) {}

    @Override
    public void initViews() {

        inflater = LayoutInflater.from(this);

        initBatteryReceiver();

        setupScrollListener();

        readIntentExtras();

        initPresenter();

        loadBookData();

        refreshStatus();
    }

    @Override
    public void initData() {
        presenter.addDisposable(RxBus.getDefault().toObservable(CacheEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CacheEvent>() {
                    @Override
                    public void accept(@NonNull CacheEvent cacheEvent) throws Exception {
                        // A percent of exactly 1 means the download finished, so the button state
                        // is read again from BookCache. Any other percent for this book just shows
                        // the in-progress label.
                        if (cacheEvent.getBookId().equals(bookId) && cacheEvent.getPercent() == 1) {
                            refreshStatus();
                        } else if (cacheEvent.getBookId().equals(bookId)) {

                            ivAddCache.setImageResource(R.drawable.detail_huancun_icon_normal);
                            tvAddCache.setTextColor(Color.parseColor("#5a5a61"));
                            tvAddCache.setText("正在缓存");
                        }
                    }
                }));
    }

    @Override
    protected void afterUtilsInit() {
        super.afterUtilsInit();
        WindowUtils.setImmersiveStatusBar(this);
    }

    @Override
    public void onFirstChapterCached() {

        //保存书籍是否已完结
        BookCache.getInstance().saveBookFlag(bookId, !bookDetail.isIsSerial());

        if (pendingRead) {
            Intent intent = new Intent(this, Read2Activity.class);
            intent.putExtra("pbook", BookCache.getInstance().buildPBook(bookName, bookId, 0));
            intent.putExtra("batterylevel", batteryPercent);
            intent.putExtra("isSerial", bookDetail.isIsSerial());
            startActivity(intent);
        }
    }


    @OnClick({R.id.llAddCache})
    public void onClickAddCache() {
        if (isCached) {
            return;
        }

        if (bookDetail == null) {
            DialogUIUtils.showToast("书籍信息加载中，请稍后...");
            return;
        }


        if (bookChapters == null || bookChapters.getMixToc() == null || bookChapters.getMixToc().getChapters().size() == 0) {
            DialogUIUtils.showToast("很抱歉,暂无此书章节");
            return;
        }

        if (!isCaching) {

            DialogUIUtils.showToast("开始缓存");

            ivAddCache.setImageResource(R.drawable.detail_huancun_icon_normal);
            tvAddCache.setTextColor(Color.parseColor("#5a5a61"));
            tvAddCache.setText("正在缓存");
            isCaching = true;

            // The ShelfBook is written before the download service starts, and ShelfEvent lets
            // shelf subscribers reload.
            BookCache.getInstance().addToShelf(new ShelfBook(bookId, coverUrl, bookName, author, System.currentTimeMillis(), -1, bookChapters.getMixToc().getChapters().size(), System.currentTimeMillis(), bookDetail.getLastChapter()));
            RxBus.getDefault().post(new ShelfEvent());

            Intent downloadIntent = new Intent(this, DownloadService.class);
            downloadIntent.putExtra("bookId", bookId);
            downloadIntent.putExtra("bookName", bookName);
            downloadIntent.putExtra("isGg", !bookDetail.isIsSerial());

            startService(downloadIntent);
            return;
        }
    }

    @OnClick({R.id.llAddShelf})
    public void onClickAddShelf() {

        if (isOnShelf) {
            return;
        }

        if (bookDetail == null) {
            DialogUIUtils.showToast("书籍信息加载中，请稍后...");
            return;
        }
        if (bookChapters == null || bookChapters.getMixToc() == null || bookChapters.getMixToc().getChapters().size() == 0) {
            DialogUIUtils.showToast("很抱歉,暂无此书章节");
            return;
        }


        pendingRead = false;

        // On the shelf before the chapter-0 cache starts, whose writes would hold the database.
        BookCache.getInstance().addToShelf(new ShelfBook(bookId, coverUrl, bookName, author, System.currentTimeMillis(), -1, bookChapters.getMixToc().getChapters().size(), System.currentTimeMillis(), bookDetail.getLastChapter()));

        if (BookCache.getInstance().getCachedCount(bookId) == -1) {
            ((BookDetailPresenterImpl) presenter).loadChapter(bookName, bookId, bookChapters.getMixToc().getChapters(), 0);
        }

        // Re-reads BookCache so the shelf button switches to its added state.
        refreshStatus();
        RxBus.getDefault().post(new ShelfEvent());
    }

    @OnClick({R.id.back_icon})
    public void onClickBack() {
        this.onBackPressed();
    }

    @OnClick({R.id.llCheck})
    public void onClickCheck() {

        if (bookDetail == null) {
            DialogUIUtils.showToast("书籍信息加载中，请稍后...");
            return;
        }

        if (bookChapters == null || bookChapters.getMixToc() == null || bookChapters.getMixToc().getChapters().size() == 0) {
            DialogUIUtils.showToast("很抱歉,暂无此书章节");
            return;
        }

        Intent intent = new Intent(this, MuluActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("isGg", isFinished);
        startActivity(intent);
    }

    @OnClick({R.id.rank1_img1, R.id.rank1_img2, R.id.rank1_img3})
    public void onClickRecommendBook(View view) {

        if (recommendInfo == null) {
            return;
        }

        if (recommendInfo.getBooks().size() < 3) {
            return;
        }

        int id = 0;
        switch (view.getId()) {

            case R.id.rank1_img1:
                id = 0;
                break;
            case R.id.rank1_img2:
                id = 1;
                break;
            case R.id.rank1_img3:
                id = 2;
                break;

        }
        BookRecommendInfo.BooksBean book = recommendInfo.getBooks().get(id);

        openBook(book.get_id(), book.getTitle(), book.getAuthor(), book.getCover());

    }


    @OnClick({R.id.rank_more, R.id.tvMore})
    public void onClickRecomm(View view){
        Intent i = new Intent(activity, RecommendActivity.class);
        i.putExtra("bookId", bookId);
        i.putExtra("author", author);
        i.putExtra("jtype", view.getId() == R.id.rank_more ? 1 : 2);
        startActivity(i);
    }

    @OnClick({R.id.llother1, R.id.llother2, R.id.llother3})
    public void onClickOtherBook(View view) {
        int id = 0;
        switch (view.getId()) {

            case R.id.llother1:
                id = otherIndex1;
                break;
            case R.id.llother2:
                id = otherIndex2;
                break;
            case R.id.llother3:
                id = otherIndex3;
                break;

        }

        if (this.accurateInfo == null) {
            return;
        }
        if (id >= this.accurateInfo.getBooks().size()) {
            return;
        }

        SearchAccurateInfo.BooksBean other = this.accurateInfo.getBooks().get(id);

        openBook(other.get_id(), other.getTitle(), other.getAuthor(), other.getCover());

    }


    @OnClick(R.id.searchView)
    public void onClickSearch() {
        Intent i = new Intent(this, SearchActivity.class);
        startActivity(i);
    }

    /**
     * Set by onClickStartReading and cleared by onClickAddShelf. onFirstChapterCached reads it
     * to decide whether to open the reader.
     */
    private boolean pendingRead;


    /**
     * Needs detail and chapters first. The shelf entry uses 0 where the shelf and cache buttons
     * use -1.
     */
    @OnClick({R.id.llStartReading})
    public void onClickStartReading() {

        if (bookDetail == null) {
            DialogUIUtils.showToast("书籍信息加载中，请稍后...");
            return;
        }
        if (bookChapters == null || bookChapters.getMixToc() == null || bookChapters.getMixToc().getChapters().size() == 0) {
            DialogUIUtils.showToast("很抱歉,暂无此书章节");
            return;
        }

        pendingRead = true;
        // 加入书架
        BookCache.getInstance().addToShelf(new ShelfBook(bookId, coverUrl, bookName, author, System.currentTimeMillis(), 0, bookChapters.getMixToc().getChapters().size(), System.currentTimeMillis(), bookDetail.getLastChapter()));
        // These steps come before both branches, so the book is on the shelf and marked read
        // before the chapter-0 cache starts, whose writes would hold the database.
        BookCache.getInstance().saveLastRead(bookId, System.currentTimeMillis());
        // Records this book through utilHelper.
        utilHelper.setLastReadBook(bookId);

        // When no book file exists, caching is started and the reader is opened later, through
        // onFirstChapterCached with pendingRead set. Otherwise the reader opens straight away.
        if (!BookCache.getInstance().bookFileExists(bookId)) {
            ((BookDetailPresenterImpl) presenter).loadChapter(bookName, bookId, bookChapters.getMixToc().getChapters(), 0);
        } else {
            Intent intent = new Intent(BookActivity.this, Read2Activity.class);
            int start = BookCache.getInstance().getReadChapter(bookId);
            // A book with no saved reading position gives -1, which becomes chapter 0.
            if (start == -1) {
                start = 0;
            }
            intent.putExtra("pbook", BookCache.getInstance().buildPBook(bookName, bookId, start));
            intent.putExtra("batterylevel", batteryPercent);
            intent.putExtra("isSerial", bookDetail.isIsSerial());
            startActivity(intent);
        }

        // Posted on both branches so the shelf picks up the new entry and last-read time.
        RxBus.getDefault().post(new ShelfEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(batteryReceiver);
    }


}
