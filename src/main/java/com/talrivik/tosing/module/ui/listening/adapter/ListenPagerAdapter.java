/*
 * Supplies the listening screen's ViewPager pages from the given fragment list, passing everything
 * to FragmentViewPagerAdapter with null as its third argument.
 */
package com.talrivik.tosing.module.ui.listening.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivik.tosing.module.ui.localMusic.adapter.FragmentViewPagerAdapter;

import java.util.List;

/**
 * 听歌页的分页适配器：每一页就是列表里的一个 Fragment（歌词页、热门推荐页）。
 */
public class ListenPagerAdapter extends FragmentViewPagerAdapter {

    public ListenPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list, null);
    }
}
