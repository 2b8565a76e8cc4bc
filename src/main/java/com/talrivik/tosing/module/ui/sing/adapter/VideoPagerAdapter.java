/*
 * Pages a ViewPager through the given fragment list by passing it to FragmentViewPagerAdapter,
 * with null as its third argument.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivik.tosing.module.ui.localMusic.adapter.FragmentViewPagerAdapter;

import java.util.List;

/**
 * 唱歌首页轮播图的适配器：每页是列表里的一个 Fragment。
 */
public class VideoPagerAdapter extends FragmentViewPagerAdapter {

    public VideoPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm, fragmentList, null);
    }
}
