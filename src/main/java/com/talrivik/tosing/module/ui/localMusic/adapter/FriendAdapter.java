/*
 * Shows a list of WorksBean works, each as a cover image sized to the screen width at 16:9, a song
 * title and a type tag. setDataList keeps a reference to the caller's list instead of copying it,
 * and getView reads from that list by position. getItem and getItemId return fixed values, so a
 * row can only be identified by its position in that list.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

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
import com.talrivik.tosing.module.ui.music_download.WorksBean;

import java.util.List;

/**
 * 好友作品
 */
public class FriendAdapter extends BaseAdapter {
    /**
     * Holds the caller's own list, so outside changes to it show on the next redraw. Stays null
     * until the first non-empty setDataList.
     */
    List<WorksBean> list;
    LayoutInflater inflater;
    Context context;

    /**
     * Screen width in pixels minus the pixel value DensityUtil gives for 20dp. Computed once in
     * the constructor and used for every cover.
     */
    int rowWidth;

    public FriendAdapter(Context context) {
        // If 20dp comes to 60 pixels on a 1080-pixel-wide screen, rowWidth is 1020.
        rowWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 20.0F);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendWorksHolder holder = null;
        if (convertView == null) {

            // Inflates only when there is no recycled row. The holder constructor sizes the cover
            // once here, so recycled rows keep that size.
            convertView = inflater.inflate(R.layout.adapter_friend_work, null);
            holder = new FriendWorksHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendWorksHolder) convertView.getTag();
        }
        final WorksBean bean = list.get(position);
        if (bean != null) {
            String imgUrl = bean.getImgAlbumUrl();
            String songName = bean.getSongName();
            bean.getMusicType();
            String mvType = bean.getOther();
            ImageLoader.getImageViewLoad(holder.imgCover, imgUrl, R.drawable.tv_mv);
            // A null song name leaves the title text the recycled row showed last.
            if (songName != null) {
                holder.song_name.setText(songName);
            }

            // Made visible first because type "4" hides the tag, and the row may be recycled from
            // such an item.
            holder.musicTag.setVisibility(View.VISIBLE);
            // Comparing against the constant string handles a null type. "1" gives KTV, "2" MV and
            // "3" DIY, "4" hides the tag, and anything else, including null or "0", shows KTV.
            if ("1".equals(mvType)) {
                holder.musicTag.setText("KTV");
            } else if ("2".equals(mvType)) {
                holder.musicTag.setText("MV");
            } else if("3".equals(mvType)){
                holder.musicTag.setText("DIY");
            } else if ("4".equals(mvType)) {
                holder.musicTag.setVisibility(View.GONE);
            } else {
                holder.musicTag.setText("KTV");
            }

        }
        return convertView;
    }


    public void setDataList(List<WorksBean> list) {
        // Null or empty lists are ignored and the previous data kept, but the view is always
        // redrawn; an empty list passed after a full one leaves the old rows on screen.
        if (list != null && list.size() > 0) {
            this.list = list;
        }
        notifyDataSetChanged();
    }

    class FriendWorksHolder {
        ImageView imgCover;
        TextView song_name;
        TextView musicTag;

        public FriendWorksHolder(View convertView) {
            imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            song_name = (TextView) convertView.findViewById(R.id.tv_title);
            musicTag = (TextView) convertView.findViewById(R.id.adapter_music_tag);
            // cover keeps a 16:9 ratio across the row width
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
            params.width = rowWidth;
            // Example: rowWidth 1020 gives 1020 * 9 / 16 = 573, with integer division dropping the
            // remainder.
            params.height = rowWidth * 9 / 16;
            imgCover.setLayoutParams(params);
        }
    }
}
