/*
 * Shows a user's collected works as list rows and lets each row's edit button download or delete
 * that work. getView binds the cover, name, four counts and a type tag, and wires the edit button
 * to editCollctionDialog. A download passes through several steps in order: the row must have a
 * ycId, no other download may be running (the shared isDownloading flag), and fileAndRecord must
 * find no saved copy. MyDownLoadThread then asks the server for a URL, checks the network type,
 * and streams the body into the shared file field, writing a WorksBean record once the download
 * completes. A delete stores deletePosition and forwards type 10 to the listener; removeData later
 * removes that row.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.RoundProgressBar;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.CollectionBean;
import com.talrivik.tosing.module.entry.OriginDetalt;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.entry.WorkUrlBean;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PersonalCollectAdapter extends BaseAdapter {
    /**
     * Usable row width in pixels, fixed in the constructor and used by every WorksHold to size its
     * cover.
     */
    int rowWidth = 0;
    Context context;
    LayoutInflater inflater;
    ActionSheetDialog dialog;
    List<CollectionBean.ResultsBean> singerList = new ArrayList<CollectionBean.ResultsBean>();
    private AdapterCommonListener<CollectionBean.ResultsBean> listener;
    /**
     * Set by casting the constructor's context, so the adapter can only be built from a
     * PersonalActivity; any other context throws ClassCastException.
     */
    PersonalActivity activity;
    CollectionBean.ResultsBean info;
    private View dialogView;
    //保存或读取作品
    WorksManager dao;
    /**
     * 作品文件是否正在下载
     */
    boolean isDownloading;

    /**
     * Target file of the download being checked or run. fileAndRecord sets it, the download
     * callback writes into it, and handler case -2 deletes it. It is shared by all rows, which is
     * why only one download may run at a time.
     */
    File file;
    /**
     * Directory prefix for saved works; each file is named ycId plus ".mp3" or ".mp4".
     */
    String WORKS_PATH = MyFileUtil.DIR_WORK.toString() + File.separator;
    /**
     * Row chosen by the last delete action; removeData removes this index, so it must be called
     * after that action.
     */
    int deletePosition;

    public PersonalCollectAdapter(Context context) {
        // Screen width minus 20 dp. For example, if dip2px gives 60 px on a 1080-px screen,
        // rowWidth is 1020 and covers are 1020 by 573 (1020*9/16 with integer division).
        rowWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context,
                20);
        this.context = context;
        inflater = LayoutInflater.from(context);
        dialog = new ActionSheetDialog(context).builder().setCancelable(false)
                .setCanceledOnTouchOutside(false);
        activity = (PersonalActivity) context;
        // Inflated once and reused for every network-warning dialog; playNetDialog detaches it
        // from its old parent before each reuse.
        dialogView = LayoutInflater.from(context).inflate(R.layout.quchang_alertdialog, null);
        dao = WorksManager.getWorksManager(context);
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public CollectionBean.ResultsBean getItem(int position) {
        return singerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot use item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 获得当前收藏项，用来填充布局
        info = singerList.get(position);
        // Rows are recycled: a WorksHold is built only for a new view and then read back from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_personal_item, null);
            WorksHold worksHold = new WorksHold(convertView);
            convertView.setTag(worksHold);
        }
        final WorksHold finalWorksHold = (WorksHold) convertView.getTag();
        // 框架加载图片

        String url = info.getImgAlbumUrl();

        ImageLoader.getImageViewLoad(finalWorksHold.imgCover, url, R.drawable.tv_mv);

        finalWorksHold.song_name.setText(info.getName());

        // If any count throws, the rest of the counts are skipped for this row, but the tag and
        // button binding below still run.
        try {
            SongDataNumb.shownum2view(info.getBfnum(), finalWorksHold.listen_count);
            SongDataNumb.shownum2view(info.getXhnum(), finalWorksHold.flower_count);
            SongDataNumb.shownum2view(info.getPlnum(), finalWorksHold.comment_count);
            SongDataNumb.shownum2view(info.getZfnum(), finalWorksHold.share_count);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Defaults to 1 (KTV) when mvType is missing or not a number. Only the values 0 to 4 set a
        // label; any other value hides the tag.
        int tag = 1;
        try {
            tag = Integer.parseInt(info.getMvType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visibility is reset on every bind because a recycled view may still be GONE from an
        // earlier row that hit the default branch.
        finalWorksHold.musicTag.setVisibility(View.VISIBLE);
        switch (tag) {
            case 4:
                finalWorksHold.musicTag.setText("MP3");
                break;

            case 1:
                finalWorksHold.musicTag.setText("KTV");
                break;
            case 0:
                finalWorksHold.musicTag.setText("KTV");
                break;
            case 3:
                finalWorksHold.musicTag.setText("DIY");
                break;
            case 2:
                finalWorksHold.musicTag.setText("M V");
                break;
            default:
                finalWorksHold.musicTag.setVisibility(View.GONE);
                break;

        }
        // The listener is rebound on each bind so that a recycled view acts on its current
        // position and holder.
        finalWorksHold.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCollctionDialog(finalWorksHold, position);
            }
        });
        return convertView;
    }

    public AdapterCommonListener<CollectionBean.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<CollectionBean.ResultsBean> listener) {
        this.listener = listener;
    }

    /**
     * Forwards an action to the registered listener; when no listener is set, the action is
     * dropped without notice.
     */
    private void excuterQXRItem(int type, CollectionBean.ResultsBean item) {
        if (listener != null) {
            listener.click(type, item);
        }
    }

    /**
     * Replaces the contents of the existing list in place, then refreshes. A null argument leaves
     * the list empty.
     */
    public void setDataList(List<CollectionBean.ResultsBean> list) {
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();

        }
        if (list != null) {
            singerList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; a null list changes nothing and does not trigger a refresh.
     */
    public void addDataList(List<CollectionBean.ResultsBean> list) {
        if (list != null) {
            if (singerList == null) {
                singerList = new ArrayList<>();
            }
            singerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the row stored by the last delete action, and only when that index is still inside
     * the list; otherwise nothing happens.
     */
    public void removeData() {
        if (singerList.size() > deletePosition) {
            singerList.remove(deletePosition);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空列表数据
     */
    public void clear() {
        if (singerList != null) {
            singerList.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * Caches a row's views. The progress views are the ones the download thread shows, updates and
     * hides.
     */
    class WorksHold {
        ImageView imgCover;//封面
        TextView song_name;// 作品名字
        TextView listen_count, flower_count, comment_count, share_count;// 播放、鲜花、评论、转发数

        //下载作品时需要的视控件
        ImageView edit;//编辑按钮
        TextView musicTag;// 作品标签
        LinearLayout progressLl;
        RoundProgressBar progressBar;
        TextView hint;

        public WorksHold(View convertView) {
            imgCover = (ImageView) convertView.findViewById(R.id.iv_imgCover);
            song_name = (TextView) convertView.findViewById(R.id.tv_title);
            listen_count = (TextView) convertView.findViewById(R.id.tv_listen_count);
            flower_count = (TextView) convertView.findViewById(R.id.tv_flower_count);
            comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            share_count = (TextView) convertView.findViewById(R.id.tv_share_count);
            edit = (ImageView) convertView.findViewById(R.id.adapter_personal_edit);
            musicTag = (TextView) convertView.findViewById(R.id.adapter_music_tag);
            progressLl = convertView.findViewById(R.id.progress_ll);
            progressBar = convertView.findViewById(R.id.roundProgressBar2);
            hint = convertView.findViewById(R.id.progress_hint);
            //设置封图高度
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            imgCover.measure(w, h);
            imgCover.getMeasuredWidth();
            imgCover.getMeasuredHeight();

            // The cast requires the cover's parent to be a RelativeLayout. The cover is set to
            // rowWidth wide with a 16:9 height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCover.getLayoutParams();
            params.width = rowWidth;
            params.height = rowWidth * 9 / 16;

            imgCover.setLayoutParams(params);
        }
    }


    /**
     * 弹出提示框 下载、删除
     */
    public void editCollctionDialog(final WorksHold worksHold, final int position) {

        // Builds the size label for the download item: null, "" or "0" shows the unknown-size
        // text, and "12.5" becomes "(12.5M)".
        String size;
        if (singerList.get(position).getSize() == null || singerList.get(position).getSize().equals("")
                || singerList.get(position).getSize().equals("0")) {
            size = "(容量未知)";
        } else {
            size = "(" + singerList.get(position).getSize() + "M)";

        }
        new ActionSheetDialog(context).builder()
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("下载" + size,
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                String ycId = singerList.get(position).getYcId();

                                String musicType = singerList.get(position).getType();

                                // A row without a ycId cannot be requested, so it only shows a
                                // toast.
                                if (ycId == null || "".equals(ycId)) {
                                    Toast.makeText(context, "该作品已被删除或者资源不存在", Toast.LENGTH_SHORT).show();
                                } else {
                                    //判断文件是否正在下载中
                                    if (isDownloading) {
                                        Toast.makeText(context, "有作品正在下载中，请稍后", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //判断文件和数据库记录是否存在
                                    boolean recordAndFile = fileAndRecord(musicType, position);
                                    // fileAndRecord runs only after the isDownloading check, so
                                    // the shared file field is not changed while another download
                                    // is writing to it.
                                    if (recordAndFile) {
                                        Toast.makeText(context, "该作品已下载，请不要重复下载", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //该作品未下载--- 可以开始下载
                                    isDownloading = true;
                                    // The flag is set before the thread starts. It is cleared
                                    // again by every failure path, by the cancel button and by
                                    // completion.
                                    new MyDownLoadThread(worksHold.progressLl, worksHold.progressBar, worksHold.hint, position, ycId, musicType).start();

                                }

                            }
                        }).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        LogUtils.sysout("删除的数据id=" + getItem(position).getId());
                        LogUtils.sysout("删除的数据 getYcId=" + getItem(position).getYcId());
                        // Deleting is refused while any download runs, because removing a row
                        // would shift the positions the running download uses.
                        if (isDownloading) {
                            Toast.makeText(context, "正在下载中，不能删除", Toast
                                    .LENGTH_LONG).show();
                        } else {
                            // Only records the row and notifies the listener; the list itself
                            // changes only when removeData is called.
                            deletePosition = position;
                            excuterQXRItem(10, getItem(position));
                        }
                    }
                }).show();

    }


    /**
     * Returns true only when both the local file and the database record exist. A file with no
     * record returns false so the download can run again. A missing file also removes any stale
     * record. file is reassigned only for "audio" or "video"; for other types it keeps its earlier
     * value, or stays null on the first call.
     */
    public boolean fileAndRecord(String musicType, int position) {
        //判断文件是否存在
        if ("audio".equals(musicType)) {//音频
            file = new File(WORKS_PATH + getItem(position).getYcId() + ".mp3");
        } else if ("video".equals(musicType)) {
            file = new File(WORKS_PATH + getItem(position).getYcId() + ".mp4");
        }
        if (file != null && file.exists()) {
            //文件存在
            //判断数据库记录是否存在
            boolean recordExists = dao.isExit(getItem(position).getYcId(), musicType);
            //记录存在 --- 已下载
            if (recordExists) {
                // Clearing the flag here does not matter for the caller, which has already checked
                // that no download is running.
                isDownloading = false;
                return true;
            } else {
                return false;
            }

        } else {
            //文件不存在 文件删除了数据库记录也要删除
            dao.deleteWorks(getItem(position).getYcId(), musicType);
            return false;
        }
    }

    /**
     * Runs one download for one row: it fetches the URL, then its handler drives the network
     * check, the progress display and the database insert. The handler is created when the thread
     * object is built, so it is tied to the constructing thread's looper rather than to this
     * thread.
     */
    class MyDownLoadThread extends Thread {

        private WorkUrlBean workUrlBean;
        private OriginDetalt originDetalt = new OriginDetalt();
        LinearLayout progressLl;
        private RoundProgressBar pBar;
        private TextView tv;
        int position;//列表中的位置
        String ycId;//原唱id
        String ycVipId;
        String musicType;//作品类型

        int fileSize;//文件大小

        String vipId;

        public MyDownLoadThread(LinearLayout linearLayout, RoundProgressBar pBar, TextView tv, int position, String ycId, String musicType) {
            this.progressLl = linearLayout;
            this.pBar = pBar;
            this.tv = tv;

            this.position = position;
            this.ycId = ycId;
            this.musicType = musicType;
            this.ycVipId = getItem(position).getYcVipId();
            User user = BaseApplication.getUser_2();
            // Reads the logged-in user when the thread is built, so a user must exist at that
            // point.
            vipId = user.getId();

        }

        @Override
        public void run() {

            // The URL request uses type "1"; the rest of the download is driven by the handler
            // messages it posts.
            getWorkUrl(ycId, ycVipId, "1");

        }


        /**
         * 走服务器获取歌曲地址
         *
         * @param ycId
         * @param ycVipId
         * @param type
         */
        private void getWorkUrl(String ycId, String ycVipId, String type) {

            // A network failure or a nonzero retCode posts -1, which clears the flag and hides
            // progress without touching any file.
            PersonalNet.api_Work_Url(ycId, ycVipId, type, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);


                    int retCode = JsonParserFirst.getRetCode(data);

                    switch (retCode) {
                        case 0:
                            // On success, the URL is read from the "data" object and kept in
                            // ycUrl. Message 0 carries the position so the handler can run the
                            // network check.
                            workUrlBean = WorkUrlBean.objectFromData(data, "data");
                            ycUrl = workUrlBean.getYcUrl();

                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = position;
                            handler.sendMessage(msg);

                            break;

                        default:
                            handler.sendEmptyMessage(-1);
                            break;
                    }
                }
            });
        }

        String ycUrl;//下载地址


        /**
         * 根据文件路径，下载文件
         */
        public void downloadSong(final String path, final int position) {
            // Paths of six characters or fewer are treated as invalid and the download is
            // abandoned.
            if (path == null || path.length() <= 6) {
                isDownloading = false;
                Toast.makeText(context, "歌曲地址有误", Toast.LENGTH_SHORT).show();

                return;
            }

            // Progress is shown only once a usable URL exists, so the earlier failure paths never
            // need to hide it.
            progressLl.setVisibility(View.VISIBLE);
            // 开始下载歌曲（耗时操作）

            NetInterfaceEngine.startDownloadClick(path, new Callback() {

                FileOutputStream fos = null;

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A non-success HTTP status posts -1 before any file is opened, so no partial
                    // file can exist at that point.
                    if (response != null && !response.isSuccessful()) {
                        handler.sendEmptyMessage(-1);
                    } else if (response != null) {
                        // contentLength is -1 when the server sends no length; that value then
                        // acts as the completion marker in the handler.
                        fileSize = (int) response.body().contentLength();
                        pBar.setMax(fileSize);
                        InputStream is = null;
                        byte[] buf = new byte[10 * 1024];
                        int len = 0;
                        int completeSize = 0;

                        try {

                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            // Each chunk of up to 10 KiB is written and followed by a message
                            // holding the running total, not the chunk size.
                            while ((len = is.read(buf)) > 0) {

                                // 进行文件写入操作
                                fos.write(buf, 0, len);
                                completeSize += len;
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.arg1 = position;
                                msg.arg2 = completeSize;
                                handler.sendMessage(msg);

                            }
                            // With an unknown length, no progress total can equal -1, so this
                            // extra message with arg2 = -1 is what triggers completion.
                            if (fileSize < 0) {
                                // 长度未知，读完即完成
                                Message done = handler.obtainMessage();
                                done.what = 1;
                                done.arg1 = position;
                                done.arg2 = fileSize;
                                handler.sendMessage(done);
                            } else if (completeSize != fileSize) {
                                handler.sendEmptyMessage(-2);
                            }
                        } catch (Exception e) {
                            // Any read or write error also posts -2, so the partial file is
                            // removed, while finally still closes both streams.
                            e.printStackTrace();
                            // 出错时删除已写入的文件
                            handler.sendEmptyMessage(-2);
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        }

                    }
                }
            });
        }


        /**
         * Message codes: -2 fails and deletes the file, -1 fails without deleting, 0 means a URL
         * is ready, and 1 reports progress.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Used after writing has started, so the partial file is deleted to keep
                    // fileAndRecord from counting it as downloaded.
                    case -2:
                        isDownloading = false;
                        progressLl.setVisibility(View.GONE);
                        Toast.makeText(context, "网络或者服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        break;


                    // Used before any file is written, so there is only state to reset.
                    case -1:
                        isDownloading = false;
                        progressLl.setVisibility(View.GONE);
                        Toast.makeText(context, "网络或者服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        break;


                    // The position comes from the thread's field; msg.arg1 holds the same value.
                    case 0:
                        checkNetwork(position);
                        break;

                    case 1:
                        // 下载进度
                        int completeSize = msg.arg2;

                        // Completion is detected when the running byte count equals the
                        // Content-Length, or when a final message carries the unknown length
                        // after a body without one. Example: a 25,600-byte body read with the 10 KiB buffer
                        // posts 10,240, 20,480 and 25,600. Only the last one matches fileSize, so
                        // the row is hidden and the work is written to the database once.
                        if (completeSize == fileSize) {
                            //下载完成
                            isDownloading = false;
                            progressLl.setVisibility(View.GONE);

                            // 保存到数据库里面
                            CollectionBean.ResultsBean info = singerList.get(position);
                            // The record is built from the current list entry at this position
                            // with the kind "collection". fileAndRecord looks it up later by ycId
                            // and type.
                            WorksBean worksBean = new WorksBean(info.getYcId(),
                                    info.getYcVipId(),
                                    info.getImgAlbumUrl(),
                                    info.getType(),//音频类型
                                    info.getBfnum(),//listenNum
                                    info.getXhnum(),//flowerNum
                                    info.getPlnum(),//commentNum
                                    info.getZfnum(),//transNum
                                    info.getName(),//歌名
                                    "collection",//作品类型
                                    info.getMvType(),//一般作品类型
                                    info.getSongId(),
                                    info.getSongType(),
                                    info.getSkipPrelude()
                            );

                            // Inserted only on completion, so a partly written file never has a
                            // matching record.
                            dao.insertWork(worksBean);
                        } else {
                            // 实时更新进度
                            pBar.setProgress(completeSize);
                        }
                        break;
                }

            }
        };


        /**
         * 判断网络类型
         */
        private void checkNetwork(int position) {
            // States 0 and 1 always ask first, and state 2 asks unless isNoticeOnce is 1. States 3
            // and 4 download at once. State 5 clears the flag and reports no connection. For any
            // other value no branch runs, so isDownloading stays set.
            switch (BaseApplication.wifiState) {
                case 0:
                case 1:
                    // 弹出框提示是否下载
                    playNetDialog(position);
                    break;

                case 2:
                    // isNoticeOnce是否显示过提示
                    if (BaseApplication.isNoticeOnce != 1) {
                        playNetDialog(position);// 弹出提示框
                    } else {
                        downloadSong(ycUrl, position);
                    }
                    break;
                case 3:
                case 4:
                    // 不提示，直接下载
                    downloadSong(ycUrl, position);
                    break;
                case 5:
                    isDownloading = false;
                    Toast.makeText(context, "网络连接失败，请请检查网络", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        private void playNetDialog(final int position) {
            // 设置对话框
            FrameLayout vg = (FrameLayout) dialogView.getParent();
            // A view can have only one parent, so the shared dialogView is removed from its
            // previous dialog's frame before a new MyAlertDialog takes it.
            if (vg != null) {
                vg.removeView(dialogView);
            }

            MyAlertDialog building = new MyAlertDialog(context, dialogView).builder();
            building.setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？");
            building.setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadSong(ycUrl, position);

                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling clears the flag; without this, every later download or delete
                    // would be refused.
                    isDownloading = false;
                }
            }).show();
        }
    }


}
