/*
 * Feeds a list of ranked works, one row per item, showing a "NO.n" rank, a 16:9 cover sized to the
 * screen width, four counts, a type tag and a "name--vip name" title. Data enters through
 * setDataList, addDataList and clear, each of which calls notifyDataSetChanged so the list calls
 * getView again. getView reuses recycled rows through a ViewHolder kept in the row's tag. Covers
 * load through Universal Image Loader, with one drawable used for the placeholder and the
 * fallback.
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

public class TopOriginalAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Backing list owned by the adapter; setDataList and addDataList copy elements into it, so
     * later changes to the caller's list are not seen until the adapter is filled again.
     */
    private List<OriginMore.ResultsBean> singerList = new ArrayList<>();

    /**
     * One drawable serves as placeholder while a cover loads, as the image for an empty URL and as
     * the image when loading fails.
     */
    private int ImageOnFail = R.drawable.tv_mv;

    private Animation mAnimation;

    private int selectPos = -1;


    /**
     * Only a changed value triggers notifyDataSetChanged, so repeating the same position does not
     * redraw the list.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    public TopOriginalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public OriginMore.ResultsBean getItem(int position) {
        // An index past the end returns null instead of throwing, and getView then leaves that
        // row's content as it was.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public OriginMore.ResultsBean getItemData(int selectPos) {
        // Unlike getItem this has no range check, so an index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OriginMore.ResultsBean item = getItem(position);
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated once and
        // its child views are cached in a ViewHolder stored as the row tag. Later binds reuse that
        // holder and skip findViewById.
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

        holder.left_show.setVisibility(View.VISIBLE);
        // Rank is one-based: position 0 shows "NO.1".
        holder.left_show.setText("NO." + (position + 1));

        // The cover fills the screen width less 20dp and keeps 16:9. For example, on a 1080 px
        // screen where 20dp is 60 px, width is 1020 and height is 1020*9/16 = 573 after integer
        // division. The params are rebuilt on every bind.
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 20);
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        holder.imgCover.setLayoutParams(params);


        if (item != null) {
            // If one count throws, the stack trace is logged and the counts after it are skipped,
            // but the tag, cover and title below are still set.
            try {
                SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
                SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
                SongDataNumb.shownum2view(item.getPlnum(),holder.comment_count);
                SongDataNumb.shownum2view(item.getZfnum(),holder.share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the MV type is missing or not a number, the parse throws and the default 1
            // stands, so the tag reads "KTV".
            int mvType = 1;
            try {
                mvType = Integer.parseInt(item.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tv_mv.setVisibility(View.VISIBLE);
            // Both 0 and 1 show "KTV". Any value outside 0 to 4 hides the tag.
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
            // A null or empty URL skips the loader and sets the fallback directly, which also
            // replaces any cover left over from a recycled row.
            if (coverUrl != null && !coverUrl.equals("")) {
                getImageViewLoa(holder.imgCover, coverUrl, ImageOnFail);
            } else {
                holder.imgCover.setImageResource(ImageOnFail);
            }

            String songname = "";
            // The title is "name--vip name", e.g. "Song--Singer". An empty name leaves the title
            // blank, and a null vip name prints as "null" through string concatenation.
            if (item.getName() != null && !item.getName().equals("")) {
                songname = item.getName() + "--" + item.getYcVipName();
            }
            holder.song_name.setText(songname);
        }


        return convertView;
    }

    /**
     * void data to activity
     */
    private AdapterCommonListener<LocalMusic> listener;

    public AdapterCommonListener<LocalMusic> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<LocalMusic> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, LocalMusic item) {
        if (null != listener) {
            listener.click(type, item);
        }
    }

    /**
     * Builds new options on every call. The one drawable covers loading, empty URI and failure.
     * Bitmaps are cached in memory and on disk. RGB_565 stores two bytes per pixel instead of four
     * and has no alpha channel.
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {
        DisplayImageOptions options;
        ImageLoader imageloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().
                showStubImage(ImageOnFail).
                showImageForEmptyUri(ImageOnFail).
                showImageOnFail(ImageOnFail).cacheInMemory(true)
                .cacheOnDisc(true).cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageloader.displayImage(imageUrl, mImageView, options);
    }


    public void setDataList(List<OriginMore.ResultsBean> list) {

        // Clears and then appends, so the contents are replaced; a null argument makes addAll
        // throw after the old rows are already cleared.
        if (singerList != null && !singerList.isEmpty())
            singerList.clear();

        singerList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<OriginMore.ResultsBean> list) {

        // Appends after the existing rows, e.g. for a further page, and notifies so the new rows
        // appear.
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
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Cached child views of one row, created once per inflated layout and filled again on every
     * bind.
     */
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
