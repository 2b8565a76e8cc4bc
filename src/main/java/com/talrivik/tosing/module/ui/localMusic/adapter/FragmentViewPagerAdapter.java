/*
 * Feeds a fixed list of fragments, with optional titles, to a ViewPager; it keeps references to
 * the caller's lists.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 翻页适配器：第 i 页是 fragments 的第 i 个，标题是 titles 的第 i 个
 * （TabLayout.setupWithViewPager 用它做标签文字）。titles 为 null 时各页没有标题。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;
    private List<String> titles;

    public FragmentViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check, so a position past the end throws from List.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages instead of throwing.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title list shorter than the fragment list leaves the extra pages untitled. With three
        // fragments and two titles, page 2 returns null.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
