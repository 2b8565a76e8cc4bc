/*
 * Runs music playback in a background service, driven by app broadcasts that Mybroadmusic receives
 * after onCreate registers it. FIRST_PLAY stores the playlist and position, then playNewSong picks
 * a source: a downloaded mp3 when a download record and its file both exist, otherwise a
 * song-detail request whose handling depends on BaseApplication.wifiState. Each outcome reaches
 * mHandler as a message code. Codes 11 and 12 prepare and start the player, and negative codes
 * broadcast ACTION_ERROR. Playlist, position, duration, lyric URLs, song name and play state are
 * static, so other classes read them through the static getters. Network paths are played through
 * the HttpProxyCacheServer, which reports cache progress to OnCacheListener.
 */
package com.talrivik.tosing.module.ui.listening.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.talrivik.tosing.aidl.ServicePlayer;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.ui.listening.PlayerManager;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 后台service，播放音乐
 */
public class MyService extends Service implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, CacheListener {

    /**
     * The shared player from PlayerManager, assigned in onCreate. Every method here assumes it is
     * set.
     */
    MediaPlayer media;
    private static List<HotSong> allSongList;// 全部歌曲
    private static int position;// 当前播放歌曲位置
    private HotSong hotSong;// 当前播放歌曲信息
    private String songId;// 当前播放歌曲id
    public static String lrcUrl;// 歌词地址
    public static String krcUrl;
    public static String songName;// 歌曲名称
    public String singerName;
    public String imgHead;
    public String imgAlbumUrl;
    public String size;// 歌曲大小
    private static int total;// 歌曲总时长
    /**
     * Changed only by up() and down().
     */
    int num = 0;
    private int progress;// 歌曲进度条
    /**
     * Any non-zero value takes the replay branch in onCompletion.
     */
    int check = 0;// 0顺序播放，1单曲循环
    /**
     * setdata sets this to 1 only after a successful prepare. Callers check for 1 straight
     * afterwards to decide whether to start.
     */
    private static int playState;// 0未播放(播放完成) 1已准备 2正在播放 3已暂停
    /**
     * A network URL or a local file path. Any path containing "http" takes the proxy route in
     * setdata.
     */
    private String path;
    Mybroadmusic myBM;
    private int playedNum;
    private boolean isRecord;
    private boolean isDownload;
    private DownloadManager dao;
    /**
     * Only entries typed "audio" are picked by onCompletion or looked up as a local mp3.
     */
    private String musicType = "audio";
    private File file;
    /**
     * Downloaded songs are looked up here as "<singer>-<song>.mp3".
     */
    private String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    private SongBean songBean;

    public MyService() {
    }

    /**
     * Only stores the context and listener. onCreate, which sets up the player, receiver and
     * handlers, runs only when the system creates the service.
     */
    public MyService(Context context, OnCacheListener onCacheListener) {
        super();
        mContext = context;
        this.onCacheListener = onCacheListener;
    }


    /**
     * 传递已缓存进度
     */
    public interface OnCacheListener {
        /**
         * Receives 0–100, either from onCacheAvailable or as 100 from checkCachedState when the
         * URL is already fully cached.
         */
        public void getCacheProgress(int percentsAvailable);

    }

    Handler handler;
    public final IBinder binder = new MyBinder();
    private Context mContext;
    private OnCacheListener onCacheListener;

