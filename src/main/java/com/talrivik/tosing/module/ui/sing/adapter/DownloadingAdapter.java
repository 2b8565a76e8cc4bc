/*
 * Shows the download queue, one row per ParameterBean, and turns download events into row state: a
 * progress bar, a sing button at completion, or a red waiting label. A row takes part only when
 * its song id and music type both equal those given to the last setDownloadProgress, setFinishImg
 * or setOnError call; its percent then comes from the progressing map. setDownloadProgress and
 * setFinishImg always write key 0, so a matching row further down reads its own key instead and
 * shows an empty bar. Taps on the cover, the status label and the bar go to the listener as types
 * 1, 2 and 3 with the position and the backing list.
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
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;

import java.util.HashMap;
import java.util.List;

/**
 * 下载中 列表的适配器
 */
public class DownloadingAdapter extends BaseAdapter {
    private AdapterListListener<List<ParameterBean>> listener;

    /**
     * Identify the song that events refer to; both stay null until the first event, and until then
     * every row shows the waiting label.
     */
    String downloadSongId;
    String downloadMusicType;
    /**
     * Overwritten in getView from the progressing map for each row bound.
     */
    int percent;

    /**
     * Maps row position to percent, where -1 means no progress yet. setDataList seeds every index
     * with -1; a row added later, through addDataList or to the service's list, counts as -1.
     */
    public HashMap<Integer, Integer> progressing = new HashMap<Integer, Integer>();

    /**
     * setDataList stores the caller's list itself, and addDataList and cancelWaiting change it in
     * place, so the caller's list changes with it.
     */
    private List<ParameterBean> beanList;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Scratch field overwritten by getView and getDownloadPosition.
     */
    ParameterBean parameterBean;

