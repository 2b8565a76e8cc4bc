/*
 * Shows the current song's lyrics in an SKrcView, driven by broadcasts from the player. The
 * receiver handles "FIRST_PLAY_VIDEO" and "UPDATE_LRC" by storing the lyric URL and song fields,
 * then calling showLrcView; the other registered actions fall through its switch. showLrcView
 * tries a local "<singer>-<song>.krc" file first, then parses a path starting with /storage, and
 * otherwise downloads the URL. When the local path gives no lines, it asks for the song details to
 * get a new lyric URL. Network callbacks only store results in fields and post codes 1, -1, 11 or
 * -13, and handMsg applies them to the view. updateLrcView and resolveLrcView pass player events
 * on to the view.
 */
package com.talrivik.tosing.module.ui.listening;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.view.View;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.IContain;
import com.talrivik.tosing.module.musicInfo.ILrcStateContain;
import com.talrivik.tosing.module.musicInfo.OnLrcSearchClickListener;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌词显示页面
 */
public class FragmentKrc extends BaseFragment implements OnLrcSearchClickListener, ILrcStateContain, IContain, Serializable {

    private SKrcView lrcView;
    /**
     * Last candidate lyric file; isLocalLrc and loadLrcView both rebuild it from the current
     * singerName and songName.
     */
    private File temp;
    private IntentFilter intentFilter;

