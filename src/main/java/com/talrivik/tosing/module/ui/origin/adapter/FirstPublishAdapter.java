/*
 * Lists published songs. Each row shows a 16:9 cover sized to the screen width, four counters, a
 * "name--singer" title and a badge for the MV type. setDataList replaces the backing list,
 * addDataList appends to it and clear empties it, and each call then refreshes the view. getView
 * reads rows through the bounds-checked getItem. Covers load through Universal Image Loader in
 * getImageViewLoa, and the tv_mv drawable stands in whenever the URL is missing or a load fails.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.OriginMore;

import java.util.ArrayList;
import java.util.List;

public class FirstPublishAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Starts empty rather than null, so setDataList and addDataList can add to it directly.
     */
    private List<OriginMore.ResultsBean> singerList = new ArrayList<>();
    private Animation mAnimation;
    private AdapterCommonListener<LocalMusic> listener;

    private int ImageOnFail = R.drawable.tv_mv;
    private int selectPos = -1;

    public FirstPublishAdapter(Context context) {
        this.context = context;
    }

    /**
     * Refreshes the list only when the selected position changes; -1 means no selection.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public OriginMore.ResultsBean getItem(int position) {
        // Returns null past the end of the list; getView then leaves the row's contents as they
        // were.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public OriginMore.ResultsBean getItemData(int selectPos) {

        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        OriginMore.ResultsBean item = getItem(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_singer_song_info, null);
            holder = new ViewHolder();

            holder.left_show = (TextView) convertView.findViewById(R.id.tv_left_show);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            holder.song_name = (TextView) convertView.findViewById(R.id.tv_title);
            holder.listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            holder.flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            holder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.share_count = (TextView) convertView.findViewById(R.id.tv_share_count);
            holder.tv_mv = (TextView) convertView.findViewById(R.id.adapter_music_tag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Cover width is the screen width minus 20 dp in pixels. For a 1080 px screen at density
        // 3, that is 1080 - 60 = 1020.
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 20);
        // The height keeps a 16:9 ratio with integer division: 1020 * 9 / 16 = 573.
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Fresh layout params are set on every bind, so recycled rows also get the current size.
        holder.imgCover.setLayoutParams(params);


        if (item != null) {
            try {
                // Each counter is formatted by SongDataNumb. One bad value stops the rest of this
                // block, but the cover, title and badge below are still set.
                SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
                SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
                SongDataNumb.shownum2view(item.getPlnum(), holder.comment_count);
                SongDataNumb.shownum2view(item.getZfnum(), holder.share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String coverUrl = item.getImgAlbumUrl();
            // A null or empty URL shows the fallback drawable at once and makes no load request.
            if (coverUrl != null && !coverUrl.equals("")) {
                getImageViewLoa(holder.imgCover, coverUrl,
                        ImageOnFail);
            } else {
                holder.imgCover.setImageResource(ImageOnFail);
            }

            String songname;
            // Without a song name the title is blank, and the singer is left out too. Otherwise it
            // reads as name, two dashes, singer, e.g. "Song--Singer".
            if (item.getName() == null || item.getName().equals("")) {
                songname = "";
            } else {
                songname = item.getName() + "--" + item.getYcVipName();
            }
            holder.song_name.setText(songname);

            // Starts at 1 so that a missing or non-numeric type string still shows the "KTV"
            // badge.
            int mvType = 1;

            try {
                mvType = Integer.parseInt(item.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The badge is made visible, and both 0 and 1 read "KTV". Values outside 0-4 hide it.
            holder.tv_mv.setVisibility(View.VISIBLE);
            switch (mvType) {
                case 0:
                    holder.tv_mv.setText("KTV");
                    break;
                case 1:
                    holder.tv_mv.setText("KTV");
                    break;
                case 2:
                    holder.tv_mv.setText("M V");
                    break;
                case 3:
                    holder.tv_mv.setText("DIY");
                    break;
                case 4:
                    holder.tv_mv.setText("MP3");
                    break;
                default:
                    holder.tv_mv.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    public AdapterCommonListener<LocalMusic> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<LocalMusic> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, LocalMusic item) {
        if (listener != null) {
            listener.click(type, item);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }

    //    网络请求图片，如果没网，使用默认图片。
    public void getImageViewLoa(ImageView mImageView, String imageUrl,
                                int ImageOnFail) {

        // The stub, empty-URI and failure images are all the given drawable. Images are cached in
        // memory and on disk, and RGB_565 decoding uses two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(ImageOnFail)// 设置加载前显示的图片
                .showImageForEmptyUri(ImageOnFail)// 设置Uri为空的时候显示的图片
                .showImageOnFail(ImageOnFail)// 设置加载失败的时候显示的图片
                .cacheInMemory(true)// 设置内存缓存
                .cacheOnDisc(true)// 设置sdcard缓存
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码方式
                .build();// 创建配置过得DisplayImageOption 对象
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    public void setDataList(List<OriginMore.ResultsBean> list) {
        // Clearing before the copy makes this a replacement of the rows, while addDataList keeps
        // the existing ones.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<OriginMore.ResultsBean> list) {
        if (singerList != null) {
            singerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (singerList != null) {
            singerList.clear();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView left_show;
        ImageView imgCover;
        TextView song_name;
        TextView listen_count;
        TextView flower_count;
        TextView comment_count;
        TextView share_count;
        TextView tv_mv;

    }
}
