/*
 * Binds a list of HotSong to item_song_list rows and keeps each row's views in a ViewHolder stored
 * in the row tag. The list is held by reference, so the owner changes it and calls
 * notifyDataSetChanged, and getCount treats a null list as empty. One flag shows or hides the rank
 * column on every row, and the rank number comes from the row position.
 */
package com.talrivik.tosing.module.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.HotSong;

import java.util.List;

/**
 * 点歌用的歌曲列表（搜索结果、排行、分类、歌手的歌、最近播放）：歌名、歌手、MV/MP3 标签，
 * 排行榜另外在行首显示名次。
 */
public class SongListAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed in; the adapter only reads it.
     */
    private List<HotSong> songList;
    private LayoutInflater inflater;
    private boolean showRank;

    public SongListAdapter(Context context, List<HotSong> songList) {
        this.inflater = LayoutInflater.from(context);
        this.songList = songList;
    }

    /**
     * 行首显示名次（1, 2, 3 ...）
     */
    public void setShowRank(boolean showRank) {
        // Takes effect on the next redraw, because nothing here calls notifyDataSetChanged.
        this.showRank = showRank;
    }

    @Override
    public int getCount() {
        return songList == null ? 0 : songList.size();
    }

    @Override
    public HotSong getItem(int position) {
        return songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_song_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotSong song = songList.get(position);
        // Set on every bind, not only at inflate, so recycled rows follow the current flag.
        holder.tvRank.setVisibility(showRank ? View.VISIBLE : View.GONE);
        // Ranks are 1-based: position 0 shows 1.
        holder.tvRank.setText(String.valueOf(position + 1));
        holder.tvName.setText(song.getName());
        holder.tvSinger.setText(song.getSingerName());
        // Only type "video" gets the KTV tag; any other type, null included, gets the MP3 tag.
        holder.tvTag.setText("video".equals(song.getType()) ? R.string.ktv_tag : R.string.mp3_tag);
        return convertView;
    }

    class ViewHolder {
        TextView tvRank;
        TextView tvName;
        TextView tvSinger;
        TextView tvTag;

        ViewHolder(View view) {
            tvRank = (TextView) view.findViewById(R.id.item_song_rank);
            tvName = (TextView) view.findViewById(R.id.item_song_name);
            tvSinger = (TextView) view.findViewById(R.id.item_song_singer);
            tvTag = (TextView) view.findViewById(R.id.item_song_tag);
        }
    }
}
