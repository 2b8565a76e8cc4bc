/*
 * Lists MyFans.ResultsBean users as rows with an avatar, a sex icon, a name, a level and a level
 * badge. Tapping a row opens HisHomeActivity with that user's id as "hisId". setDataList replaces
 * the shown list and addDataList appends to it, and both refresh the view. Until either one is
 * called the list is null, so no rows show.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.entry.MyFans;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonaAttenAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Row being bound; each getView call overwrites it.
     */
    MyFans.ResultsBean fansBean;
    List<MyFans.ResultsBean> list;
    int tag;//附带参数

    public PersonaAttenAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        fansBean = list.get(position);
        // A new view is inflated and given a holder; a recycled view reuses the holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_personal_attention, null);
            FansHold fansHold = new FansHold(convertView);
            convertView.setTag(fansHold);
        }
        FansHold fansHold = (FansHold) convertView.getTag();
        ImageLoader.getImageViewLoad(fansHold.icon, fansBean.getImgHead(), R.drawable.default_icon);
        // Sex "1" picks the man icon; any other value, null included, picks the woman icon.
        if ("1".equals(fansBean.getSex())) {
            fansHold.sex.setImageResource(R.mipmap.discover_nearby_person_man);
        } else {
            fansHold.sex.setImageResource(R.mipmap.discover_nearby_person_wman);
        }
        fansHold.name.setText(fansBean.getName());
        fansHold.rank.setText("Lv." + fansBean.getLevel());
        fansHold.level_tag.setText(fansBean.getLevelName());
        ImageLoader.getImageViewLoad(fansHold.level_tag_image, fansBean.getLevelImg(), R.mipmap.qc_level_tag01);
        // The listener is set again on every bind so a recycled view opens the user at its current
        // position. It reads list when clicked rather than fansBean, which a later bind replaces.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HisHomeActivity.class);
                // NEW_TASK lets startActivity succeed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("hisId", list.get(position).getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Clears the current list in place, then keeps dataList by reference. A null or empty dataList
     * leaves the cleared list, so nothing shows. Passing the list already held keeps its contents,
     * because that list is not cleared.
     */
    public void setDataList(List<MyFans.ResultsBean> dataList) {
        if (list != null && list != dataList) {
            list.clear();
        }
        if (dataList != null && dataList.size() > 0) {
            list = dataList;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the held list, creating an ArrayList if there is none. After setDataList that
     * held list is the caller's own, so it grows too. A null or empty input only refreshes the
     * view.
     */
    public void addDataList(List<MyFans.ResultsBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.addAll(dataList);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views so recycled rows are bound without new lookups.
     */
    class FansHold {
        ImageView icon;
        ImageView sex;
        TextView name;
        TextView rank;

        ImageView level_tag_image;
        TextView level_tag;

        public FansHold(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.showimager);
            sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            rank = (TextView) convertView.findViewById(R.id.tv_dengji);

            level_tag_image = (ImageView) convertView.findViewById(R.id.im_level_tag_image);
            level_tag = (TextView) convertView.findViewById(R.id.tv_level_tag);

        }
    }
}
