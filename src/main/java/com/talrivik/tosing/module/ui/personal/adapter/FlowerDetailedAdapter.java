/*
 * Shows a flower ledger where each row holds a remark, the running flower total, the amount gained
 * or spent and its time, on alternating background shades. Rows live in the adapter's own
 * ArrayList. setDataList replaces them, addDataList appends to them and clear empties them, and
 * each call asks the list to redraw. getView fills one row at a time, reusing recycled views
 * through a ViewHolder stored on the tag.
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

/**
 * 用作“鲜花详细页面”的适配器
 */
public class FlowerDetailedAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    /**
     * Filled only by copying references from the lists handed to setDataList and addDataList.
     */
    private List<QCBDetailed.ResultsBean> personalMessagesList = new ArrayList<>();;

    private Animation mAnimation;

    private int selectPos = -1;


    public FlowerDetailedAdapter(Context context) {
        this.context = context;
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final QCBDetailed.ResultsBean item = getItem(position);
        if (convertView == null) {
            // No recycled row is available, so a new one is inflated and its five child views,
            // background included, are cached in a ViewHolder.
            convertView = View.inflate(context, R.layout.item_lv_personal_account_flower_listdetailed, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content=(TextView) convertView.findViewById(R.id.tv_content);
            holder.value=(TextView) convertView.findViewById(R.id.tv_conut);
            holder.times=(TextView) convertView.findViewById(R.id.tv_time);
            holder.all_bg=(RelativeLayout)convertView.findViewById(R.id.rl_all_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The position tag is refreshed on every bind, because recycled rows move between
        // positions.
        holder.title.setTag(position);
        // A null item skips binding, so a recycled row keeps its previous text and shade.
        if(item!=null){
            holder.title.setText(item.getRemark());//备注
            // A running total of 30 shows 鲜花总数：30朵.
            holder.content.setText("鲜花总数："+item.getCurSum()+"朵");//鲜花总数
            holder.value.setText(item.getScore());//收入和支出
            holder.times.setText(item.getCreateDate());//时间
            // Even positions get white and odd positions get #eeeeee, so row 0 is white and row 1
            // is grey; the shade is set on each bind because a recycled row may change from even
            // to odd.
            if (position%2==0){
                holder.all_bg.setBackgroundColor(Color.parseColor("#ffffff"));
            }else {
                holder.all_bg.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout all_bg;
        TextView title;
        TextView content;
        TextView value;
        TextView times;
    }

    private void setItemAnimation(View convertView, PersonalMessage item) {
    }

    private Animation getAnimation() {
        return null;
    }

     /**
      * The argument must not be null: the old rows are cleared first, then addAll throws
      * NullPointerException before the redraw.
      */
     public void setDataList(List<QCBDetailed.ResultsBean> list) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) personalMessagesList.clear();
         personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }
    public void addDataList(List<QCBDetailed.ResultsBean> list) {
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

            default:
                break;
        }
    }


}
