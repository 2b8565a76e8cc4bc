/*
 * Shows how many people covered one song, with a download-or-sing button and two ranking lists.
 * onCreate finds the views, registers a MusicReceiver for download broadcasts, then requests the
 * ranking data for the "songId" extra. The network callback stores the song fields and both lists,
 * then sends code 11 (or -1 on any failure) through handler, and handMsg reacts to those codes.
 * downloadStatue is the state shared by every part of the page: isDownloaded sets it from disk and
 * the download records, clicks change it, and the three ISetProgress callbacks move it through
 * waiting, progress, finished or failed. The receiver is unregistered in onDestroy.
 */
package com.talrivik.tosing.module.ui.origin;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.FlikerProgressBar;
import com.talrivik.tosing.common.view.HotRank;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.origin.adapter.FlowerRankAdapter;
import com.talrivik.tosing.module.ui.origin.adapter.HotRankAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曾翻唱排名列表页面
 */

public class ResingRankActivity extends BaseActivity implements View.OnClickListener, AdapterListListener<List<HotRank>>, ISetProgress {
    private ImageView bt_back;
    private TextView top_text;

    private ImageView ivCover;
    private TextView ivTag;
    private TextView tvSong;
    private TextView tvSinger;
    private TextView tvPractice;

    private FlikerProgressBar flikerProgressBar;

    private TextView tvHotMore;
    private TextView tvFlowerMore;

    private WrapListView hotListView;
    private WrapListView floweListView;

    List<HotRank> hotList;
    List<HotRank> flowerList;

    String imgCover;
    String songName;
    String singerName;
    int resingNum;
    String musicType;
    String songId;

    //下载状态：0未下载，1等待下载，2下载中，3已下载
    int downloadStatue;
    DownloadManager dao;
    private SongDetail songDetail;

    /**
     * Each directory string ends with a separator, so a file name can be appended directly;
     * isDownloaded builds names as "singer-song" plus an extension.
     */
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    //用于过滤的判断
    File ycFile;
    File bzFile;
    File lrcFile;
    File krcFile;
    /**
     * Inflated once in initView and reused for every mobile-data prompt, which is why
     * downloadNetNotice detaches it from its old parent first.
     */
    public View dialog;
    /*
        广播解析歌曲下载时用到的过滤器
     */
    IntentFilter mFilter;
    MusicReceiver musicReceiver;

