/*
 * Fills one search-result row from DiscoverSearch data through the shared bindPerson helper,
 * reusing the nearby-person row layout.
 */
package com.talrivik.tosing.module.ui.discover.adapter;

import android.content.Context;
import android.view.View;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.DiscoverSearch;

/**
 * 查找用户（搜索结果和推荐用户）：头像、昵称、性别和等级。
 */
public class SearchPersonAdapter extends PersonRowAdapter<DiscoverSearch.ResultsBean> {

    public SearchPersonAdapter(Context context) {
        super(context, R.layout.item_discover_person);
    }

    @Override
    protected void bind(View row, DiscoverSearch.ResultsBean item) {
        bindPerson(row, item.getImgHead(), item.getName(), item.getSex(), item.getLevel());
        // The shared layout has a distance view that search results have no value for, so the row
        // drops it and gives up its space.
        row.findViewById(R.id.tv_distance).setVisibility(View.GONE);
    }
}
