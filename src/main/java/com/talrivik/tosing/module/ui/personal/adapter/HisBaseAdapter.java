/*
 * Shows WorkInfo works as rows with a cover, a title, four counters and a video tag, and offers an
 * action sheet for one row. Change cover and share go out through the listener, while delete calls
 * the server. Delete starts in editOriginDialog, which picks the origin or collection endpoint by
 * worksType. The reply is posted to handler, which removes the row, refreshes the list and asks
 * the hosting HisHomeActivity to update a tab. The list is held by reference, so a removal also
 * changes the caller's list.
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
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.WorkInfo;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HisBaseAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Chooses the delete endpoint and the tab to refresh. 0 uses the origin endpoint and tab 0;
     * any other value uses the collection endpoint and tab 2.
     */
    int worksType;
    /**
     * Built once with cancelling turned off and refilled by every editOriginDialog call, so all
     * rows share this one sheet.
     */
    ActionSheetDialog dialog;
    private AdapterCommonListener<WorkInfo> listener;
    HisHomeActivity activity;
    List<WorkInfo> list;
    /**
     * Id of the row last chosen for delete; each delete overwrites it just before the request.
     */
    String workId;
    int location;
    /**
     * Created without a Looper, so it runs on the thread that constructs the adapter. The delete
     * callbacks post here, so the list change, the refresh and the toasts run on that thread
     * rather than inside the callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 means a failed delete; what 1 means success, with the removed item in obj.
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The delete callback sends the item it was asked to delete, so this removes
                    // that row.
                    list.remove(msg.obj);
                    notifyDataSetChanged();
                    // Tab 0 for origin works and tab 2 for any other worksType, matching the
                    // endpoint that did the delete.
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
     * Row most recently bound by getView; every call overwrites it, so it is only meaningful
     * during binding.
     */
    WorkInfo info;

    public HisBaseAdapter(Context context, int worksType, List<WorkInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.worksType = worksType;
        dialog = new ActionSheetDialog(context)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        this.list = list;
        // Throws ClassCastException unless context is a HisHomeActivity; the handler needs it for
        // setTabText.
        activity = (HisHomeActivity) context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public WorkInfo getItem(int position) {
        // List.get throws for positions outside 0..size-1. The sheet actions fetch their row here
        // when an item is tapped, not when the sheet opens.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        info = list.get(position);
        // Inflates a layout and builds a holder only for a new view; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_personal_item, null);
            WorksHold worksHold = new WorksHold(convertView);
            convertView.setTag(worksHold);
        }

        WorksHold worksHold = (WorksHold) convertView.getTag();

        ImageLoader.getImageViewLoad(worksHold.imgCover, info.getImgAlbumUrl(), R.drawable.tv_mv);
        worksHold.song_name.setText(info.getName());
        int listenNum = info.getBfnum();
        // Counts below 10000 show as plain digits. Larger counts show in units of 万 with one
        // truncated decimal: 123456 gives wan 12 and qian 123 % 10 = 3, so "12.3万", and 19999
        // gives "1.9万", not "2.0万". The other three counters follow the same rule.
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
        // Only type "video" shows the tag; any other value, null included, hides it, which also
        // resets a recycled row.
        if ("video".equals(info.getType())) {
            worksHold.musicTag.setVisibility(View.VISIBLE);
        } else {
            worksHold.musicTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    public AdapterCommonListener<WorkInfo> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<WorkInfo> listener) {
        this.listener = listener;
    }

    /**
     * Passes a sheet action to the listener with a code: 1 for the album choice under change
     * cover, 2 for share. With no listener set, the tap does nothing.
     */
    private void excuterQXRItem(int type, WorkInfo item) {
        if (listener != null)
            listener.click(type, item);
    }

    /**
     * Refills the shared sheet for the row at postion and shows it. Clearing all items first keeps
     * items from earlier calls from piling up.
     */
    public void editOriginDialog(final int postion) {
        dialog.removeAllItem().addSheetItem("更改封面", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Choosing change cover refills the same sheet with album and camera
                        // choices and shows it again.
                        dialog.removeAllItem().addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                excuterQXRItem(1, getItem(postion));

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
                        excuterQXRItem(2, getItem(postion));
                    }
                })
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The row is captured in target when delete is tapped, so the success
                        // message removes that object even if positions shift before the reply.
                        final WorkInfo target = getItem(postion);
                        workId = target.getId();
                        // worksType 0 calls the origin endpoint; 1 and every other value call the
                        // collection endpoint with identical callbacks.
                        if (worksType == 0) {
                            PersonalNet.api_DeleteOrigin(workId, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A network failure or a reply with a non-zero code shows
                                    // "删除失败" and the row stays.
                                    handler.sendEmptyMessage(0);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Reads the whole body as text. A ret code of 0 from
                                    // JsonParserFirst counts as success; any other code counts as
                                    // failure.
                                    String data = response.body().string();
                                    int code = JsonParserFirst.getRetCode(data);
                                    if (code == 0) {
                                        // The item to remove travels in the message, so each
                                        // delete removes its own row.
                                        handler.obtainMessage(1, target).sendToTarget();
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
                                        handler.obtainMessage(1, target).sendToTarget();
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
                                        handler.obtainMessage(1, target).sendToTarget();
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
        // Builds a new sheet on each call instead of reusing dialog; its download item toasts the
        // index of the tapped item.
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
     * Holds the row's views so a recycled row is bound without searching the layout again.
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

            // Hides the edit icon once for each inflated view, so no row ever shows it.
            edit.setVisibility(View.GONE);
        }
    }
}