    /**
     * Both adapters are rebuilt each time handMsg gets code 11.
     */
    HotRankAdapter hotRankAdapter;
    FlowerRankAdapter flowerRankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resing_rank);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void handMsg(Message message) {
        // Code 11 means getdata has filled every song field and list; -1 covers a network failure,
        // a non-zero return code and a parse error.
        switch (message.what) {
            case 11:
                showTopMessage();

                // The status is worked out only here, after the data arrives, because the file
                // paths need singerName, songName and musicType from the response.
                setPracticeBackground(isDownloaded());

                hotRankAdapter = new HotRankAdapter(this);
                hotListView.setAdapter(hotRankAdapter);
                // A null list leaves the adapter empty and with no listener, so its rows cannot
                // call back into click.
                if (null != hotList) {
                    hotRankAdapter.setDataList(hotList);
                    hotRankAdapter.setListener(this);
                }

                flowerRankAdapter = new FlowerRankAdapter(this);
                floweListView.setAdapter(flowerRankAdapter);
                if (null != flowerList) {
                    flowerRankAdapter.setDataList(flowerList);
                    flowerRankAdapter.setListener(this);
                }
                break;
            case -1:
                toast("网络或者服务器数据异常");
                break;
        }

    }

    private void showTopMessage() {
        top_text.setText("有" + resingNum + "人唱了这首歌");

        tvSong.setText(songName);
        tvSinger.setText(singerName);
        // The tag is shown only when the type is exactly "video"; any other or null type hides it.
        if ("video".equals(musicType)) {
            ivTag.setVisibility(View.VISIBLE);
        } else {
            ivTag.setVisibility(View.GONE);
        }
        ImageLoader.getImageViewLoad(ivCover, imgCover, R.drawable.tv_mv);
    }

    /**
     * Returns 3 only when all four files exist and dao also reports the song fully downloaded; if
     * the files exist but dao disagrees it returns 0 without checking the waiting queue. If a file
     * is missing it returns 1 while DownloadAllService still has the song queued, otherwise 0. It
     * never returns 2. Example: singer "A", song "B", type "video" checks mp4Dir + "A-B.mp4",
     * accDir + "A-B.mp4", lrcDir + "A-B.lrc" and krcDir + "A-B.krc".
     */
    private int isDownloaded() {
        //由于是跳转过来，所有信息是否为空，需要进行空值判定
        if (songId != null && musicType != null && songName != null && singerName != null) {
            if ("video".equals(musicType)) {
                ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
            } else if ("audio".equals(musicType)) {
                ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
            }
            lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
            krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
            if (lrcFile.exists() && ycFile.exists() && bzFile.exists() && krcFile.exists()) {
                boolean isAllDownload = dao.isAllDownload(songId, musicType);
                if (isAllDownload) {
                    downloadStatue = 3;
                } else {
                    downloadStatue = 0;
                }
            } else {
                if (DownloadAllService.isWaiting(songId, musicType)) {
                    downloadStatue = 1;
                } else {
                    downloadStatue = 0;
                }
            }
        } else {
            downloadStatue = 0;
        }
        return downloadStatue;
    }

    /**
     * Status 2 has no case here, so the views stay as they are; setDownloadProgress shows the bar
     * itself while a download runs.
     */
    public void setPracticeBackground(int statue) {
        switch (statue) {
            case 0:
                flikerProgressBar.setVisibility(View.GONE);
                tvPractice.setVisibility(View.VISIBLE);
                tvPractice.setText(R.string.download_song);
                tvPractice.setTextColor(getResources().getColor(R.color.app_oher_red));
                tvPractice.setBackgroundResource(R.drawable.shape_sing_bar_red_bg);
                break;
            case 3:
                flikerProgressBar.setVisibility(View.GONE);
                tvPractice.setVisibility(View.VISIBLE);
                tvPractice.setText(R.string.sing);
                tvPractice.setTextColor(getResources().getColor(R.color.white));
                tvPractice.setBackgroundResource(R.drawable.shape_sing_bar_bg);
                break;
            // Waiting shows an empty bar in place of the button, and the bar stays clickable so
            // the user can cancel.
            case 1:
                tvPractice.setVisibility(View.GONE);
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.reset();
                flikerProgressBar.setProgress(0);
                break;
        }

    }

    private void initView() {

        // The receiver is registered before any view is looked up, and dao is fetched here because
        // isDownloaded needs it once data arrives.
        registerReceiver();
        dao = DownloadManager.getDownloadManager(this);

        //用于wifi变化时的提示框的view
        dialog = LayoutInflater.from(ResingRankActivity.this).inflate(R.layout.quchang_alertdialog, null);
        //返回按钮
        bt_back = (ImageView) findViewById(R.id.back_last);
        //标题
        top_text = (TextView) findViewById(R.id.center_text);
        top_text.setText("");

        ivCover = (ImageView) findViewById(R.id.activity_resing_coverIv);
        tvSong = (TextView) findViewById(R.id.songName);
        tvSinger = (TextView) findViewById(R.id.singerName);
        ivTag = (TextView) findViewById(R.id.mv_tag);
        tvPractice = (TextView) findViewById(R.id.statue_tv);
        flikerProgressBar = (FlikerProgressBar) findViewById(R.id.flikerProgressBar);

        tvHotMore = (TextView) findViewById(R.id.hot_more_tv);
        tvFlowerMore = (TextView) findViewById(R.id.flower_more_tv);

        hotListView = (WrapListView) findViewById(R.id.hot_lv);
        floweListView = (WrapListView) findViewById(R.id.flower_lv);

    }

    private void initData() {
        // A missing extra gives null, which getdata still sends; isDownloaded then returns 0
        // because songId is null.
        songId = getIntent().getStringExtra("songId");
        getdata(songId);

    }

    private void initEvent() {
        //返回点击事件
        bt_back.setOnClickListener(this);
        tvPractice.setOnClickListener(this);
        flikerProgressBar.setOnClickListener(this);
        tvHotMore.setOnClickListener(this);
        tvFlowerMore.setOnClickListener(this);
    }

    /*
        广播的注册方法，用于注册广播的地方
     */
    public void registerReceiver() {
        musicReceiver = new MusicReceiver();
        // The receiver is given this activity as its ISetProgress target, and it hears only the
        // three download actions added below.
        musicReceiver.setiSetProgress(this);
        mFilter = new IntentFilter();
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        registerReceiver(musicReceiver, mFilter);
    }

    /*
    广播的注销方法，用于注销广播的地方
     */
    public void unRegisterReceiver() {
        // The null check only covers a receiver that was never created; this method is called
        // once, from onDestroy.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }

    /**
     * 获取网络请求的数据
     */
    private void getdata(String songId) {
        OriginrNet.api_resingRank(songId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
                LogUtils.log("TAG", "榜单歌曲列表页面，数据请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept and both the return-code
                // check and the JSON parsing below use it.
                String result = response.body().string();
                LogUtils.w("TAG", "翻唱排名数据：" + result);
                int retCode = JsonParserFirst.getRetCode(result);

                // A return code of 0 means success. A JSONException is printed and sends -1, so
                // the page keeps its initial views and shows the error notice.
                if (retCode == 0) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.getJSONObject("data");

                        JSONObject entity = data.getJSONObject("entity");

                        // Both lists are read from the same "data" object, the hot list under
                        // "rtList" and the flower list under "xhList".
                        hotList = HotRank.arrayHotRankFromData(data.toString(), "rtList");
                        flowerList = HotRank.arrayHotRankFromData(data.toString(), "xhList");

                        imgCover = entity.getString("imgAlbumUrl");
                        singerName = entity.getString("singerName");
                        songName = entity.getString("name");
                        resingNum = entity.getInt("coverNum");
                        musicType = entity.getString("type");
                        // The message is sent only after every field has been assigned, so handMsg
                        // never sees a partly filled song.
                        handler.sendEmptyMessage(11);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.statue_tv:
                // Request code 2 is the one permissionSuccess matches to open the camera screen.
                // In statuses 1 and 2 this text view is hidden, so it only acts on 0 and 3.
                if (downloadStatue == 3) {
                    requestPermission(new String[]{Manifest.permission.CAMERA}, 2);
                } else if (downloadStatue == 0) {
                    // With wifiState 0 or 1 the prompt passes 0 as its flag, so confirming never
                    // stores 1 and the prompt comes back on every click. With 2 it is shown until
                    // one confirmation stores 1 in BaseApplication.isNoticeOnce, after which later
                    // clicks download at once. With 3 or 4 the download starts without asking.
                    // With 5 only a toast appears.
                    switch (BaseApplication.wifiState) {
                        case 0:
                        case 1:
                            downloadNetNotice(0);
                            break;
                        case 2:
                            if (BaseApplication.isNoticeOnce != 1) {
                                //表示本次访问程序没有提示过
                                downloadNetNotice(1);
                            } else {
                                startDownload();
                            }
                            break;
                        case 3:
                        case 4:
                            startDownload();
                            break;
                        case 5:
                            toast("网络未连接，请检查网络");
                            break;
                    }
                }
                break;
            case R.id.flikerProgressBar:
                // Cancelling a queued song removes it from the service's waiting list. Cancelling
                // a running one only sets the global BaseApplication.isStop flag; either way the
                // page returns to status 0.
                if (downloadStatue == 1) {
                    downloadStatue = 0;
                    DownloadAllService.removeWaitingDownload(songId, musicType);
                    flikerProgressBar.reset();
                    flikerProgressBar.setVisibility(View.GONE);
                    setPracticeBackground(downloadStatue);
                } else if (downloadStatue == 2) {
                    BaseApplication.isStop = true;
                    downloadStatue = 0;
                    flikerProgressBar.reset();
                    flikerProgressBar.setVisibility(View.GONE);
                    setPracticeBackground(downloadStatue);
                }
                break;
            case R.id.hot_more_tv:
                Intent intent = new Intent(this, HotRankActivity.class);
                // Both detail list screens receive only songId and load their own data.
                intent.putExtra("songId", songId);
                startActivity(intent);
                break;
            case R.id.flower_more_tv:
                Intent intents = new Intent(this, FlowerRankActivity.class);
                intents.putExtra("songId", songId);
                startActivity(intents);
                break;
        }
    }

    private void startDownload() {
        // The status is set to waiting and the empty bar is shown before the service starts, so
        // the button is swapped out even before the first progress broadcast.
        downloadStatue = 1;
        setPracticeBackground(downloadStatue);

        //类型，两种：音频，视频
        Intent intent = new Intent(this, DownloadAllService.class);
        // The service gets the song id and type packed in a serializable ParameterBean, with the
        // action "ACTION_START".
        ParameterBean parameterBean = new ParameterBean(songId, musicType, 0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", parameterBean);
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        startService(intent);
    }

    /*
        下载相关的处理
     */
    private void downloadNetNotice(final int isNoticeOnce) {
        //向提示框传递监听
        FrameLayout canshu = (FrameLayout) dialog.getParent();
        // A View can have only one parent, so the reused dialog view must be detached before
        // MyAlertDialog adds it again.
        if (canshu != null) {
            canshu.removeView(dialog);
        }
        // The dialog cannot be cancelled from outside; only "确定" acts, by storing the flag and
        // starting the download, while "取消" just closes it.
        new MyAlertDialog(this, dialog).builder().setMsg(
                "当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？").setCancelable(false).setPositiveButton(
                "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.isNoticeOnce = isNoticeOnce;
                        startDownload();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * opt 1 opens the singer's home page; opt 2 opens the performance detail; any other value does
     * nothing. position must be a valid index into dataList, because it is read before the switch.
     */
    @Override
    public void click(int opt, int position, List<HotRank> dataList) {

        //因为现在是别人唱过的歌曲详情，因此，应该为判定本页面的数据来源
        HotRank hotRank = dataList.get(position);
        ArrayList<String> ycvipids = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        Intent intent;
        switch (opt) {
            case 1:
                intent = new Intent(this, HisHomeActivity.class);
                intent.putExtra("hisId", hotRank.getYcVipId());
                startActivity(intent);
                break;
            case 2:

                //用于跳转参数的集合
                for (int i = 0; i < dataList.size(); i++) {
                    HotRank rank = dataList.get(i);
                    String ycvipid = rank.getYcVipId();
                    String id = rank.getId();
                    String type = rank.getType();
                    String name = rank.getName();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(type);
                    names.add(name);
                }
                //点歌详情
                intent = new Intent(this, OriginDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ycvipids", ycvipids);
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                //集合传递数据，position为当前点击位置
                intent.putExtra("postion", position);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置下载进度条
     *
     * @param percent
     */
    @Override
    public void setDownloadProgress(int position, int percent, String songId, String songType) {
        // Broadcasts for other songs, or for the same id with another type, are ignored. A percent
        // of 0 or above 100 is ignored too, so a queued song keeps its reset bar until real
        // progress arrives. For example, 45 for this song fills the bar to 45 and sets status 2.
        if (this.songId != null && songId != null && this.musicType != null && songType != null) {
            if (songId.equals(this.songId) && songType.equals(this.musicType) && percent > 0 && percent <= 100) {
                tvPractice.setVisibility(View.GONE);
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.setProgress(percent);
                downloadStatue = 2;
            }
        }
    }

    @Override
    public void setFinishImg(int position, String songId, String songType) {
        if (this.songId != null && songId != null && this.musicType != null && songType != null) {
            if (songId.equals(this.songId) && songType.equals(this.musicType)) {
                // Finishing switches the page to status 3, so the next button click asks for
                // camera permission rather than downloading.
                downloadStatue = 3;
                setPracticeBackground(downloadStatue);
            }
        }
    }

    @Override
    public void setOnException(int position, String songId, String songType) {
        if (this.songId != null && songId != null && this.musicType != null && songType != null) {
            if (songId.equals(this.songId) && songType.equals(this.musicType)) {
                // On failure the bar is cleared and the page returns to status 0, so the user can
                // start the download again.
                flikerProgressBar.reset();
                downloadStatue = 0;
                setPracticeBackground(downloadStatue);
            }
        }
    }

    @Override
    public void permissionSuccess(int request_code_permission) {
        super.permissionSuccess(request_code_permission);
        switch (request_code_permission) {
            // Only code 2, which the sing button requests, opens the recording screen; the
            // SongDetail is built from the fields getdata stored.
            case 2:
                Intent intent = new Intent(ResingRankActivity.this, OpenCameraActivity.class);
                Bundle bundle = new Bundle();
                songDetail = new SongDetail(songId, songName, singerName, musicType, 0, null, imgCover, null);
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here to match the registration in initView.
        unRegisterReceiver();
    }
}
