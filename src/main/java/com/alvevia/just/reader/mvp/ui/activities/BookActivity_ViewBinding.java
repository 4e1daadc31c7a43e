/*
 * Connects the views of a BookActivity layout to the activity's fields and sends their clicks to
 * its handler methods, and unbind later undoes both. The constructor finds each view by id under
 * the source view, casts it to the field's type and assigns it directly into the target. Clickable
 * views are also kept in private fields so unbind can detach their listeners afterwards. Each
 * listener forwards to a method on target, either with the tapped view or without arguments.
 * unbind clears everything and may be called only once.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.widget.FlowLayout;
import com.alvevia.just.reader.widget.ObservableScrollView;

public class BookActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private BookActivity target;

    /**
     * Each view field holds a clickable view found in the constructor and is kept only so unbind
     * can remove its listener and drop the reference.
     */
    private View viewBackIcon;

    private View viewSearch;

    private View viewRank1Img1;

    private View viewRank1Img2;

    private View viewRank1Img3;

    private View viewRankMore;

    private View viewMore;

    private View viewStartReading;

    private View viewOther1;

    private View viewOther2;

    private View viewOther3;

    private View viewAddShelf;

    private View viewAddCache;

    private View viewCheck;

    /**
     * Runs on the UI thread, with source as the inflated root that contains every id used below.
     * If an id is missing or a view has the wrong class, ButterKnife throws IllegalStateException
     * with the quoted field text in its message, and fields assigned before the failure stay set.
     */
    @UiThread
    public BookActivity_ViewBinding(final BookActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found first as a plain View, so the same reference
        // can be cast into the typed field, stored for unbind and given a listener.
        View view;
        // Display-only views are found and cast in one call, get no listener and are not stored
        // here, so unbind only sets them to null on target.
        target.tvMainTopContent = Utils.findRequiredViewAsType(source, R.id.tv_main_topContent, "field 'tvMainTopContent'", LinearLayout.class);
        target.svMainContent = Utils.findRequiredViewAsType(source, R.id.sv_main_content, "field 'svMainContent'", ObservableScrollView.class);
        // The description names both the field and onClickBack, so an error for a missing
        // back_icon points to both bindings.
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onClickBack'");
        target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
        viewBackIcon = view;
        // ButterKnife's DebouncingOnClickListener clears a flag shared by all such listeners on
        // the first click and sets it again through a post to the main thread. A quick double tap,
        // or taps on two bound views in the same frame, therefore run only one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // This anonymous listener keeps a reference to target until unbind replaces it
                // with null.
                target.onClickBack();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
        // Same pattern as the back icon, but forwarding to onClickSearch with no argument.
        view = Utils.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'onClickSearch'");
        target.searchView = Utils.castView(view, R.id.searchView, "field 'searchView'", ImageView.class);
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSearch();
            }
        });
        // Each cast type must match the layout, for example rivBookImg must be an ImageView and
        // fll a FlowLayout, or castView throws.
        target.llHeaderContent = Utils.findRequiredViewAsType(source, R.id.ll_header_content, "field 'llHeaderContent'", LinearLayout.class);
        target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tvBookName, "field 'tvBookName'", TextView.class);
        target.tvBookAuthor = Utils.findRequiredViewAsType(source, R.id.tvBookAuthor, "field 'tvBookAuthor'", TextView.class);
        target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tvUpdateTime, "field 'tvUpdateTime'", TextView.class);
        target.txFinish = Utils.findRequiredViewAsType(source, R.id.txFinish, "field 'txFinish'", TextView.class);
        target.rivBookImg = Utils.findRequiredViewAsType(source, R.id.rivBookImg, "field 'rivBookImg'", ImageView.class);
        target.tvBookContent = Utils.findRequiredViewAsType(source, R.id.tvBookContent, "field 'tvBookContent'", TextView.class);
        target.fll = Utils.findRequiredViewAsType(source, R.id.fll, "field 'fll'", FlowLayout.class);
        target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tvCheck, "field 'tvCheck'", TextView.class);
        target.tvLastContent = Utils.findRequiredViewAsType(source, R.id.tvLastContent, "field 'tvLastContent'", TextView.class);
        target.rank1Title = Utils.findRequiredViewAsType(source, R.id.rank1_title, "field 'rank1Title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rank1_img1, "field 'rank1Img1' and method 'onClickRecommendBook'");
        target.rank1Img1 = Utils.castView(view, R.id.rank1_img1, "field 'rank1Img1'", ImageView.class);
        viewRank1Img1 = view;
        // The three rank images share onClickRecommendBook and pass the tapped view, so the handler can
        // tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRecommendBook(v);
            }
        });
        target.rank1Title1 = Utils.findRequiredViewAsType(source, R.id.rank1_title1, "field 'rank1Title1'", TextView.class);
        target.rank1Author1 = Utils.findRequiredViewAsType(source, R.id.rank1_author1, "field 'rank1Author1'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rank1_img2, "field 'rank1Img2' and method 'onClickRecommendBook'");
        target.rank1Img2 = Utils.castView(view, R.id.rank1_img2, "field 'rank1Img2'", ImageView.class);
        viewRank1Img2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRecommendBook(v);
            }
        });
        target.rank1Title2 = Utils.findRequiredViewAsType(source, R.id.rank1_title2, "field 'rank1Title2'", TextView.class);
        target.rank1Author2 = Utils.findRequiredViewAsType(source, R.id.rank1_author2, "field 'rank1Author2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rank1_img3, "field 'rank1Img3' and method 'onClickRecommendBook'");
        target.rank1Img3 = Utils.castView(view, R.id.rank1_img3, "field 'rank1Img3'", ImageView.class);
        viewRank1Img3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRecommendBook(v);
            }
        });
        target.rank1Title3 = Utils.findRequiredViewAsType(source, R.id.rank1_title3, "field 'rank1Title3'", TextView.class);
        target.rank1Author3 = Utils.findRequiredViewAsType(source, R.id.rank1_author3, "field 'rank1Author3'", TextView.class);
        // rank_more and tvMore both call onClickRecomm with the tapped view, so one handler serves
        // two separate views.
        view = Utils.findRequiredView(source, R.id.rank_more, "field 'rankMore' and method 'onClickRecomm'");
        target.rankMore = Utils.castView(view, R.id.rank_more, "field 'rankMore'", TextView.class);
        viewRankMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRecomm(v);
            }
        });
        // llrecommand and the following tvName, tvNumber, tvChapter and rivImg groups are bound
        // without listeners.
        target.llrecommand = Utils.findRequiredViewAsType(source, R.id.llrecommand, "field 'llrecommand'", LinearLayout.class);
        target.tvName1 = Utils.findRequiredViewAsType(source, R.id.tvName1, "field 'tvName1'", TextView.class);
        target.tvNumber1 = Utils.findRequiredViewAsType(source, R.id.tvNumber1, "field 'tvNumber1'", TextView.class);
        target.tvChapter1 = Utils.findRequiredViewAsType(source, R.id.tvChapter1, "field 'tvChapter1'", TextView.class);
        target.rivImg1 = Utils.findRequiredViewAsType(source, R.id.rivImg1, "field 'rivImg1'", ImageView.class);
        target.tvName2 = Utils.findRequiredViewAsType(source, R.id.tvName2, "field 'tvName2'", TextView.class);
        target.tvNumber2 = Utils.findRequiredViewAsType(source, R.id.tvNumber2, "field 'tvNumber2'", TextView.class);
        target.tvChapter2 = Utils.findRequiredViewAsType(source, R.id.tvChapter2, "field 'tvChapter2'", TextView.class);
        target.rivImg2 = Utils.findRequiredViewAsType(source, R.id.rivImg2, "field 'rivImg2'", ImageView.class);
        target.tvName3 = Utils.findRequiredViewAsType(source, R.id.tvName3, "field 'tvName3'", TextView.class);
        target.tvNumber3 = Utils.findRequiredViewAsType(source, R.id.tvNumber3, "field 'tvNumber3'", TextView.class);
        target.tvChapter3 = Utils.findRequiredViewAsType(source, R.id.tvChapter3, "field 'tvChapter3'", TextView.class);
        target.rivImg3 = Utils.findRequiredViewAsType(source, R.id.rivImg3, "field 'rivImg3'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tvMore, "field 'tvMore' and method 'onClickRecomm'");
        target.tvMore = Utils.castView(view, R.id.tvMore, "field 'tvMore'", TextView.class);
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickRecomm(v);
            }
        });
        target.llOther = Utils.findRequiredViewAsType(source, R.id.llOther, "field 'llOther'", LinearLayout.class);
        // ivAddShelf, ivAddCache, tvAddShelf and tvAddCache get no listeners here; the add-shelf
        // and add-cache clicks are bound on llAddShelf and llAddCache further down.
        target.ivAddShelf = Utils.findRequiredViewAsType(source, R.id.ivAddShelf, "field 'ivAddShelf'", ImageView.class);
        // onClickStartReading takes no view, so this handler cannot tell which view fired it.
        view = Utils.findRequiredView(source, R.id.llStartReading, "field 'llStartReading' and method 'onClickStartReading'");
        target.llStartReading = Utils.castView(view, R.id.llStartReading, "field 'llStartReading'", LinearLayout.class);
        viewStartReading = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickStartReading();
            }
        });
        target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", LinearLayout.class);
        // Each of the three rows is found as a View, cast to LinearLayout and stored in its own
        // view field for unbind.
        view = Utils.findRequiredView(source, R.id.llother1, "field 'llother1' and method 'onClickOtherBook'");
        target.llother1 = Utils.castView(view, R.id.llother1, "field 'llother1'", LinearLayout.class);
        viewOther1 = view;
        // llother1 to llother3 share onClickOtherBook and are told apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOtherBook(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llother2, "field 'llother2' and method 'onClickOtherBook'");
        target.llother2 = Utils.castView(view, R.id.llother2, "field 'llother2'", LinearLayout.class);
        viewOther2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOtherBook(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llother3, "field 'llother3' and method 'onClickOtherBook'");
        target.llother3 = Utils.castView(view, R.id.llother3, "field 'llother3'", LinearLayout.class);
        viewOther3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOtherBook(v);
            }
        });
        target.ivAddCache = Utils.findRequiredViewAsType(source, R.id.ivAddCache, "field 'ivAddCache'", ImageView.class);
        target.tvAddShelf = Utils.findRequiredViewAsType(source, R.id.tvAddShelf, "field 'tvAddShelf'", TextView.class);
        target.tvAddCache = Utils.findRequiredViewAsType(source, R.id.tvAddCache, "field 'tvAddCache'", TextView.class);
        // llAddShelf and llAddCache each forward to their own handler with no argument.
        view = Utils.findRequiredView(source, R.id.llAddShelf, "field 'llAddShelf' and method 'onClickAddShelf'");
        target.llAddShelf = Utils.castView(view, R.id.llAddShelf, "field 'llAddShelf'", LinearLayout.class);
        viewAddShelf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAddShelf();
            }
        });
        view = Utils.findRequiredView(source, R.id.llAddCache, "field 'llAddCache' and method 'onClickAddCache'");
        target.llAddCache = Utils.castView(view, R.id.llAddCache, "field 'llAddCache'", LinearLayout.class);
        viewAddCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAddCache();
            }
        });
        target.ivBackGround = Utils.findRequiredViewAsType(source, R.id.ivBackGround, "field 'ivBackGround'", ImageView.class);
        // The last binding; after it the target has every field and listener that unbind later
        // clears.
        view = Utils.findRequiredView(source, R.id.llCheck, "field 'llCheck' and method 'onClickCheck'");
        target.llCheck = Utils.castView(view, R.id.llCheck, "field 'llCheck'", LinearLayout.class);
        viewCheck = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCheck();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting these fields to null releases the views even if the activity object stays alive,
        // so target must not use them after unbind.
        target.tvMainTopContent = null;
        target.svMainContent = null;
        target.backIcon = null;
        target.titleText = null;
        target.searchView = null;
        target.llHeaderContent = null;
        target.tvBookName = null;
        target.tvBookAuthor = null;
        target.tvUpdateTime = null;
        target.txFinish = null;
        target.rivBookImg = null;
        target.tvBookContent = null;
        target.fll = null;
        target.tvCheck = null;
        target.tvLastContent = null;
        target.rank1Title = null;
        target.rank1Img1 = null;
        target.rank1Title1 = null;
        target.rank1Author1 = null;
        target.rank1Img2 = null;
        target.rank1Title2 = null;
        target.rank1Author2 = null;
        target.rank1Img3 = null;
        target.rank1Title3 = null;
        target.rank1Author3 = null;
        target.rankMore = null;
        target.llrecommand = null;
        target.tvName1 = null;
        target.tvNumber1 = null;
        target.tvChapter1 = null;
        target.rivImg1 = null;
        target.tvName2 = null;
        target.tvNumber2 = null;
        target.tvChapter2 = null;
        target.rivImg2 = null;
        target.tvName3 = null;
        target.tvNumber3 = null;
        target.tvChapter3 = null;
        target.rivImg3 = null;
        target.tvMore = null;
        target.llOther = null;
        target.ivAddShelf = null;
        target.llStartReading = null;
        target.llBottom = null;
        target.llother1 = null;
        target.llother2 = null;
        target.llother3 = null;
        target.ivAddCache = null;
        target.tvAddShelf = null;
        target.tvAddCache = null;
        target.llAddShelf = null;
        target.llAddCache = null;
        target.ivBackGround = null;
        target.llCheck = null;

        // Removing each listener releases the reference to target that the anonymous listener
        // holds; otherwise a view that stays reachable elsewhere would keep the activity alive.
        viewBackIcon.setOnClickListener(null);
        viewBackIcon = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
        viewRank1Img1.setOnClickListener(null);
        viewRank1Img1 = null;
        viewRank1Img2.setOnClickListener(null);
        viewRank1Img2 = null;
        viewRank1Img3.setOnClickListener(null);
        viewRank1Img3 = null;
        viewRankMore.setOnClickListener(null);
        viewRankMore = null;
        viewMore.setOnClickListener(null);
        viewMore = null;
        viewStartReading.setOnClickListener(null);
        viewStartReading = null;
        viewOther1.setOnClickListener(null);
        viewOther1 = null;
        viewOther2.setOnClickListener(null);
        viewOther2 = null;
        viewOther3.setOnClickListener(null);
        viewOther3 = null;
        viewAddShelf.setOnClickListener(null);
        viewAddShelf = null;
        viewAddCache.setOnClickListener(null);
        viewAddCache = null;
        // The last listener removed; after this no binding object refers to target or its views.
        viewCheck.setOnClickListener(null);
        viewCheck = null;
    }
}
