/*
 * Binds OriginWorkNew.ResultsBean entries to rows with a cover, a title, four counters and a video
 * tag, and shows an action sheet for one row whose delete item calls the server. Delete chooses
 * the origin or collection endpoint by worksType. The reply is posted to handler, which removes
 * the row from the held list, refreshes the view and updates a tab on the hosting HisHomeActivity.
 * The list is kept by reference, so removals also show in the caller's list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HisBaseNewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * 0 selects the origin delete endpoint and tab 0; any other value selects the collection
     * endpoint and tab 2.
     */
    int worksType;
    /**
     * One sheet shared by all rows, built with cancelling off; editOriginDialog empties and
     * refills it on each call.
     */
    ActionSheetDialog dialog;
    HisHomeActivity activity;
    List< OriginWorkNew.ResultsBean> list;
    /**
     * Id of the row last picked for delete, overwritten by each delete before its request.
     */
    String workId;
    int location;
    /**
     * Bound to the Looper of the thread that builds the adapter. The network callbacks post here
     * so the list edit, notifyDataSetChanged and the toasts run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 reports a failed delete; 1 reports success and carries the deleted row in obj.
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // obj carries the row captured when delete was chosen.
                    list.remove(msg.obj);
                    notifyDataSetChanged();
                    // Refreshes tab 0 after deleting an origin work and tab 2 for any other
                    // worksType.
                    if (worksType == 0) {
                        activity.setTabText(0);
                    } else {
                        activity.setTabText(2);
                    }
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Scratch slot for the row being bound; each getView call replaces it.
     */
    OriginWorkNew.ResultsBean info;

    public HisBaseNewAdapter(Context context, int worksType,  List<OriginWorkNew.ResultsBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.worksType = worksType;
        dialog = new ActionSheetDialog(context)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        this.list = list;
        // Fails with ClassCastException unless the context is a HisHomeActivity, which the handler
        // uses for setTabText.
        activity = (HisHomeActivity) context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        info = list.get(position);
        // Only a new view is inflated and given a holder; a recycled one brings its holder in the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_personal_item, null);
            WorksHold worksHold = new WorksHold(convertView);
            convertView.setTag(worksHold);
        }

        WorksHold worksHold = (WorksHold) convertView.getTag();

        ImageLoader.getImageViewLoad(worksHold.imgCover, info.getImgAlbumUrl(), R.drawable.tv_mv);
        worksHold.song_name.setText(info.getName());
        int listenNum = info.getBfnum();
        // Below 10000 the digits show as they are. From 10000 up the count is shown in 万 with one
        // truncated decimal: 56789 gives 5 and (56) % 10 = 6, so "5.6万". Exactly 10000 shows
        // "1.0万". The three counters below use the same steps.
        if (listenNum < 10000) {
            worksHold.listen_count.setText("" + listenNum);
        } else {
            int wan = listenNum / 10000;
            int qian = (listenNum / 1000) % 10;
            worksHold.listen_count.setText(wan + "." + qian + "万");
        }
        int flowerNum = info.getXhnum();
        if (flowerNum < 10000) {
            worksHold.flower_count.setText("" + flowerNum);
        } else {
            int wan = flowerNum / 10000;
            int qian = (flowerNum / 1000) % 10;
            worksHold.flower_count.setText(wan + "." + qian + "万");
        }
        int commentNum = info.getPlnum();
        if (commentNum < 10000) {
            worksHold.comment_count.setText("" + commentNum);
        } else {
            int wan = commentNum / 10000;
            int qian = (commentNum / 1000) % 10;
            worksHold.comment_count.setText(wan + "." + qian + "万");
        }
        int shareNum = info.getZfnum();
        if (shareNum < 10000) {
            worksHold.share_count.setText("" + shareNum);
        } else {
            int wan = shareNum / 10000;
            int qian = (shareNum / 1000) % 10;
            worksHold.share_count.setText(wan + "." + qian + "万");
        }
        // "video" shows the tag; any other type, or null, hides it, so a reused row never keeps a
        // stale tag.
        if ("video".equals(info.getType())) {
            worksHold.musicTag.setVisibility(View.VISIBLE);
        } else {
            worksHold.musicTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void editOriginDialog(final int postion) {
        // Empties the shared sheet, then adds this row's items, so repeated calls never stack
        // items from earlier rows.
        dialog.removeAllItem().addSheetItem("更改封面", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The change-cover item replaces the sheet's items with album and camera
                        // choices and shows the sheet again.
                        dialog.removeAllItem().addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {


                            }
                        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                            }
                        }).show();
                    }
                })
                .addSheetItem("分享", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The row is read straight from list at tap time, because getItem returns
                        // null here. The captured item is what the success message removes, even
                        // if the list has shifted before the reply.
                        final OriginWorkNew.ResultsBean item = list.get(postion);
                        workId = item.getId();
                        // Only worksType 0 uses the origin endpoint; 1 and any other value go to
                        // the collection endpoint with the same callbacks.
                        if (worksType == 0) {
                            PersonalNet.api_DeleteOrigin(workId, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A network failure or a non-zero ret code toasts "删除失败"
                                    // and leaves the row.
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The whole body is read as a string. JsonParserFirst's ret
                                    // code 0 means success; any other code posts a failure.
                                    String data = response.body().string();
                                    int code = JsonParserFirst.getRetCode(data);
                                    if (code == 0) {
                                        // The handler removes item, the row captured when
                                        // delete was chosen.
                                        handler.obtainMessage(1, item).sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(0);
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
                                        handler.obtainMessage(1, item).sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });
                        } else {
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
                                        handler.obtainMessage(1, item).sendToTarget();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });
                        }

                    }
                })
                .show();
    }

    public void editCollctionDialog() {
        // Each call makes a fresh sheet rather than reusing dialog; download toasts the index of
        // the item tapped.
        new ActionSheetDialog(context)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("download", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Toast.makeText(context, "item" + which, Toast.LENGTH_SHORT).show();
                    }
                })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                    }
                })
                .show();
    }


    /**
     * Keeps the row's child views so binding a recycled row skips the lookups.
     */
    class WorksHold {
        ImageView imgCover;
        TextView song_name;
        TextView listen_count;
        TextView flower_count;
        TextView comment_count;          //评论
        TextView share_count;          //分享

        ImageView edit;
        TextView musicTag;

        public WorksHold(View convertView) {
            imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            song_name = (TextView) convertView.findViewById(R.id.tv_title);
            listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            share_count = (TextView) convertView.findViewById(R.id.tv_share_count);
            edit = (ImageView) convertView.findViewById(R.id.adapter_personal_edit);
            musicTag = (TextView) convertView.findViewById(R.id.adapter_music_tag);

            // The edit icon is hidden once, when the view is first inflated, and nothing in this
            // class shows it again.
            edit.setVisibility(View.GONE);
        }
    }
}
