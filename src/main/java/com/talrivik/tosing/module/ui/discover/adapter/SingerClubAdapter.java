/*
 * Binds singer-club posts to list rows: author avatar and nickname, relative post time, remark
 * text and an origin/forward badge. An attached song adds its cover, title, four counters and
 * media-type tag. The adapter keeps its own singerList, which changes only through setDataList,
 * addDataList and clear, each followed by notifyDataSetChanged. getView reuses rows through a
 * ViewHolder kept in the view's tag and rewrites every field on each call. Taps on the avatar or
 * cover go through excuterQXRItem to the listener set with setListener, tagged with an integer
 * type code, and a cover tap also records the selected position.
 */
package com.talrivik.tosing.module.ui.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.SingerClub;

import java.util.ArrayList;
import java.util.List;

public class SingerClubAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<SingerClub.ResultsBean> singerList = new ArrayList<SingerClub.ResultsBean>();

    private Animation mAnimation;
    private AdapterCommonListener<SingerClub.ResultsBean> listener;

    private int ImageOnFail = R.drawable.default_icon;

    /**
     * A value of -1 means nothing is selected; a cover tap in getView updates it, and getSelectPos
     * reads it back.
     */
    private int selectPos = -1;

    public SingerClubAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置选中的位置
     *
     * @param selectPos
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的位置
     */
    public int getSelectPos() {
        return selectPos;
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
    public SingerClub.ResultsBean getItem(int position) {
        // Returns null past the end so getView can skip binding; a negative position still throws
        // from List.get.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    /**
     * 获取数据内容
     */
    public SingerClub.ResultsBean getItemData(int selectPos) {
        // No range check, unlike getItem: an out-of-range index throws IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    /**
     * 根据position 获取ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 数据查询出来后 显示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingerClub.ResultsBean item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_singer_club, null);
            holder = new ViewHolder();

            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tagorigin = (ImageView) convertView.findViewById(R.id.iv_is_origin_zf);

            holder.imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            holder.song_name = (TextView) convertView.findViewById(R.id.tv_title);
            holder.listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            holder.flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            holder.comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.share_count = (TextView) convertView.findViewById(R.id.tv_share_count);
            holder.info_count = (RelativeLayout) convertView.findViewById(R.id.rl_info_count);
            holder.tv_mv = (TextView) convertView.findViewById(R.id.adapter_music_tag);
            convertView.setTag(holder);// 缓存Holder
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //总屏幕宽度
        int MAX_IMAG_WIDTH = context.getResources().getDisplayMetrics().widthPixels;

        // Uses the full screen width at 16:9 with no side margin; a 1080 px screen gives 1080*9/16
        // = 607 px high after integer division.
        int MATCH_IMGS_HEIGHT = MAX_IMAG_WIDTH * 9 / 16;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MAX_IMAG_WIDTH, MATCH_IMGS_HEIGHT);
        holder.imgCover.setLayoutParams(layoutParams);

        if (item != null) {

            holder.times.setText(DateUtil.getQuChangData(item.getCreateDate()));
            holder.content.setText(item.getRemark());
            holder.song_name.setText(item.getYcName());

            // A null or empty id hides the counters block, and the same test decides between type
            // codes 2 and 3 when the cover is tapped.
            if (item.getId() == null || item.getId().equals("")) {
                holder.info_count.setVisibility(View.GONE);
            } else {
                holder.info_count.setVisibility(View.VISIBLE);
            }

            // One try block covers all four counters, so an exception stops the remaining counters
            // from being set in this call.
            try {
                SongDataNumb.shownum2view(item.getBfnum(), holder.listen_count);
                SongDataNumb.shownum2view(item.getXhnum(), holder.flower_count);
                SongDataNumb.shownum2view(item.getPlnum(), holder.comment_count);
                SongDataNumb.shownum2view(item.getZfnum(), holder.share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts at 1, so a null or non-numeric type, which makes parseInt throw, still shows
            // the KTV tag.
            int vType = 1;
            try {
                vType = Integer.parseInt(item.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Made visible before the switch because a recycled row may still be GONE from an
            // earlier item's default branch.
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

            String Userpic = item.getImgHead();

            // A null or empty avatar URL shows default_icon directly; otherwise the project's
            // ImageLoader is given default_icon as its fallback.
            if (Userpic == null || Userpic.equals("")) {
                holder.showimager.setImageResource(R.drawable.default_icon);
            } else {
                com.talrivik.tosing.common.utils.ImageLoader.getImageViewLoad(holder.showimager, Userpic, ImageOnFail);
            }

            String imgCoverpic = item.getImgAlbumUrl();

            // The cover follows the same pattern, falling back to tv_mv.
            if (imgCoverpic == null || imgCoverpic.equals("")) {
                holder.imgCover.setImageResource(R.drawable.tv_mv);
            } else {
                com.talrivik.tosing.common.utils.ImageLoader.getImageViewLoad(holder.imgCover, imgCoverpic, R.drawable.tv_mv);
            }

            String nick;

            // A null or empty name gets a fixed placeholder nickname, which is set on user_name at
            // the end of this branch.
            if (item.getName() == null || item.getName().equals("")) {
                nick = "趣唱人";
            } else {
                nick = item.getName();
            }


            String type = item.getTempType();

            // Only the exact string "1" shows the origin badge; null or any other value shows the
            // forward badge.
            if (type == null || !type.equals("1")) {
                holder.tagorigin.setImageResource(R.mipmap.discover_singer_club_zf);
            } else {
                holder.tagorigin.setImageResource(R.mipmap.discover_singer_club_origin);
            }

            // Listeners are replaced on every bind, so a recycled row reports its current
            // position. An avatar tap sends type code 1, and the handlers call getItem at tap time
            // rather than using the item bound here.
            holder.showimager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    excuterQXRItem(1, getItem(position));
                }
            });

            holder.imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped position first, which refreshes the list if it changed.
                    // It then sends type 3 when the tapped item has no id and type 2 when it has
                    // one.
                    setSelectPos(position);

                    if (getItem(position).getId() == null || getItem(position).getId().equals(""))
                        excuterQXRItem(3, getItem(position));
                    else
                        excuterQXRItem(2, getItem(position));
                }
            });

            holder.user_name.setText(nick);
        }

        return convertView;
    }

    public AdapterCommonListener<SingerClub.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<SingerClub.ResultsBean> listener) {
        this.listener = listener;
    }

    /**
     * 发送相关点击事件信息
     */
    private void excuterQXRItem(int type, SingerClub.ResultsBean item) {
        // If no listener is set, taps are dropped.
        if (listener != null) {
            listener.click(type, item);
        }
    }

    class ViewHolder {
        // 图片
        // 歌手名
        // 发布的时间
        // 作品内容

        CircleImageView showimager;
        TextView user_name;
        TextView times;
        TextView content;
        ImageView tagorigin;

        ImageView imgCover;
        TextView song_name;
        TextView listen_count;
        TextView flower_count;
        TextView comment_count;
        TextView share_count;
        RelativeLayout info_count;
        TextView tv_mv;

    }

    /**
     * 用来刷新原有数据
     *
     * @param list
     */
    public void setDataList(List<SingerClub.ResultsBean> list) {
        // Replaces the contents in place; the argument must not be null, because addAll throws
        // NullPointerException on null.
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
    public void addDataList(List<SingerClub.ResultsBean> list) {
        // Appends after the existing rows, so positions of rows already shown do not change.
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
