/*
 * PagerAdapter over a fixed list of ImageViews: the same view objects are added to and removed
 * from the pager as pages come and go, and each page's key object is the view itself.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：每页显示列表中的一张图片
 */
public class AdvAdapter extends PagerAdapter {

    private List<ImageView> views;

    public AdvAdapter(List<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This is correct because instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        // A page view may still sit in the pager it was shown in before a reload.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