    public void setOnCacheListener(OnCacheListener onCacheListener) {
        this.onCacheListener = onCacheListener;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Clients get the AIDL stub, so they can ask for the current position across process
        // boundaries.
        return servicePlayer;
    }

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    /**
     * aidl
     */
    ServicePlayer.Stub servicePlayer = new ServicePlayer.Stub() {
        @Override
        public int getCurrentTime() throws RemoteException {
            // Reports 0 while no player exists.
            int currentPosition = 0;
            if (media != null)
                currentPosition = media.getCurrentPosition();
            return currentPosition;
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();

        dao = DownloadManager.getDownloadManager(this);

        media = PlayerManager.getPlayer();
        // Only the completion listener is set here. Buffering updates start when play() registers
        // that listener.
        media.setOnCompletionListener(this);// 播放完监听
        myBM = new Mybroadmusic();
        zhuce();
        handler = new Handler();
    }

    public void zhuce() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("FIRST_PLAY"); // 点击歌曲通知播放歌曲
        mFilter.addAction("ACTION_STOP");// 通知停止播放
        mFilter.addAction("ACTION_ISPLAY"); // 通知暂停或继续播放
        mFilter.addAction("ACTION_NEXT"); // 通知跳转下一首
        mFilter.addAction("ACTION_STYLE"); // 设置播放格式
        mFilter.addAction("ACTION_SEEKBAR"); // 拖动进度条
        mFilter.addAction("ACTION_ENSURE"); // 点击确定
        mFilter.addAction("ACTION_ALLSONG"); // 更新歌曲列表
        // From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBM, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBM, mFilter);
        }
    }

    /**
     * 获取全部歌曲
     *
     * @return
     */
    public static List<HotSong> getAllSongList() {
        return allSongList;
    }

    public static int getPosition() {
        return position;
    }

    public static int getTotal() {
        return total;
    }

    public static String getLrcUrl() {
        return lrcUrl;
    }

    public static String getKrcUrl() {
        return krcUrl;
    }

    public static String getSongName() {
        return songName;
    }

    /**
     * 播放状态
     *
     * @return
     */
    public static int getPlayState() {
        return playState;
    }


    /**
     * Created without an explicit Looper, so messages run on the thread that builds the service.
     * Network callbacks post here instead of touching the player themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 11 follows a successful network fetch and code 12 a local downloaded file.
                // Both announce NEW_SONG first, then prepare. Playback starts only if prepare left
                // playState at 1. The progress ticker starts after 1 s, and isSuccess broadcasts
                // ACTION_SUCCESS and writes history.
                case 11:
                    sendNewSong();
                    if (path != null) {
                        if (path.contains("http")) {
                            setdata(path, 0);// 网络文件
                        } else {
                            setdata(path, 1);// 本地文件
                        }
                        if (playState == 1) {
                            media.start();
                            playState = 2;
                            handler.postDelayed(mRunnable, 1000);
                            isSuccess();
                        }
                    }
                    break;
                case 12:
                    sendNewSong();
                    if (path != null) {
                        if (path.contains("http")) {
                            setdata(path, 0);// 网络文件
                        } else {
                            setdata(path, 1);// 本地文件
                        }
                        if (playState == 1) {
                            media.start();
                            playState = 2;
                            handler.postDelayed(mRunnable, 1000);
                            isSuccess();
                        }
                    }
                    break;
                // Error codes map to the ACTION_ERROR "tag" extra: -11→0, -12→1, -13→2, -14→3.
                case -11:
                    playFailed(0);
                    break;
                case -12:
                    playFailed(1);
                    break;
                case -13:
                    playFailed(2);
                    break;
                case -14:
                    playFailed(3);
                    break;
            }
        }
    };

    private void playNewSong(String songId, String musicType) {
        if (PlayerManager.getPlayer().isPlaying()) {
            PlayerManager.getPlayer().stop();
        }
        // 检查记录
        isRecord = false;
        isDownload = false;
        // isHasRecord must run before isHasFile, because it loads the singerName and songName that
        // build the mp3 file name.
        if (isHasRecord(songId, musicType)) {
            if (isHasFile(musicType)) {
                mHandler.sendEmptyMessage(12);
            } else {
                // The record exists but its file is gone. The dao is asked to null the oriPath
                // field for this song, and the song is fetched from the network instead.
                dao.setFieldNull("oriPath", null, songId, musicType);
                requestSong(songId, musicType);
            }
        } else {
            requestSong(songId, musicType);
        }
    }

    /**
     * 检查是否有音频下载记录
     *
     * @param songId
     * @return
     */
    private boolean isHasRecord(String songId, String type) {
        // 检查是否有记录
        SongDetail songDetail = dao.selectSong(songId, type);
        // selectSong must return an object. A record counts only when oriPath is non-empty. In
        // that case the current-song fields, including the static lrcUrl, krcUrl and songName, are
        // overwritten from the stored details.
        String url = songDetail.getOriPath();
        if (url != null && !url.equals("")) {
            isRecord = true;
            path = songDetail.getOriPath();
            imgAlbumUrl = songDetail.getImgAlbumUrl();
            songName = songDetail.getSongName();
            singerName = songDetail.getSingerName();
            lrcUrl = songDetail.getLrcPath();
            krcUrl = songDetail.getKrcPath();
            imgHead = songDetail.getImgHead();
            size = songDetail.getSize();
            playedNum = songDetail.getNum();
        } else {
            isRecord = false;
        }
        return isRecord;
    }

    /**
     * 检查是否有音频本地文件
     *
     * @return
     */
    private boolean isHasFile(String musicType) {
        if ("audio".equals(musicType)) {
            // For example, singer "A" and song "B" give mp3Dir + "A-B.mp3". Any non-audio type
            // counts as not downloaded.
            file = new File(mp3Dir + singerName + "-" + songName + ".mp3");
            if (file.exists()) {
                isDownload = true;
            } else {
                isDownload = false;
            }
        } else {
            isDownload = false;
        }

        return isDownload;
    }

    /**
     * 请求播放歌曲详情
     */
    private void requestSong(String songId, String musicType) {
        // Values 3 and 4 fetch at once. Values 0 and 1 post -14. Value 2 fetches only when
        // isNoticeOnce is 1 and otherwise posts -14. Value 5 posts -12. Any other value does
        // nothing, so neither an error nor playback follows.
        switch (BaseApplication.wifiState) {
            case 3:
            case 4:
                getSongDetail(songId, musicType);
                break;
            case 0:
            case 1:
                mHandler.sendEmptyMessage(-14);
                break;
            case 2:
                if (BaseApplication.isNoticeOnce != 1) {
                    mHandler.sendEmptyMessage(-14);
                } else {
                    getSongDetail(songId, musicType);
                }
                break;
            case 5:
                mHandler.sendEmptyMessage(-12);
                break;
            default:
                break;
        }
    }


    /**
     * 通过id获取当前播放歌曲详情
     *
     * @param songId
     */
    private void getSongDetail(String songId, String musicType) {
        SongUrl.api_SongUrl_Mp3(songId, "0", "n", "1", musicType, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("TAG", "在线听歌数据,请求失败");
                mHandler.sendEmptyMessage(-13);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's thread: it only fills fields, then hands off to mHandler with
                // 11. A JSONException is printed and posts -13 as an error.
                String allData = response.body().string();
                // Only a return code of 0 leads to parsing. Any other code posts -13.
                int code = JsonParserFirst.getRetCode(allData);
                if (code == 0) {
                    LogUtils.w("TAG", "在线听歌数据：" + allData);
                    try {
                        JSONObject data = new JSONObject(allData).getJSONObject("data");
                        songBean = SongBean.objectFromData(data.toString());
                        // The type reported by the server replaces the requested one. sendNewSong
                        // and addHistory then use it.
                        MyService.this.musicType = songBean.getType();
                        songName = songBean.getname();
                        singerName = songBean.getsingerName();
                        imgHead = songBean.getimgHead();
                        path = songBean.getYcUrl();
                        lrcUrl = songBean.getGcUrl();
                        krcUrl = songBean.getToneUrl();
                        imgAlbumUrl = songBean.getimgAlbumUrl();
                        playedNum = songBean.getnum();
                        size = songBean.getSize();
                        mHandler.sendEmptyMessage(11);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(-13);
                    }
                } else {
                    mHandler.sendEmptyMessage(-13);
                }
            }
        });
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Forwarded as ACTION_BUFFER with the percentage in the "buffer" extra.
        LogUtils.w("TAG", "缓冲：" + percent);
        Intent intent = new Intent();
        intent.setAction("ACTION_BUFFER");
        intent.putExtra("buffer", percent);
        sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sequential mode needs a non-null allSongList holding at least one "audio" entry.
        // Otherwise the loop below stops after one pass over the list and nothing is played, but
        // ACTION_COMPLETE is still sent.
        playState = 0;
        if (check == 0) {
            int tries = 0;
            do {
                // For example, take [video, audio, video] at position 1. It moves to 2 (video,
                // tries 1), wraps to 0 (video, tries 2), then reaches 1 (audio) and stops, so the
                // same song plays again. After a full pass the loop stops when tries reaches the
                // list size.
                position++;
                if (position > allSongList.size() - 1)
                    position = 0;
                hotSong = allSongList.get(position);
                songId = hotSong.getId();
                musicType = hotSong.getType();
            } while (!"audio".equals(musicType) && ++tries < allSongList.size());
            if ("audio".equals(musicType)) {
                playNewSong(songId, musicType);
            }
            Intent intent = new Intent();
            intent.setAction("ACTION_COMPLETE");
            intent.putExtra("isMp3", true);
            sendBroadcast(intent);
        } else {
            // Replay reuses the current path without fetching again. It sends REPEAT_SONG instead
            // of NEW_SONG, then uses the same prepare-then-start sequence as mHandler.
            Intent intent = new Intent();
            intent.setAction("REPEAT_SONG");
            sendBroadcast(intent);
            if (path != null) {// 网络歌曲地址
                if (path.contains("http")) {
                    setdata(path, 0);
                } else {
                    setdata(path, 1);
                }
                if (playState == 1) {
                    media.start();
                    playState = 2;
                    handler.postDelayed(mRunnable, 1000);
                    isSuccess();
                }
            }
        }
    }

    /**
     * 歌曲网址赋值给mediaplayer
     */
    public void setdata(String path, int tag) {
        // reset() returns the player to its idle state so a new data source can be set. Any
        // exception sets playState to 0 and posts -11, which broadcasts ACTION_ERROR with tag 0.
        media.reset();
        try {
            if (tag == 0) {// 网络文件
                // A fully cached URL reports 100 at once, before any onCacheAvailable callback.
                checkCachedState(path, getApplicationContext());
                HttpProxyCacheServer proxy = BaseApplication.getProxy(getApplicationContext());
                // Unregistering first means this service receives cache callbacks only for the
                // current URL, not for earlier songs.
                proxy.unregisterCacheListener(this);
                proxy.registerCacheListener(this, path);
                String proxyUrl = proxy.getProxyUrl(path);
                media.setDataSource(proxyUrl);
            } else {// 本地文件
                media.setDataSource(path);
            }
            // prepare() is synchronous, so the calling thread waits until the source is ready,
            // including a proxied stream.
            media.prepare();
            playState = 1;
            LogUtils.w("TAG", "当前播放歌曲地址：" + path);
            // The duration in milliseconds is kept in the static total and also broadcast by
            // maxtime().
            total = media.getDuration();
            maxtime();
            LogUtils.w("TAG", "总时长：" + total);
        } catch (Exception e) {
            e.printStackTrace();
            playState = 0;
            mHandler.sendEmptyMessage(-11);
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        if (onCacheListener != null) {
            onCacheListener.getCacheProgress(percentsAvailable);
        }

    }

    private void checkCachedState(String url, Context mContext) {
        HttpProxyCacheServer proxy = BaseApplication.getProxy(mContext);
        boolean fullyCached = proxy.isCached(url);
        if (fullyCached) {
            if (onCacheListener != null) {
                onCacheListener.getCacheProgress(100);
            }
        }
    }

    /**
     * The first run comes 1 s after start and then repeats every 100 ms until removeCallbacks is
     * called. nowtime sends only while the player is playing.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            nowtime();
            handler.postDelayed(mRunnable, 100);
        }
    };

    /**
     * 通知播放歌曲详情
     */
    private void sendNewSong() {
        Intent intent = new Intent();
        intent.setAction("NEW_SONG");
        intent.putExtra("imgAlbumUrl", imgAlbumUrl);
        intent.putExtra("songName", songName);
        intent.putExtra("singerName", singerName);
        intent.putExtra("songId", songId);
        intent.putExtra("musicType", musicType);
        intent.putExtra("lrcUrl", lrcUrl);
        intent.putExtra("krcUrl", krcUrl);
        intent.putExtra("imgHead", imgHead);
        intent.putExtra("position", position);
        sendBroadcast(intent);
    }

    /**
     * 通知播放成功
     */
    private void isSuccess() {
        Intent intent = new Intent();
        intent.setAction("ACTION_SUCCESS");
        sendBroadcast(intent);
        addHistory();
    }

    /**
     * 通知播放失败
     */
    private void playFailed(int tag) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ERROR");
        intent.putExtra("tag", tag);
        sendBroadcast(intent);
    }


    private void addHistory() {
        long time = System.currentTimeMillis();
        // Each entry is stamped with the current time. The eighth argument is passed as null.
        PlayedHistory history = new PlayedHistory(songId, songName, singerName, musicType,
                time, imgHead, playedNum, null, imgAlbumUrl, size);
        HistoryDBManager manager = HistoryDBManager.getHistoryManager();
        manager.insert(history);
    }


    /**
     * 上一首
     */
    public void up() {
        // Both step methods re-prepare the current path by the proxy route (tag 0) and then call
        // play(). They only change num.
        num--;
        setdata(path, 0);
        play();
    }

    /**
     * 下一首
     */
    public void down() {
        num++;
        setdata(path, 0);
        play();
    }

    /**
     * 播放
     */
    public void play() {
        media.start();
        // The buffering listener is registered here, so ACTION_BUFFER broadcasts start only after
        // play() has been called.
        media.setOnBufferingUpdateListener(this);
        handler.postDelayed(mRunnable, 1000);
    }

    public void maxtime() {
        Intent intent = new Intent();
        intent.setAction("ACTION_MAXTIME");
        // The duration is read from the player again, in milliseconds.
        intent.putExtra("maxtime", media.getDuration());
        sendBroadcast(intent);
    }

    public void nowtime() {
        Intent intent = new Intent();
        intent.setAction("ACTION_NOWTIME");
        if (media != null && media.isPlaying()) {
            intent.putExtra("nowtime", media.getCurrentPosition());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first, then the ticker, and the player is released last, so no
        // later broadcast or tick reaches the released player.
        if (myBM != null) {
            unregisterReceiver(myBM);
        }
        handler.removeCallbacks(mRunnable);
        BaseApplication.getProxy(getApplicationContext()).unregisterCacheListener(this);
        if (media != null) {
            media.release();
        }
        super.onDestroy();
    }

    /**
     * Runs each control broadcast on the main thread. Each action changes the shared state or the
     * player directly.
     */
    public class Mybroadmusic extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ALLSONG")) {
                // Replaces the playlist that onCompletion advances through, without changing
                // position.
                allSongList = (List<HotSong>) intent.getSerializableExtra("songList");
            } else if (intent.getAction().equals("FIRST_PLAY")) {// 首次播放
                List<HotSong> songList = (List<HotSong>) intent.getSerializableExtra("songList");
                int newPosition = intent.getIntExtra("position", 0);
                // A missing list or an out-of-range position ignores the broadcast without any
                // error broadcast.
                if (songList == null || newPosition < 0 || newPosition >= songList.size()) {
                    return;
                }
                playState = 0;
                allSongList = songList;
                position = newPosition;

                hotSong = allSongList.get(position);
                songId = hotSong.getId();
                musicType = hotSong.getType();
                playNewSong(songId, musicType);
            } else if (intent.getAction().equals("ACTION_ISPLAY")) {
                // A missing extra defaults to false, which pauses.
                boolean isplay = intent.getBooleanExtra("isplay", false);
                if (!isplay) {
                    media.pause();
                    handler.removeCallbacks(mRunnable);
                    playState = 3;
                } else {
                    media.start();
                    handler.postDelayed(mRunnable, 1000);
                    playState = 2;
                }
            } else if (intent.getAction().equals("ACTION_NEXT")) {// 下一首
                // 停留在界面监听
            } else if (intent.getAction().equals("ACTION_STYLE")) {// 播放格式
                check = intent.getIntExtra("check", 0);
            } else if (intent.getAction().equals("ACTION_SEEKBAR")) {
                // The seekbar value goes to seekTo unchanged, so it must be a position in
                // milliseconds.
                progress = intent.getIntExtra("seekbar", 0);
                media.seekTo(progress);
            } else if (intent.getAction().equals("ACTION_ENSURE")) {
                // Fetches the current song's detail directly, skipping the wifiState switch in
                // requestSong.
                getSongDetail(songId, musicType);
            } else if (intent.getAction().equals("ACTION_STOP")) {
                // Stop only pauses the player, sets playState to 3 and stops the ticker, and only
                // if something is playing.
                if (media != null && media.isPlaying()) {
                    media.pause();
                    playState = 3;
                    handler.removeCallbacks(mRunnable);
                }
            }

        }
    }

}
