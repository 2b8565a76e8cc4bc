/*
 * A started service that keeps a static queue of ParameterBean download tasks in beanList and
 * reports progress through broadcast intents. When a task's handler gets message 4, it records the
 * accompaniment path and a completed state through DownloadManager, drops the queue head and
 * starts the next entry if one is usable. The static helpers let other code search or prune that
 * same queue without a service instance. Two AsyncTasks run MuxerDecodeVedio off the main thread,
 * and one of them mixes bzUrl into muxerDecodeVideo.
 */
package com.talrivik.tosing.module.ui.music_download.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.musicplus.media.MuxerDecodeVedio;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 将下载下来的音乐解码生成pcm文件
 */
public class MuxerDecodeService extends Service {
    String songId;
    String musicType;
    static boolean isCancling;
    int percent;
    boolean isHandStop;//是否手动停止
    boolean isExist;
    Intent intent;
    DownloadManager dao;
    int composeType = -1;// 编曲类型

    String bzUrl;
    String muxerDecodeVideo;// 视频文件麦克风音轨和背景音轨混音解码后存储路径
    File bzFile;


    int position;// 当前歌曲的角标
    /**
     * Cache directory path ending in a separator, so a file name can be appended straight to it.
     */
    String muxerDecodeFile = MyFileUtil.DIR_CACHE.toString() + File.separator;

    // 下载模块需要的变量
    // 当前正在下载歌曲的歌曲
    String downloadSongId;
    String downloadMusicType;
    /**
     * -1 marks that no task is current; the finish handler puts it back to -1 before it looks at
     * the queue.
     */
    int downloadPosition = -1;
    boolean isDownloading;
    ParameterBean parameterBean;
    /**
     * Shared by all service instances and the static helpers; index 0 is taken as the task in
     * progress, which is why the finish handler removes index 0 before it checks for a next task.
     */
    public static List<ParameterBean> beanList = new ArrayList<ParameterBean>();
    DownloadThread downloadThread;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so clients can only reach the service through startService
        // intents and the static queue methods.
        return null;
    }

    @Override
    public void onCreate() {
        // 获取数据库操作对象
        dao = DownloadManager.getDownloadManager(getApplicationContext());
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /************************* 下载模块 ***************************/
        /*
         * 启动这个Service时将parameterBean传递过来，读取其中的歌曲信息
         */
        if (intent != null && ("ACTION_START").equals(intent.getAction())) {
            parameterBean = (ParameterBean) intent.getSerializableExtra("parameterBean");
            if (parameterBean != null) {
                songId = parameterBean.getSongId();
                musicType = parameterBean.getMusciType();
                position = parameterBean.getPosition();// 角标
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载文件
     */
    private void startDownload() {
        // Listeners get a 0 percent ACTION_DOWNLOADING broadcast that carries the download fields,
        // so downloadSongId, downloadMusicType and downloadPosition should be set before this
        // call.
        sendBroad("ACTION_DOWNLOADING", 0);// 开始下载
        // 设置成正在下载的状态
        isDownloading = true;
        BaseApplication.isStop = false;
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * 下载线程
     */
    class DownloadThread extends Thread {
        /**
         * Handler() binds to the Looper of the thread that constructs DownloadThread, which is the
         * thread calling startDownload, so handleMessage runs there and not on the new thread.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 4 means the current task is complete.
                    case 4:
                        sendBroad("ACTION_FINISH", 100);
                        // bzFile must be set by this point, because toString() on a null bzFile
                        // throws a NullPointerException.
                        dao.updateSong("accPath", bzFile.toString(), downloadSongId, downloadMusicType);
                        dao.updateSong("isAllDownload", 2, downloadSongId, downloadMusicType);
                        isDownloading = false;
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        // The size check keeps remove(0) from throwing IndexOutOfBoundsException
                        // on an empty queue.
                        if (beanList.size() > 0)
                            beanList.remove(0);
                        // 队列中还有等待的任务时，继续下载下一个
                        if (beanList.size() > 0 && beanList.get(0).getSongId() != null
                                && beanList.get(0).getMusciType() != null)
                        {
                            // The next task starts only when BaseApplication.wifiState is 3 or 4;
                            // otherwise it stays at the head of beanList with no download running.
                            if (BaseApplication.wifiState == 3 || BaseApplication.wifiState == 4) {
                                downloadSongId = beanList.get(0).getSongId();
                                downloadMusicType = beanList.get(0).getMusciType();
                                downloadPosition = beanList.get(0).getPosition();
                                startDownload();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        };

    }


    /**
     * 从等待队列中移除指定的歌曲
     */

    public static void removeWaitingDownload(String songId, String musicType) {
        if (songId != null && musicType != null) {
            if (beanList.size() > 0) {
                // The flag is set whenever the queue is non-empty, even if no entry matches.
                isCancling = true;
                for (int i = 0; i < beanList.size(); i++) {
                    String id = beanList.get(i).getSongId();
                    String type = beanList.get(i).getMusciType();
                    if (songId.equals(id) && musicType.equals(type)) {
                        // Only the first entry matching both songId and musicType is removed, and
                        // the break stops the loop before removal shifts the indices.
                        beanList.remove(i);
                        break;
                    }
                }
                LogUtils.w("tag", "下载中队列的数量：" + beanList.size());
            }
        }
    }

    /**
     * 判断该任务在队列中是否在等待
     */
    public static boolean isWaiting(String songId, String musicType) {
        if (songId != null && musicType != null) {
            if (beanList.size() > 0) {
                for (int i = 0; i < beanList.size(); i++) {
                    String id = beanList.get(i).getSongId();
                    String type = beanList.get(i).getMusciType();
                    if (songId.equals(id) && musicType.equals(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static List<ParameterBean> getBeanList() {
        // This returns the live static list, so changes made by callers change the service's queue
        // directly.
        return beanList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendBroad(String action, int percent) {
        // The intent field is replaced on each call, so it always holds the last broadcast sent.
        intent = new Intent(action);
        intent.putExtra("percent", percent);
        intent.putExtra("songId", downloadSongId);
        intent.putExtra("musicType", downloadMusicType);
        intent.putExtra("position", downloadPosition);
        sendBroadcast(intent);
    }

    /**
     * 音频解码
     */
    class MuxerDecodeAudio extends AsyncTask<Void, Long, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is always true, whatever the call does.
            MuxerDecodeVedio.createVideoMuxer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtils.sysout("解码成功。");
        }
    }

    MuxerDecodevedio mMuxerDecodevedio;

    class MuxerDecodevedio extends AsyncTask<Void, Long, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            MuxerDecodeVedio muxer = MuxerDecodeVedio.createVideoMuxer();
            // bzUrl and muxerDecodeVideo must be non-null before execute(), because new File(null)
            // throws a NullPointerException; the boolean from mixRawAudio decides which message
            // onPostExecute logs.
            return muxer.mixRawAudio(new File(bzUrl), new File(muxerDecodeVideo));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtils.sysout(result ? " 解码成功。" : " 解码失败。");
        }
    }


}
