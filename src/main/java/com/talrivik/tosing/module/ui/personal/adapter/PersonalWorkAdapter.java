package com.talrivik.tosing.module.ui.personal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivik.tosing.module.ui.localMusic.adapter.FragmentViewPagerAdapter;

import java.util.List;

/**
 * 主页作品标签页的适配器：每页一个 Fragment，标题取自 titles。
 * Both lists are kept by reference: the caller refills titles in place and then calls
 * notifyDataSetChanged, so getPageTitle always reads the current titles.
 */
public class PersonalWorkAdapter extends FragmentViewPagerAdapter {

    public PersonalWorkAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
