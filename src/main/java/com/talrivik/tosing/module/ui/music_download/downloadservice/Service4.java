/*
 * Runs an Android started service that queues accompaniment downloads and fetches them one at a
 * time. onStartCommand adds each ACTION_START request's ParameterBean to the static beanList,
 * whose head is the song being downloaded, and starts a DownloadThread when nothing is running.
 * The thread requests the song's details, then its Handler downloads the accompaniment file and
 * broadcasts progress. On success it records the saved path through DownloadManager, drops the
 * head entry and starts the next one when BaseApplication.wifiState is 3 or 4. A hand stop drops
 * only the head entry; other errors clear the whole queue.
 */
package com.talrivik.tosing.module.ui.music_download.downloadservice;

import android.app.Service;
import android.content.Intent;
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

/***
 * 下载歌曲的服务
 **/

public class Service4 extends Service {


    /**
     * Song details filled from the SongBean parsed in the metadata response; songName and
     * singerName build the accompaniment file name.
     */
    String songName;
    SongBean songBean;
    SongDetail songDetail;

    String ycUrl;
    String bzUrl;
    String lrcUrl;
    String krcUrl;
    String imgcover;
    String imgHead;
    int playedNum;
    String qzTime;

    Intent intent;
    /**
     * Directory paths end with a separator so a file name can be appended directly.
     */
    String MP3_PATH = MyFileUtil.DIR_MP3.getAbsolutePath() + File.separator;
    String MP4_PATH = MyFileUtil.DIR_VEDIO.getAbsolutePath() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;//伴奏文件夹
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;

    File ycFile;//原唱
    File bzFile;//伴奏
    File lrcFile;//歌词
    File krcFile;//翻译
    boolean isExist;//文件是否存在
    //dao
    DownloadManager dao;

    ParameterBean parameterBean;
    /**
     * songId, musicType and position hold the latest incoming request, while the download itself
     * reads the download* fields taken from the head of beanList.
     */
    String musicType;
    String songId;

    /**
     * Overall progress from 0 to 100, recomputed at most once a second while a file with a known
     * size is streaming.
     */
    int percent;//下载进度

    int position;

    /**
     * Content length of the current response, or -1 when the server reports none, which changes
     * when the completion message is sent.
     */
    int fileSize;//总文件大小

    /**
     * Set when BaseApplication.isStop interrupts the stream, so the catch block reports -6 (skip
     * this song) instead of -5 (clear the queue).
     */
    boolean isHandStop = false;//下载过程中手动被STOP

    String singerName;

    /**
     * Guards onStartCommand so a new thread is started only when no download is active; reset by
     * every terminal handler case.
     */
    boolean isDownloading;//下载任务正在执行正在执行的
    //下载队列


    /**
     * 返回下载队列
     */
    public static List<ParameterBean> getBeanList() {
        // Returns the live shared list, not a copy, so callers see and affect the same queue the
        // service uses.
        return beanList;
    }

    /**
     * Shared across all service instances and callers: index 0 is the song in progress and later
     * entries are waiting.
     */
    public static List<ParameterBean> beanList = new ArrayList<ParameterBean>();

    DownloadThread downloadThread;


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {

        // Obtains the DownloadManager with the application context before any request arrives;
        // case 4 of the handler writes results through it.
        dao = DownloadManager.getDownloadManager(getApplicationContext());
        super.onCreate();
    }

    /**
     * 处理 ACTION_START，读取下载参数
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which the system may pass when restarting the service, and any other
        // action are ignored.
        if (intent != null && "ACTION_START".equals(intent.getAction())) {
            parameterBean = (ParameterBean) intent.getSerializableExtra("parameterBean");
            if (parameterBean != null) {
                songId = parameterBean.getSongId();
                musicType = parameterBean.getMusciType();
                position = parameterBean.getPosition();
                // isWaiting also matches the head entry, so repeating the request for the song
                // already downloading does not queue it a second time.
                if (!isWaiting(songId, musicType))
                    beanList.add(parameterBean);
                // Starts only when idle; otherwise the new entry waits until a handler case
                // removes the current head and starts the next.
                if (!isDownloading && beanList.size() > 0) {
                    downloadSongId = beanList.get(0).getSongId();
                    downloadMusicType = beanList.get(0).getMusciType();
                    downloadPosition = beanList.get(0).getPosition();
                    startDownload();
                }
            }

        }

        return super.onStartCommand(intent, flags, startId);

    }

    //当前下载的歌曲
    String downloadSongId;
    String downloadMusicType;
    /**
     * -1 means no song is currently downloading; it is broadcast as the position extra in that
     * state.
     */
    int downloadPosition = -1;