    public DownloadingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return beanList == null ? 0 : beanList.size();
    }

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
            convertView = inflater.inflate(R.layout.adapter_downloading, null);
            holder = new ViewHolde(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolde) convertView.getTag();
        }

        parameterBean = beanList.get(position);

        String songName = parameterBean.getSongName();
        String singerName = parameterBean.getSingerName();
        String musicType = parameterBean.getMusciType();
        String songId = parameterBean.getSongId();
        if (songName != null && singerName != null) {
            holder.tvSongName.setText(songName);
            holder.tvSinger.setText(singerName);
        } else {
            holder.tvSongName.setText(songName == null ? "" : songName);
            holder.tvSinger.setText(singerName == null ? "" : singerName);
        }

        if ("video".equals(musicType)) {
            holder.tvTag.setText(R.string.ktv_tag);
        } else {
            holder.tvTag.setText(R.string.mp3_tag);
        }

        String imgcover = parameterBean.getImgCover();
        ImageLoader.getImageViewLoad(holder.ivCover, imgcover, R.drawable.default_icon);

        percent = progressing.containsKey(position) ? progressing.get(position) : -1;

        // All four strings must be non-null and both id and type must match; the same id with
        // another type still shows as waiting.
        if (null != downloadSongId && null != songId && null != downloadMusicType && null != musicType && songId.equals(downloadSongId) && musicType.equals(downloadMusicType)) {
            // Values from 0 to 100 show the bar. At 100 the row becomes the sing button.
            if (percent >= 0 && percent <= 100) {
                holder.flikerProgressBar.setVisibility(View.VISIBLE);
                holder.flikerProgressBar.reset();
                holder.statueTv.setVisibility(View.GONE);
                holder.flikerProgressBar.setProgress(percent);
                // e.g. setFinishImg writes 100 to key 0, so a matching first row hides the bar and
                // shows the white sing button.
                if (percent == 100) {
                    holder.flikerProgressBar.setVisibility(View.GONE);
                    holder.statueTv.setVisibility(View.VISIBLE);
                    holder.statueTv.setText(R.string.sing);
                    holder.statueTv.setTextColor(context.getResources().getColor(R.color.white));
                    holder.statueTv.setBackgroundResource(R.drawable.shape_sing_bar_bg);
                }
            } else {
                // A matching row with -1, such as right after setOnError or setDataList, shows an
                // empty bar rather than the waiting label.
                holder.flikerProgressBar.reset();
                holder.flikerProgressBar.setVisibility(View.VISIBLE);
                holder.statueTv.setVisibility(View.GONE);
                holder.flikerProgressBar.setProgress(0);
            }
        } else {
            // Every row that is not the current download shows the red waiting label.
            holder.flikerProgressBar.setVisibility(View.GONE);
            holder.statueTv.setVisibility(View.VISIBLE);
            holder.statueTv.setText(R.string.wait_download);
            holder.statueTv.setTextColor(context.getResources().getColor(R.color.app_oher_red));
            holder.statueTv.setBackgroundResource(R.drawable.shape_sing_bar_red_bg);

        }

        // Listeners are replaced on each bind, so a recycled row reports the position it shows
        // now.
        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(1, position, beanList);
            }
        });

        holder.statueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(2, position, beanList);

            }
        });

        holder.flikerProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(3, position, beanList);
            }
        });

        return convertView;
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void setDataList(List<ParameterBean> list) {


        // A null or empty list keeps the previous rows and map; otherwise keys 0 to n-1 go back to
        // -1, while keys from a longer earlier list stay, e.g. keys 3 and 4 after going from 5
        // rows to 3.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                progressing.put(i, -1);
            }

            beanList = list;
        }
        DownloadingAdapter.this.notifyDataSetChanged();
    }

    /**
     * 分页加载
     *
     * @param list
     */
    public void addDataList(List<ParameterBean> list) {

        if (list != null && list.size() > 0) {
            // Appends to the shared list; the new positions get no map entry.
            beanList.addAll(list);
        }
        DownloadingAdapter.this.notifyDataSetChanged();
    }


    public AdapterListListener<List<ParameterBean>> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<List<ParameterBean>> listener) {

        this.listener = listener;
    }

    private void excuterQXRItem(int type, int position, List<ParameterBean> paraList) {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.click(type, position, beanList);
        }
    }

    /**
     * 取消等待下载的项
     */
    public void cancelWaiting(int position, String songId, String musicType) {


        // Removes by position only; a position at or past the end is ignored.
        if (beanList != null && beanList.size() > position) {
            beanList.remove(position);

            DownloadingAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * 刷新download事件，进度记在首项
     */
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        this.downloadSongId = songId;
        this.downloadMusicType = musicType;
        this.percent = percent;

        // The percent goes into key 0 whatever position is passed, e.g. setDownloadProgress(4, 37,
        // id, type) shows 37 on row 0 when row 0 has that id and type.
        progressing.put(0, percent);
        DownloadingAdapter.this.notifyDataSetChanged();
    }

    /**
     * 下载success事件
     */
    public void setFinishImg(int position, String songId, String musicType) {
        this.downloadSongId = songId;
        this.downloadMusicType = musicType;
        progressing.put(0, 100);
        DownloadingAdapter.this.notifyDataSetChanged();
    }

    /**
     * 下载出错
     */
    public void setOnError(int position, String songId, String musicType) {
        this.downloadSongId = songId;
        this.downloadMusicType = musicType;
        // Unlike the two methods above, this writes the given position; -1 there makes a matching
        // row show an empty bar.
        progressing.put(position, -1);
        DownloadingAdapter.this.notifyDataSetChanged();
    }

    /**
     * Linear search for the first row whose id and type both equal the arguments; returns -1 when
     * nothing matches or either argument is null.
     */
    private int getDownloadPosition(String songId, String musicType) {

        for (int i = 0; i < beanList.size(); i++) {

            parameterBean = beanList.get(i);
            String currentSongId = parameterBean.getSongId();
            String currentSongType = parameterBean.getMusciType();
            if (null != songId && null != musicType && songId.equals(currentSongId)
                    && musicType.equals(currentSongType)) {

                return i;
            }


        }
        return -1;
    }

    /**
     * Holds the child views looked up once when a row is inflated, kept as the row's tag.
     */
    class ViewHolde {
        private ImageView ivCover;
        private TextView tvSongName;
        private TextView tvSinger;
        private TextView tvTag;
        // 下载的状态
        private TextView statueTv;
        FlikerProgressBar flikerProgressBar;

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
            this.flikerProgressBar = (FlikerProgressBar) convertView.findViewById(R.id.flikerProgressBar);
        }
    }


}
