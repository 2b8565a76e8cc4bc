/*
 * Backs a checkbox list of the current play history. The history is read once in the constructor,
 * and each row shows song name, singer and a checkbox. Ticks are stored in isSelected by row
 * position, apart from the recycled CheckBox views. getView restores each box from that map, and
 * callers record changes through setItemIsSelected or swap the whole map.
 */
package com.talrivik.tosing.module.ui.recently.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;

import java.util.HashMap;
import java.util.List;

/**
 * 最近播放 批量编辑的列表：读出当前的播放记录（与最近播放页同序），每行一个勾选框，
 * 勾选状态按行号记在 isSelected 里，没有记录的行算未选。
 */
public class RecentlyEditAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PlayedHistory> historyList;
    /**
     * Keys are row positions in historyList. That list is never re-read here, so a key keeps
     * naming the same record.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public RecentlyEditAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Needs HistoryDBManager.init to have run; otherwise getHistoryManager is null.
        historyList = HistoryDBManager.getHistoryManager().queryAll();
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public PlayedHistory getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recently_edit, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlayedHistory history = historyList.get(position);
        holder.tvName.setText(history.getSongName());
        holder.tvSinger.setText(history.getSingerName());
        // Restored from the map on every bind. Without this, a recycled row would keep another
        // row's tick.
        holder.check.setChecked(getIsSelected(position));
        return convertView;
    }

    public boolean getIsSelected(int position) {
        Boolean selected = isSelected.get(position);
        // A missing key means not selected. For example, if row 3 was never set, this returns
        // false.
        return selected != null && selected;
    }

    /**
     * No listener is set on the CheckBox here. A tick survives scrolling only after a caller
     * records it with this method.
     */
    public void setItemIsSelected(int position, boolean selected) {
        isSelected.put(position, selected);
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        // Returns the live map, so changes made through it show on the next bind.
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        // Replaces the selection state. Rows show the new map the next time they are bound.
        this.isSelected = isSelected;
    }

    class ViewHolder {
        CheckBox check;
        TextView tvName;
        TextView tvSinger;

        ViewHolder(View view) {
            check = (CheckBox) view.findViewById(R.id.item_recently_check);
            tvName = (TextView) view.findViewById(R.id.item_recently_name);
            tvSinger = (TextView) view.findViewById(R.id.item_recently_singer);
        }
    }
}
