/*
 * Binds OriginMore.ResultsBean entries to rows that show a 16:9 cover, a "name--ycVipName" title,
 * a media-type tag and four counts. The adapter owns its list: setDataList replaces the contents,
 * addDataList appends, clear empties it, and each calls notifyDataSetChanged so the list view
 * redraws. getView fetches the item through the bounds-checked getItem and keeps the row's views
 * in a ViewHolder stored as the view's tag. Covers are loaded with Universal Image Loader, cached
 * in memory and on disk, with R.drawable.tv_mv as the fallback.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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

//热门播放
public class HotBroadcastAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Only changed in place by clear and addAll and never reassigned, so callers' lists are copied
     * element by element rather than kept.
     */
    private List<OriginMore.ResultsBean> singerList = new ArrayList<>();
    /**
     * Drawable shown while a cover loads, when its URL is empty, or when loading fails.
     */
    private int ImageOnFail = R.drawable.tv_mv;
    /**
     * -1 means no row is selected.
     */
    private int selectPos = -1;
    private Context context;
    private Animation mAnimation;
    private AdapterCommonListener<LocalMusic> listener;

    public HotBroadcastAdapter(Context context) {
        this.context = context;
    }

    /**
     * Notifies only when the value actually changes, so setting the same position again does not
     * trigger a redraw.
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
    public OriginMore.ResultsBean getItem(int i) {
        return singerList != null && singerList.size() > i ? singerList.get(i) : null;
    }

    /**
     * Unlike getItem, there is no bounds check: an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public OriginMore.ResultsBean getItemData(int selectPos) {
        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names the same item only while the list order
        // is unchanged.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final OriginMore.ResultsBean item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_singer_song_info, null);
            holder = new ViewHolder();
            holder.left_show = (TextView) convertView.findViewById(R.id.tv_left_show);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            holder.song_name = (TextView) convertView.findViewById(R.id.tv_title);

            holder.listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);//播放数
            holder.flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);//点赞数
            holder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);//评论数
            holder.share_count = (TextView) convertView.findViewById(R.id.tv_share_count);//分享数
            holder.tv_mv = (TextView) convertView.findViewById(R.id.adapter_music_tag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Cover width is the screen width less 20 dp of margin.
        int width = dm.widthPixels - DensityUtil.dip2px(context, 20);
        // Height is width * 9 / 16 in integer math, so it truncates: a width of 1020 px gives 9180
        // / 16 = 573, not 573.75.
        int height = width * 9;
        height = height / 16;
        // New layout params are applied on every bind, recycled rows included, so each cover
        // matches the current screen width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.imgCover.setLayoutParams(params);

        if (item != null) {
            try {
                SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
                SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
                SongDataNumb.shownum2view(item.getPlnum(), holder.comment_count);
                SongDataNumb.shownum2view(item.getZfnum(), holder.share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts at 1 so that a null or non-numeric mvType, which makes parseInt throw, falls
            // back to the "KTV" tag.
            int mvType = 1;
            try {
                mvType = Integer.parseInt(item.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Visibility is reset first because a recycled row may have been hidden by the default
            // branch on an earlier bind.
            holder.tv_mv.setVisibility(View.VISIBLE);
            // Types 0 and 1 both show "KTV". A value outside 0 to 4 hides the tag.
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
            String coverUrl = item.getImgAlbumUrl();
            // A null or empty URL shows the fallback directly without going through the image
            // loader.
            if (coverUrl != null && !coverUrl.equals("")) {
                getImageViewLoa(holder.imgCover, coverUrl, ImageOnFail);
            } else {
                holder.imgCover.setImageResource(ImageOnFail);
            }
            // The title stays empty when the name is null or empty; otherwise it is name, "--",
            // ycVipName, so "Rain" and "Lin" give "Rain--Lin", and a null ycVipName is joined as
            // the text null.
            String songname = "";
            if (item.getName() != null && !item.getName().equals("")) {
                songname = item.getName() + "--" + item.getYcVipName();
            }
            holder.song_name.setText(songname);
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

    /**
     * Builds a new options object on each call; stub, empty-URI and failure images are all the
     * given resource, and RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888.
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(ImageOnFail) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(ImageOnFail)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(ImageOnFail)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    /**
     * Clears and then copies the given entries into the adapter's own list; list must not be null,
     * since ArrayList.addAll(null) throws NullPointerException.
     */
    public void setDataList(List<OriginMore.ResultsBean> list) {
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, for example a further page; a null list throws here as
     * well.
     */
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    class ViewHolder {
        TextView left_show;
        ImageView imgCover;
        TextView song_name;

        TextView listen_count;//播放数
        TextView flower_count;//点赞数
        TextView comment_count;//评论数
        TextView share_count;//分享数
        TextView tv_mv;
    }

}
