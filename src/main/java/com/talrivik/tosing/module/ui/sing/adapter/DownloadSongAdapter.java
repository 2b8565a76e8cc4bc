/*
 * Shows the finished-download list, one row per SongDetail, with the song name, the singer, a KTV
 * or MP3 tag picked from the type, and a cover image. Data arrives through setDataList (replace),
 * addDataList (append) or addRefreshData (insert at the top), and each of these redraws. Taps on
 * the cover and on the status label go to the listener as types 1 and 2, together with the row
 * position and the whole backing list, so the listener finds the song by index.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.ui.music_download.SongDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载歌曲列表的适配器
 */
public class DownloadSongAdapter extends BaseAdapter {
    private AdapterListListener<List<SongDetail>> listener;
    /**
     * The adapter's own list; getDataList returns this same object, so changes made through it
     * show in the rows after the next redraw.
     */
    private List<SongDetail> existDataList = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten by every getView call, so it holds the last row bound, not a selected song.
     */
    SongDetail songDetail;

    public DownloadSongAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return existDataList == null ? 0 : existDataList.size();
    }

    /**
     * Items are not exposed here; callers reach the data through getDataList or the listener
     * callbacks.
     */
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

        ViewHolde holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_localmusic_otherpro, null);
            holder = new ViewHolde(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolde) convertView.getTag();
        }

        songDetail = existDataList.get(position);

        String songName = songDetail.getSongName();
        String singerName = songDetail.getSingerName();
        String musicType = songDetail.getType();

        // Null names become empty text, so a recycled row never keeps the previous song's name or
        // singer.
        if (songName != null && singerName != null) {
            holder.tvSongName.setText(songName);
            holder.tvSinger.setText(singerName);
        } else {
            holder.tvSongName.setText(songName == null ? "" : songName);
            holder.tvSinger.setText(singerName == null ? "" : singerName);
        }

        // Only the exact string "video" picks the KTV tag; any other type, null included, gets the
        // MP3 tag.
        if ("video".equals(musicType)) {
            holder.tvTag.setText(R.string.ktv_tag);
        } else {
            holder.tvTag.setText(R.string.mp3_tag);
        }

        String imgcover = songDetail.getImgAlbumUrl();
        ImageLoader.getImageViewLoad(holder.ivCover, imgcover, R.drawable.default_icon);
        // Listeners are replaced on each bind, so a recycled row reports the position it shows
        // now.
        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(1, position, existDataList);
            }
        });

        holder.statueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(2, position, existDataList);

            }
        });

        return convertView;
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void setDataList(List<SongDetail> list) {

        // Clearing first means a null or empty argument leaves the list empty.
        existDataList.clear();
        if (list != null && list.size() > 0) {
            existDataList.addAll(list);
        }
        DownloadSongAdapter.this.notifyDataSetChanged();
    }

    /**
     * 分页加载
     *
     * @param list
     */
    public void addDataList(List<SongDetail> list) {

        // A null or empty page only triggers a redraw.
        if (list != null && list.size() > 0) {
            existDataList.addAll(list);
        }
        DownloadSongAdapter.this.notifyDataSetChanged();
    }

    /**
     * 刷新某一条数据
     *
     * @param songDetail
     */
    public void addRefreshData(SongDetail songDetail) {
        // Inserting at index 0 puts the newest download at the top; a null song is ignored here.
        if (existDataList != null && existDataList.size() > 0) {
            if (songDetail != null) {
                existDataList.add(0, songDetail);
                notifyDataSetChanged();
            }
        } else {
            //首次加载
            existDataList = new ArrayList<>();
            // An empty list is replaced by a new object here, so a list fetched earlier through
            // getDataList stops tracking the adapter.
            existDataList.clear();
            if (songDetail != null) {
                existDataList.add(songDetail);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取当前数据列表
     *
     * @return
     */
    public List<SongDetail> getDataList() {

        return existDataList;

    }


    public AdapterListListener<List<SongDetail>> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<List<SongDetail>> listener) {

        this.listener = listener;
    }

    private void excuterQXRItem(int type, int position, List<SongDetail> songList) {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.click(type, position, existDataList);
        }
    }

    /**
     * Holds the five child views looked up once when a row is inflated.
     */
    class ViewHolde {
        private ImageView ivCover;
        private TextView tvSongName;
        private TextView tvSinger;
        private TextView tvTag;


        private TextView statueTv;


        public ViewHolde(View convertView) {
            this.ivCover = (ImageView) convertView.findViewById(R.id
                    .showimager);
            this.tvSongName = (TextView) convertView.findViewById(R.id
                    .adapter_topmusic_tvSong);
            this.tvSinger = (TextView) convertView.findViewById(R.id
                    .adapter_topmusic_tvName);
            this.tvTag = (TextView) convertView.findViewById(R.id
                    .adapter_topmusic_tag);
            this.statueTv = (TextView) convertView.findViewById(R.id.statue_tv);
        }
    }

}
