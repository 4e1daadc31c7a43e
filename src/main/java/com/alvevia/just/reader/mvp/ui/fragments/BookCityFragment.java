/*
 * Shows three pages in a ViewPager with an icon tab indicator at the bottom: RankFragment,
 * TagFragment and HotpotFragment, in that order. initView builds the page list and hands it to a
 * CustomViewPagerAdapter that runs on the child fragment manager. It then binds the indicator to
 * the pager and listens for page changes. On each page selection, the selected page's getPageTag
 * decides whether the host MainActivity2 shows its search entry.
 */
package com.alvevia.just.reader.mvp.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.nilrsoft.freereader.R;
import com.alvevia.just.reader.mvp.ui.activities.MainActivity2;
import com.alvevia.just.reader.mvp.ui.adapters.base.CustomViewPagerAdapter;
import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.utils.Logger;
import com.alvevia.just.reader.widget.indicator.IconTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BookCityFragment extends BaseFragment {


    @BindView(R.id.bottomBar)
    IconTabPageIndicator bottomBar;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    CustomViewPagerAdapter adapter;
    /**
     * Page list in tab order: index 0 is RankFragment, 1 is TagFragment and 2 is HotpotFragment.
     */
    List<Fragment> fragments;
    /**
     * Set only in onPageSelected, so it stays null until the pager reports a selection.
     */
    private Fragment currentFragment;

    private ArrayList<Fragment> createFragments() {
        ArrayList<Fragment> list = new ArrayList<>();

        list.add(new RankFragment());

        list.add(new TagFragment());
        list.add(new HotpotFragment());

        return list;
    }

    @Override
    public int provideLayoutId() {
        return R.layout.fragment_bookcity;
    }

    String[] tabTitles = { "榜单" , "分类", "热点"};

    @Override
    public void initView(View view) {

        Logger.logDebug("bigreader------", "BookCityFragment initViews");
        fragments = createFragments();
        // Uses the child fragment manager because the pages are nested inside this fragment rather
        // than owned by the activity.
        adapter = new CustomViewPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);

        viewpager.setAdapter(adapter);
        // The pager gets its adapter before the indicator is bound, so it already holds its pages
        // at that point.
        bottomBar.setViewPager(viewpager);

        // Keeps one page on each side of the current one alive, so all three pages stay alive
        // while the middle page is shown.
        viewpager.setOffscreenPageLimit(1);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Casts the page to BaseFragment and the host to MainActivity2; either cast throws
                // ClassCastException if the page or the host is of another type.
                currentFragment = adapter.getItem(position);

                    // The search entry is hidden only on the hotspot tab
                    if ("热点".equals(((BaseFragment) currentFragment).getPageTag())) {
                        ((MainActivity2) activity).setSearchVisible(false);
                    } else {
                        ((MainActivity2) activity).setSearchVisible(true);
                    }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on index 0, the RankFragment page.
        viewpager.setCurrentItem(0);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
