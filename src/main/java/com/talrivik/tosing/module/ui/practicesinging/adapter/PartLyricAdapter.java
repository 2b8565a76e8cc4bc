/*
 * Feeds a ListView with one lyric string per row. Row views are reused through a LyricHolder kept
 * in each view's tag. LyricHolder is public, so code that holds a row view can reach its TextView
 * through getTag.
 */
package com.talrivik.tosing.module.ui.practicesinging.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;

import java.util.List;

/**
 * 选段练唱里的歌词列表：每行一句歌词（白字），选中范围由调用者通过 LyricHolder 改颜色。
 */
public class PartLyricAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<String> lyricList;

    public PartLyricAdapter(Context context, List<String> lyricList) {
        this.inflater = LayoutInflater.from(context);
        this.lyricList = lyricList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly, and ListView
        // only asks for positions below this count.
        return lyricList == null ? 0 : lyricList.size();
    }

    @Override
    public Object getItem(int position) {
        return lyricList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching lets the ListView add the row
            // itself.
            convertView = inflater.inflate(R.layout.item_part_lyric, parent, false);
            holder = new LyricHolder();
            holder.textView = convertView.findViewById(R.id.item_part_lyric_tv);
            convertView.setTag(holder);
        } else {
            holder = (LyricHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled row may still show another line.
        holder.textView.setText(lyricList.get(position));
        return convertView;
    }

    public static class LyricHolder {
        public TextView textView;
    }
}
