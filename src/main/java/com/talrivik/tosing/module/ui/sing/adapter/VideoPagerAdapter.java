package com.talrivik.tosing.module.ui.sing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 唱歌首页轮播图的适配器：每页是列表里的一个 Fragment。
 */
public class VideoPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragmentList;

    public VideoPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
