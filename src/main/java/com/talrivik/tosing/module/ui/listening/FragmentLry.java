/*
 * Shows the lyrics of the current song in an LrcView, driven by broadcasts registered in initViews
 * and unregistered in onDestroy. A song broadcast stores the song fields and calls showLrcView,
 * which tries a cached .lrc file, then a local path, then a download or a song-detail lookup.
 * Network callbacks fill the shared fields temp, lrcLists, lrcUrl, songName and singerName, then
 * post a code to handMsg, which pushes the result into the view. Time broadcasts move the
 * highlighted line through updateLrcView.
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
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.LrcView;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.IContain;
import com.talrivik.tosing.module.musicInfo.ILrcStateContain;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.OnLrcSearchClickListener;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌词的fragment
 */
public class FragmentLry extends BaseFragment implements OnLrcSearchClickListener, ILrcStateContain, IContain {


    private LrcView lrcView;
    private String lrcUrl;  //歌词路径

    File lrcFile;
    List<LrcContent> lrcLists;

    private String singerName; //歌手
    private String songName;  //歌曲
    private String songId;
    private String musicType;
    File temp;

    private IntentFilter intentFilter;

    /**
     * 接收播放进度和歌词更新的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only these three actions change anything here; any other action matches no case and
            // is ignored.
            switch (action) {
                case "ACTION_NOWTIME":
                    // Progress defaults to 0 when the extra is absent, which moves the highlight
                    // back to the first line.
                    int currentTime = intent.getIntExtra("nowtime", 0);

                    updateLrcView(currentTime);

                    break;
                case "FIRST_PLAY_VIDEO":
                    lrcUrl = intent.getStringExtra("lrcUrl");

                    singerName = intent.getStringExtra("singerName");
                    songName = intent.getStringExtra("songName");

                    showLrcView(lrcUrl);
                    break;
                case "UPDATE_LRC":
                    // Unlike FIRST_PLAY_VIDEO, this also sets songId and musicType, which
                    // getSongDetail needs as its fallback when a local path yields no lyrics.
                    lrcUrl = intent.getStringExtra("lrcUrl");
                    songId = intent.getStringExtra("songId");
                    musicType = intent.getStringExtra("musicType");

                    singerName = intent.getStringExtra("singerName");
                    songName = intent.getStringExtra("songName");

                    showLrcView(lrcUrl);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_lyric;
    }

    @Override
    public void handMsg(Message msg) {
        // Codes come from the network callbacks below and are handled in one place so the view is
        // updated from the handler: 11 means getSongDetail found a new lrcUrl to download, 1 means
        // the download was parsed into lrcLists, -13 means the detail lookup failed and -1 means a
        // download failed.
        switch (msg.what) {
            case 11:
                loadLrcView(lrcUrl);
                break;
            case 555:
                lrcLists = LrcUtil.loadLrc(lrcFile);
                lrcView.setLrcLists(lrcLists);
                // State 1 means lyrics are present and 0 means none, so an empty parse shows the
                // no-lyrics state.
                lrcView.setLrcState(lrcLists.size() != 0 ? 1 : 0);
                break;
            case 1:
                lrcView.setLrcLists(lrcLists);
                lrcView.setLrcState(lrcLists.size() != 0 ? 1 : 0);
                break;

            case -13:
                lrcLists = LrcUtil.loadLrc(lrcFile);
                lrcView.setLrcLists(lrcLists);
                // The state is forced to 0 after a failed lookup even if the file parses into
                // lines.
                lrcView.setLrcState(0);
                break;

            case -1:
                try {
                    toast("歌词请求失败");
                    lrcView.setLrcState(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void initViews() {

        lrcView = (LrcView) root.findViewById(R.id.fragment_lyric);

        intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_NOWTIME");
        intentFilter.addAction("com.huwei.intent.UPDATE_MUSIC_QUEUE");
        intentFilter.addAction("com.huwei.intent.BUFFER_UPDATE");
        intentFilter.addAction("FIRST_PLAY");
        intentFilter.addAction("FIRST_PLAY_VIDEO");
        intentFilter.addAction("UPDATE_LRC");
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
        // reach it.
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

    /**
     * 歌词回到开头
     */
    public void reloadLrc() {
        // Guard so a call before initViews has found the view does nothing.
        if (lrcView != null) {
            lrcView.setIndex(0);
            lrcView.invalidate();
        }
    }

    /**
     * 本地歌词
     */
    private boolean isLocalLrc(String songName, String singerName) {
        // The cached file is named after singer and song, so a song cached before is shown without
        // any network request.
        temp = lrcFileFor(singerName, songName);
        if (temp != null && temp.exists()) {
            //获取歌词
            lrcLists = LrcUtil.loadLrc(temp);
            // An existing but empty or unparseable file returns false, so showLrcView goes on to
            // the URL paths.
            if (lrcLists != null && lrcLists.size() > 0) {
                lrcView.setLrcLists(lrcLists);
                lrcView.setLrcState(lrcLists.size() != 0 ? 1 : 0);
                return true;
            }
        }
        return false;
    }

