package com.talrivik.tosing.module.ui.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.NearPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人：头像、昵称、性别、等级和距离。Row i is entry i of the pages given so far; the screen's
 * item click reads the same index from its own copy of the pages.
 */
public class NearbyPersonAdapter extends BaseAdapter {
    private Context context;
    private List<NearPerson.ResultsBean> personList = new ArrayList<NearPerson.ResultsBean>();
    private AdapterCommonListener<LocalMusic> listener;

    public NearbyPersonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return personList.size();
    }

    @Override
    public NearPerson.ResultsBean getItem(int position) {
        return personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_discover_person, null);
            holder = new ViewHolder();
            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.level = (TextView) convertView.findViewById(R.id.tv_dengji);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NearPerson.ResultsBean item = getItem(position);
        ImageLoader.getImageViewLoad(holder.showimager, item.getImgHead(), R.drawable.default_icon);
        // "1" is a man; anything else gets the woman's icon.
        if ("1".equals(item.getSex())) {
            holder.sex.setImageResource(R.mipmap.discover_nearby_person_man);
        } else {
            holder.sex.setImageResource(R.mipmap.discover_nearby_person_wman);
        }
        holder.name.setText(item.getName());
        holder.level.setText("Lv." + item.getLevel());
        holder.distance.setText(item.getDistance());
        return convertView;
    }

    public void setListener(AdapterCommonListener<LocalMusic> listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with a copy of list.
     */
    public void setDataList(List<NearPerson.ResultsBean> list) {
        personList.clear();
        if (list != null) {
            personList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the next page after the rows already shown.
     */
    public void addDataList(List<NearPerson.ResultsBean> list) {
        if (list != null) {
            personList.addAll(list);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        CircleImageView showimager;
        ImageView sex;
        TextView name;
        TextView level;
        TextView distance;
    }
}