    /**
     * Broadcasts 0% before the thread starts and clears both stop flags, so a stop left over from
     * an earlier song does not end this one.
     */
    private void startDownload() {
        //改变下载状态
        sendBroad("ACTION_DOWNLOADING", 0);
        isDownloading = true;
        isHandStop = false;
        BaseApplication.isStop = false;
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    //清除等待下载队列的歌曲到底数组中
    static boolean isCancling = false;

    /**
     * Removes only the first entry matching both id and type, and sets isCancling; null arguments
     * or an empty queue leave everything unchanged.
     */
    public static void removeWaitingDownload(String songId, String musicType) {
        if (songId == null || musicType == null || beanList.size() <= 0) return;

        isCancling = true;

        for (int i = 0; i < beanList.size(); i++) {

            String sid = beanList.get(i).getSongId();

            String mt = beanList.get(i).getMusciType();

            if (songId.equals(sid) && musicType.equals(mt)) {
                beanList.remove(i);

                break;
            }

        }
        LogUtils.w("tag", "下载中队列的数量：" + beanList.size());
    }


    //判断是否正在等待下载
    public static boolean isWaiting(String songId, String musicType) {

        // Linear scan that needs both the song id and the music type to match; null arguments or
        // an empty queue give false.
        if (songId == null || musicType == null || beanList.size() <= 0)
            return false;

        for (int i = 0; i < beanList.size(); i++) {

            String id = beanList.get(i).getSongId();
            String type = beanList.get(i).getMusciType();
            if (songId.equals(id) && musicType.equals(type)) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    //创建下载线程
    class DownloadThread extends Thread {

        /**
         * Created when startDownload builds the thread, so the no-argument Handler binds to that
         * calling thread's Looper, and the network callbacks post their results back to it.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 means metadata is ready, 4 means the accompaniment finished, -1
                // means a request or data error, -5 means a stream error and -6 means a hand stop.
                switch (msg.what) {
                    case -6:


                        LogUtils.w("TAG", Service4.this.downloadSongId + "已停止下载");
                        Service4.this.isDownloading = false;
                        // The broadcast comes before the download fields are cleared so receivers
                        // still get the stopped song's id, type and position.
                        sendBroad("ACTION_EXCEPTION", 0);
                        Service4.this.downloadSongId = null;
                        Service4.this.downloadMusicType = null;
                        Service4.this.downloadPosition = -1;

                        //下载列表操作
                        if (beanList.size() > 0)
                            beanList.remove(0);

                        // The next song starts only if its id and type are present and wifiState
                        // is 3 or 4; otherwise it stays queued until a later request finds the
                        // service idle.
                        if (beanList.size() > 0 && beanList.get(0).getSongId() != null &&
                                beanList.get(0).getMusciType() != null) {
                            if (BaseApplication.wifiState == 3 ||
                                    BaseApplication.wifiState == 4) {
                                Service4.this.downloadSongId = beanList.get(0).getSongId();
                                Service4.this.downloadMusicType = beanList.get(0).getMusciType();
                                Service4.this.downloadPosition = beanList.get(0).getPosition();
                                startDownload();
                            }


                        }


                        break;
                    case -5:

                        Service4.this.isDownloading = false;
                        // A stream error discards every waiting entry, not just the failed one.
                        beanList.clear();
                        sendBroad("ACTION_EXCEPTION", 0);
                        Service4.this.downloadSongId = null;
                        Service4.this.downloadMusicType = null;
                        Service4.this.downloadPosition = -1;

                        break;
                    case -1:
                        Toast.makeText(Service4.this.getApplicationContext(),
                                "服务器数据异常，请稍后再试", Toast.LENGTH_SHORT).show();

                        Service4.this.isDownloading = false;
                        sendBroad("ACTION_EXCEPTION", 0);
                        Service4.this.downloadSongId = null;
                        Service4.this.downloadMusicType = null;
                        Service4.this.downloadPosition = -1;
                        beanList.clear();
                        break;
                    case 4:


                        // The finish broadcast and both database updates read downloadSongId and
                        // downloadMusicType, so they must run before those fields are cleared.
                        sendBroad("ACTION_FINISH", 100);
                        //修改伴奏字段，下载完成
                        dao.updateSong("accPath", Service4.this.bzFile.toString(), Service4.this.downloadSongId,
                                Service4.this.downloadMusicType);

                        // Marks the song's isAllDownload field as 2 for the same id and music
                        // type.
                        dao.updateSong("isAllDownload", 2, Service4.this.downloadSongId, Service4.this.downloadMusicType);

                        Service4.this.isDownloading = false;
                        Service4.this.downloadSongId = null;
                        Service4.this.downloadMusicType = null;
                        Service4.this.downloadPosition = -1;
                        //下载列表操作
                        if (beanList.size() > 0)
                            beanList.remove(0);

                        if (beanList.size() > 0 && beanList.get(0).getSongId() != null &&
                                beanList.get(0).getMusciType() != null) {
                            if (BaseApplication.wifiState == 3 ||
                                    BaseApplication.wifiState == 4) {
                                Service4.this.downloadSongId = beanList.get(0).getSongId();
                                Service4.this.downloadMusicType = beanList.get(0).getMusciType();
                                Service4.this.downloadPosition = beanList.get(0).getPosition();
                                startDownload();
                            }

                        }

                        break;
                    case 0:
                        // Without an accompaniment URL nothing can be downloaded, so the error
                        // path clears the queue.
                        if (Service4.this.bzUrl == null) {
                            sendEmptyMessage(-1);
                            break;
                        }
                        // The accompaniment is saved as singer-song in the accompaniment folder,
                        // the name DownloadAllService gives it.
                        Service4.this.bzFile = new File(accDir + singerName + "-" + songName
                                + ("video".equals(Service4.this.downloadMusicType) ? ".mp4" : ".mp3"));
                        // Tag 4 selects the 55 to 100 progress band and, when the stream
                        // completes, sends message 4.
                        downloadSong(Service4.this.bzUrl, Service4.this.bzFile, 4);
                        break;
                    default:
                        break;
                }
            }

        };

        /**
         * Only sends the metadata request and returns; the rest of the work happens in the
         * callback and then on the handler.
         */
        public void run() {

            SongUrl.api_SongUrl_Mp3(Service4.this.downloadSongId, "0", "a", "1",
                    Service4.this.downloadMusicType, new Callback() {

                        @Override
                        public void onFailure(Call arg0, IOException arg1) {

                            handler.sendEmptyMessage(-1);

                        }

                        @Override
                        public void onResponse(Call arg0, Response response)
                                throws IOException {

                            String allData = response.body().string();
                            // Only a return code of 0 is parsed; any other code reports -1 unless
                            // BaseApplication.isStop is set, in which case no message is sent.
                            int code = JsonParserFirst.getRetCode(allData);

                            if (code == 0) {
                                isDownloading = true;


                                LogUtils.w("TAG", "正在下载歌曲的信息：" + allData);
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(allData);
                                    JSONObject data = jsonObject
                                            .getJSONObject("data");

                                    // Builds the bean from the nested "data" object; a missing
                                    // "data" key throws JSONException and reports -1.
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


                                    // Message 0 starts the accompaniment download.
                                    handler.sendEmptyMessage(0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(-1);
                                }
                            } else if (!BaseApplication.isStop) {
                                handler.sendEmptyMessage(-1);
                            }


                        }
                    });


        }

        /**
         * 下载文件
         *
         * @param url  下载文件地址
         * @param file 存储文件
         * @param tag  消息标记
         */
        public void downloadSong(String url, final File file, final int tag) {
            // Streams the response body into the given file and sends tag to the handler when the
            // file is complete.
            NetInterfaceEngine.startDownloadClick(url, new
                    Callback() {
                        @Override
                        public void onFailure(Call arg0, IOException arg1) {
                            handler.sendEmptyMessage(-1);
                        }

                        @Override
                        public void onResponse(Call arg0, Response response) throws IOException {
                            if (response == null) {
                                handler.sendEmptyMessage(-1);
                                return;
                            }
                            // OkHttp reports -1 when the length is unknown; the value is cast to
                            // int.
                            fileSize = (int) response.body().contentLength();
                            InputStream is = null;
                            FileOutputStream fos = null;
                            try {
                                int length = 0;
                                is = response.body().byteStream();
                                fos = new FileOutputStream(file);
                                // Reads in 10 KB chunks; read returns -1 at the end of the stream,
                                // which ends the loop.
                                byte[] buffer = new byte[10 * 1024];
                                int completeSize = 0;
                                long oldTime = System.currentTimeMillis();
                                while ((length = is.read(buffer)) > 0) {
                                    if (downloadThread.isInterrupted()) {
                                        break;
                                    }
                                    // When a stop has been requested, the chunk is not written,
                                    // isHandStop is set, and the thread is interrupted and
                                    // cleared.
                                    if (BaseApplication.isStop) {
                                        isHandStop = true;
                                        downloadThread.interrupt();
                                        downloadThread = null;
                                    } else {
                                        fos.write(buffer, 0, length);
                                        completeSize = completeSize + length;
                                        // The tag message is sent when the bytes written equal
                                        // the reported content length, or after the stream ends
                                        // when no length is reported.
                                        if (completeSize == fileSize)
                                            handler.sendEmptyMessage(tag);
                                        // Progress is throttled to one broadcast per second. For
                                        // example, with tag 4, 2,000,000 of 4,000,000 bytes gives
                                        // (int)(0.5 * 45) + 55 = 22 + 55 = 77.
                                        if (fileSize > 0 && System.currentTimeMillis() - oldTime > 1000) {
                                            // 每1秒发送一次消息
                                            oldTime = System.currentTimeMillis();
                                            if (tag == 1) {
                                                percent = (int) (completeSize * 5.0 / fileSize);
                                            } else if (tag == 2) {
                                                percent = (int) (completeSize * 5.0 / fileSize) + 5;
                                            } else if (tag == 3) {
                                                percent = (int) (completeSize * 45.0 / fileSize) + 10;
                                            } else {
                                                percent = (int) (completeSize * 45.0 / fileSize) + 55;
                                            }

                                            sendBroad("ACTION_DOWNLOADING", percent);

                                            LogUtils.w("TAG", "downloadThread" + downloadThread.getName()
                                                    + ",fileSize:" + fileSize + ",completeSize:"
                                                    + completeSize);

                                        }
                                    }

                                }
                                // With an unknown length, completion is signalled only after the
                                // stream ends and no stop was requested; a body with a reported
                                // length of 0 never sends the tag.
                                if (fileSize < 0 && !BaseApplication.isStop)
                                    handler.sendEmptyMessage(tag);

                            } catch (Exception e) {
                                e.printStackTrace();

                                // A hand stop leaves isHandStop true, so the queue skips to the
                                // next song with -6 instead of being cleared with -5.
                                if (Service4.this.isHandStop) {
                                    isDownloading = false;
                                    handler.sendEmptyMessage(-6);
                                } else
                                    handler.sendEmptyMessageDelayed(-5, 0);
                                return;
                            } finally {
                                // Closes both streams on every path, including the early return
                                // from the catch block.
                                if (fos != null)
                                    fos.close();
                                if (is != null)
                                    is.close();
                            }
                        }
                    });
        }

    }

    /**
     * Each broadcast carries the current download's song id, music type and position, along with
     * the given percent, so receivers can tell which queued song it refers to.
     */
    private void sendBroad(String action, int percent) {
        intent = new Intent(action);
        intent.putExtra("percent", percent);
        intent.putExtra("songId", downloadSongId);
        intent.putExtra("musicType", downloadMusicType);
        intent.putExtra("position", downloadPosition);
        sendBroadcast(intent);
    }


}
