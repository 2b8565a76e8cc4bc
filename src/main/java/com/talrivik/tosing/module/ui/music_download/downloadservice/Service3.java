/*
 * Queues song download requests and fetches each song's accompaniment file one at a time.
 * onStartCommand adds a ParameterBean to the static beanList unless the same songId and musicType
 * is already there, and starts a DownloadThread for the head of the list when nothing is
 * downloading. The thread requests the song's details, copies them into service fields and posts
 * message 0 to its handler, which names the target file and streams it through downloadSong.
 * Progress and outcome come back as handler codes (4 done, 0 details ready, -1 request or data
 * error, -5 interrupted or short stream, -6 manual stop) and as broadcasts carrying the current
 * song's id, type and position. Codes 4 and -6 drop the head and start the next entry; -1 and -5
 * clear the whole queue.
 */
package com.talrivik.tosing.module.ui.music_download.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载歌曲文件的服务，在子线程中按队列顺序下载歌曲
 */
public class Service3 extends Service {
    //定义存放下载歌曲的队列，每下载完成一首就移除第一首
    public static List<ParameterBean> beanList = new ArrayList<>();
    /**
     * Set to true by removeWaitingDownload; it is static, like beanList, so it is shared by every
     * caller of the static queue helpers.
     */
    static boolean isCancling = false;//判断是否正在删除下载中的队列
    /**
     * Thread of the current download; downloadSong's read loop tests its interrupt flag, and
     * startDownload replaces it for each song.
     */
    DownloadThread downloadThread;
    /*        声明下载歌曲所需的变量            */
    String songId, musicType, downloadSongId, downloadMusicType;// 记录将要下载的目标歌曲ID,目标歌曲MusicType,正在下载歌曲的ID,正在下载歌曲的MusicType
    /**
     * position comes from the latest request, while downloadPosition belongs to the song being
     * downloaded and is -1 when none is; every broadcast carries downloadPosition.
     */
    int position, downloadPosition = -1;// 判断要下载的位置
    SongBean songBean;
    SongDetail songDetail;
    /**
     * Filled from SongBean in DownloadThread's response callback; message 0 then reads bzUrl,
     * singerName and songName to build the file.
     */
    String songName, singerName, ycUrl, bzUrl, lrcUrl, krcUrl, imgcover, qzTime,
            imgHead;
    /**
     * fileSize is the response's content length cast to int; OkHttp gives -1 when the length is
     * unknown, which downloadSong treats as finished at end of stream.
     */
    int playedNum, fileSize; // 已播放次数,文件大小
    // 下载的各类文件
    File bzFile, ycFile, krcFile, lrcFile;
    //定义歌曲文件路径
    String MP3_PATH = MyFileUtil.DIR_MP3.getAbsolutePath() + File.separator;
    String MP4_PATH = MyFileUtil.DIR_VEDIO.getAbsolutePath() + File.separator;
    /**
     * Folder where message 0 saves the accompaniment file.
     */
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    /**
     * Last progress value sent with ACTION_DOWNLOADING, computed in downloadSong from the tag.
     */
    int percent;// 记录百分比
    /**
     * isDownloading keeps onStartCommand from starting a second thread while one runs; isHandStop
     * is set when a stop request is seen mid-read and makes the catch block report -6 instead of
     * -5.
     */
    boolean isExist, isHandStop, isDownloading;// 判断文件是否存在，判断是否手动停止，判断是否正在下载
    /**
     * Overwritten by every sendBroad call.
     */
    Intent intent;// 发广播需要
    /**
     * Used only when a download finishes, to store the accompaniment path and the isAllDownload
     * value.
     */
    DownloadManager dao;
    ParameterBean parameterBean;

    @Override
    public void onCreate() {
        // 获得DownloadManager实例
        dao = DownloadManager.getDownloadManager(this.getApplicationContext());
        super.onCreate();
    }

