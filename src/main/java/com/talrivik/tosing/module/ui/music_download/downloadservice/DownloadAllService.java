/*
 * Downloads queued songs one at a time. For each song it fetches metadata from the song-URL
 * service, then downloads the plain lyrics, the timed lyrics, the original track and the
 * accompaniment in that order, saving each file path in the download database. Start intents add
 * requests to the static beanList, whose head is the song in progress. A DownloadThread makes the
 * metadata call, and its Handler runs a step machine: codes 0 to 4 each advance one file, and
 * negative codes end the current song. Each file's download callback posts the next code, so the
 * steps never overlap, and progress, completion and errors are broadcast with the current song's
 * id, type and position.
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

public class DownloadAllService extends Service {

    /**
     * Each prefix ends with the separator, so the names built below as singer + "-" + song +
     * extension are appended directly; isInDownloadDir checks targets against these same five
     * prefixes.
     */
    String MP3_PATH = MyFileUtil.DIR_MP3.getAbsolutePath() + File.separator;
    String MP4_PATH = MyFileUtil.DIR_VEDIO.getAbsolutePath() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;

    /**
     * The head is the song being downloaded, or the next one to start. onStartCommand adds each
     * (songId, musicType) pair at most once. A finished or stopped song's head entry is removed,
     * while server or network errors clear the whole list.
     */
    public static List<ParameterBean> beanList = new ArrayList<>();//控制等待的歌曲的集合
    ParameterBean parameterBean;//每次传过来的对象
    /**
     * Scratch flag for a single onStartCommand call; it is reset right after use.
     */
    boolean isExist;//判断下载中队列是否存在
    /**
     * Set by startDownload and cleared by every ending message. onStartCommand starts a new head
     * only while it is false.
     */
    boolean isDownloading;//是否正在下载中
    int position;//歌曲的位置

    String downloadSongId;//正在下载的songId
    String downloadMusicType;//正在下载的musicType
    /**
     * -1 means no song is in progress. sendBroad copies these three fields into every broadcast,
     * so the ending messages clear them only after their broadcast is sent.
     */
    int downloadPosition = -1;//正在下载的歌曲位置

    DownloadManager dao;//数据库管理
    /**
     * Row read at step 0, or built there when no row exists. It is not re-read after the
     * updateSong calls, so later steps test the paths stored before this run started.
     */
    SongDetail songDetail;//下载中的数据库对象
    Intent intent;
    DownloadThread downloadThread;
    String songId;
    String musicType;//音乐类型
    String songName;//歌名
    String singerName;//歌手姓名
    String ycUrl;
    String bzUrl;
    String lrcUrl;//歌词地址
    String krcUrl;//动态歌词地址
    /**
     * Content length of the file now streaming, cast to int; OkHttp reports -1 when the length is
     * unknown.
     */
    int fileSize;//文件大小
    File bzFile;//伴奏的文件
    File ycFile;//原唱的文件
    File lrcFile;//歌词的文件
    File krcFile;//动态歌词的文件
    /**
     * Set when BaseApplication.isStop is seen mid-stream, so the catch block posts -6 (skip to the
     * next song) instead of -5 (drop the queue). startDownload resets it.
     */
    boolean isHandStop;//确实是手动关闭
    /**
     * Overall progress across the four files: lyrics 0–5, timed lyrics 5–10, original 10–55,
     * accompaniment 55–100.
     */
    int percent;//控制下载的百分比
    SongBean songBean;
    String imgcover;//专辑头像
    String imgHead;//歌手头像
    int playedNum;//播放次数
    String qzTime;
    String size;//大小

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Other actions and a null intent, which a restarted sticky service can receive, fall
        // through without touching the queue.
        if (intent != null && "ACTION_START".equals(intent.getAction())) {

            parameterBean = (ParameterBean) intent.getSerializableExtra("parameterBean");

            if (parameterBean != null) {
                songId = parameterBean.getSongId();
                musicType = parameterBean.getMusciType();
                position = parameterBean.getPosition();

                // The queue already has a song in it. The new request is either a duplicate or
                // goes to the tail.
                if (beanList.size() > 0) {//下载中队列
                    for (int i = 0; i < beanList.size(); i++) {
                        String id = beanList.get(i).getSongId();
                        String type = beanList.get(i).getMusciType();
                        if (id.equals(songId) && type.equals(musicType)) {//判断下载中队列中是否存在
                            isExist = true;
                            break;
                        }
                    }
                    // A song already queued with the same type is ignored, so repeated taps never
                    // add two entries.
                    if (isExist) {
                        // isExist is a field, so without this reset every later request would look
                        // like a duplicate and be ignored.
                        isExist = false;
                        return super.onStartCommand(intent, flags, startId);
                    } else {
                        beanList.add(parameterBean);
                        if (!isDownloading) {//如果没有下载任务
                            // The head, not the new song, starts: a stalled queue keeps its head.
                            ParameterBean head = beanList.get(0);
                            // If the head lacks an id or type, the request stays queued but
                            // nothing starts.
                            if (head.getSongId() != null && head.getMusciType() != null) {
                                //开始下载任务，保存下载对象的数据
                                downloadSongId = head.getSongId();
                                downloadMusicType = head.getMusciType();
                                downloadPosition = head.getPosition();
                                startDownload();
                            }
                        }
                    }
                } else {
                    // An empty queue makes this request the head, and it starts at once with no
                    // Wi-Fi check, unlike the chaining in handler cases 4 and -6.
                    beanList.add(parameterBean);
                    if (songId != null && musicType != null) {
                        //开始下载任务,保存下载对象的数据
                        downloadSongId = songId;
                        downloadMusicType = musicType;
                        downloadPosition = position;
                        startDownload();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callers must set the three download* fields first, because the 0% broadcast reads them. The
     * global stop flag and the manual-stop marker are cleared so that an earlier stop does not
     * cancel this song. The new thread's Handler binds to the looper of the calling thread, which
     * is the main thread for onStartCommand and for the handler itself.
     */
    private void startDownload() {
        sendBroad("ACTION_DOWNLOADING", 0);
        isDownloading = true;
        BaseApplication.isStop = false;
        isHandStop = false;
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    static boolean isCancling;

    /**
     * Removes only the first entry matching both id and type. Because onStartCommand never queues
     * the same pair twice, this drops that request entirely.
     */
    public static void removeWaitingDownload(String id, String type) {
        if (id == null || type == null || beanList.size() <= 0) {
            return;
        }

        isCancling = true;
        for (int i = 0; i < beanList.size(); i++) {
            String songId = beanList.get(i).getSongId();
            String musicType = beanList.get(i).getMusciType();
            if (id.equals(songId) && type.equals(musicType)) {
                beanList.remove(i);
                break;
            }
        }
        LogUtils.w("tag", "下载中队列的数量：" + beanList.size());
    }

    /**
     * The queue includes its head, so a song that is downloading right now also counts as waiting.
     */
    public static boolean isWaiting(String id, String type) {
        if (id != null && type != null && beanList.size() > 0) {//没有下载的，集合中必须有
            for (int i = 0; i < beanList.size(); i++) {
                String songId = beanList.get(i).getSongId();
                String musicType = beanList.get(i).getMusciType();
                if (id.equals(songId) && type.equals(musicType)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sentExceptionBroadcast(String id, String type, int position) {
        Intent intent = new Intent("ACTION_EXCEPTION");
        intent.putExtra("songId", id);
        intent.putExtra("musicType", type);
        intent.putExtra("position", position);
    }

    /**
     * Returns the live static list, not a copy, so callers see and share every change.
     */
    public static List<ParameterBean> getBeanList() {
        return beanList;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The handler's steps use dao from step 0 on, so it must exist before any start command is
        // handled.
        dao = DownloadManager.getDownloadManager(getApplicationContext());
        super.onCreate();
    }

    /**
     * run only sends the metadata request. Everything after that happens in the network callback
     * and on the handler, so the thread object mostly serves as the interrupt target that
     * downloadSong checks.
     */
    class DownloadThread extends Thread {
        @Override
        public void run() {
            SongUrl.api_SongUrl_Mp3(downloadSongId, "0", "a", "1", downloadMusicType, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A return code of 0 means the service found the song. The fields copied below
                    // are what handler steps 0 to 4 read.
                    String allData = response.body().string();
                    int code = JsonParserFirst.getRetCode(allData);
                    if (code == 0) {
                        isDownloading = true;
                        LogUtils.w("TAG", "正在下载歌曲的信息：" + allData);
                        try {
                            JSONObject jsobj = new JSONObject(allData);
                            JSONObject data = jsobj.getJSONObject("data");
                            songBean = com.talrivik.tosing.module.entry.SongBean.objectFromData(data.toString());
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
                            size = songBean.getSize();
                            handler.sendEmptyMessage(0);//下载歌词 lrcUrl
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        // A failing code that arrives after a stop request is dropped silently.
                        // Otherwise -1 reports it and clears the queue.
                        if (!BaseApplication.isStop) {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }
            });
        }


        /**
         * Steps 0 to 4 each store the previous file's path, then download the next file or skip to
         * the next step. Negative codes end the current song: -1 and -5 clear the queue, and -6
         * moves on to the next song.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int tag = 0;
                switch (msg.what) {
                    case 0:
                        lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                        songDetail = dao.selectSong(downloadSongId, downloadMusicType);
                        // A stored singer name means this song already has a database row. Only
                        // then may an existing lyrics file be reused without downloading it again.
                        if (songDetail.getSingerName() != null) {
                            if (lrcFile.exists()) {
                                handler.sendEmptyMessage(1);//下载动态歌词
                                return;
                            }
                            // The length > 6 test rejects empty or very short URLs. The singer and
                            // song names must be non-null because they form the file name.
                            if (lrcUrl != null && lrcUrl.length() > 6 && singerName != null
                                    && songName != null) {
                                tag = 1;
                                downloadSong(lrcUrl, lrcFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                // A bad URL is treated like a manual stop: the song is dropped and
                                // the next queued one may start.
                                handler.sendEmptyMessage(-6);
                            }
                        } else {
                            // First download of this song: the row starts with four null file
                            // paths, and each later step fills in one of them.
                            songDetail = new SongDetail(downloadSongId, songName, singerName,
                                    downloadMusicType, playedNum, null, null, null, null,
                                    imgcover, imgHead, qzTime, size);
                            dao.insertSong(songDetail);
                            if (lrcUrl != null && lrcUrl.length() > 6 && singerName != null
                                    && songName != null) {
                                tag = 1;
                                downloadSong(lrcUrl, lrcFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        }
                        break;
                    // Step 1 runs only after the lyrics file exists, so its path is stored before
                    // the timed lyrics are fetched.
                    case 1:
                        krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
                        dao.updateSong("lrcPath", lrcFile.toString(), downloadSongId, downloadMusicType);
                        // The timed-lyrics file on disk is reused only if the row read at step 0
                        // already had a path for it.
                        if (songDetail.getKrcPath() != null) {
                            if (krcFile.exists()) {
                                handler.sendEmptyMessage(2);//下载原唱
                                return;
                            }
                            if (krcUrl != null && krcUrl.length() > 6) {
                                tag = 2;
                                downloadSong(krcUrl, krcFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        } else {
                            if (krcUrl != null && krcUrl.length() > 6) {
                                tag = 2;
                                downloadSong(krcUrl, krcFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        }
                        break;
                    case 2:
                        // Only "video" and "audio" set the two target files. For example, audio
                        // with singer A and song B gives original MP3_PATH + "A-B.mp3" and
                        // accompaniment accDir + "A-B.mp3".
                        if ("video".equals(downloadMusicType)) {
                            ycFile = new File(MP4_PATH + singerName + "-" + songName + ".mp4");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
                        } else if ("audio".equals(downloadMusicType)) {
                            ycFile = new File(MP3_PATH + singerName + "-" + songName + ".mp3");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                        }
                        dao.updateSong("krcPath", krcFile.toString(), downloadSongId, downloadMusicType);
                        if (songDetail.getOriPath() != null) {
                            if (ycFile.exists()) {
                                handler.sendEmptyMessage(3);//下载伴奏
                                return;
                            }
                            // The original track is downloaded with tag 3. When it completes, the
                            // callback posts 3, which stores its path and moves on to the
                            // accompaniment.
                            if (ycUrl != null && ycUrl.length() > 6) {
                                tag = 3;
                                downloadSong(ycUrl, ycFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        } else {
                            if (ycUrl != null && ycUrl.length() > 6) {
                                tag = 3;
                                downloadSong(ycUrl, ycFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        }
                        break;
                    case 3:
                        dao.updateSong("oriPath", ycFile.toString(), downloadSongId, downloadMusicType);
                        // As in the earlier steps, an accompaniment file on disk counts as done
                        // only if the row already held its path.
                        if (songDetail.getAccPath() != null) {
                            if (bzFile.exists()) {
                                handler.sendEmptyMessage(4);
                                return;
                            }
                            if (bzUrl != null && bzUrl.length() > 6) {
                                tag = 4;
                                downloadSong(bzUrl, bzFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        } else {
                            if (bzUrl != null && bzUrl.length() > 6) {
                                tag = 4;
                                downloadSong(bzUrl, bzFile, tag);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "歌曲地址有误", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(-6);
                            }
                        }
                        break;
                    case 4://下载完成，准备下载下一个
                        // Finish is broadcast before the download* fields are cleared, so the
                        // broadcast still carries this song's id, type and position.
                        sendBroad("ACTION_FINISH", 100);
                        dao.updateSong("accPath", bzFile.toString(), downloadSongId, downloadMusicType);
                        // Marks the row with the value 2 in isAllDownload once all four paths are
                        // stored.
                        dao.updateSong("isAllDownload", 2, downloadSongId, downloadMusicType);//下载完成
                        isDownloading = false;//下载完成，设置为false
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        // The head is the song that just finished, so removing index 0 makes the
                        // next waiting song the head.
                        if (beanList.size() > 0) {//下载中队列移除集合中的第一首歌曲，并下载第一首歌曲
                            beanList.remove(0);
                        }
                        // The next song starts only while BaseApplication.wifiState is 3 or 4.
                        // Otherwise it stays queued until the next start command kicks off the
                        // head.
                        if (beanList.size() > 0 && beanList.get(0).getSongId() != null &&
                                beanList.get(0).getMusciType() != null
                                && (BaseApplication.wifiState == 3
                                || BaseApplication.wifiState == 4)) {
                            downloadSongId = beanList.get(0).getSongId();
                            downloadMusicType = beanList.get(0).getMusciType();
                            downloadPosition = beanList.get(0).getPosition();
                            startDownload();
                        }
                        break;
                    case -1:
                        // Server failure: after the exception broadcast, the whole queue is
                        // dropped, so any waiting songs must be requested again.
                        Toast.makeText(getApplicationContext(),
                                "服务器数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        isDownloading = false;
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        beanList.clear();
                        break;
                    case -5://非人为的
                        // Stream failure that was not a manual stop. As with -1, the queue is
                        // dropped, but no toast is shown.
                        isDownloading = false;
                        beanList.clear();
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        break;
                    case -6://人为的
                        // Manual stop or bad URL: only this song is dropped, then the next head
                        // starts under the same Wi-Fi rule as case 4.
                        LogUtils.w("TAG", downloadSongId + "已停止下载");
                        isDownloading = false;
                        sendBroad("ACTION_EXCEPTION", 0);
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadPosition = -1;
                        if (beanList.size() > 0) {//下载中队列移除集合中的第一首歌曲，并下载第一首歌曲
                            beanList.remove(0);
                        }
                        if (beanList.size() > 0 && beanList.get(0).getSongId() != null &&
                                beanList.get(0).getMusciType() != null
                                && (BaseApplication.wifiState == 3
                                || BaseApplication.wifiState == 4)) {
                            downloadSongId = beanList.get(0).getSongId();
                            downloadMusicType = beanList.get(0).getMusciType();
                            downloadPosition = beanList.get(0).getPosition();
                            startDownload();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Streams path into temp and, once the file is complete, posts tag so the handler runs the
         * next step. Failures post -1, -5 or -6 instead, so exactly one code should end each call.
         */
        public void downloadSong(String path, File temp, int tag) {
            // The target is built from server-supplied singer and song names, so it must resolve
            // inside one of the download folders before anything is written.
            if (!isInDownloadDir(temp)) {
                handler.sendEmptyMessage(-1);
                return;
            }
            NetInterfaceEngine.startDownloadClick(path, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        fileSize = (int) response.body().contentLength();//获取到的是文件的大小
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            // Any old file is deleted first, so an interrupted earlier download
                            // never leaves stale bytes behind the new data.
                            if (temp != null && temp.exists()) {
                                temp.delete();
                            }
                            is = response.body().byteStream();
                            //写到本地的流
                            fos = new FileOutputStream(temp);
                            int completeSize = 0;
                            // Reads in 10240-byte chunks. The loop ends at end of stream, or when
                            // the thread object in downloadThread has been interrupted.
                            byte[] buf = new byte[1024 * 10];//读取的每一次的值
                            int i = 0;
                            long time = System.currentTimeMillis();
                            while ((i = is.read(buf)) > 0 && !downloadThread.isInterrupted()) {
                                // BaseApplication.isStop is the stop request. Throwing here
                                // reaches the catch block with isHandStop set, which leads to -6.
                                if (BaseApplication.isStop) {
                                    isHandStop = true;
                                    downloadThread.interrupt();
                                    downloadThread = null;
                                    throw new IOException("已停止下载");
                                }
                                fos.write(buf, 0, i);
                                completeSize += i;
                                // The next step is posted only when the bytes written equal the
                                // reported content length exactly. A response without a known
                                // length advances the chain once the stream ends.
                                if (completeSize == fileSize) {
                                    handler.sendEmptyMessage(tag);
                                }
                                // Progress is broadcast at most about once per second. For
                                // example, tag 3 with 2,000,000 of 4,000,000 bytes gives
                                // (int)(2,000,000 × 45.0 / 4,000,000) = 22, plus 10, so 32%.
                                if ((System.currentTimeMillis() - time) > 1000) {
                                    time = System.currentTimeMillis();//重置起始时间
                                    if (tag == 1) {
                                        percent = (int) (completeSize * 5.0 / fileSize);
                                    } else if (tag == 2) {
                                        percent = (int) (completeSize * 5.0 / fileSize) + 5;
                                    } else if (tag == 3) {
                                        percent = (int) (completeSize * 45.0 / fileSize) + 10;
                                    } else {
                                        percent = (int) (completeSize * 45.0 / fileSize) + 10 + 45;
                                    }
                                    sendBroad("ACTION_DOWNLOADING", percent);
                                    LogUtils.w("TAG", "downloadThread" + downloadThread.getName() + ",fileSize:" + fileSize + ",completeSize:" + completeSize);
                                }
                            }
                            // With an unknown length (-1) the exact-match check never fires, so
                            // the next step is posted here once the stream ends.
                            if (fileSize < 0) {
                                handler.sendEmptyMessage(tag);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // sendEmptyMessageDelayed with 0 posts at once. A failure that was not
                            // a stop request drops the whole queue through -5.
                            if (!isHandStop) {
                                handler.sendEmptyMessageDelayed(-5, 0);//非手动停止，进入这里(-5)
                            } else {
                                isDownloading = false;
                                handler.sendEmptyMessage(-6);//遇到手动暂停队列，直接进入这里(-6)
                            }
                        } finally {
                            // The streams are closed on every path, so a failed or stopped
                            // download does not leave the target file held open.
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        // An HTTP error status is handled like a network failure: it posts -1 and
                        // clears the queue.
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the file's canonical path lies under one of the five download
     * folders. A null file or a path that cannot be resolved returns false.
     */
    private boolean isInDownloadDir(File file) {
        if (file == null) {
            return false;
        }
        String[] dirs = {MP3_PATH, MP4_PATH, accDir, lrcDir, krcDir};
        try {
            // getCanonicalPath resolves "..", so a name containing "../" that climbs out of a
            // folder no longer matches that folder's prefix.
            String target = file.getCanonicalPath();
            for (String dir : dirs) {
                // new File(dir) drops the trailing separator, so it is added back after
                // canonicalising. For example, "/x/lrc" then does not also match "/x/lrc2/a.lrc".
                String base = new File(dir).getCanonicalPath() + File.separator;
                if (target.startsWith(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Reads the current download* fields, so it reports whichever song is in progress at the
     * moment of the call. The percent extra is 0 for exceptions and 100 for finish.
     */
    private void sendBroad(String action, int percent) {
        intent = new Intent(action);
        intent.putExtra("percent", percent);
        intent.putExtra("songId", downloadSongId);
        intent.putExtra("musicType", downloadMusicType);
        intent.putExtra("position", downloadPosition);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Neither stops a running stream nor clears the static queue, which outlives the service
        // instance.
        super.onDestroy();

    }
}
