/*
 * Row of equal-width text and icon tabs that mirrors a ViewPager's pages and keeps the selection
 * in sync in both directions. setViewPager makes this the pager's page-change listener and calls
 * rebuildTabs, which creates one TabView per adapter page, taking icons from the adapter when it
 * implements TabWidthProvider. Pager selections arrive in onPageSelected and go through
 * setCurrentItem, which records selectedIndex, moves the pager and marks the tab selected; tab
 * clicks move the pager, which calls back the same way. onMeasure divides the width into tabWidth,
 * which each TabView enforces on itself, and other page events are forwarded to an optional
 * listener.
 */
package com.alvevia.just.reader.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.ReaderResources;

public class IconTabPageIndicator extends LinearLayout implements PageIndicator {
    /**
     * Used when the adapter returns a null page title.
     */
    private static final CharSequence emptyTitle = "";

    private final LinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener reselectedListener;
    /**
     * Kept so a posted runnable can be cancelled when a new scroll is requested or the view
     * detaches, and posted again on reattach.
     */
    private Runnable pendingScroll;
    /**
     * Last selected tab, kept across rebuilds and remeasures.
     */
    private int selectedIndex;
    /**
     * Width forced on each tab by the last measure, or -1 to let tabs measure themselves.
     */
    private int tabWidth;

    public IconTabPageIndicator(Context context) {
        this(context, null);
    }

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(context, null);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Cancels any earlier pending runnable and posts a new one that reads the tab's position after
     * layout and then clears pendingScroll; index must be an existing tab, since the runnable
     * dereferences the child.
     */
    private void scrollToTab(final int index) {
        final View tabView = tabContainer.getChildAt(index);

        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }

        pendingScroll = new Runnable() {
            @Override
            public void run() {
                int scrollPos = tabView.getLeft();
                // With a 1080 px indicator and a 270 px tab this is 405.
                int halfScreenWidth = (getWidth() - tabView.getWidth()) / 2;
                pendingScroll = null;
            }
        };

        post(pendingScroll);
    }

    private void addTab(int index, CharSequence text, int iconResource) {
        TabView tabView = new TabView(getContext());
        tabView.position = index;
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        // Zero means no icon, so only positive resource ids are applied.
        if (iconResource > 0) {
            tabView.setIconResource(iconResource);
        }
        // Zero width with weight 1 makes all tabs share the container width equally.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Requires a bound pager; called from setViewPager and whenever the adapter's pages change.
     */
    public void rebuildTabs() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        TabWidthProvider tabWidthProvider = adapter instanceof TabWidthProvider ? (TabWidthProvider) adapter : null;
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = emptyTitle;
            }

            int iconResource = 0;
            if (tabWidthProvider != null) {
                iconResource = tabWidthProvider.getTabIcon(i);
            }
            addTab(i, title, iconResource);
        }
        // Clamps the selection when pages were removed: index 4 with 3 pages becomes 2; with no
        // pages it becomes -1, which selects no tab.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        boolean wasFillViewport = mode == MeasureSpec.EXACTLY;
        int childCount = tabContainer.getChildCount();
        // An exact or at-most width of 1080 with 4 tabs gives 270 per tab; a single tab or an
        // unspecified width leaves tabs to size themselves.
        if ((childCount > 1) && (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)) {
            tabWidth = MeasureSpec.getSize(widthMeasureSpec) / childCount;
        } else {
            tabWidth = -1;
        }

        int oldWith = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();

        // After an exact width changes, the selection is reapplied so the pending scroll is
        // recomputed for the new size.
        if (wasFillViewport && oldWith != newWidth) {
            setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Throws when no pager is bound; moves the pager without animation, and the pager's selection
     * callback re-enters here with the same item.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item, false);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    /**
     * Rebinding the same pager does nothing, and an adapter is required; the old pager loses its
     * listener, and this view replaces any listener on the new one, so outside listeners go
     * through setOnPageChangeListener.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        rebuildTabs();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabView tabView = (TabView) v;
            // Tapping the current tab only fires the reselect callback; a different tab changes
            // the pager, which then reports the selection through onPageSelected.
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getPosition();
            viewPager.setCurrentItem(newSelected, false);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    // Internal class
    private class TabView extends TextView {
        private int position;
        private int iconWidth;
        private int iconHeight;

        public TabView(Context context) {
            // Styled through the R.attr.tabView theme attribute.
            this(context, null, R.attr.tabView);
        }

        public TabView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ReaderResources.Styleable.TabView, defStyle, 0);
            // A dimension of 0 means the drawable's intrinsic size is used for that side.
            iconWidth = typedArray.getDimensionPixelSize(1, 0);
            iconHeight = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();
        }

        public int getPosition() {
            return position;
        }

        public void setIconResource(int resourceId) {
            if (resourceId > 0) {
                Drawable d = getContext().getResources().getDrawable(resourceId);
                // With iconWidth 0 and an intrinsic width of 48 the bounds are 48 wide.
                d.setBounds(0, 0, iconWidth == 0 ? d.getIntrinsicWidth() : iconWidth,
                        iconHeight == 0 ? d.getIntrinsicHeight() : iconHeight);
                // The icon is placed above the text.
                setCompoundDrawables(null, d, null, null);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures normally first, then again at exactly tabWidth when the indicator has
            // assigned one.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (tabWidth > 0) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    /**
     * Called when the user taps the tab that is already selected.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
