/*
 * Binds a list of work entries to recycled rows that show a 16:9 cover, a title, four counters and
 * a type tag, and runs action sheets for each row. The edit sheet passes cover and share picks to
 * an AdapterCommonListener, but sends deletes itself through PersonalNet, choosing the
 * original-work or the collection endpoint by worksType. Each delete callback stores the row index
 * in location and posts to handler. The handler then removes that row, refreshes the list, updates
 * the host activity's tab text and shows a toast. Both constructors cast the context to
 * HisHomeActivity, so the adapter must be built from that activity.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PersonalHisAdapter extends BaseAdapter {
    Context context;
    /**
     * 屏幕宽度减去左右边距
     */
    int rowWidth = 0;
    //判断是作品列表还是收藏列表
    int worksType;
    /**
     * This one sheet is reused by editOriginDialog, which clears its items before each show. It is
     * built with setCancelable(false) and setCanceledOnTouchOutside(false).
     */
    ActionSheetDialog dialog;
    /**
     * It starts as an empty list. The three-argument constructor replaces it with the caller's own
     * list object, so setDataList, clear and a successful delete also change that caller's list.
     */
    List<OriginWorkNew.ResultsBean> singerList = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * This constructor leaves worksType at 0, so deletes go to the original-work endpoint and
     * handler passes tab 0 to setTabText.
     */
    public PersonalHisAdapter(Context ctx) {
        // This is the screen width in pixels minus 20dp. For a 1080px screen at density 3, 20dp is
        // 60px, so rowWidth is 1080 - 60 = 1020.
        rowWidth = ctx.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(ctx, 20);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        dialog = new ActionSheetDialog(context).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        // This cast throws ClassCastException unless ctx is a HisHomeActivity. The handler needs
        // activity to refresh the tab text after a delete.
        activity = (HisHomeActivity) ctx;
    }

    /**
     * worksType chooses both the delete endpoint and the tab index handed to setTabText once a
     * delete succeeds. A null dataList makes getCount return 0.
     */
    public PersonalHisAdapter(Context ctx, int worksType, List<OriginWorkNew.ResultsBean> dataList) {
        rowWidth = ctx.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dip2px(ctx, 20);
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);

        this.worksType = worksType;
        dialog = new ActionSheetDialog(context).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        this.singerList = dataList;
        activity = (HisHomeActivity) ctx;
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public OriginWorkNew.ResultsBean getItem(int position) {
        return singerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * This field is overwritten on every getView call, so it holds the row bound last, not the row
     * a user picked.
     */
    OriginWorkNew.ResultsBean info;
    /**
     * It is set from the chosen row just before a delete request sends it.
     */
    String workId;//作品id

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        info = getItem(position);
        // This final copy lets the click listener open the sheet for this row, even after the view
        // is reused for another position.
        final int postion = position;
        // A holder is built and tagged only when a new view is inflated, so the cover size is set
        // once per view and not on each rebind.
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
        // kind stays 1 (shown as KTV) when getMvType is null or not an integer. For example, "abc"
        // gives KTV and "7" hides the tag.
        int kind = 1;//作品类型
        try {
            kind = Integer.parseInt(info.getMvType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tag is made visible again because a recycled view may have been hidden by the
        // default branch for an earlier row.
        holder.musicTag.setVisibility(View.VISIBLE);
        // Types 0 and 1 both show "KTV". Any value outside 0..4 hides the tag.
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
        // The edit button is hidden on every row here. Its listener opens editCollctionDialog for
        // this row's position.
        holder.edit.setVisibility(View.GONE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editCollctionDialog(postion);
            }
        });
        return v;
    }

    /**
     * Holds a row's child views so rebinding skips the lookups. The constructor also sizes the
     * cover from rowWidth.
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
            // The cast needs the cover's parent in adapter_personal_item to be a RelativeLayout,
            // otherwise it throws ClassCastException.
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgCover
                    .getLayoutParams();
            imgParams.width = rowWidth;
            // Integer division keeps a 16:9 box. With rowWidth 1020, the height is 1020 * 9 / 16 =
            // 573.
            imgParams.height = rowWidth * 9 / 16;
            imgCover.setLayoutParams(imgParams);
        }
    }

    /**
     * Receives the cover, share and type-10 delete picks. While it is null, those picks do
     * nothing.
     */
    private AdapterCommonListener<OriginWorkNew.ResultsBean> listener;
    /**
     * The host activity, taken from the constructor cast. The handler uses it to update tab text
     * after a delete.
     */
    HisHomeActivity activity;

    public AdapterCommonListener<OriginWorkNew.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<OriginWorkNew.ResultsBean> listener) {
        this.listener = listener;
    }

    /**
     * @param type 1更改封面，2分享，10删除
     * @param item
     */
    private void excuterQXRItem(int type, OriginWorkNew.ResultsBean item) {

        // With no listener set, the pick is dropped without effect.
        if (listener != null)
            listener.click(type, item);
    }

    /**
     * srcs must not be null, because addAll is called on it. When singerList came from the
     * constructor, this empties and refills that same caller list.
     */
    public void setDataList(List<OriginWorkNew.ResultsBean> srcs) {
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        this.singerList.addAll(srcs);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page and refreshes. Nothing happens while singerList is null.
     */
    public void addDataList(List<OriginWorkNew.ResultsBean> srcs) {
        if (singerList != null) {
            this.singerList.addAll(srcs);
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
     * removeAllItem drops the previous row's items before the three new ones are added, so each
     * show lists only this row's actions. getItem runs at click time, so postion must still be in
     * range when an item is tapped.
     */
    public void editOriginDialog(final int postion) {
        dialog.removeAllItem()
                .addSheetItem("更改封面", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(1, getItem(postion));
                            }
                        })
                .addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(2, getItem(postion));
                            }
                        })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // worksType 0 deletes an original work. 1 and every other value
                                // delete a collection entry. Both requests send the workId field,
                                // the id of the row picked.
                                workId = getItem(postion).getId();
                                if (worksType == 0) {
                                    // OkHttp runs these callbacks off the main thread. They
                                    // therefore only post messages, and handler changes the list
                                    // and shows toasts on the thread that built the adapter.
                                    PersonalNet.api_DeleteOrigin(workId, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The body is read whole and its return code parsed.
                                            // Only code 0 sends message 1; any other code sends
                                            // nothing, so no toast appears.
                                            String data = response.body().string();
                                            int code = JsonParserFirst.getRetCode(data);
                                            if (code == 0) {
                                                // location is set before the message is sent, so the
                                                // handler removes this row.
                                                location = postion;
                                                handler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                                } else if (worksType == 1) {
                                    PersonalNet.api_DeleteCollection(workId, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String data = response.body().string();
                                            int code = JsonParserFirst.getRetCode(data);
                                            if (code == 0) {
                                                location = postion;
                                                handler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                                } else {
                                    // This is the same collection request as in the worksType 1
                                    // branch. Only the tab index that handler chooses afterwards
                                    // differs.
                                    PersonalNet.api_DeleteCollection(workId, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            handler.sendEmptyMessage(0);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String data = response.body().string();
                                            int code = JsonParserFirst.getRetCode(data);
                                            if (code == 0) {
                                                location = postion;
                                                handler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                                }

                            }
                        })
                .show();
    }

    /**
     * Index of the row whose delete succeeded. A callback writes it just before sending message 1,
     * and handler reads it.
     */
    int location = 0;
    /**
     * Message 0 shows the failure toast. Message 1 removes the row at location, refreshes the
     * list, and updates tab 0 or 1 to match worksType; any other worksType updates tab 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The row is removed before notifyDataSetChanged so the list redraws without
                    // it.
                    singerList.remove(location);
                    notifyDataSetChanged();
                    if (worksType == 0) {
                        activity.setTabText(0);
                    } else if (worksType == 1) {
                        activity.setTabText(1);
                    } else {
                        activity.setTabText(2);
                    }
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Builds a new sheet on each call instead of reusing dialog. The download item only toasts
     * "item" plus the index that ActionSheetDialog passes. The delete item makes no request; it
     * forwards type 10 and the row to the listener.
     */
    public void editCollctionDialog(final int position) {
        new ActionSheetDialog(context).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("download", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Toast.makeText(context, "item" + which, Toast.LENGTH_SHORT).show();
                            }
                        })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(10, getItem(position));
                            }
                        }).show();
    }
}
