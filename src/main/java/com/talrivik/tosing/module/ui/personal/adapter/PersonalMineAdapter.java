/*
 * Binds the user's works to recycled rows that show a 16:9 cover, a title, four counters and a
 * type tag. Each row's edit button opens a shared action sheet with change cover, share and
 * delete. Each pick is passed with the row position and item to an AdapterListListener; the
 * adapter sends no requests itself. After handling a delete, a caller can drop the row with
 * removeData. The data methods accept a null source list without throwing.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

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
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.entry.MyWorkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品适配器
 */

public class PersonalMineAdapter extends BaseAdapter {
    Context context;
    /**
     * 屏幕宽度减去左右边距
     */
    int rowWidth = 0;
    /**
     * A single sheet shared by all rows. editOriginDialog clears its items before each show.
     */
    ActionSheetDialog dialog;
    /**
     * getDataList returns this same object, so a caller's edits to it show after the next refresh.
     */
    List<MyWorkInfo.ResultsBean> singerList = new ArrayList<>();
    LayoutInflater inflater;


    /**
     * rowWidth is the screen width in pixels minus 20dp. For example, 1080px at density 3 gives
     * 1080 - 60 = 1020.
     */
    public PersonalMineAdapter(Context ctx) {
        rowWidth = ctx.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(ctx, 20);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        dialog = new ActionSheetDialog(context).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
    }


    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public MyWorkInfo.ResultsBean getItem(int position) {
        return singerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * This field is overwritten on each getView call and holds the row bound last.
     */
    MyWorkInfo.ResultsBean info;

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        info = getItem(position);
        // A new view gets its holder, and its cover size, once. Recycled views reuse the tagged
        // holder.
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_personal_item, null);
            WorksHold h = new WorksHold(v);
            v.setTag(h);
        }
        WorksHold holder = (WorksHold) v.getTag();
        ImageLoader.getImageViewLoad(holder.imgCover, info.getImgAlbumUrl(), R.drawable.tv_mv);
        holder.song_name.setText(info.getName());
        // If one call throws, it is logged and the counters after it are not written for this row.
        try {
            SongDataNumb.shownum2view(info.getBfnum(), holder.listen_count);
            SongDataNumb.shownum2view(info.getXhnum(), holder.flower_count);
            SongDataNumb.shownum2view(info.getPlnum(), holder.comment_count);
            SongDataNumb.shownum2view(info.getZfnum(), holder.share_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // kind stays 1 (KTV) when getMvType is null or not an integer. For example, "abc" shows
        // KTV and "9" hides the tag.
        int kind = 1;//作品类型
        try {
            kind = Integer.parseInt(info.getMvType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is reset to visible because a recycled view may have been hidden by an earlier
        // row.
        holder.musicTag.setVisibility(View.VISIBLE);
        // Values outside 0..4 hide the tag.
        switch (kind) {
            case 0:
                holder.musicTag.setText("KTV");
                break;
            case 1:
                holder.musicTag.setText("KTV");
                break;
            case 2:
                holder.musicTag.setText("M V");
                break;
            case 3:
                holder.musicTag.setText("DIY");
                break;

            case 4:
                holder.musicTag.setText("MP3");
                break;
            default:
                holder.musicTag.setVisibility(View.GONE);
                break;
        }
        // The edit button stays visible in this adapter. A click opens editOriginDialog for this
        // row.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editOriginDialog(position);
            }
        });
        return v;
    }

    /**
     * Holds a row's child views so rebinding skips lookups. The constructor also sizes the cover
     * to rowWidth.
     */
    class WorksHold {
        ImageView imgCover;
        TextView song_name;//名字
        TextView listen_count;//播放量
        TextView flower_count;//鲜花数
        TextView comment_count;//评论数量
        TextView share_count;//分享数量
        ImageView edit;//编辑按钮
        TextView musicTag;

        /**
         * 初始化
         *
         * @param v
         */
        public WorksHold(View v) {
            imgCover = (ImageView) v.findViewById(R.id.iv_imgCover);
            song_name = (TextView) v.findViewById(R.id.tv_title);
            listen_count = (TextView) v.findViewById(R.id.tv_listen_count);
            flower_count = (TextView) v.findViewById(R.id.tv_flower_count);
            comment_count = (TextView) v.findViewById(R.id.tv_comment_count);
            share_count = (TextView) v.findViewById(R.id.tv_share_count);
            edit = (ImageView) v.findViewById(R.id.adapter_personal_edit);
            musicTag = (TextView) v.findViewById(R.id.adapter_music_tag);
            /**设置封面ImageView的大小**/
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            imgCover.measure(w, h);
            int width = imgCover.getMeasuredWidth();
            int height = imgCover.getMeasuredHeight();
            // The cast requires the cover's parent in adapter_personal_item to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgCover
                    .getLayoutParams();
            imgParams.width = rowWidth;
            // Integer division keeps 16:9. With rowWidth 1020, the height is 1020 * 9 / 16 = 573.
            imgParams.height = rowWidth * 9 / 16;
            imgCover.setLayoutParams(imgParams);
        }
    }

    /**
     * Receives every sheet pick with its position. While it is null, the picks have no effect.
     */
    private AdapterListListener<MyWorkInfo.ResultsBean> listener;

    public AdapterListListener<MyWorkInfo.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<MyWorkInfo.ResultsBean> listener) {
        this.listener = listener;
    }

    /**
     * @param type 1更改封面，2分享，3删除
     * @param item
     */
    private void excuterQXRItem(int type, int position, MyWorkInfo.ResultsBean item) {
        // Without a listener the pick is dropped.
        if (listener != null)
            listener.click(type, position, item);
    }

    /**
     * A null srcs just empties the list and refreshes. Otherwise the new rows replace the old
     * ones.
     */
    public void setDataList(List<MyWorkInfo.ResultsBean> srcs) {
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        if (srcs != null)
            this.singerList.addAll(srcs);
        notifyDataSetChanged();
    }

    /**
     * Only a non-null srcs is appended, and the list is created again if it was null.
     */
    public void addDataList(List<MyWorkInfo.ResultsBean> srcs) {
        if (srcs != null) {
            if (singerList == null)
                singerList = new ArrayList<>();
            this.singerList.addAll(srcs);
            notifyDataSetChanged();
        }
    }

    /**
     * Positions at or past the end are ignored. A negative position still throws from remove.
     */
    public void removeData(int position) {
        if (singerList.size() > position) {
            this.singerList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (singerList != null) {
            this.singerList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MyWorkInfo.ResultsBean> getDataList() {
        return singerList;
    }

    /**
     * Items are rebuilt on the shared dialog for this row. The codes 1, 2 and 3 go to the listener
     * with postion, so a delete handler can later call removeData with that same index.
     */
    public void editOriginDialog(final int postion) {
        dialog.removeAllItem()
                .addSheetItem("更改封面", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(1, postion, getItem(postion));
                            }
                        })
                .addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(2, postion, getItem(postion));
                            }
                        })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(3, postion, getItem(postion));
                            }
                        })
                .show();
    }


}
