/*
 * Binds HotSong rows for a ListView and keeps two maps keyed by row index, one for download state
 * and one for progress, which the public setters fill and getView reads. Download events either
 * name a row directly (setWaitDownload, cancelWaiting) or name a song by id and type, in which
 * case rowsOf finds every matching row. Each setter ends with notifyDataSetChanged so the rows are
 * rebound. Taps on the status text or the progress bar go to the registered IPracticeSongClick as
 * (position, tag), with the tag taken from the state read at bind time.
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
import com.talrivik.tosing.common.view.FlikerProgressBar;
import com.talrivik.tosing.module.entry.HotSong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 唱歌首页热门歌曲列表。每行右边是下载状态按钮：
 * 未下载“下载”（点击 tag 0），排队中“等待下载”（点击 tag 1 取消排队），
 * 下载中显示进度条（点击 tag 2 停止），已下载“演唱”（点击 tag 3 练歌）。
 */
public class HotSongAdapter extends BaseAdapter {

    /**
     * These are the values stored in states, and the click tags use the same numbers: 0 download,
     * 1 cancel the queue, 2 stop, 3 sing.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DONE = 3;

    /**
     * Held by reference, not copied: addDataList appends to this same list and getBeanList hands
     * it out, so changes made elsewhere show on the next rebind.
     */
    private final List<HotSong> beanList;
    private final LayoutInflater inflater;
    /**
     * 行号 → 下载状态（0 未下载，1 排队中，2 下载中，3 已下载）
     */
    private final Map<Integer, Integer> states = new HashMap<>();
    /**
     * 行号 → 下载进度（0–100），只对下载中的行有意义
     */
    private final Map<Integer, Integer> percents = new HashMap<>();
    /**
     * Null until setiPracticeSongClick is called; until then click drops every tap.
     */
    private IPracticeSongClick iPracticeSongClick;

