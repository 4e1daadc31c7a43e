/*
 * Pager over a list of pages whose tab title is the page's page tag and whose tab icon is the
 * page's getTabIcon, given to the tab indicator through TabWidthProvider. setFragments swaps the
 * whole list and notifies the pager.
 */
package com.alvevia.just.reader.mvp.ui.adapters.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvevia.just.reader.mvp.ui.fragments.base.BaseFragment;
import com.alvevia.just.reader.widget.indicator.TabWidthProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of pages. Each page's title is its page tag and its tab icon the
 * drawable its getTabIcon gives.
 */
public class CustomViewPagerAdapter extends FragmentPagerAdapter implements TabWidthProvider {
    private List<Fragment> fragments = new ArrayList<>();

    public CustomViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        // The caller's list is kept as it is, not copied, so later changes to it change the pages.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page must be a BaseFragment, or this cast throws ClassCastException; the same
        // holds for getTabIcon.
        return ((BaseFragment) fragments.get(position)).getPageTag();
    }

    @Override
    public int getTabIcon(int position) {
        return ((BaseFragment) fragments.get(position)).getTabIcon();
    }
}
