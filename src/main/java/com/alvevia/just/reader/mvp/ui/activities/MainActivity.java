/*
 * Runs the four-page home screen: shelf, rank, tag and hotpot fragments in a ViewPager, driven by
 * the bottom tab indicator. A page-change listener keeps the title in step with the selected page
 * and hides the search icon on the hotpot page. initData checks the network and starts
 * UpdateBookServer. While the device is offline, the check repeats every 5 seconds on the shared
 * handler, and onDestroy cancels it. The menu icon opens DrawActivity and the search icon opens
 * SearchActivity.
 */
package com.alvevia.just.reader.mvp.ui.activities;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.dialog.DialogUIUtils;
import com.alvevia.just.reader.mvp.ui.adapters.base.CustomViewPagerAdapter;
import com.alvevia.just.reader.mvp.ui.fragments.HotpotFragment;
import com.alvevia.just.reader.mvp.ui.fragments.RankFragment;
import com.alvevia.just.reader.mvp.ui.fragments.ShelfFragment;
import com.alvevia.just.reader.mvp.ui.fragments.TagFragment;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.utils.UpdateBookServer;
import com.alvevia.just.reader.utils.SystemUtils;
import com.alvevia.just.reader.widget.indicator.IconTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.back_icon)
    ImageView backIcon;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.searchView)
    ImageView searchView;
    @BindView(R.id.bottomBar)
    IconTabPageIndicator bottomBar;
    /**
     * Indexed by page position. The order must match the fragments built in
     * createFragments(): shelf, rank, tag, hotpot.
     */
    String[] titles= new String[]{"书架", "榜单", "分类", "热点"};
    CustomViewPagerAdapter pagerAdapter;
    List<android.support.v4.app.Fragment> fragments;

    private Fragment currentFragment;
    /**
     * This single field Handler is shared so onDestroy can remove every pending retry posted by
     * checkNetwork.
     */
    private final Handler handler = new Handler();
    private void updateTitle(int tabIndex) {
        placeholder();
        // tabIndex must lie within 0 to 3, the length of titles; any other value throws
        // ArrayIndexOutOfBoundsException.
        titleText.setText(titles[tabIndex]);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // Page 0's title is set here directly, because selecting the page that is already current
        // does not fire onPageSelected.
        updateTitle(0);

        fragments=createFragments();
        pagerAdapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewpager.setAdapter(pagerAdapter);
        bottomBar.setViewPager(viewpager);
        // With four pages and a limit of 4, every page stays within range of the current one, so
        // no fragment's view is torn down when the user switches tabs.
        viewpager.setOffscreenPageLimit(4);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
                currentFragment = pagerAdapter.getItem(position);
                // The cast requires every page fragment to extend BaseFragment. For example, when
                // the user selects position 3, the hotpot page returns a tag equal to "热点", so
                // search becomes GONE.
                searchView.setVisibility("热点".equals(((BaseFragment) currentFragment).getPageTag())?View.GONE:View.VISIBLE);
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewpager.setCurrentItem(0);
    }

    @Override
    public void initData() {
        checkNetwork();
        startService(new Intent(this, UpdateBookServer.class));
    }


    /**
     * Shows the rank page, the first book-city page; the shelf's empty view calls this.
     */
    public void goToBookCity() {
        viewpager.setCurrentItem(1);
    }

    @OnClick(R.id.back_icon)
    public void onClickMenu() {
        Intent intent = new Intent(this, DrawActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.searchView)
    public void onClickSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }


    /**
     * The list order fixes each page's position, so goToBookCity's index 1 and the titles array
     * depend on it.
     */
    private ArrayList<Fragment> createFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ShelfFragment shelfFragment = new ShelfFragment();
        RankFragment bookCityFragment = new RankFragment();
        fragments.add(shelfFragment);
        fragments.add(bookCityFragment);
        fragments.add(new TagFragment());
        fragments.add(new HotpotFragment());
        return fragments;

    }


    private void checkNetwork() {
        // When connected, nothing is posted and the retry chain ends.
        if (!SystemUtils.isNetworkConnected(this)) {
            DialogUIUtils.showToast("网络出错，请连接网络");
            //5秒之后重新加载
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    checkNetwork();
                }
            }, 5000);

        }

    }




    @Override
    protected void onDestroy() {
        // Pending retries are removed before super.onDestroy, so checkNetwork never runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void placeholder(){

    }
}
