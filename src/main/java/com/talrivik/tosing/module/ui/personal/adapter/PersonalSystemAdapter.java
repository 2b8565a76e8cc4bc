/*
 * Backs a list view of system message rows. Callers fill the adapter's own ArrayList through
 * setDataList, addDataList or clear, and each of these calls notifyDataSetChanged. getView binds
 * each entry's remark and formatted creation date into a row that is inflated once and then reused
 * through a ViewHolder kept in the view's tag.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.module.entry.PersonalMessage;
import com.talrivik.tosing.module.entry.SystemData;

import java.util.ArrayList;
import java.util.List;

public class PersonalSystemAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Animation mAnimation;
    private List<SystemData.ResultsBean> personalMessagesList = new ArrayList<>();
    private int selectPos = -1;

    public PersonalSystemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Refreshes the list only when the position really changes, so calling setSelectPos(3) twice
     * redraws once.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return personalMessagesList == null ? 0 : personalMessagesList.size();
    }

    @Override
    public SystemData.ResultsBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so an item's id shifts when rows are inserted before it or
        // the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SystemData.ResultsBean item = getItem(position);

        ViewHolder holder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // two TextViews are cached in a ViewHolder stored as the tag. Otherwise the cached holder
        // is reused without further lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_personal_system_messae, null);
            holder = new ViewHolder();
            holder.hosttime = (TextView) convertView.findViewById(R.id.show_time);
            holder.content = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are blanked first so a recycled row never shows the previous item's text
        // when a step below throws. For example, if the date conversion fails, the remark is shown
        // and the time stays empty.
        holder.hosttime.setText("");
        holder.content.setText("");
        try {
            holder.content.setText(item.getRemark());
            holder.hosttime.setText(DateUtil.getQuChangData(item.getCreateDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView hosttime;
        TextView content;
    }

    private void setItemAnimation(View convertView, PersonalMessage item) {
    }

    private Animation getAnimation() {
        return null;
    }


    /**
     * Replaces the contents by emptying the adapter's list and copying the given elements in, so
     * later changes to the caller's list are not reflected. The argument must be non-null, because
     * ArrayList.addAll rejects null.
     */
    public void setDataList(List<SystemData.ResultsBean> list) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) {
            personalMessagesList.clear();
        }
        personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so the new items take positions starting at the old
     * getCount().
     */
    public void addDataList(List<SystemData.ResultsBean> list) {
        if (personalMessagesList != null) {

            personalMessagesList.addAll(list);
            notifyDataSetChanged();
        }
    }


    public void clear() {
        if (personalMessagesList != null) {
            personalMessagesList.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