    /**
     * Written on the download callback thread in loadLrcView and read by handMsg case 1 after that
     * message is posted.
     */
    private List<KrcLine> krcLines;
    private String krcUrl;
    private String singerName;  //歌手名
    private String songName;        //歌名
    /**
     * Only UPDATE_LRC sets musicType and songId. FIRST_PLAY_VIDEO leaves their earlier values, so
     * getSongDetail does nothing while either is still null.
     */
    private String musicType;//跳转页面时需要的 音乐类型
    private String songId;//跳转页面时需要的 音乐ID

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_krc;
    }

    @Override
    protected void initViews() {
        lrcView = (SKrcView) root.findViewById(R.id.fragment_lyric);
        intentFilter = new IntentFilter();
        // Of these actions, only FIRST_PLAY_VIDEO and UPDATE_LRC change anything in onReceive.
        intentFilter.addAction("ACTION_NOWTIME");
        intentFilter
                .addAction("com.huwei.intent.UPDATE_MUSIC_QUEUE");
        intentFilter
                .addAction("com.huwei.intent.BUFFER_UPDATE");
        intentFilter    //第一次播放通知
                .addAction("FIRST_PLAY");
        intentFilter
                .addAction("FIRST_PLAY_VIDEO");
        intentFilter
                .addAction("UPDATE_LRC");
        // Registered here and unregistered in onDestroy. The receiver field is set when the object
        // is built, so it exists before this call. Unregistering a receiver that was never
        // registered throws IllegalArgumentException. From API 33 it is registered as not exported,
        // so other apps' broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    // 将歌词恢复到最初显示位置
    public void reloadLrc() {
        if (lrcView != null) {
            // Moving to index 0 and invalidating redraws the lyrics from the first line.
            lrcView.setIndex(0);
            lrcView.invalidate();
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "FIRST_PLAY_VIDEO":   //第一次播放歌曲
                    // FIRST_PLAY_VIDEO does not read songId or musicType, so a later getSongDetail
                    // uses whatever UPDATE_LRC set last.
                    krcUrl = intent.getStringExtra("krcUrl");
                    singerName = intent.getStringExtra("singerName");
                    songName = intent.getStringExtra("songName");
                    showLrcView(krcUrl);
                    break;
                case "UPDATE_LRC":      //点歌时刷新歌词
                    krcUrl = intent.getStringExtra("krcUrl");
                    songId = intent.getStringExtra("songId");
                    musicType = intent.getStringExtra("musicType");
                    singerName = intent.getStringExtra("singerName");
                    songName = intent.getStringExtra("songName");
                    showLrcView(krcUrl);
                    break;
            }

        }
    };



    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // Parses the current krcUrl as a lyric path. The state becomes 1 when lines exist and
            // 0 for an empty list, and any exception, such as a null list, is only printed.
            case 555:
                try {
                    krcLines = KrcParse.setKrcPath(krcUrl,false);
                    lrcView.setLrcLists(krcLines);
                    lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -1:    //请求krc歌词失败
                try {
                    lrcView.setLrcState(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // krcLines was assigned on the download thread before message 1 was sent.
            case 1:     //下载krc歌词文件成功
                //加载远程歌词
                lrcView.setLrcLists(krcLines);
                // State 1 shows lyrics when at least one line was parsed; 0 is used for an empty
                // file.
                lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
                break;
            case 11:    // 请求在线歌曲成功,加载远程歌词
                // Code 11 arrives after getSongDetail has stored the new krcUrl, songName and
                // singerName, so loadLrcView names the download after that song.
                loadLrcView(krcUrl);
                break;
            case -13:   // 请求在线歌曲失败
                try {
                    lrcView.setLrcState(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 初次显示歌词
     * 先检验本地是否有歌词文件显示，没有的话如果是本地路径就直接显示，否则再去请求歌词
     */
    private void showLrcView(String krcUrl) {
        // 先动态判断是否有歌词文件
        if (!isLocalLrc(songName, singerName)) {
            //本地没有歌词文件
            if (krcUrl != null && krcUrl.length() > 6) {  //赋值路径就直接显示
                // Reached only when no usable local file exists and krcUrl is longer than 6
                // characters; a shorter or null URL clears the view instead. For example,
                // "/storage/emulated/0/a.krc" is parsed directly, while an http URL goes to
                // loadLrcView.
                if (krcUrl.startsWith(File.separator + "storage")) {
                    try {
                        // If the path yields no lines, the song details are requested to get a new
                        // lyric URL, using songId and musicType from the last UPDATE_LRC.
                        krcLines = KrcParse.setKrcPath(krcUrl, false);
                        if (krcLines != null && krcLines.size() > 0) {
                            lrcView.setLrcLists(krcLines);
                            lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
                        } else {
                            //请求歌曲详情
                            getSongDetail(songId, musicType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadLrcView(krcUrl);  //加载远程歌词
                }
            } else {//赋值空直接去掉歌词显示
                // A null list with state 0 clears the lyrics left from the previous song.
                lrcView.setLrcLists(null);
                lrcView.setLrcState(0);
            }
        }
    }

    /**
     * 判断是否有本地的歌词文件
     *
     * @param songName   歌名
     * @param singerName 歌手名
     * @return 本地歌词文件存在且已显示时为 true
     */
    private boolean isLocalLrc(String songName, String singerName) {
        // This looks for "<singer>-<song>.krc" in DIR_KRC, for example "A-B.krc" for singer "A"
        // and song "B". A null name becomes the text "null". Besides the check, this method sets
        // temp, krcLines and the view.
        temp = new File(MyFileUtil.DIR_KRC.toString() + File.separator + singerName + "-" + songName + ".krc"); //本地歌词文件
        // 判断本地是否存在该文件
        if (isInKrcDir(temp) && temp.exists()) {
            //存在则用此歌词
            try {
                // Returns true only when the file parses to at least one line. An empty file or a
                // parse exception returns false, so showLrcView goes on to use krcUrl.
                krcLines = KrcParse.setKrcPath(temp.toString(), false);
                if (krcLines != null && krcLines.size() > 0) {
                    lrcView.setLrcLists(krcLines);
                    lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 加载远程歌词
     *
     * @param krcUrl 歌词文件地址
     */
    private void loadLrcView(String krcUrl) {
        if (krcUrl != null) {

            // The download target is named after the current singer and song. isInKrcDir rejects a
            // name whose canonical path leaves DIR_KRC, for example one containing "../", and the
            // failure is reported as -1.
            temp = new File(MyFileUtil.DIR_KRC.toString() + File.separator + singerName + "-" + songName + ".krc"); //本地歌词文件
            if (!isInKrcDir(temp)) {
                handler.sendEmptyMessage(-1);
                return;
            }
            // A final copy is needed inside the anonymous callback, and it keeps the target fixed
            // even if a later call reassigns temp before this download finishes.
            final File krcFile = temp;
            NetInterfaceEngine.startDownloadClick(krcUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //下载失败
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is copied 1024 bytes at a time into krcFile; FileOutputStream
                    // replaces any existing file of that name.
                    if (response != null) {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = null;

                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(krcFile); // 写入本地歌词文件

                            // read returns -1 at the end of the stream, which stops the loop.
                            while ((len = is.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }

                            // Parsing happens on the callback thread before message 1 is posted,
                            // so handMsg only passes the finished list to the view.
                            krcLines = KrcParse.setKrcPath(krcFile.toString(), false);
                            //发送下载完毕消息
                            handler.sendEmptyMessage(1);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while writing or parsing posts -1, which sets state 0;
                            // the finally block closes both streams either way.
                            handler.sendEmptyMessage(-1);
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
    }

    /**
     * 判断文件是否位于歌词目录内
     */
    private boolean isInKrcDir(File file) {
        try {
            String base = new File(MyFileUtil.DIR_KRC.toString()).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The base path is given a trailing separator so that a sibling directory does not
            // match. With base "/a/krc" the prefix is "/a/krc/": "/a/krc/x.krc" passes and
            // "/a/krc2/x.krc" fails. A canonicalization IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取歌曲详情
     *
     * @param songId    音乐ID
     * @param musicType 音乐类型
     */
    private void getSongDetail(String songId, String musicType) {
        // If either argument is null, nothing is requested and the view keeps its current state.
        if (songId != null && musicType != null) {
            //请求数据
            SongUrl.api_SongUrl_Mp3(songId, "0", "n", "1", musicType, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("TAG", "在线听歌数据,请求失败");
                    handler.sendEmptyMessage(-13);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String AllData = response.body().string();

                    // 判断请求是否成功了
                    int retCode = JsonParserFirst.getRetCode(AllData);
                    if (retCode == 0) {// 请求成功了
                        LogUtils.w("TAG", "在线听歌数据：" + AllData);
                        try {
                            // 将data里面的所有数据解析出来
                            JSONObject jsonObject = new JSONObject(AllData);
                            JSONObject data = jsonObject.getJSONObject("data");
                            SongBean songBean = com.talrivik.tosing.module.entry.SongBean.objectFromData(data.toString());
                            // The returned tone URL becomes the new krcUrl, and the song and
                            // singer names are replaced too; message 11 then loads it through
                            // loadLrcView.
                            krcUrl = songBean.getToneUrl();
                            songName = songBean.getname();
                            singerName = songBean.getsingerName();
                            //加载远程歌词
                            handler.sendEmptyMessage(11);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-13);
                        }
                    } else {
                        // A non-zero return code ends like a network or parse failure: -13, which
                        // sets state 0.
                        handler.sendEmptyMessage(-13);
                    }
                }
            });
        }
    }

    /**
     * 重绘歌词视图
     *
     * @param time 当前播放时间
     */
    public void updateLrcView(int time) {
        // Passes the playback time to the view. This needs initViews to have run first, since
        // lrcView is assigned only there.
        lrcView.changeCurrent(time);
    }

    public void resolveLrcView() {
        lrcView.upAction();
    }

    @Override
    public void onLrcSearchClicked(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so the receiver stops getting broadcasts once
        // the fragment is destroyed.
        getActivity().unregisterReceiver(receiver);
    }
}