    public HotSongAdapter(List<HotSong> beanList, Context context) {
        this.beanList = beanList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which also makes rowsOf find nothing.
        return beanList == null ? 0 : beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the view tag, so every field below, including
        // both visibilities, must be set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hot_song, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotSong song = beanList.get(position);
        holder.tvName.setText(song.getName());
        holder.tvSinger.setText(song.getSingerName());
        // Type "video" gets the KTV tag and any other type, null included, gets the MP3 tag,
        // because equals is called on the literal.
        holder.tvTag.setText("video".equals(song.getType()) ? R.string.hot_song_tag_ktv : R.string.hot_song_tag_mp3);
        ImageLoader.getImageViewLoad(holder.ivCover, song.getImgAlbumUrl(), R.drawable.tv_mv);

        // state is final so the listeners below capture its value at bind time. A later state
        // change reaches the clicks only after notifyDataSetChanged rebinds the row and creates
        // new listeners.
        final int state = getState(position);
        // While downloading, the status text is swapped for the progress bar. A row in state 2
        // with no stored percent shows 0.
        if (state == STATE_DOWNLOADING) {
            holder.tvStatue.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            Integer percent = percents.get(position);
            holder.progressBar.setProgress(percent == null ? 0 : percent);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.tvStatue.setVisibility(View.VISIBLE);
            if (state == STATE_WAITING) {
                holder.tvStatue.setText(R.string.hot_song_waiting);
            } else if (state == STATE_DONE) {
                holder.tvStatue.setText(R.string.hot_song_sing);
            } else {
                holder.tvStatue.setText(R.string.hot_song_download);
            }
        }
        // The status text sends 1 when queued, 3 when done and 0 otherwise. It is hidden while
        // downloading, so tag 2 comes from the progress bar, which is visible only in that state.
        holder.tvStatue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_WAITING) {
                    click(position, 1);
                } else if (state == STATE_DONE) {
                    click(position, 3);
                } else {
                    click(position, 0);
                }
            }
        });
        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(position, 2);
            }
        });
        return convertView;
    }

    private int getState(int position) {
        Integer state = states.get(position);
        return state == null ? STATE_NONE : state;
    }

    private void click(int position, int tag) {
        if (iPracticeSongClick != null) {
            iPracticeSongClick.practiceSongClick(position, tag);
        }
    }

    /**
     * 设置每行的下载状态（行号 → 0 未下载，1 排队中，3 已下载）
     */
    public void setIsDownloadList(Map<Integer, Integer> isDownloadList) {
        // Replaces every stored state with the given map. percents is not cleared here, and a null
        // map leaves every row at 0.
        states.clear();
        if (isDownloadList != null) {
            states.putAll(isDownloadList);
        }
        notifyDataSetChanged();
    }

    public int getListSize() {
        return getCount();
    }

    /**
     * 分页加载：追加到列表末尾
     */
    public void addDataList(List<HotSong> list) {
        // A null or empty page adds nothing but still triggers a rebind. New rows go after the old
        // ones, so the indexes already keyed in states keep pointing at the same songs.
        if (list != null && list.size() > 0) {
            beanList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<HotSong> getBeanList() {
        return beanList;
    }

    /**
     * 这一行的歌进入下载队列
     */
    public void setWaitDownload(int position, String songId, String musicType) {
        // Keyed by position alone, and songId and musicType are not read, so position must be a
        // row of this adapter.
        states.put(position, STATE_WAITING);
        notifyDataSetChanged();
    }

    /**
     * 这一行的歌取消了排队
     */
    public void cancelWaiting(int position, String songId, String musicType) {
        states.put(position, STATE_NONE);
        notifyDataSetChanged();
    }

    /**
     * 下载进度。下载可能是从别的页面开始的，所以按歌曲 id 和类型找行，不用 position。
     */
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        // Updates every row that holds this song. For example, the same id and type at rows 2 and
        // 7 both become state 2 with the new percent. If no row matches, nothing changes, but the
        // list is still rebound.
        for (int row : rowsOf(songId, musicType)) {
            states.put(row, STATE_DOWNLOADING);
            percents.put(row, percent);
        }
        notifyDataSetChanged();
    }

    /**
     * 下载完成：这首歌的行变成“演唱”
     */
    public void setFinishImg(int position, String songId, String musicType) {
        for (int row : rowsOf(songId, musicType)) {
            states.put(row, STATE_DONE);
            percents.remove(row);
        }
        notifyDataSetChanged();
    }

    /**
     * 下载出错或被停止：这首歌的行回到“下载”
     */
    public void setOnError(int position, String songId, String musicType) {
        for (int row : rowsOf(songId, musicType)) {
            states.put(row, STATE_NONE);
            percents.remove(row);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans all rows linearly. songId and musicType must both be non-null and equal the song's id
     * and type, so a null on either side matches nothing.
     */
    private List<Integer> rowsOf(String songId, String musicType) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            HotSong song = beanList.get(i);
            if (songId != null && songId.equals(song.getId()) && musicType != null && musicType.equals(song.getType())) {
                rows.add(i);
            }
        }
        return rows;
    }

    public void setiPracticeSongClick(IPracticeSongClick iPracticeSongClick) {
        this.iPracticeSongClick = iPracticeSongClick;
    }

    /**
     * position is the adapter row, not a song id; get the song with getBeanList().get(position).
     */
    public interface IPracticeSongClick {
        void practiceSongClick(int position, int tag);
    }

    private static class ViewHolder {
        final ImageView ivCover;
        final TextView tvName;
        final TextView tvSinger;
        final TextView tvTag;
        final TextView tvStatue;
        final FlikerProgressBar progressBar;

        ViewHolder(View view) {
            ivCover = view.findViewById(R.id.item_hot_song_cover);
            tvName = view.findViewById(R.id.item_hot_song_name);
            tvSinger = view.findViewById(R.id.item_hot_song_singer);
            tvTag = view.findViewById(R.id.item_hot_song_tag);
            tvStatue = view.findViewById(R.id.item_hot_song_statue);
            progressBar = view.findViewById(R.id.item_hot_song_progress);
        }
    }
}