    /**
     * 每次调用startService就会启动该方法
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Only ACTION_START intents are handled; a restarted service can be handed a null intent,
        // which is ignored here.
        if (intent != null && "ACTION_START".equals(intent.getAction())) {
            parameterBean = (ParameterBean) intent
                    .getSerializableExtra("parameterBean");
            if (parameterBean != null) {
                songId = parameterBean.getSongId();
                musicType = parameterBean.getMusciType();
                position = parameterBean.getPosition();
                // Duplicate requests are not queued again, but they still reach the start check
                // below.
                if (!isWaiting(songId, musicType))
                    beanList.add(parameterBean);
                // The head of the queue is started, not necessarily the bean just added: if A is
                // queued and idle and B arrives, A is downloaded first.
                if (!isDownloading && beanList.size() > 0
                        && beanList.get(0).getSongId() != null
                        && beanList.get(0).getMusciType() != null) {
                    // Copies the head's identity into the download fields, which the handler and
                    // every broadcast use from here on.
                    downloadSongId = beanList.get(0).getSongId();
                    downloadMusicType = beanList.get(0).getMusciType();
                    downloadPosition = beanList.get(0).getPosition();
                    startDownload();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建线程下载歌曲文件
     */
    private void startDownload() {
        // 广播通知，主界面准备改变ui
        sendBroad("ACTION_DOWNLOADING", 0);
        // Marked before the thread starts so a request arriving meanwhile only queues its song.
        isDownloading = true;
        // Clears any earlier stop request so the read loop of the new download does not abort at
        // once.
        BaseApplication.isStop = false;
        isHandStop = false;
        //创建线程
        downloadThread = new DownloadThread();
        //启动
        downloadThread.start();
    }

    /**
     * 用于删除下载队列中的异常歌曲
     *
     * @param downloadSongId
     * @param downloadMusicType
     */
    public static void removeWaitingDownload(String downloadSongId,
                                             String downloadMusicType) {
        // No-op for null arguments or an empty queue.
        if (downloadSongId == null || downloadMusicType == null
                || beanList.size() <= 0)
            return;
        isCancling = true;
        // Removes only the first entry with the same songId and musicType.
        for (int i = 0; i < beanList.size(); i++) {
            String songId = beanList.get(i).getSongId();
            String musicType = beanList.get(i).getMusciType();
            if (downloadSongId.equals(songId)
                    && downloadMusicType.equals(musicType)) {
                beanList.remove(i);
                break;
            }
        }

        LogUtils.w("tag", "下载中队列的数量：" + beanList.size());
    }

