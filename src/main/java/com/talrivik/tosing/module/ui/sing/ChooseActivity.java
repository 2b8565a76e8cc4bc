/*
 * Shows a paged list of hot songs and lets the user download, cancel or sing each one. onCreate
 * builds the views, hooks up listeners and requests page 1; the OkHttp callback in initData parses
 * the reply into songList and isLast, then posts message 11 (first page) or 12 (later pages) to
 * the inherited handler, and handMsg fills or extends the adapter there. getHotDownloadStatue
 * keeps five parallel lists (ids, types, names, singerNames, imgCoverList) indexed by adapter
 * position and sets each row's download status from files on disk, the DownloadManager database
 * and the DownloadAllService queue. Row clicks and MusicReceiver broadcasts use that same position
 * to update the adapter.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicIndexActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.recently.RecentlyIndexActivity;
import com.talrivik.tosing.module.ui.search.SearchActivity;
import com.talrivik.tosing.module.ui.sing.adapter.ChooseSongAdapter;
import com.talrivik.tosing.module.ui.sing.net.HomeSingNet;
import com.talrivik.tosing.module.ui.singermusic.SingerIndexNewActivity;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;
import com.talrivik.tosing.module.ui.topmusic.TopIndexActivity;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;
import com.talrivik.tosing.module.util.MyFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有歌单
 */
public class ChooseActivity extends BaseMusicActivity implements View.OnClickListener, ISetProgress {

    /**
     * Reused by every navigation click and by the list item click; it holds only the most recently
     * built Intent.
     */
    Intent intent;
    /**
     * Dialog layout inflated once in initView and reused by each netNotice call.
     */
    private View dialog;

    private RelativeLayout topRl;
    private ImageView ivBack;
    private TextView tvSinger;//歌手
    private TextView tvType;//分类
    private TextView tvTop;//排行榜
    private TextView tvLocal;//本地
    private TextView tvDownload;//下载
    private TextView tvRecently;//最近
    private WrapListView listView;//listview

    TwinklingRefreshLayout refreshLayout;

    /**
     * Songs from the latest response only; initData overwrites it before each message, and handMsg
     * reads it.
     */
    List<HotSong> songList;
    /**
     * Every song loaded so far, in adapter order; this whole list is passed to MusicPlayActivity
     * on item click.
     */
    List<HotSong> allSongList = new ArrayList<>();
    ChooseSongAdapter mAdapter;

    /**
     * Database access used to check finished downloads and to load a SongDetail for singing.
     */
    DownloadManager dao;
    MusicReceiver musicReceiver;
    IntentFilter mFilter;
    //维护下载状态信息集合
    Map<Integer, Integer> isDownloadList = new HashMap<>();
    /**
     * Set from the "last" flag of each response; when true, load-more shows a toast and does not
     * request another page.
     */
    boolean isLast;//是否最后一页

    /**
     * Each directory string ends with a separator, so a file path is the directory plus
     * "singer-song" plus an extension.
     */
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;

    /**
     * These five lists are parallel, and each index matches an adapter position. They are only
     * appended in getHotDownloadStatue, so index 25 means the 26th song loaded across all pages.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> singerNames = new ArrayList<>();
    ArrayList<String> imgCoverList = new ArrayList<>();
    File ycFile, bzFile, lrcFile, krcFile;
    //当前歌曲下载状态
    int downloadStatue;
    private SongDetail songDetail;
    /**
     * Page requested last, counted from 1; it goes up on load-more and back down when a later page
     * fails.
     */
    int page = 1;//页数

