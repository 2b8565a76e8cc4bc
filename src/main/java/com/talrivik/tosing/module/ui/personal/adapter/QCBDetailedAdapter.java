/*
 * Feeds a list view of account detail rows built from QCBDetailed results. Each row shows the
 * entry's remark as its title, its current sum as a balance line, its score and its creation date.
 * Data enters through setDataList, addDataList or clear, each followed by notifyDataSetChanged,
 * and getView rebinds recycled rows through a cached ViewHolder. Row backgrounds alternate between
 * white and light grey by position.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.PersonalMessage;
import com.talrivik.tosing.module.entry.QCBDetailed;

import java.util.ArrayList;
import java.util.List;

public class QCBDetailedAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Animation mAnimation;
    private List<QCBDetailed.ResultsBean> personalMessagesList = new ArrayList<>();
    private int selectPos = -1;

    public QCBDetailedAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is redrawn only on an actual change of position; repeating the current value does
     * nothing.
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
    public QCBDetailed.ResultsBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across setDataList or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QCBDetailed.ResultsBean item = getItem(position);

        ViewHolder holder;

        // Inflates and caches the five views only for a fresh row; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_personal_account_flower_listdetailed, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.value = (TextView) convertView.findViewById(R.id.tv_conut);
            holder.times = (TextView) convertView.findViewById(R.id.tv_time);
            holder.all_bg = (RelativeLayout) convertView.findViewById(R.id.rl_all_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title view carries its row position as a tag, rewritten on every bind so a recycled
        // row reports its current position.
        holder.title.setTag(position);

        // A null entry skips all binding, leaving the row as it was last bound.
        if (item != null) {
            holder.title.setText(item.getRemark());
            // The balance line places the current sum between the fixed prefix and suffix
            // literals.
            holder.content.setText("余额："+item.getCurSum()+"币");
            holder.value.setText(item.getScore());
            holder.times.setText(item.getCreateDate());
            // Striping follows position: rows 0, 2 and 4 get #ffffff and rows 1, 3 and 5 get
            // #eeeeee. Both branches set a color, so a recycled row never keeps its old stripe.
            if (position % 2 == 0) {
                //取消背景颜色
                holder.all_bg.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                //设置背景颜色
                holder.all_bg.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
        TextView value;
        TextView times;
        RelativeLayout all_bg;
    }

    private void setItemAnimation(View convertView, PersonalMessage item) {
    }

    private Animation getAnimation() {
        return null;
    }


    /**
     * Clears the adapter's own list and copies in the new elements; the list passed in must not be
     * null.
     */
    public void setDataList(List<QCBDetailed.ResultsBean> list) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) {
            personalMessagesList.clear();
        }
        personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds a further batch after the current rows and refreshes.
     */
    public void addDataList(List<QCBDetailed.ResultsBean> list) {
        if (personalMessagesList != null) {

            personalMessagesList.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Empties the rows and refreshes, after which getCount() returns 0.
     */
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