    /**
     * 判断歌曲是否正在等待下载
     *
     * @param songId
     * @param musicType
     * @return
     */
    public static boolean isWaiting(String songId, String musicType) {
        // The song being downloaded stays at index 0 until it finishes or fails, so it also counts
        // as waiting.
        if (songId == null || musicType == null || beanList.size() <= 0)
            return false;
        for (int i = 0; i < beanList.size(); i++) {
            String _songId = beanList.get(i).getSongId();
            String _musicType = beanList.get(i).getMusciType();
            if (songId.equals(_songId) && musicType.equals(_musicType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live queue itself, so callers see and change the same list the service uses.
     */
    public static List<ParameterBean> getBeanList() {
        return beanList;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService.
        return null;
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }


    /**
     * 负责下载的线程
     */
    class DownloadThread extends Thread {

        public DownloadThread() {

        }

        /**
         * Asks for the details of the song in downloadSongId and downloadMusicType; all outcomes
         * are passed to the handler as message codes.
         */
        public void run() {
            SongUrl.api_SongUrl_Mp3(downloadSongId, "0", "a", "1", downloadMusicType, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request becomes -1, which also empties the whole queue.
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body can be read only once, so it is kept as a string for both the code
                    // check and the JSON parse.
                    String allData = response.body().string();

                    int retCode = JsonParserFirst.getRetCode(allData);
                    // A return code of 0 means the song data is usable. A parse failure below
                    // is reported as message -1.
                    if (retCode == 0) {
                        isDownloading = true;

                        LogUtils.w("TAG", "正在下载歌曲的信息：" + allData);

                        try {
                            JSONObject object = new JSONObject(allData);
                            JSONObject data = object.getJSONObject("data");

                            // Only the "data" object is parsed into SongBean; a missing "data" key
                            // throws JSONException and is reported as -1.
                            songBean = SongBean.objectFromData(data.toString());

                            songName = songBean.getname();
                            singerName = songBean.getsingerName();
                            ycUrl = songBean.getYcUrl();
                            bzUrl = songBean.getBzUrl();
                            lrcUrl = songBean.getGcUrl();
                            krcUrl = songBean.getToneUrl();
                            imgcover = songBean.getimgAlbumUrl();
                            imgHead = songBean.getimgHead();
                            playedNum = songBean.getnum();
                            qzTime = songBean.getQztime();

                            // Message 0 starts the accompaniment download with the fields just
                            // stored.
                            handler.sendEmptyMessage(0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        // When a stop was requested the bad code is not reported.
                        if (!BaseApplication.isStop) {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }
            });

        }

        // 处理下载状态消息
        private Handler handler = new Handler() {

            // The handler is created when DownloadThread is constructed in startDownload, which
            // runs from onStartCommand or from this handler, both on the main thread, so messages,
            // the Toast and broadcasts run there.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -6:// code码为-6的时候，表示手动停止了下载
                        LogUtils.w("TAG", downloadSongId + "已停止下载");
                        // 初始化下载状态为false
                        isDownloading = false;
                        // The broadcast is sent before the download fields are reset so receivers
                        // still get the stopped song's id, type and position.
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        //移除下载队列
                        if (beanList.size() > 0)
                            beanList.remove(0);
                        // The next song starts only when wifi is enabled or its state is unknown;
                        // otherwise it stays queued with isDownloading false until another
                        // ACTION_START arrives.
                        if (beanList.size() > 0
                                && beanList.get(0).getSongId() != null
                                && beanList.get(0).getMusciType() != null) {
                            // 如果wifi已开启或状态未知，准备初始化下载
                            if (BaseApplication.wifiState == WifiManager.WIFI_STATE_ENABLED
                                    || BaseApplication.wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                                // 获取下载队列中正在下载歌曲的songId
                                downloadSongId = beanList.get(0).getSongId();
                                // 获取下载队列中正在下载歌曲的musicType
                                downloadMusicType = beanList.get(0).getMusciType();
                                // 获取下载队列中正在下载歌曲的postion
                                downloadPosition = beanList.get(0).getPosition();
                                // 开始下载歌曲
                                startDownload();
                            }
                        }
                        break;
                    // Unlike a manual stop, this drops every queued song, not just the current
                    // one.
                    case -5:// 下载被干扰时候的
                        isDownloading = false;
                        beanList.clear();
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        break;
                    // Also clears the whole queue, so songs waiting behind the failed one are
                    // dropped.
                    case -1:// 请求失败或服务器数据异常
                        Toast.makeText(getApplicationContext(),
                                "服务器数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        isDownloading = false;
                        // 发送广播通知主界面移除当前下载条目
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        beanList.clear();
                        break;
                    case 4:// 每如果下载好一首歌就移除它
                        // 发送广播修改主界面的ui显示
                        sendBroad("ACTION_FINISH", 100);
                        // 更新伴奏文件的存储路径
                        dao.updateSong("accPath", bzFile.toString(),
                                downloadSongId, downloadMusicType);

                        // 更新isAllDownload的字段值为2
                        dao.updateSong("isAllDownload",
                                2, downloadSongId,
                                downloadMusicType);

                        // The state is reset before the next startDownload so that call sees no
                        // download in progress.
                        isDownloading = false;
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        // 移除已下载完成的歌曲
                        if (beanList.size() > 0)
                            beanList.remove(0);
                        // Same wifi rule as after a manual stop.
                        if (beanList.size() > 0
                                && beanList.get(0).getSongId() != null
                                && beanList.get(0).getMusciType() != null) {
                            // 如果wifi已开启或状态未知，准备初始化下载
                            if (BaseApplication.wifiState == WifiManager.WIFI_STATE_ENABLED
                                    || BaseApplication.wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
                                // 获取下载队列中正在下载歌曲的songId
                                downloadSongId = beanList.get(0).getSongId();
                                // 获取下载队列中正在下载歌曲的musicType
                                downloadMusicType = beanList.get(0).getMusciType();
                                // 获取下载队列中正在下载歌曲的postion
                                downloadPosition = beanList.get(0).getPosition();
                                // 开始下载歌曲
                                startDownload();
                            }
                        }
                        break;
                    case 0:// 歌曲信息获取成功，下载伴奏
                        // A song without an accompaniment URL is handled like bad server data; the
                        // message goes back to this same handler.
                        if (bzUrl == null) {
                            sendEmptyMessage(-1);
                            break;
                        }
                        // The accompaniment is saved as singer-song in the accompaniment folder,
                        // the name DownloadAllService gives it, and tag 4 records it when done.
                        bzFile = new File(accDir + singerName + "-" + songName
                                + ("video".equals(downloadMusicType) ? ".mp4" : ".mp3"));
                        // Tag 4 maps progress to 55 to 100 and marks the song finished.
                        downloadSong(bzUrl, bzFile, 4);
                        break;
                }
            }
        };

        /**
         * 利用数据流将歌曲保存到本地
         *
         * @param downloadPath
         * @param soucreFile
         * @param tag
         */
        public void downloadSong(String downloadPath, final File soucreFile, final int tag) {
            NetInterfaceEngine.startDownloadClick(downloadPath, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A null response is reported as -1.
                    if (response != null) {

                        //文件大小
                        fileSize = (int) response.body().contentLength();

                        InputStream inputStream = null;
                        FileOutputStream fos = null;

                        try {
                            // Bytes are streamed straight into soucreFile, overwriting any earlier
                            // file of the same name.
                            inputStream = response.body().byteStream();

                            fos = new FileOutputStream(soucreFile);

                            // 缓冲区
                            byte[] buffer = new byte[10240];
                            int len;
                            int completeSize = 0;
                            long tempTime = System.currentTimeMillis();
                            // Ends at end of stream, when read returns -1, or once the thread's
                            // interrupt flag is set.
                            while ((len = inputStream.read(buffer)) > 0
                                    && !downloadThread.isInterrupted()) {

                                if (BaseApplication.isStop) {
                                    // Interrupting and then nulling downloadThread makes the next
                                    // loop test call isInterrupted on null; the
                                    // NullPointerException lands in the catch block, where
                                    // isHandStop selects -6.
                                    isHandStop = true;
                                    // 线程中断，进入catch块
                                    downloadThread.interrupt();
                                    downloadThread = null;
                                } else {
                                    fos.write(buffer, 0, len);
                                    completeSize = completeSize + len;

                                    // 表示下载完毕
                                    if (completeSize == fileSize) {
                                        handler.sendEmptyMessage(tag);
                                    }

                                    // 1000毫秒发送一次广播更新ui
                                    if (System.currentTimeMillis() - tempTime > 1000) {
                                        tempTime = System.currentTimeMillis();
                                        // 如果tag等于1表示下载伴唱到引导，百分比只取下载伴唱的功劳
                                        if (tag == 1)
                                            percent = (int) (5.0 * completeSize / fileSize);
                                            // 如果tag等于2表示下载引导到歌词，百分比只取下载伴唱跟下载引导的功劳
                                        else if (tag == 2)
                                            percent = (int) (5.0 * completeSize / fileSize) + 5;
                                            // 如果tag等于3表示下载歌词到弹幕
                                        else if (tag == 3)
                                            percent = (int) (45.0 * completeSize / fileSize) + 10;
                                            // 下载弹幕
                                        else
                                            percent = (int) (45.0 * completeSize / fileSize) + 55;
                                        sendBroad("ACTION_DOWNLOADING",
                                                percent);
                                        LogUtils.w("TAG",
                                                "downloadThread" + downloadThread.getName() + ",fileSize:"
                                                        + fileSize + ",completeSize:" + completeSize);
                                    }
                                }
                            }
                            // With an unknown length, fileSize is -1, so the count never matches
                            // and the file is treated as done once the stream ends; a known length
                            // that was not reached means the stream was cut short, reported as -5.
                            if (completeSize != fileSize) {
                                handler.sendEmptyMessage(fileSize < 0 ? tag : -5);
                            }
                        } catch (Exception e) {
                            // Read, write and stop errors all end here; isHandStop tells a user
                            // stop from any other failure.
                            e.printStackTrace();
                            // 若是在下载时手动取消则置false
                            if (isHandStop) {
                                isDownloading = false;
                                handler.sendEmptyMessage(-6);
                            } else {
                                // A delay of 0 posts -5 at once, like sendEmptyMessage.
                                handler.sendEmptyMessageDelayed(-5, 0);
                            }
                        } finally {

                            // Both streams are closed whatever the outcome; the output stream is
                            // closed first.
                            if (fos != null)
                                fos.close();

                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }

                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
        }
    }

    /**
     * 发送广播
     *
     * @param ACTION
     * @param percent
     */
    private void sendBroad(String ACTION, int percent) {

        // A new Intent is built on each call; receivers tell the events apart by action and the
        // song by songId, musicType and position.
        intent = new Intent(ACTION);
        intent.putExtra("percent", percent);
        intent.putExtra("songId", downloadSongId);
        intent.putExtra("musicType", downloadMusicType);
        intent.putExtra("position", downloadPosition);

        sendBroadcast(intent);
    }

}
