/*
 * Fills ranked-song rows with a 1-based rank and user name, a song name, a head image and four
 * counts formatted by SongDataNumb, plus a divider under every row except the last. setDataList
 * keeps the caller's list object itself, and getView reads it by position on each bind. Taps on
 * the image report type 1 and taps elsewhere on the row report type 2, each with the position and
 * the whole list. Each row's views are found once and kept in a HotHolder set as the view's tag.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.view.HotRank;
import com.talrivik.tosing.module.base.AdapterListListener;

import java.util.ArrayList;
import java.util.List;

public class HotRankAdapter extends BaseAdapter{
    /**
     * Empty until setDataList gives a non-empty list; from then on it is the caller's list object,
     * not a copy.
     */
    List<HotRank> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * item, imgCover, useName and songName are overwritten on every bind and hold only the last
     * row drawn.
     */
    HotRank item;
    String imgCover;
    String useName;
    String songName;

    private AdapterListListener<List<HotRank>> listener;

    public HotRankAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a new row view is inflated; a recycled convertView already carries its HotHolder in
        // the tag read below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_hot_rank, null);
            HotHolder holder = new HotHolder(convertView);
            convertView.setTag(holder);
        }
        HotHolder holder = (HotHolder) convertView.getTag();
        item = dataList.get(position);
        imgCover = item.getImgHead();
        useName = item.getYcVipName();
        songName = item.getName();
        // Both names must be non-null before either text is set. Otherwise both views are cleared.
        if(useName != null && songName != null){
            holder.songName.setText(songName);
            // position + 1 is computed as a number before "." is joined, so position 0 with name
            // Lin reads "1.Lin".
            holder.userName.setText(position + 1 + "." + useName);
        }else{
            holder.songName.setText("");
            holder.userName.setText("");
        }
        ImageLoader.getImageViewLoad(holder.icon, imgCover, R.drawable.tv_mv);
        // An exception in any count is printed and stops the counts after it, which then keep a
        // recycled row's earlier text.
        try {
            SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
            SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
            SongDataNumb.shownum2view(item.getPlnum(), holder.comment_count);
            SongDataNumb.shownum2view(item.getZfnum(), holder.share_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches are needed because a recycled view keeps its old visibility: with 5 items,
        // positions 0 to 3 show the divider and position 4 hides it.
        if(position < dataList.size()-1){
            holder.line.setVisibility(View.VISIBLE);
        }else{
            holder.line.setVisibility(View.GONE);
        }
        // Reset on each bind so the captured final position is that of the row now displayed.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(1, position, dataList);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(2, position, dataList);
            }
        });
        return convertView;
    }

    /**
     * A null or empty list leaves the current rows untouched, so this cannot clear the adapter.
     */
    public void setDataList(List<HotRank> list) {
        if(list != null && list.size() > 0){
            dataList = list;
            notifyDataSetChanged();
        }
    }

    public AdapterListListener<List<HotRank>> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<List<HotRank>> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, int position, List<HotRank> songList) {
        if (listener != null) {
            listener.click(type, position, songList);
        }
    }

    /**
     * userName is taken from id songName and songName from id singerName, so each text goes to the
     * view with the other id.
     */
    class HotHolder {
        TextView songName;
        TextView userName;
        ImageView icon;
        View line;
        TextView listen_count;//播放数
        TextView flower_count;//点赞数
        TextView comment_count;//评论数
        TextView share_count;//分享数
        public HotHolder(View convertView) {
            userName = (TextView) convertView.findViewById(R.id.songName);
            songName = (TextView) convertView.findViewById(R.id.singerName);
            icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            share_count = (TextView) convertView.findViewById(R.id.tv_share_count);
            line = convertView.findViewById(R.id.line);
        }
    }
}
