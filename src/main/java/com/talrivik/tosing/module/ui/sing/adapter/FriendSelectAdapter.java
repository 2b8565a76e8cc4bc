/*
 * Lists a friend's works as full-width cards, each with a 16:9 cover, the work title and a tag
 * that appears only for video works. The constructor computes rowWidth once from the screen width,
 * and every holder sizes its cover from it, so all cards share one size. setDataList replaces the
 * contents and redraws, and cover and title taps reach the listener with the position and the
 * backing list.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.ui.music_download.WorksBean;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectAdapter extends BaseAdapter {

    private AdapterListListener<List<WorksBean>> listener;

    List<WorksBean> list = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    /**
     * rowWidth is set before any holder exists, since holders read it in their constructor; e.g. a
     * 1080-pixel screen at density 3 gives 1080 - 60 = 1020.
     */
    public FriendSelectAdapter(Context context) {
        //屏幕宽度减去两侧边距
        rowWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 20);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 每行封面图片的宽度
     */
    int rowWidth;

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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

        FriendWorksHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_friend_work, null);
            holder = new FriendWorksHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendWorksHolder) convertView.getTag();
        }

        // A null bean leaves the recycled row's old cover, title and tag in place, though the
        // click listeners are still rebound.
        WorksBean bean = list.get(position);

        if (bean != null) {
            String imgUrl = bean.getImgAlbumUrl();
            String songName = bean.getSongName();
            String musicType = bean.getMusicType();
            ImageLoader.getImageViewLoad(holder.imgCover, imgUrl, R.drawable.tv_mv);
            if (songName != null) {
                holder.song_name.setText(songName);

            } else {
                holder.song_name.setText("");
            }
            // Only the exact string "video" shows the tag; null or any other type hides it, which
            // also clears a tag left by a recycled video row.
            if ("video".equals(musicType)) {
                holder.musicTag.setVisibility(View.VISIBLE);
            } else {
                holder.musicTag.setVisibility(View.GONE);
            }

        }
        // 点封面播放（1），点作品名到唱歌页练这首歌（2）
        holder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(1, position, list);
            }
        });
        holder.song_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(2, position, list);
            }
        });


        return convertView;
    }

    /**
     * 添加数据
     */
    public void setDataList(List<WorksBean> list) {

        // Empties and refills the same list object, so a null or empty argument leaves the list
        // empty.
        if (this.list != null && this.list.size() > 0) {
            this.list.clear();
        }
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }

        FriendSelectAdapter.this.notifyDataSetChanged();
    }


    public AdapterListListener<List<WorksBean>> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<List<WorksBean>> listener) {

        this.listener = listener;
    }

    private void excuterQXRItem(int type, int position, List<WorksBean> songList) {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.click(type, position, list);
        }
    }

    class FriendWorksHolder {


        ImageView imgCover;

        TextView song_name;

        TextView musicTag;

        public FriendWorksHolder(View convertView) {

            imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);

            song_name = (TextView) convertView.findViewById(R.id.tv_title);

            musicTag = (TextView) convertView.findViewById(R.id.adapter_music_tag);

            // The cast needs the cover's parent in the row layout to be a RelativeLayout; the
            // height uses integer division, so 1020 gives 9180 / 16 = 573.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
            params.width = rowWidth;
            params.height = rowWidth * 9 / 16;
            imgCover.setLayoutParams(params);
        }
    }

}
