/*
 * Binds a list of nearby production entries to list rows, showing each entry's name, distance,
 * four counters, a media-type tag and a cover image. Data enters through setDataList, addDataList
 * or clear. Each of these edits the adapter-owned singerList and calls notifyDataSetChanged, so
 * the list view calls getCount and getView again. getView inflates a row once and caches its child
 * views in a ViewHolder stored as the view's tag. It then refills every field from the item on
 * each call, recycled rows included. Cover images that have a URL are fetched asynchronously
 * through Universal Image Loader's shared instance.
 */
package com.talrivik.tosing.module.ui.discover.adapter;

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
import com.talrivik.tosing.module.entry.NearbyProduction;

import java.util.ArrayList;
import java.util.List;

public class NearbyProductionAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Created here and only ever cleared or appended to, never reassigned; callers' lists are
     * copied in with addAll rather than kept.
     */
    private List<NearbyProduction.ResultsBean> singerList = new ArrayList<NearbyProduction.ResultsBean>();

    private Animation mAnimation;
    private AdapterCommonListener<LocalMusic> listener;

    private int ImageOnFail = R.drawable.tv_mv;

    private int selectPos = -1;

    public NearbyProductionAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置选中的位置
     *
     * @param selectPos
     */
    public void setSelectPos(int selectPos) {
        // A value of -1 means no row is selected. The list is refreshed only when the value
        // changes, so repeating the same position does nothing.
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取总条数
     */
    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    /**
     * 获取Position 的 内容
     */
    @Override
    public NearbyProduction.ResultsBean getItem(int position) {
        // Returns null instead of throwing when position is at or past the end, and getView relies
        // on this to skip binding; a negative position still reaches List.get and throws.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    /**
     * 获取数据内容
     */
    public NearbyProduction.ResultsBean getItemData(int selectPos) {
        // Unlike getItem, there is no range check: an index outside the list throws
        // IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    /**
     * 根据position 获取ID
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow an item across setDataList or
        // clear.
        return position;
    }

    /**
     * 数据查询出来后 显示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyProduction.ResultsBean item = getItem(position);

        ViewHolder holder;
        // A null convertView means no recycled row is available; the holder is built once here so
        // later calls skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_singer_song_info, null);
            holder = new ViewHolder();

            holder.left_distance = (TextView) convertView.findViewById(R.id.tv_left_distance);
            holder.imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            holder.song_name = (TextView) convertView.findViewById(R.id.tv_title);
            holder.listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            holder.flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            holder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.share_count = (TextView) convertView.findViewById(R.id.tv_share_count);

            holder.tv_mv = (TextView) convertView.findViewById(R.id.adapter_music_tag);
            convertView.setTag(holder);// 缓存Holder
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //总屏幕宽度
        int MAX_IMAG_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        //封面宽度，16:9 显示
        int MATCH_IMAG_WIDTH = MAX_IMAG_WIDTH - DensityUtil.dip2px(context, 20.0F);

        // The cover is the screen width minus 20dp, shown at 16:9. For example, a 1080 px screen
        // where 20dp is 60 px gives a width of 1020 and a height of 1020*9/16 = 573, since integer
        // division drops the .75.
        int MATCH_IMGS_HEIGHT = MATCH_IMAG_WIDTH * 9 / 16;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_IMAG_WIDTH, MATCH_IMGS_HEIGHT);
        holder.imgCover.setLayoutParams(layoutParams);

        holder.left_distance.setVisibility(View.VISIBLE);

        if (item != null) {
            holder.song_name.setText(item.getName());
            holder.left_distance.setText(item.getDistance());

            // All four counters share one try block, so an exception on one stops the remaining
            // counters from being set in this call.
            try {
                SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
                SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
                SongDataNumb.shownum2view(item.getPlnum(), holder.comment_count);
                SongDataNumb.shownum2view(item.getZfnum(), holder.share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts at 1, so a missing or non-numeric type (parseInt throws on null or on text)
            // falls back to the KTV tag.
            int vType = 1;
            try {
                vType = Integer.parseInt(item.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Made visible before the switch because the default branch may have hidden this tag
            // on a recycled row.
            holder.tv_mv.setVisibility(View.VISIBLE);

            // Both 0 and 1 show KTV. Any value outside 0 to 4 hides the tag.
            switch (vType) {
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

            String Userpic = item.getImgAlbumUrl();

            // A null or empty URL shows the fallback drawable directly, without calling the
            // loader.
            if (Userpic == null || Userpic.equals("")) {
                holder.imgCover.setImageResource(ImageOnFail);
            } else {
                getImageViewLoa(holder.imgCover, Userpic, ImageOnFail);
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

    /**
     * 发送相关点击事件信息
     */
    private void excuterQXRItem(int type, LocalMusic item) {
        if (listener != null) {
            listener.click(type, item);
        }
    }

    class ViewHolder {
        TextView left_distance;

        ImageView imgCover;
        TextView song_name;
        TextView listen_count;
        TextView flower_count;
        TextView comment_count;
        TextView share_count;
        TextView tv_mv;

    }

    /**
     * 异步显示图片
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {
        // One drawable serves as the placeholder while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
        // four, with no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(ImageOnFail) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(ImageOnFail)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(ImageOnFail)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)          // 设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    /**
     * 用来刷新原有数据
     *
     * @param list
     */
    public void setDataList(List<NearbyProduction.ResultsBean> list) {
        // Clearing and then adding replaces the contents in place; list must not be null, because
        // addAll throws NullPointerException on null.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 用来在后方继续添加数据
     *
     * @param list
     */
    public void addDataList(List<NearbyProduction.ResultsBean> list) {
        if (singerList != null) {
            singerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 清除数据内容
     */
    public void clear() {
        if (singerList != null) {
            singerList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