    /**
     * Runs on the handler's thread, so adapter and list changes are kept off the OkHttp callback
     * thread; message -1, sent on failure, only reaches the finishLoadmore step at the end.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // First page from the network or from cache: a new adapter replaces any old one,
            // statuses are computed from offset 0, and allSongList is reset to just this page.
            case 11:

                //第一條數據就為空
                if (songList != null && songList.size() > 0) {

                    mAdapter = new ChooseSongAdapter(songList, this);
                    listView.setAdapter(mAdapter);
                    getHotDownloadStatue(songList, 0);
                    setPracticeSongListener();//设置点歌状态的点击事件
                    allSongList.clear();
                    allSongList.addAll(songList);

                }

                break;
            // A later page; if no adapter exists yet, for example because page 1 was empty, this
            // page becomes the first content.
            case 12:

                if (songList != null && songList.size() > 0 && mAdapter == null) {

                    mAdapter = new ChooseSongAdapter(songList, this);
                    listView.setAdapter(mAdapter);
                    getHotDownloadStatue(songList, 0);
                    setPracticeSongListener();//设置点歌状态的点击事件
                    allSongList.addAll(songList);

                } else if (songList != null && songList.size() > 0) {

                    // The current item count is the offset for the new rows. With 20 rows shown,
                    // the new page's first song gets status key 20, which matches its index in ids
                    // and the other parallel lists.
                    int listSize = mAdapter.getListSize();//获得下载列表已添加的数据个数
                    getHotDownloadStatue(songList, listSize);
                    // The listener is set again after each append, replacing the previous one on
                    // the same adapter.
                    mAdapter.addDataList(songList);
                    setPracticeSongListener();//设置点歌状态的点击事件
                    allSongList.addAll(songList);

                }

                break;
        }

        // Stops the load-more spinner whatever message arrived, including failures.
        try {
            if (refreshLayout != null) {
                refreshLayout.finishLoadmore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);

        // Views must be found before initEvent attaches listeners to them, and the adapter is
        // created later in handMsg once data arrives.
        initView();
        initEvent();
        initData(page + "");
    }

    private void initView() {
        // Registers the download broadcast receiver and builds the DownloadManager before any list
        // rows exist; unRegisterReceiver in onDestroy undoes the registration.
        registerReceiver(); //注册广播
        dao = DownloadManager.getDownloadManager(this);//初始化dao对象
        dialog = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        ivBack = (ImageView) findViewById(R.id.choose_back);
        topRl = (RelativeLayout) findViewById(R.id.choose_top_rl);
        tvSinger = (TextView) findViewById(R.id.choose_tvSinger);
        tvType = (TextView) findViewById(R.id.choose_tvType);
        tvTop = (TextView) findViewById(R.id.choose_tvTop);
        tvLocal = (TextView) findViewById(R.id.choose_tvLocal);
        tvDownload = (TextView) findViewById(R.id.choose_tvDownload);
        tvRecently = (TextView) findViewById(R.id.choose_tvRecently);
        listView = (WrapListView) findViewById(R.id.choose_lv);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        topRl.setOnClickListener(this);
        tvSinger.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        tvLocal.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvRecently.setOnClickListener(this);

        // Opens the player with the full list loaded so far, the parallel id, type and name lists,
        // and the clicked position as the starting song.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                intent = new Intent(ChooseActivity.this, MusicPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songList", (Serializable) allSongList);//直接传递集合
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                bundle.putStringArrayList("singerNames", singerNames);
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        // Pull-to-refresh is turned off, so only the load-more callback below is active.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //加载更多时回调时

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // wifiState 5 is the "not connected" value, the same value that case 5 of
                        // the download switch uses.
                        if (BaseApplication.wifiState == 5) {
                            ChooseActivity.this.toast("网络未连接，请检查网络");
                        } else {

                            if (isLast) {
                                ChooseActivity.this.toast("没有更多数据了");
                            } else {
                                // page is incremented before the request; initData decrements it
                                // again on failure, so the next load-more retries the same page.
                                page++;
                                initData(page + "");
                            }

                        }
                        // The spinner is closed here straight away; handMsg closes it again once
                        // the response has been handled.
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);//延时2秒
            }
        });

    }

    //获取热门歌曲的数据
    private void initData(String page) {

        // The request runs asynchronously; both callbacks run off the main thread, so they only
        // set fields and send handler messages.
        HomeSingNet.api_Home_Hot_Song(page, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                LogUtils.sysout("热听推荐数据请求失败");
                // Undoes the increment made by load-more, so a failed page 3 leaves page at 2 and
                // the next attempt asks for 3 again.
                if (!page.equals("1")) {
                    ChooseActivity.this.page--;
                }
                handler.sendEmptyMessage(-1);

                //请求失败读取缓存数据
                if (page.equals("1")) {

                    String data = SharedPrefManager.getInstance().getCacheApiHotmusic();
                    // The cached text has the same shape as a live response, so it is parsed the
                    // same way and shown through message 11.
                    if (data != null && !"".equals(data)) {

                        try {
                            JSONObject jsonData = new JSONObject(data.toString()).getJSONObject("data");
                            JSONArray results = jsonData.getJSONArray("results");
                            isLast = jsonData.getBoolean("last");
                            songList = HotSong.arrayHotSongFromData(results.toString());
                            handler.sendEmptyMessage(11);

                        } catch (JSONException ee) {
                            ee.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("热听推荐数据:" + data.toString());

                // A return code of 0 means success; any other code is treated like a network
                // failure.
                int code = JsonParserFirst.getRetCode(data);

                //code = 0 表示更新成功
                if (code == 0) {

                    try {

                        JSONObject jsonData = new JSONObject(data.toString()).getJSONObject("data");
                        JSONArray results = jsonData.getJSONArray("results");
                        isLast = jsonData.getBoolean("last");
                        songList = HotSong.arrayHotSongFromData(results.toString());

                        // Only a page-1 reply is cached, and it overwrites the previous cache so
                        // the offline fallback shows the newest first page.
                        if (page.equals("1")) {

                            SharedPrefManager.getInstance().CacheApiHotmusic(data);
                            handler.sendEmptyMessage(11);

                        } else {
                            handler.sendEmptyMessage(12);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-zero return code also rolls back the page number so the same page is
                    // asked for again.
                    if (!page.equals("1")) {
                        ChooseActivity.this.page--;
                    }
                    handler.sendEmptyMessage(-1);
                }

            }
        });
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        // The receiver gets this activity as its ISetProgress callback, so the download broadcasts
        // it receives can reach setDownloadProgress, setFinishImg and setOnException.
        musicReceiver = new MusicReceiver();
        musicReceiver.setiSetProgress(this);
        mFilter = new IntentFilter();
        // These action strings must match the ones the download service broadcasts, or the rows
        // will not update.
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        registerReceiver(musicReceiver, mFilter);
    }

    /**
     * 解注册广播
     */
    public void unRegisterReceiver() {
        // Skipped when registration never happened, for example if onCreate failed before
        // initView.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }

    /**
     * 获取热门歌曲对应的下载状态集合
     */
    public void getHotDownloadStatue(List<HotSong> songList, int listSize) {

        if (songList != null && songList.size() > 0) {

            for (int i = 0; i < songList.size(); i++) {
                HotSong homeBean = songList.get(i);
                if (homeBean != null) {

                    String songId = homeBean.getId();
                    String musicType = homeBean.getType();
                    String songName = homeBean.getName();
                    String singerName = homeBean.getSingerName();
                    String imgCover = homeBean.getImgAlbumUrl();

                    //保存song相关信息
                    ids.add(songId);
                    types.add(musicType);
                    names.add(songName);
                    singerNames.add(singerName);
                    imgCoverList.add(imgCover);
                    // Reset for every song, so a song with missing fields is stored as 0 rather
                    // than the previous song's status.
                    downloadStatue = 0;

                    if (songId != null && musicType != null && songName != null && singerName != null) {

                        File ycFile = null;
                        File bzFile = null;

                        // 原唱——mp3和伴唱——mp3  或者   原唱——mp4和伴唱——mp4
                        if ("video".equals(musicType)) {
                            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");

                        } else if ("audio".equals(musicType)) {
                            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                        }

                        File lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                        File krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
                        // When all four files exist, the database decides between finished (3),
                        // queued (1) and paused (0), because files can exist before a download is
                        // complete.
                        if (lrcFile.exists() && ycFile.exists() && bzFile.exists() && krcFile.exists()) {
                            //先去数据库查询，是否有数据
                            boolean isAllDownload = dao.isAllDownload(songId, musicType);
                            if (isAllDownload) {
                                downloadStatue = 3; //下载完成
                            } else if (DownloadAllService.isWaiting(songId, musicType)) {
                                downloadStatue = 1; //等待下载
                            } else {
                                downloadStatue = 0; //暂停下载
                            }
                        } else if (DownloadAllService.isWaiting(songId, musicType)) {

                            downloadStatue = 1; //等待下载
                        } else {
                            downloadStatue = 0; //文件不存在
                        }
                    }

                    // The key is the absolute adapter position. For page 2 with listSize 20, the
                    // song at i = 3 is stored under 23.
                    isDownloadList.put(i + listSize, downloadStatue);

                }
            }
            if (mAdapter != null) {
                mAdapter.setIsDownloadList(isDownloadList);
            }
        }

    }


    /**
     * 刷新歌曲的下载状态
     */
    public void refreshDownloadStatue(List<HotSong> songList) {

        if (songList != null && songList.size() > 0) {

            for (int i = 0; i < songList.size(); i++) {
                HotSong homeBean = songList.get(i);
                if (homeBean != null) {

                    String songId = homeBean.getId();
                    String musicType = homeBean.getType();
                    String songName = homeBean.getName();
                    String singerName = homeBean.getSingerName();

                    if (songId != null && musicType != null && songName != null && singerName != null) {

                        File ycFile = null;
                        File bzFile = null;

                        // 原唱——mp3和伴唱——mp3  或者   原唱——mp4和伴唱——mp4
                        if ("video".equals(musicType)) {
                            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");

                        } else if ("audio".equals(musicType)) {
                            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                        }

                        File lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                        File krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
                        if (lrcFile.exists() && ycFile.exists() && bzFile.exists() && krcFile.exists()) {
                            //先去数据库查询，是否有数据
                            boolean isAllDownload = dao.isAllDownload(songId, musicType);
                            if (isAllDownload) {
                                downloadStatue = 3; //下载完成
                            } else if (DownloadAllService.isWaiting(songId, musicType)) {
                                downloadStatue = 1; //等待下载
                            } else {
                                downloadStatue = 0; //暂停下载
                            }
                        } else if (DownloadAllService.isWaiting(songId, musicType)) {

                            downloadStatue = 1; //等待下载
                        } else {
                            downloadStatue = 0; //文件不存在
                        }

                        isDownloadList.put(i, downloadStatue);
                    }

                }
            }
            if (isDownloadList != null && mAdapter != null) {
                mAdapter.setIsDownloadList(isDownloadList);
            }
        }
    }


    /**
     * 设置点歌状态的点击事件
     */
    public void setPracticeSongListener() {

        // The adapter reports a row's current status as tag, and each case moves the row to its
        // next state.
        mAdapter.setiPracticeSongClick(new ChooseSongAdapter.IPracticeSongClick() {
            @Override
            public void practiceSongClick(int position, int tag) {


                switch (tag) {

                    //下载按钮，点击“暂停下载”->“等待下载”
                    case 0:

                        // wifiState 0 and 1 show the data-usage dialog with isNoticeOnce 0, so
                        // they ask every time; 2 asks until the user confirms once, which stores
                        // 1.
                        switch (BaseApplication.wifiState) {
                            case 0: //未知网络不可用
                            case 1: //wifi 网络不可用
                                netNotice(position, 0);
                                break;
                            case 2: //2g网络
                                // After a confirmation on 2G has set isNoticeOnce to 1, downloads
                                // start without asking.
                                if (BaseApplication.isNoticeOnce != 1)//只提示一次
                                    netNotice(position, 1);
                                else
                                    startDownload(position);
                                break;
                            case 3: //3g网络
                            case 4: // 4g网络

                                startDownload(position);

                                break;
                            case 5: //网络未连接
                                ChooseActivity.this.toast("网络未连接，请检查网络");
                                break;

                        }

                        break;
                    //取消按钮，点击“等待下载”->“暂停下载”
                    case 1:
                        // Removes the queued job from the service and then clears the row's
                        // waiting state in the adapter, using the same id and type.
                        DownloadAllService.removeWaitingDownload(ids.get(position), types.get(position));//取消下载成功
                        if (mAdapter != null) {
                            mAdapter.cancelWaiting(position, ids.get(position), types.get(position));
                        }
                        break;
                    //取消按钮，点击“下载状态”->“暂停下载”
                    case 2:
                        // Sets the shared stop flag read elsewhere and shows the row as
                        // failed/paused straight away.
                        BaseApplication.isStop = true;
                        if (mAdapter != null) {
                            mAdapter.setOnError(position, ids.get(position), types.get(position));
                        }
                        break;
                    //点击“已下载”
                    case 3:

                        try {
                            // The SongDetail is stored in a field because permissionSuccess needs
                            // it after the camera permission request completes.
                            songDetail = dao.selectSong(ids.get(position), types.get(position));
                            // Request code 2 must match the case in permissionSuccess that opens
                            // the singing screen.
                            requestPermission(new String[]{"android.permission.CAMERA"}, 2);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }


            }
        });

    }


    /**
     * Called from the base class once requested permissions are granted; code 2 opens
     * OpenCameraActivity with the SongDetail saved when the downloaded row was clicked.
     */
    @Override
    public void permissionSuccess(int request_code_permission) {
        super.permissionSuccess(request_code_permission);
        switch (request_code_permission) {
            //相机的权限
            case 2:

                Intent intent = new Intent(ChooseActivity.this, OpenCameraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }
    }


    /**
     * 开始下载
     */
    public void startDownload(int position) {


        toast("《" + names.get(position) + "》已准备下载，请稍后");
        mAdapter.setWaitDownload(position, ids.get(position), types.get(position));

        Intent intent = new Intent(this,DownloadAllService.class);
        // All five parallel lists are read at the same index, so they must stay the same length as
        // the adapter's rows.
        ParameterBean parameterBean = new ParameterBean(ids.get(position), types.get(position), names.
                get(position), singerNames.get(position), position);
        parameterBean.setImgCover(imgCoverList.get(position));
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean",parameterBean);
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        startService(intent);
    }

    /**
     * 运营商网络下提示流量消耗，确认后开始下载
     */
    private void netNotice(final int position, final int isNoticeOnce) {
        // The reused dialog view may still be attached to the previous dialog, and Android does
        // not allow adding a view that already has a parent, so it is detached first.
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }

        new MyAlertDialog(this, dialog).builder()
                .setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？").setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.isNoticeOnce = isNoticeOnce;
                startDownload(position);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }


    /**
     * The back button closes this screen; every other view opens its screen and reuses the intent
     * field.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.choose_back:
                finishActivity();
                break;
            case R.id.choose_top_rl: // 搜索

                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvSinger://歌手

                intent = new Intent(this, SingerIndexNewActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvType:// 分类

                intent = new Intent(this, TypeIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvTop:// 排行

                intent = new Intent(this, TopIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvLocal://本地

                intent = new Intent(this, LocalMusicIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvDownload:// 下载

                intent = new Intent(this, DownloadSongActivity.class);
                startActivity(intent);
                break;
            case R.id.choose_tvRecently:// 最近

                intent = new Intent(this, RecentlyIndexActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 回调设置下载进度
     */

    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        if (mAdapter != null) {
            mAdapter.setDownloadProgress(position, percent, songId, musicType);
        }

        LogUtils.w("TAG1", "Activity==position:" + position + ",percent" + percent);
    }

    /**
     * Marks the row as downloaded when the service reports that it finished.
     */
    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (mAdapter != null) {
            mAdapter.setFinishImg(position, songId, musicType);
        }
    }

    /**
     * Shows the row as failed or paused when the download service reports an exception.
     */
    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (mAdapter != null) {
            mAdapter.setOnError(position, songId, musicType);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //在回来界面的时候，设置歌曲的下载状态
        if (mAdapter != null) {
            refreshDownloadStatue(mAdapter.getBeanList());
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered in onCreate, so it is released here to match, not in
        // onPause; rows keep updating while another screen is on top.
        super.onDestroy();
        unRegisterReceiver();
    }

    @Override
    public void onPause() {
        // Analytics session tracking is split between onResume and onPause.
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
