package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.db.LocalCompose;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出个人作品的勾选列表：每行显示作品名和录制日期。
 * 勾选记在作品的 compose_delete 上（"1" 选中，"0" 未选），ExportProActivity 按它导出。
 */
public class ExportAdapter extends BaseAdapter {
    private Context context;
    private List<LocalCompose> list = new ArrayList<>();
    private int checkNum = 0;

    public ExportAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LocalCompose getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCheckNum() {
        return checkNum;
    }

    /**
     * 全选时每行都算选中，全不选时一行也不算；行上的勾由调用方写进作品后刷新列表显示。
     */
    public void setSelectAll(boolean ischeck) {
        checkNum = ischeck ? list.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocalCompose item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_local_music_export, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.check = (CheckBox) convertView.findViewById(R.id.bt_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item.getCompose_name() != null && !item.getCompose_name().equals("")) {
            holder.name.setText(item.getCompose_name());
        } else {
            holder.name.setText("趣唱");
        }
        holder.times.setText(item.getCreateDate());
        holder.check.setChecked("1".equals(item.getCompose_delete()));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.check.isChecked()) {
                    checkNum++;
                    item.setCompose_delete("1");
                } else {
                    checkNum--;
                    item.setCompose_delete("0");
                }
            }
        });
        return convertView;
    }

    /**
     * 换成新的一批作品后刷新；导出后剩下的作品也从这里重新放进来，已勾的数目随之按剩下的勾重算。
     */
    public void setDataList(List<LocalCompose> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        countChecked();
        notifyDataSetChanged();
    }

    public void addDataList(List<LocalCompose> data) {
        if (data != null) {
            list.addAll(data);
        }
        countChecked();
        notifyDataSetChanged();
    }

    private void countChecked() {
        checkNum = 0;
        for (LocalCompose compose : list) {
            if ("1".equals(compose.getCompose_delete())) {
                checkNum++;
            }
        }
    }

    class ViewHolder {
        TextView name;
        TextView times;
        CheckBox check;
    }
}