    /**
     * 歌词文件在歌词目录下的位置，不在该目录下时返回null
     */
    private File lrcFileFor(String singerName, String songName) {
        // Joins singer and song as DIR_LRC/singer-song.lrc, for example singer "a" and song "b"
        // give DIR_LRC/a-b.lrc, then resolves both paths so that a name containing ".." that leads
        // outside the directory returns null.
        File base = new File(MyFileUtil.DIR_LRC.toString());
        File file = new File(MyFileUtil.DIR_LRC.toString() + File.separator + singerName + "-" + songName + ".lrc");
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator keeps a sibling such as a "lrc2" directory from passing the
            // prefix test for "lrc".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            // A path that cannot be resolved is treated like one outside the directory and yields
            // null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 展示歌词
     */
    private void showLrcView(String lrcUrl) {
        //先判断是否是本地的歌词
        if (!isLocalLrc(songName, singerName)) {
            // A URL of six characters or fewer is treated as no lyrics and clears the view.
            if (lrcUrl == null || lrcUrl.length() <= 6) {
                lrcView.setLrcLists(null);
                lrcView.setLrcState(0);
            } else {
                // A path under /storage is read straight from the device; if it yields no lines,
                // the song details are fetched to find an online lyrics URL.
                if (lrcUrl.startsWith(File.separator + "storage")) {
                    lrcLists = LrcUtil.loadLrc(new File(lrcUrl));
                    if (lrcLists == null || lrcLists.size() <= 0) {
                        getSongDetail(songId, musicType);//获取歌词
                    } else {
                        lrcView.setLrcLists(lrcLists);
                        lrcView.setLrcState(lrcLists.size() != 0 ? 1 : 0);
                    }
                } else {
                    loadLrcView(lrcUrl);   //展示歌词（开始加载歌词）
                }
            }
        }
    }

    /**
     * 加载歌词
     */
    private void loadLrcView(String lrcUrl) {
        if (lrcUrl != null) {
            // Recomputed because getSongDetail may have changed the singer and song names, and the
            // download is written to this cached location.
            temp = lrcFileFor(singerName, songName);
            if (temp == null) {
                // A name that resolves outside the lyrics directory is reported as a failed
                // request, and nothing is downloaded.
                handler.sendEmptyMessage(-1);
                return;
            }
            NetInterfaceEngine.startDownloadClick(lrcUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            // 下载歌词文件到本地
                            is = response.body().byteStream();
                            // Writes over any earlier file for the same song, so the next
                            // isLocalLrc call finds the fresh copy.
                            fos = new FileOutputStream(temp);
                            byte[] buf = new byte[1024];
                            int len = 0;
                            while ((len = is.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                            // Parsed in the callback; the view itself is updated only when handMsg
                            // handles code 1.
                            lrcLists = LrcUtil.loadLrc(temp);
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        } finally {
                            // Both streams are closed whether the copy succeeded or failed.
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
     * 获取歌词
     */
    private void getSongDetail(String id, String musicType) {
        // With no id or type there is nothing to look up, and the view keeps its current state.
        if (id != null && musicType != null) {
            SongUrl.api_SongUrl_Mp3(id, "0", "n", "1", musicType, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("TAG", "在线听歌数据,请求失败");
                    handler.sendEmptyMessage(-13);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String allData = response.body().string();
                    int code = JsonParserFirst.getRetCode(allData);
                    // A return code of 0 is the only success case; any other code, a parse error
                    // or a network failure sends -13.
                    if (code == 0) {
                        LogUtils.w("TAG", "在线听歌数据：" + allData);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(allData);
                            JSONObject data = jsonObject.getJSONObject("data");
                            SongBean songBean = SongBean.objectFromData(data.toString());

                            lrcUrl = songBean.getGcUrl();
                            songName = songBean.getname();
                            singerName = songBean.getsingerName();
                            // Code 11 makes handMsg call loadLrcView with the lrcUrl just stored,
                            // so the new names are set before it is sent.
                            handler.sendEmptyMessage(11);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-13);
                        }
                    } else {
                        handler.sendEmptyMessage(-13);
                    }
                }
            });
        }
    }

    /**
     * 更新歌词
     */
    public void updateLrcView(int currentTime) {
        // Redraws only when the time maps to a different line, so progress broadcasts for the same
        // line cost no invalidate.
        int tempIndex = lrcView.getIndexByLrcTime(currentTime);
        LogUtils.w("TAG", "tempIndex:" + tempIndex + ",lrcView.getIndex():" + lrcView.getIndex());
        if (tempIndex != lrcView.getIndex()) {
            lrcView.setIndex(tempIndex);
            lrcView.invalidate();
        }
    }

    public void resolveLrcView(){
        // Hands the call straight to the view's upAction.
        lrcView.upAction();
    }

    @Override
    public void onLrcSearchClicked(View view) {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in initViews.
        getActivity().unregisterReceiver(receiver);
    }
}
