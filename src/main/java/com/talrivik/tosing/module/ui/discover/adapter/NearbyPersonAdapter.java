/*
 * Fills one nearby-person row: the shared avatar, name, sex and level views go through bindPerson
 * from PersonRowAdapter, and the distance text is the only field this list adds to the layout it
 * shares with SearchPersonAdapter.
 */
package com.talrivik.tosing.module.ui.discover.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.NearPerson;

/**
 * 附近的人：头像、昵称、性别、等级和距离。The screen's item click reads row i from its own copy
 * of the pages.
 */
public class NearbyPersonAdapter extends PersonRowAdapter<NearPerson.ResultsBean> {

    public NearbyPersonAdapter(Context context) {
        super(context, R.layout.item_discover_person);
    }

    @Override
    protected void bind(View row, NearPerson.ResultsBean item) {
        bindPerson(row, item.getImgHead(), item.getName(), item.getSex(), item.getLevel());
        ((TextView) row.findViewById(R.id.tv_distance)).setText(item.getDistance());
    }
}
