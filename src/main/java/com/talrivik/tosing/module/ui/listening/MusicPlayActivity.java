/*
 * Plays one item (audio or video) out of a song list and shows its name, artwork, progress, lyrics
 * and download status. The list and index come either from the launching intent or, when the
 * intent's "isFloating" extra is set, from MyService's static state. Intent data is copied into
 * the index-aligned lists ids, types, names, singerNames and sizeList and the fields songId,
 * musicType and position. A storage-permission grant then sends audio to playMp3 and anything else
 * to downloadData, which uses a stored recording or a network detail request before handler
 * messages call firstPlay. Playback itself is driven by broadcast actions; time, buffering,
 * completion and error come back through Mybroad, while MusicReceiver reports download progress to
 * the ISetProgress methods.
 */
package com.talrivik.tosing.module.ui.listening;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.aidl.ServicePlayer;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.common.view.FlikerProgressBar;
import com.talrivik.tosing.common.view.Indicator;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.listening.adapter.ListenPagerAdapter;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, MyService.OnCacheListener, ISetProgress {
    /**
     * Set by isAllExist from the same "singer-song" base name; all four must exist before the
     * database is asked whether the download is complete.
     */
    File ycFile;
    File bzFile;
    File lrcFile;
    File krcFile;
    /**
     * Hosts the video view in musicPlaying_fragment; receives the id lists through setIntentData
     * and mirrors the practice/download bar through setPracticeBg.
     */
    public FragmentMV fragment;
    private ImageView bgImg;
    private View dialog;
    private RelativeLayout rlController;
    private RelativeLayout rlContent;
    private SeekBar seekBar;
    private ImageView ivBack;
    private CircleImageView ivIcon;
    private RelativeLayout relative;
    private TextView tvTopTitle;
    private TextView tvTitle;
    private TextView tvSinger;
    private TextView statueTv;
    private FlikerProgressBar flikerProgressBar;
    private TextView tvCurrent;
    private TextView tvTotal;


    private LinearLayout control;
    public ImageView ivMode;
    public ImageView ivLast;
    public ImageView ivPlay;
    public ImageView ivNext;
    public ImageView ivFull;


    private FragmentManager manager;
    private FragmentTransaction fragmentTransaction;
    public FrameLayout frameLayout;
    private ViewPager viewPager;
    private Indicator indicator;

    /**
     * Values used here: 0 makes the play buttons start loading again, 1 is set on ACTION_SUCCESS
     * and shows the pause icon, 2 is set in onResume when MyService reports state 3; the mp3 play
     * button swaps between 1 and 2.
     */
    public int playState;

    /**
     * styleMusic only ever moves this between 0 and 1; ACTION_COMPLETE reads it to pick the next
     * item (0) or replay path (1).
     */
    private int mode = 0;//0循环播放1:单曲循环
    //下载，播放，解析所需要的数据
    public String songId;
    public String size;
    public String musicType = "video";//video:MV   audio:点唱
    public String songName;
    public String singerName;
    public String imgHead;
    public String imgAlbumUrl;
    public String lrcUrl, krcUrl;
    /**
     * The five lists are filled together from the same HotSong, so one index names the same song
     * in each; position indexes all of them.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    private List<String> sizeList = new ArrayList<>();
    //从intent获取数据
    public int position;//传过来的下标
    public SongBean songBean;
    public HotSong hotSong;
    /**
     * Sent whole to the player in the FIRST_PLAY broadcasts, so the service can step through the
     * list itself.
     */
    private List<HotSong> allSongList = new ArrayList<>();
    //下载相关
    private DownloadManager dao;
    public int downloadStatue;//下载歌曲的状态 0未下载，1等待下载，2正在下载，3下载完成
    /**
     * Set by isHasFile to the original-track file it checked, mp3Dir for audio and mp4Dir for
     * video.
     */
    private File file;//下载的文件
    private SongDetail songDetail;
    //根据文件是否存在判断 是否录过
    public boolean isRecord;
    public boolean isDownload;
    /**
     * The playback source handed to firstPlay: oriPath from the download database in isHasRecord,
     * or ycUrl from the detail response in getSongDetail.
     */
    private String path;
    /**
     * Filled from the detail response and stored in the play history entry that firstPlay writes
     * for video.
     */
    private int num;

    //--------mp3
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;

    private RelativeLayout mp3_head;
    private ImageView mp3Back;
    private TextView mp3Current;
    private TextView mp3Total;
    private SeekBar mp3Seekbar;
    private ImageView mp3Last;
    private ImageView mp3Play;
    private ImageView mp3Next;
    private ImageView mp3Mode;

    private MusicReceiver musicReceiver;
    private IntentFilter mFilter;

    private RelativeLayout all_rl;
    private LinearLayout mp3_control;
    private LinearLayout mp3_progress;

    //------tolyric
    private FragmentKrc fragmentKrc;
    private FragmentLry fragmentLry;

    private Intent intent;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop around the App Indexing
     * start and end calls.
     */
    private GoogleApiClient client;//谷歌App Indexing

    /**
     * Switched to false by setFullScreen and back to true by setSmallScreeen.
     */
    private boolean isPortrait = true;

    /**
     * Swaps in the given list reference; getIntentData and getFloatingData reassign allSongList
     * again on the next intent.
     */
    public void setAllSongList(List<HotSong> allSongList) {
        this.allSongList = allSongList;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    /**
     * Replaces the whole list, so callers must keep it aligned index for index with types, names
     * and singerNames.
     */
    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public List<String> getSizeList() {
        return sizeList;
    }

    public void setSizeList(List<String> sizeList) {
        this.sizeList = sizeList;
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public ArrayList<String> getSingerNames() {
        return singerNames;
    }

    public void setSingerNames(ArrayList<String> singerNames) {
        this.singerNames = singerNames;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: initData and initEvent use the views and the dao found there.
        setContentView(R.layout.music_playing_activity);
        /**第一步：初始化UI*/
        initView();
        /**第二步：初始化数据*/
        initData();
        /**第三步：设置监听*/
        initEvent();
        // Only built here; onStart, which the system calls after onCreate, connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-checks the files and download queue each time the activity returns, since downloads
        // can finish while it is in the background.
        isAllExist();
        // Brings the play icons in line with the service when it reports state 3, and marks
        // playState 2 so the mp3 button's next tap sends musicPlay(true).
        if (MyService.getPlayState() == 3) {
            playState = 2;
            ivPlay.setImageResource(R.drawable.music_play);
            mp3Play.setImageResource(R.drawable.music_play);
        }


    }

    @Override
    protected void onDestroy() {

        // Both receivers registered in initView are removed before super.onDestroy; the screen-on
        // flag is released so it does not outlive the page.
        if (myBD != null) {
            unregisterReceiver(myBD);
        }
        unRegisterReceiver();
        PowerManagerUtil.keepScreenOn(this, false);
        super.onDestroy();
        unbindService(serviceConnection);

    }

    private Mybroad myBD;

    public void initView() {
        // Registered before the views are found, so download broadcasts can arrive as soon as
        // initView returns.
        registerReceiver();
        bindServiceConnection();
        // The cache listener maps a buffer percentage onto the mp3 bar's range: with a max of
        // 240000 and progress 25 the secondary progress becomes 60000.
        myService = new MyService(this, new MyService.OnCacheListener() {
            @Override
            public void getCacheProgress(int progress) {
                mp3Seekbar.setSecondaryProgress(progress * mp3Seekbar.getMax() / 100);
            }
        });

        // Must exist before zhuce, which registers this very instance for the playback actions.
        myBD = new Mybroad();
        zhuce();
        //最外层rl
        all_rl = (RelativeLayout) findViewById(R.id.all_rl);

        //背景虚化图片
        bgImg = (ImageView) findViewById(R.id.bg_img);
        rlController = (RelativeLayout) findViewById(R.id.musicPlaying_rl);
        rlContent = (RelativeLayout) findViewById(R.id.musicPlaying_content_rl);
        frameLayout = (FrameLayout) findViewById(R.id.musicPlaying_fragment);
        viewPager = (ViewPager) findViewById(R.id.musicPlaying_vp);
        indicator = (Indicator) findViewById(R.id.musicPlaying_indicator);
        seekBar = (SeekBar) findViewById(R.id.musicPlaying_sb);
        ivBack = (ImageView) findViewById(R.id.musicPlaying_ivBack);
        tvTopTitle = (TextView) findViewById(R.id.musicPlaying_ivTopTitle);
        ivIcon = (CircleImageView) findViewById(R.id.musicPlaying_ivICon);
        tvTitle = (TextView) findViewById(R.id.musicPlaying_tvTitle);
        tvSinger = (TextView) findViewById(R.id.musicPlaying_tvSinger);
        statueTv = (TextView) findViewById(R.id.statue_tv);
        flikerProgressBar = (FlikerProgressBar) findViewById(R.id.flikerProgressBar);
        tvCurrent = (TextView) findViewById(R.id.musicPlaying_tvCurrent);
        tvTotal = (TextView) findViewById(R.id.musicPlaying_tvTotal);
        relative = (RelativeLayout) findViewById(R.id.relative);
        control = (LinearLayout) findViewById(R.id.musicPlaying_ll);
        ivMode = (ImageView) findViewById(R.id.musicPlaying_ivMode);
        ivLast = (ImageView) findViewById(R.id.musicPlaying_ivLast);
        ivPlay = (ImageView) findViewById(R.id.musicPlaying_ivPlay);
        ivNext = (ImageView) findViewById(R.id.musicPlaying_ivNext);
        ivFull = (ImageView) findViewById(R.id.musicPlaying_ivFull);


        //---mp3控件
        mp3_head = (RelativeLayout) findViewById(R.id.mp3_head);
        mp3Back = (ImageView) findViewById(R.id.mp3_back);
        mp3Current = (TextView) findViewById(R.id.mp3_current);
        mp3Total = (TextView) findViewById(R.id.mp3_tvTotal);
        mp3Seekbar = (SeekBar) findViewById(R.id.mp3_sb);
        mp3Last = (ImageView) findViewById(R.id.mp3_ivLast);
        mp3Play = (ImageView) findViewById(R.id.mp3_ivPlay);
        mp3Next = (ImageView) findViewById(R.id.mp3_ivNext);
        mp3Mode = (ImageView) findViewById(R.id.mp3_ivMode);
        mp3_progress = (LinearLayout) findViewById(R.id.mp3_progress);
        mp3_control = (LinearLayout) findViewById(R.id.mp3_ll);


        // Shared download database handle used by isHasRecord, isAllExist, downloadData and
        // practiceSongClick.
        dao = DownloadManager.getDownloadManager(this);
        // Inflated once and reused by every network prompt; playNetDialog and netNotice detach it
        // from its old parent before each new dialog adopts it.
        dialog = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);
    }

    /**
     * Handler message codes: -555 is the 12 s loading timeout, 111 plays a file already on disk,
     * 222 plays after a detail request, 123 starts an audio item, -11 reports a failed request, 1
     * hides the video controls and 113 refreshes the lyrics.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // Fires when the 12 s set by playMp3, downloadData or a confirmed prompt passes
            // without closeLoadingDialog removing it.
            case -555:
                playState = 0;
                ivPlay.setImageResource(R.drawable.music_play);
                mp3Play.setImageResource(R.drawable.music_play);
                toast("歌曲播放失败");
                closeLoadingDialog();
                break;
            case 111:
                showName();
                // The fragment gets the current id and lists before firstPlay broadcasts, so its
                // state matches the item being started.
                fragment.setIntentData(songId, ids, names, types, singerNames);
                firstPlay(path);
                break;
            case 123:
                // Audio goes to the service as list, index and tag 1 under FIRST_PLAY, with no
                // URL, unlike the firstPlay path used for video.
                Intent intent = new Intent();
                intent.putExtra("songList", (Serializable) allSongList);
                intent.putExtra("position", position);
                intent.putExtra("tag", 1);
                intent.setAction("FIRST_PLAY");
                sendBroadcast(intent);
                break;
            case -11:
                closeLoadingDialog();
                toast("服务器或者网络异常");
                break;

            case 222:
                // A path of six characters or fewer counts as unusable; null, "" and "http:" all
                // end here with the loading dialog closed.
                if (path == null || path.length() <= 6) {
                    closeLoadingDialog();
                    Toast.makeText(MusicPlayActivity.this, "歌曲地址有误,请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    showName();
                    fragment.setIntentData(songId, ids, names, types, singerNames);
                    firstPlay(path);
                }

                break;
            case 1:
                // Posted by controllerShow three seconds after the video controls appear, hiding
                // them again.
                control.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
                break;
            case 113:
                // Posted by getFloatingData 500 ms after a restore, so the lyric broadcast goes
                // out once the views have settled.
                updateLrc();

                break;
        }

    }

    public void initData() {
        manager = getSupportFragmentManager();
        // The transaction puts FragmentMV into musicPlaying_fragment; playback handlers call
        // methods on it, so it is created before the intent is read.
        fragmentTransaction = manager.beginTransaction();
        fragment = new FragmentMV(this);
        // Scales a buffer percentage onto the video bar: with a max of 180000 and 50 percent the
        // secondary progress is 90000.
        fragment.setOnCacheListener(new MyService.OnCacheListener() {
            @Override
            public void getCacheProgress(int progress) {
                seekBar.setSecondaryProgress(seekBar.getMax() * (progress) / 100);
            }
        });
        fragmentTransaction.replace(R.id.musicPlaying_fragment, fragment);
        fragmentTransaction.commit();
        // Two dots for the two pager pages, lyrics at index 0 and hot music at 1; onPageSelected
        // moves the dot and refreshes lyrics on page 0.
        indicator.setCount(2);
        indicator.setPadding(DisplayUtil.dip2px(this, 8));
        indicator.setRadius(DisplayUtil.dip2px(this, 4));
        List<Fragment> list = new ArrayList<>();
        Fragment hotMusic = new FragmentHotMusic();

        fragmentKrc = new FragmentKrc();
        list.add(fragmentKrc);
        list.add(hotMusic);
        ListenPagerAdapter adapter = new ListenPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        Intent intent = getIntent();
        // A true flag means the list and index are taken from MyService instead of the intent's
        // extras.
        boolean isFloating = intent.getBooleanExtra("isFloating", false);
        if (!isFloating) {
            getIntentData(intent);
        } else {
            getFloatingData();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats initData's choice for an intent delivered to the running activity, without
        // recreating the fragments.
        boolean isFloating = intent.getBooleanExtra("isFloating", false);
        if (!isFloating) {
            getIntentData(intent);
        } else {
            getFloatingData();
        }
    }

    private void getIntentData(Intent intent) {

        if (intent != null) {
            // Cleared before the new item is handled so a previous song's recording or file state
            // is not carried over.
            isRecord = false;
            isDownload = false;
            allSongList = (List<HotSong>) intent.getSerializableExtra("songList");
            // -1 marks a missing extra; the check below then starts nothing.
            position = intent.getIntExtra("position", -1);
            // The lists are rebuilt only from a non-empty song list; otherwise the previous lists
            // stay and the index check below uses them.
            if (allSongList != null && allSongList.size() > 0) {
                sizeList.clear();
                ids.clear();
                types.clear();
                names.clear();
                singerNames.clear();

                // Null entries are skipped; the scalar fields end the loop holding the last song's
                // values until the index lookup below overwrites them.
                for (int i = 0; i < allSongList.size(); i++) {
                    hotSong = allSongList.get(i);
                    if (hotSong != null) {
                        size = hotSong.getSize();
                        songId = hotSong.getId();
                        musicType = hotSong.getType();
                        songName = hotSong.getName();
                        singerName = hotSong.getSingerName();
                        sizeList.add(size);
                        ids.add(songId);
                        types.add(musicType);
                        names.add(songName);
                        singerNames.add(singerName);
                    }
                }
            }
            // Picks the current song by index: with five songs and position 2 it takes ids.get(2)
            // and the matching type, name and singer.
            if (ids.size() > 0 && types.size() > 0 && position != -1) {
                songId = ids.get(position);
                //将歌曲id和type更新
                musicType = types.get(position);
                songName = names.get(position);
                singerName = singerNames.get(position);
                //下载数据
                requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 3);

            }
        }
    }

    private void getFloatingData() {
        // A restored page assumes playback is running, so the play buttons treat it as state 1.
        playState = 1;
        allSongList = MyService.getAllSongList();
        position = MyService.getPosition();
        // When the service reports state 2, the 100 ms lyric loop is started at once, since no
        // ACTION_SUCCESS will arrive for a song already playing.
        if (MyService.getPlayState() == 2) {
            handler.postDelayed(mRunnable, 100);
        }


        // Returns early on a missing list or an index past its end: with three songs and position
        // 3 nothing is restored.
        if (allSongList == null || allSongList.size() <= position) return;
        sizeList.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
        for (int i = 0; i < allSongList.size(); i++) {
            hotSong = allSongList.get(i);
            if (hotSong != null) {
                size = hotSong.getSize();
                songId = hotSong.getId();
                musicType = hotSong.getType();
                songName = hotSong.getName();
                singerName = hotSong.getSingerName();
                sizeList.add(size);
                ids.add(songId);
                types.add(musicType);
                names.add(songName);
                singerNames.add(singerName);
            }
        }

        if (ids.size() > 0 && types.size() > 0 && position != -1) {
            songId = ids.get(position);
            //将歌曲id和type更新
            musicType = types.get(position);
            songName = names.get(position);
            singerName = singerNames.get(position);
            if (fragment != null) {
                fragment.setIntentData(songId, ids, names, types, singerNames);
            }
            // Artwork comes from the HotSong at the index, while lyric URLs and the duration come
            // from the service's current state.
            hotSong = allSongList.get(position);
            imgAlbumUrl = hotSong.getImgAlbumUrl();
            songName = hotSong.getName();
            singerName = hotSong.getSingerName();
            imgHead = hotSong.getImgHead();
            lrcUrl = MyService.getLrcUrl();
            krcUrl = MyService.getKrcUrl();
            // total is read later by showName as the mp3 bar's maximum and label until
            // ACTION_MAXTIME arrives.
            total = MyService.getTotal();

            if (ids.size() > 0 && types.size() > 0 && position != -1) {
                songId = ids.get(position);
                //将歌曲id和type更新
                musicType = types.get(position);
                songName = names.get(position);
                singerName = singerNames.get(position);
                if (fragment != null) {
                    fragment.setIntentData(songId, ids, names, types, singerNames);
                }
                isRecord = false;
                isDownload = false;
                // A restored item starts with status 0; onResume's isAllExist recomputes it from
                // the files and queue.
                downloadStatue = 0;
                showName();
                // Sends the restored lyric URLs to the lyric views after 500 ms through message
                // 113.
                handler.sendEmptyMessageDelayed(113, 500);

            }
        }

    }

    @Override
    public void permissionSuccess(int request_code_permission) {
        super.permissionSuccess(request_code_permission);
        switch (request_code_permission) {
            case 3:
                // Only the string "audio" takes the mp3 path; every other type, null included,
                // goes through downloadData.
                if ("audio".equals(musicType)) {
                    playMp3();
                } else {
                    downloadData();
                }
                break;
            // Reached after practiceSongClick asked for the camera; songDetail was loaded there
            // from the download database before the request.
            case 2://练歌
                Intent intent = new Intent(MusicPlayActivity.this, OpenCameraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    public void playMp3() {
        // Any video playback and the fragment are stopped before the audio request, so two players
        // do not run at once.
        if(PlayerManager.getPlayer().isPlaying()){
            PlayerManager.getPlayer().stop();
        }
        if (fragment != null) {
            fragment.stop();
        }

        showLoadingDialog(this, "加载中...", false);
        // Arms the 12 s failure timeout; closeLoadingDialog removes it once the service reports
        // success or error.
        handler.sendEmptyMessageDelayed(-555, 12000);
        // The audio request itself goes out 100 ms later through message 123.
        handler.sendEmptyMessageDelayed(123, 100);
    }

    //点击时下载数据，获取歌词数据，播放
    public void downloadData() {
        if(PlayerManager.getPlayer().isPlaying()){
            PlayerManager.getPlayer().stop();
        }
        if (fragment != null) {
            fragment.stop();
        }

        showLoadingDialog(this, "加载中...", false);
        handler.sendEmptyMessageDelayed(-555, 12000);
        // Reset before the lookups below, which set isRecord and isDownload again for the new
        // song.
        isRecord = false;
        isDownload = false;
        downloadStatue = 0;
        // Three outcomes: a stored recording whose file exists plays from disk (111); a recording
        // whose file is gone has its oriPath cleared and is requested again; no recording is
        // requested directly.
        if (isHasRecord()) {//有录音
            if (isHasFile(musicType)) {//有文件
                handler.sendEmptyMessageDelayed(111, 100);
            } else {//没文件
                //没文件delete path
                dao.setFieldNull("oriPath", null, songId, musicType);
                requestSong(songId, musicType);
            }
        } else {//没录过直接拿id和type重新请求接口
            requestSong(songId, musicType);

        }
    }

    //判断是否有录音
    private boolean isHasRecord() {
        // Reads the stored row for this id and type; a non-empty oriPath makes it a recording and
        // copies its path, names, lyric paths, artwork and size into the fields.
        SongDetail songDetail = dao.selectSong(songId, musicType);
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
        } else {
            isRecord = false;
        }
        return isRecord;
    }

    //判断歌曲文件是否全部已下载
    private int isAllExist() {

        // Any missing identity field gives status 0 without touching the disk.
        if (songId == null || musicType == null || songName == null || singerName == null) {
            downloadStatue = 0;
        } else {
            // Video keeps the original in mp4Dir and the accompaniment in accDir, both .mp4; audio
            // uses the same folders with .mp3.
            if ("video".equals(musicType)) {
                ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
            } else if ("audio".equals(musicType)) {
                ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
            }
            lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
            krcFile = new File(krcDir + singerName + "-" + songName + ".krc");

            // All four files present and the database reporting a full download gives 3; in any
            // other case the status is 1 when DownloadAllService has the song queued and 0 if not.
            if (lrcFile.exists() && ycFile.exists() && bzFile.exists() && krcFile.exists()) {
                boolean isAllDownload = dao.isAllDownload(songId, musicType);
                if (isAllDownload) {
                    //数据库有并且之后没有更新的数据
                    downloadStatue = 3;
                } else {
                    //数据库没有
                    if (DownloadAllService.isWaiting(songId, musicType)) {
                        downloadStatue = 1;
                    } else {
                        downloadStatue = 0;
                    }
                }
            } else {
                if (DownloadAllService.isWaiting(songId, musicType)) {
                    downloadStatue = 1;
                } else {
                    downloadStatue = 0;
                }
            }
        }


        // The activity's bar and the fragment's copy are updated from the same status so both show
        // the same state.
        setPracticeBackground(downloadStatue, 0);
        if (fragment != null) {
            fragment.setPracticeBg(downloadStatue, 0);
        }
        return downloadStatue;
    }

    //根据类型判断文件是否已经下载
    private boolean isHasFile(String musicType) {
        // Only the original track is checked, in mp3Dir for audio and mp4Dir for video; for any
        // other type isDownload keeps its previous value.
        if ("audio".equals(musicType)) {
            file = new File(mp3Dir + singerName + "-" + songName + ".mp3");
            if (file.exists()) {
                isDownload = true;
            } else {
                isDownload = false;
            }
        } else if ("video".equals(musicType)) {
            file = new File(mp4Dir + singerName + "-" + songName + ".mp4");
            if (file.exists()) {
                isDownload = true;
            } else {
                isDownload = false;
            }
        }
        return isDownload;
    }

    //播放歌曲
    public void firstPlay(String ycUrl) {


        Intent intent = new Intent();
        // The service gets the source, the whole list with the index, and the lyric URLs and names
        // in one broadcast, so it can show lyrics for the new song.
        intent.putExtra("ycUrl", ycUrl);
        intent.putExtra("songList", (Serializable) allSongList);
        intent.putExtra("position", position);
        intent.putExtra("lrcUrl", lrcUrl);
        intent.putExtra("krcUrl", krcUrl);
        intent.putExtra("songName", songName);
        intent.putExtra("singerName", singerName);


        // The action picks the audio or video handler on the receiving side.
        if ("audio".equals(musicType)) {
            intent.setAction("FIRST_PLAY");
        } else if ("video".equals(musicType)) {
            intent.setAction("FIRST_PLAY_VIDEO");
        }
        sendBroadcast(intent);

        //保存最近听过
        if ("video".equals(musicType)) {
            long time = System.currentTimeMillis();
            PlayedHistory history = new PlayedHistory(songId, songName, singerName, musicType, time, imgHead, num,
                    null, imgAlbumUrl, size);
            HistoryDBManager.getHistoryManager().insert(history);
        }


    }

    //设置练歌界面的背景图
    public void setPracticeBackground(int statue, int percent) {
        // Status 0 shows the red download label, 3 the white sing label, 1 and 2 the progress bar;
        // percent is used only for 2, and 1 always resets to 0.
        switch (statue) {
            case 0://点击下载歌曲
                flikerProgressBar.setVisibility(View.GONE);
                statueTv.setVisibility(View.VISIBLE);
                statueTv.setText(R.string.download_song);
                statueTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                statueTv.setBackgroundResource(R.drawable.shape_sing_bar_red_bg);
                break;
            case 1://准备下载
                statueTv.setVisibility(View.GONE);
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.reset();
                flikerProgressBar.setProgress(0f);
                break;
            case 2://正在下载
                statueTv.setVisibility(View.GONE);
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.reset();
                flikerProgressBar.setProgress(percent);

                break;
            case 3://点击练歌
                flikerProgressBar.setVisibility(View.GONE);
                statueTv.setVisibility(View.VISIBLE);
                statueTv.setText(R.string.sing);
                statueTv.setTextColor(getResources().getColor(R.color.white));
                statueTv.setBackgroundResource(R.drawable.shape_sing_bar_bg);
                break;
        }
    }

    //显示信息
    public void showName() {
        // Any type other than "audio" is laid out as video.
        if ("audio".equals(musicType)) {
            hideOrShowWidget(false);
        } else {
            hideOrShowWidget(true);
        }

        // Buffer marks from the previous song are cleared before the new one loads.
        seekBar.setSecondaryProgress(0);
        mp3Seekbar.setSecondaryProgress(0);
        ImageLoader.getImageViewLoad(ivIcon, imgHead, R.drawable.default_icon);

        if (songName != null && singerName != null) {
            tvTitle.setText(songName);
            tvTopTitle.setText(songName);
            tvSinger.setText(singerName);

            // Uses total, which only getFloatingData sets; ACTION_MAXTIME later replaces both the
            // maximum and the label.
            mp3Seekbar.setMax(total);
            mp3Total.setText(TimeUtil.mill2mmss(total));
            if (PlayerManager.getPlayer().isPlaying()) {
                mp3Play.setImageResource(R.drawable.music_pause);
            }
            //虚化背景
            if (imgAlbumUrl != null && imgAlbumUrl.length() > 6) {
                ImageLoader.getDiskCache(imgAlbumUrl);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgAlbumUrl, bgImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Failed and cancelled loads both fall back to the bundled picture, so the
                        // background is always redrawn.
                        setBg(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setBg(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setBg(null);

                    }
                });

            }
        }
    }

    private void setBg(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap, from a failed load, is replaced by the bundled tv_mv drawable before
            // blurring.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
        }
        doBlurnew(null, bitmap);
    }

    private void doBlurnew(ImageView iv, Bitmap bitmap) {
        if (bitmap != null) {
            LogUtils.w("TAG", "imgAlbumUrl:" + imgAlbumUrl + "---hashCode:" + imgAlbumUrl.hashCode() + "---Bitmap:" + bitmap.toString());
            int scalingFacror = 20;
            int radius = 8;
            //首先缩小原图:先缩放成原来的20分之一，然后模糊。
            int width = bitmap.getWidth() / scalingFacror;
            int height = bitmap.getHeight() / scalingFacror;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            final Bitmap blurBitmap = Blur.fastblur(this, scaledBitmap, radius);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                // setImageBitmap is posted to the view's queue, so it runs on the UI thread
                // whatever thread the loader callback ran on.
                bgImg.post(new Runnable() {
                    @Override
                    public void run() {
                        bgImg.setImageBitmap(blurBitmap);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void hideOrShowWidget(boolean isVideo) {
        if (isVideo) {
            // With fragment.tag at 0 the video area, controller and progress row are shown on the
            // play background colour; otherwise only the progress row is hidden.
            if (fragment != null && fragment.tag == 0) {
                all_rl.setBackgroundColor(getResources().getColor(R.color.bg_play));
                frameLayout.setVisibility(View.VISIBLE);
                rlController.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                tvCurrent.setVisibility(View.VISIBLE);
                tvTotal.setVisibility(View.VISIBLE);

            } else {
                seekBar.setVisibility(View.GONE);
                tvCurrent.setVisibility(View.GONE);
                tvTotal.setVisibility(View.GONE);
            }

            // The mp3 header, controls and progress row are hidden for video and shown for audio,
            // so only one set of controls is visible.
            mp3_head.setVisibility(View.GONE);
            mp3_control.setVisibility(View.GONE);
            mp3_progress.setVisibility(View.GONE);

        } else {
            frameLayout.setVisibility(View.GONE);
            rlController.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            tvCurrent.setVisibility(View.GONE);
            tvTotal.setVisibility(View.GONE);

            mp3_head.setVisibility(View.VISIBLE);
            mp3_control.setVisibility(View.VISIBLE);
            mp3_progress.setVisibility(View.VISIBLE);
            // Makes the status bar translucent with alpha 70 over the header view, which the
            // library offsets to sit below it.
            StatusBarUtil.setTranslucentForImageView(this, 70, findViewById(R.id.head_relative));

        }

    }

    //获取歌曲详情
    private void requestSong(final String songId, final String musicType) {
        // States 0 and 1 always prompt; state 2 prompts unless isNoticeOnce is 1; states 3 and 4
        // request at once; state 5 closes the loader and reports no network.
        switch (BaseApplication.wifiState) {
            case 0:
            case 1:
                playNetDialog(songId, musicType, 0);
                break;
            case 2:
                if (BaseApplication.isNoticeOnce == 1) {
                    getSongDetail(songId, musicType);
                } else {
                    playNetDialog(songId, musicType, 1);
                }
                break;
            case 3:
            case 4:
                getSongDetail(songId, musicType);
                break;
            case 5:
                closeLoadingDialog();
                toast("网络未连接，请检查网络");
                break;
        }
    }

    private void playNetDialog(final String songId, final String musicType, final int isNoticeOnce) {
        // The timeout is removed while the prompt waits, so a slow answer does not count as a
        // failed load.
        handler.removeMessages(-555);
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        new MyAlertDialog(this, dialog).builder().setMsg("您当前处于非WIFI状态，确认要继续播放吗？").setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming re-arms the 12 s timeout before the detail request starts.
                        handler.sendEmptyMessageDelayed(-555, 12000);
                        // requestSong passes 1 only in state 2, so confirming there stops later
                        // state-2 requests from prompting.
                        BaseApplication.isNoticeOnce = isNoticeOnce;
                        getSongDetail(songId, musicType);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoadingDialog();
                // Declining closes the loader and leaves the player page.
                finishActivity();
            }
        }).show();
    }

    /**
     * Raised by ACTION_ERROR with tag 3; confirming answers the player with ACTION_ENSURE instead
     * of requesting song details here.
     */
    private void playNetDialog() {
        handler.removeMessages(-555);
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        new MyAlertDialog(this, dialog).builder().setMsg("您当前处于非WIFI状态，确认要继续播放吗？").setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessageDelayed(-555, 12000);
                        // Records the answer as 1 only when the state is 2, the same rule the
                        // four-argument prompt follows.
                        BaseApplication.isNoticeOnce = BaseApplication.wifiState == 2 ? 1 : 0;
                        intent = new Intent();
                        intent.setAction("ACTION_ENSURE");
                        sendBroadcast(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoadingDialog();
                finishActivity();
            }
        }).show();
    }


    private void getSongDetail(final String songId, final String musicType) {
        // The fields below are all written before message 222 is sent, since handMsg reads path,
        // names and lyric URLs from them.
        SongUrl.api_SongUrl_Mp3(songId, "0", "n", "1", musicType, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("TAG", "在线听歌数据,请求失败");
                handler.sendEmptyMessage(-11);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String allData = response.body().string();
                // Only return code 0 counts as success; any other code, like a transport failure,
                // ends in message -11.
                int code = JsonParserFirst.getRetCode(allData);
                if (code == 0) {
                    LogUtils.w("TAG", "在线听歌数据：" + allData);//得到data，解析对象，得到类型和songId
                    try {
                        JSONObject jsonObject = new JSONObject(allData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        songBean = SongBean.objectFromData(data.toString());
                        // The server's type replaces the requested one and decides which broadcast
                        // firstPlay sends.
                        MusicPlayActivity.this.musicType = songBean.getType();
                        songName = songBean.getname();
                        singerName = songBean.getsingerName();
                        imgHead = songBean.getimgHead();
                        path = songBean.getYcUrl();
                        lrcUrl = songBean.getGcUrl();
                        krcUrl = songBean.getToneUrl();
                        imgAlbumUrl = songBean.getimgAlbumUrl();
                        num = songBean.getnum();
                        size = songBean.getSize();
                        handler.sendEmptyMessage(222);
                    } catch (JSONException e) {
                        // A malformed body sends no message, so the loader stays until the 12 s
                        // timeout fires.
                        e.printStackTrace();
                    }

                } else {
                    handler.sendEmptyMessage(-11);
                }
            }
        });
    }

    public void initEvent() {
        ivBack.setOnClickListener(this);
        statueTv.setOnClickListener(this);
        flikerProgressBar.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivFull.setOnClickListener(this);

        mp3Back.setOnClickListener(this);
        mp3Last.setOnClickListener(this);
        mp3Next.setOnClickListener(this);
        mp3Play.setOnClickListener(this);
        mp3Mode.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        /**seekbar监听*/
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are broadcast; progress set from ACTION_NOWTIME would
                // otherwise be sent back as a seek.
                if (fromUser) {
                    Intent intent = new Intent();
                    intent.putExtra("seekbar", progress);

                    // The seek action follows the current type; the mp3 bar below sends the same
                    // two actions.
                    if ("audio".equals(musicType)) {
                        intent.setAction("ACTION_SEEKBAR");
                        sendBroadcast(intent);

                    } else if ("video".equals(musicType)) {
                        intent.setAction("ACTION_SEEKBAR_VIDEO");
                        sendBroadcast(intent);

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mp3Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Intent intent = new Intent();
                    intent.putExtra("seekbar", progress);
                    if ("audio".equals(musicType)) {
                        intent.setAction("ACTION_SEEKBAR");
                        sendBroadcast(intent);

                    } else if ("video".equals(musicType)) {
                        intent.setAction("ACTION_SEEKBAR_VIDEO");
                        sendBroadcast(intent);

                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setIndex(position);
                // Page 0 is the lyric page, which is redrawn whenever it comes into view.
                if (position == 0) {
                    fragmentKrc.resolveLrcView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        // Receives download progress, finish and failure broadcasts and is given this activity as
        // its ISetProgress target, which routes them to setDownloadProgress, setFinishImg and
        // setOnException.
        musicReceiver = new MusicReceiver();
        musicReceiver.setiSetProgress(this);
        mFilter = new IntentFilter();
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        registerReceiver(musicReceiver, mFilter);
    }

    /**
     * 注销广播
     */
    public void unRegisterReceiver() {
        // Guarded because unregisterReceiver throws for a receiver that was never registered.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.musicPlaying_ivBack:
                finish();
                break;
            case R.id.musicPlaying_ivMode:
                styleMusic();
                break;
            case R.id.musicPlaying_ivLast:
                nextMusic(0);
                break;
            case R.id.musicPlaying_ivNext:
                nextMusic(1);
                break;
            case R.id.musicPlaying_fragment: {
                if ("video".equals(musicType)) {
                    controllerShow();

                }
                break;
            }
            case R.id.mp3_back:
                finish();
                break;
            case R.id.musicPlaying_ivPlay:
                // Tapping in state 0 restarts loading through downloadData; states 1 and 2 change
                // the icon and send musicPlay(false).
                if (playState == 1) {
                    ivPlay.setImageResource(R.drawable.music_play);
                    musicPlay(false);

                } else if (playState == 2) {
                    ivPlay.setImageResource(R.drawable.music_pause);
                    musicPlay(false);
                } else if (playState == 0) {
                    downloadData();
                }

                break;
            case R.id.musicPlaying_ivFull:
                // Uses equals on musicType directly, so a null type here throws; audio gets a
                // notice instead of full screen.
                if (musicType.equals("audio")) {
                    Toast.makeText(this, "MP3不支持全屏", Toast.LENGTH_SHORT).show();
                } else {
                    fragment.setFullScreen();
                    hide();
                }
                break;
            case R.id.flikerProgressBar:
                cancelDownload();
                break;
            case R.id.statue_tv:
                practiceSongClick();
                break;
            case R.id.mp3_ivPlay:
                // Toggles between 1 and 2 and sends the matching play flag; state 0 starts the
                // current item again by its type.
                if (playState == 1) {
                    mp3Play.setImageResource(R.drawable.music_play);
                    playState = 2;
                    musicPlay(false);
                } else if (playState == 2) {
                    playState = 1;
                    mp3Play.setImageResource(R.drawable.music_pause);
                    musicPlay(true);

                } else if (playState == 0) {
                    if ("audio".equals(musicType)) {
                        playMp3();
                    } else {
                        downloadData();
                    }

                }
                break;
            case R.id.mp3_ivLast:

                // Steps back with wraparound: from index 0 in a four-song list it goes to index 3.
                position--;
                if (position < 0) {
                    position = ids.size() - 1;
                }
                songId = ids.get(position);
                musicType = types.get(position);
                if(PlayerManager.getPlayer().isPlaying()){
                    PlayerManager.getPlayer().stop();
                }
                fragment.stop();
                if ("audio".equals(musicType)) {
                    playMp3();
                } else {
                    downloadData();
                }
                break;
            case R.id.mp3_ivNext:
                // Steps forward with wraparound: past the last index it returns to 0.
                position++;
                if (position > ids.size() - 1) {
                    position = 0;
                }
                songId = ids.get(position);
                musicType = types.get(position);
                if(PlayerManager.getPlayer().isPlaying()){
                    PlayerManager.getPlayer().stop();
                }
                fragment.stop();
                if ("audio".equals(musicType)) {
                    playMp3();
                } else {
                    downloadData();
                }


                break;
            case R.id.mp3_ivMode:
                styleMusic();
                break;

        }
    }

    public void practiceSongClick() {
        // A completed download (3) loads the stored details and asks for the camera;
        // permissionSuccess with code 2 then opens the recording screen.
        if (downloadStatue == 3) {
            try {
                songDetail = dao.selectSong(songId, musicType);
                requestPermission(new String[]{"android.permission.CAMERA"}, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {//未下载
            // The download follows the same network rules as requestSong, using netNotice as the
            // prompt and starting nothing on state 5.
            switch (BaseApplication.wifiState) {
                case 0:
                case 1:
                    netNotice(position, 0);
                    break;
                case 2:
                    if (BaseApplication.isNoticeOnce == 1) {
                        startDownload(position, songName, singerName, songId, musicType);
                    } else {
                        netNotice(position, 1);
                    }
                    break;
                case 3:
                case 4:
                    startDownload(position, songName, singerName, songId, musicType);
                    break;
                case 5:
                    toast("网络未连接，请检查网络");
                    break;
            }
        }
    }

    public void cancelDownload() {
        // A queued song (1) is taken out of DownloadAllService's wait list; a running one (2) sets
        // BaseApplication.isStop and resets only this activity's bar.
        if (downloadStatue == 1) {
            downloadStatue = 0;
            DownloadAllService.removeWaitingDownload(songId, musicType);
            flikerProgressBar.setVisibility(View.GONE);
            //设置练歌背景
            setPracticeBackground(downloadStatue, 0);
            if (fragment != null) {
                fragment.setPracticeBg(downloadStatue, 0);
            }
        } else if (downloadStatue == 2) {
            BaseApplication.isStop = true;
            downloadStatue = 0;

            setPracticeBackground(downloadStatue, 0);
        }
    }

    private void netNotice(final int position, final int isNoticeOnce) {
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        // Confirming stores isNoticeOnce and starts the download; the negative button only closes
        // the dialog.
        new MyAlertDialog(this, dialog).builder().setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？").setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.isNoticeOnce = isNoticeOnce;
                        startDownload(position, songName, singerName, songId, musicType);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    //开启下载任务
    public void startDownload(int position, String name, String singerName, String id, String type) {
        //准备下载...变成点击
        downloadStatue = 1;
        // Shows the bar at 0 right away, before the service sends its first progress broadcast.
        statueTv.setVisibility(View.GONE);
        flikerProgressBar.setVisibility(View.VISIBLE);
        flikerProgressBar.setProgress(0);
        toast("《" + name + "》已准备下载，请稍后");
        //开启服务，传页面数据和点击按钮（所有的歌词和歌曲）
        Intent intent = new Intent(MusicPlayActivity.this, DownloadAllService.class);
        // Bundles the id, type, names, artwork URL and list index the download service needs under
        // action ACTION_START.
        ParameterBean parameterBean = new ParameterBean(id, type, name, singerName, imgAlbumUrl, position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", parameterBean);
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        startService(intent);
    }

    public void nextMusic(int tag) {

        // One song only gives a notice and an empty list does nothing; otherwise the index wraps,
        // so tag 1 at index 2 of three songs moves to index 0.
        if (ids.size() == 1) {
            toast("当前只有一首歌");
        } else if (ids.size() > 0) {
            if (tag == 0) {
                position--;
                if (position < 0) {
                    position = ids.size() - 1;
                }
                songId = ids.get(position);
                musicType = types.get(position);
            } else {
                position++;
                if (position > ids.size() - 1) {
                    position = 0;
                }
                songId = ids.get(position);
                musicType = types.get(position);
            }
            // The new item is loaded through downloadData, whose lookup and requests decide how it
            // plays.
            downloadData();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreen() {
        isPortrait = false;
        IsFullScreen(true);
        hide();
    }

    private void setSmallScreeen() {
        isPortrait = true;
        IsFullScreen(false);
        show();
    }

    //横竖屏切换代码
    private void IsFullScreen(boolean fullScreen) {
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations; leaving clears both.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 全屏时候的隐藏
     */
    public void hide() {

        rlController.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        tvCurrent.setVisibility(View.GONE);
        tvTotal.setVisibility(View.GONE);
        // New params copy the frame's current size, then fill the parent's height and centre the
        // video once the other views are hidden.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameLayout.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        frameLayout.setLayoutParams(params);


    }

    public int vHeight;
    public int vWidth;

    /**
     * 退出全屏时候的显示
     */
    public void show() {
        setVisibity();
    }

    public void setVisibity() {
        int sWidth = SuperPlayerUtils.getScreenWidth(this);
        // Needs vWidth set by setVideoHeight first; with a 1280×720 video on a 1080 px wide screen
        // the frame height is 720 × 1080 / 1280 = 607.
        int videoHeight = vHeight * sWidth / vWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameLayout.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.height = videoHeight;
        frameLayout.setLayoutParams(params);


        // The controller overlay gets the same height so it covers the video exactly.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlController.getLayoutParams();
        params1.height = videoHeight;
        rlController.setLayoutParams(params1);


        rlController.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        tvCurrent.setVisibility(View.VISIBLE);
        tvTotal.setVisibility(View.VISIBLE);


    }

    /**
     * 点击显示控制栏
     **/
    public void controllerShow() {

        // Hiding by hand also removes the pending auto-hide so a stale message 1 does not act
        // later.
        if (control.isShown()) {
            control.setVisibility(View.GONE);
            relative.setVisibility(View.GONE);
            handler.removeMessages(1);

        } else {
            control.setVisibility(View.VISIBLE);
            relative.setVisibility(View.VISIBLE);

            // Showing queues message 1 after 3000 ms, which hides the controls again unless they
            // are tapped first.
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 3000);


        }
    }

    public void setVideoHeight(int vWidth, int vHeight) {
        // Zero or negative sizes are ignored; a 640×360 video on a 1080 px screen gives 360 × 1080
        // / 640 = 607 for the frame and controller.
        if (vWidth > 0 && vHeight > 0) {
            int sWidth = SuperPlayerUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            params.height = sWidth * vHeight / vWidth;
            frameLayout.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rlController.getLayoutParams();
            params1.height = sWidth * vHeight / vWidth;
            rlController.setLayoutParams(params1);

            // Kept so setVisibity can rebuild the same height when leaving full screen.
            this.vHeight = vHeight;
            this.vWidth = vWidth;
        }
    }

    //播放开关状态
    public void musicPlay(boolean isplay) {
        Intent intent = new Intent();
        // The receiving player reads the "isplay" flag; the action follows the current type.
        intent.putExtra("isplay", isplay);
        if ("audio".equals(musicType)) {
            intent.setAction("ACTION_ISPLAY");
        } else if ("video".equals(musicType)) {
            intent.setAction("ACTION_ISPLAY_VIDEO");
        }
        sendBroadcast(intent);
    }

    //播放顺序
    public void styleMusic() {
        // Cycles 0 → 1 → 0: from 1 the increment gives 2, which wraps to 0 and shows the order
        // icon.
        mode++;
        if (mode > 1) {
            mode = 0;
            ivMode.setImageResource(R.drawable.music_order_play);
            mp3Mode.setImageResource(R.drawable.music_order_play);
        } else if (mode == 1) {
            ivMode.setImageResource(R.drawable.music_single_play);
            mp3Mode.setImageResource(R.drawable.music_single_play);
        }
        Intent intent = new Intent();
        // The new mode goes out as "check" to the player for the current type.
        intent.putExtra("check", mode);
        if ("audio".equals(musicType)) {
            intent.setAction("ACTION_STYLE");
        } else if ("video".equals(musicType)) {
            intent.setAction("ACTION_STYLE_VIDEO");
        }
        sendBroadcast(intent);
    }

    /**
     * loadingDialog
     */
    private ProgressDialog processDia;

    public void showLoadingDialog(Context context, String message, boolean isFlag) {
        // A dialog is built only when none is held, so repeat calls while loading do nothing;
        // isFlag decides whether back can cancel it.
        if (processDia == null) {
            if (context == null) {
                return;
            }
            processDia = new ProgressDialog(context, R.style.dialog);
            processDia.setCanceledOnTouchOutside(false);
            processDia.setCancelable(isFlag);
            processDia.setIndeterminate(true);
            processDia.setMessage(message);

            // Not shown while the activity is finishing, since a dialog on a closing window fails.
            if (this != null && !isFinishing()) {
                processDia.show();
            }
        }
    }

    public void closeLoadingDialog() {
        // Always removes the pending timeout, even when no dialog exists, so every finished load
        // also stops the -555 message.
        handler.removeMessages(-555);
        if (processDia != null) {

            if (this != null && !isFinishing()) {
                if (processDia.isShowing()) {
                    processDia.cancel();
                }
                // The reference is cleared only after cancelling on a live activity, so the next
                // showLoadingDialog builds a fresh dialog.
                processDia = null;
            }

        }
    }

    /*************
     * 谷歌App Indexing（Started）
     **************/
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("MusicPlay Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        // Indexing is started after connect and ended in onStop before disconnect, always with a
        // freshly built action.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /*************
     * 谷歌App Indexing（over）
     **************/

    /**
     * 缓冲进度
     **/
    @Override
    public void getCacheProgress(int progress) {
        // Both bars take the same percentage, each scaled to its own maximum.
        LogUtils.w("TAG", "缓冲进度" + progress);
        mp3Seekbar.setSecondaryProgress(mp3Seekbar.getMax() * progress / 100);
        seekBar.setSecondaryProgress(seekBar.getMax() * progress / 100);

    }

    /**
     * 设置下载进度
     */
    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        // Only reports for the current id and type with a percent from 0 to 100 are shown, since
        // broadcasts cover every queued download.
        if (this.songId != null && songId != null && this.musicType != null && musicType != null) {
            if (songId.equals(this.songId) && musicType.equals(this.musicType) && percent >= 0 && percent <= 100) {
                downloadStatue = 2;
                statueTv.setVisibility(View.GONE);
                flikerProgressBar.reset();
                flikerProgressBar.setVisibility(View.VISIBLE);
                // reset runs before setProgress so the bar redraws from the new value, and the
                // fragment's copy moves too.
                flikerProgressBar.setProgress(percent);
                if (fragment != null) {
                    fragment.setPracticeBg(downloadStatue, percent);
                }
            }
        }
    }


    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (this.songId != null && songId != null && this.musicType != null && musicType != null) {
            // A finished download for the current song turns the bar into the sing label in both
            // places.
            if (songId.equals(this.songId) && musicType.equals(this.musicType)) {
                downloadStatue = 3;
                setPracticeBackground(downloadStatue, 0);
                if (fragment != null) {
                    fragment.setPracticeBg(downloadStatue, 0);
                }
            }
        }
    }

    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (this.songId != null && songId != null && this.musicType != null && musicType != null) {
            // A failed download for the current song resets the bar and returns both places to the
            // download label.
            if (songId.equals(this.songId) && musicType.equals(this.musicType)) {
                flikerProgressBar.reset();
                downloadStatue = 0;
                setPracticeBackground(downloadStatue, 0);
                if (fragment != null) {
                    fragment.setPracticeBg(downloadStatue, 0);
                }
            }
        }
    }

    //更新歌词
    public void updateLrc() {
        // Sends the current lyric URLs and identity under UPDATE_LRC so the lyric views load this
        // song's lyrics.
        Intent intent = new Intent();
        intent.putExtra("lrcUrl", lrcUrl);
        intent.putExtra("krcUrl", krcUrl);
        intent.putExtra("songId", songId);
        intent.putExtra("musicType", musicType);
        intent.putExtra("songName", songName);
        intent.putExtra("singerName", singerName);
        intent.setAction("UPDATE_LRC");
        sendBroadcast(intent);
    }

    private void bindServiceConnection() {
        Intent serviceIntent = new Intent(this, MyService.class);
        // Starting before binding keeps MyService running after onDestroy unbinds the page.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    public void zhuce() {
        // Shadows the field of the same name, so this filter is separate from the download filter.
        IntentFilter mFilter;
        mFilter = new IntentFilter();
        mFilter.addAction("ACTION_MAXTIME");
        mFilter.addAction("ACTION_NOWTIME");
        mFilter.addAction("ACTION_NOWMUSIC");
        mFilter.addAction("ACTION_BUFFER");
        mFilter.addAction("ACTION_COMPLETE");
        mFilter.addAction("ACTION_SEEKBAR_FULL");
        mFilter.addAction("ACTION_SUCCESS");
        mFilter.addAction("ACTION_ERROR");
        mFilter.addAction("ACTION_CHANGEMUSIC");
        mFilter.addAction("NEW_SONG");
        mFilter.addAction("REPEAT_SONG");
        registerReceiver(myBD, mFilter);
    }

    class Mybroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The maximum is applied to both bars and labels, so switching between the audio and
            // video layouts keeps the same range.
            if (intent.getAction().equals("ACTION_MAXTIME")) {
                //设置进度条的最大时间
                int maxtime = intent.getIntExtra("maxtime", 0);
                seekBar.setMax(maxtime);
                mp3Seekbar.setMax(maxtime);

                tvTotal.setText(TimeUtil.mill2mmss(maxtime));
                mp3Total.setText(TimeUtil.mill2mmss(maxtime));

            } else if (intent.getAction().equals("ACTION_NOWTIME")) {

                // Programmatic progress sets fromUser false, so the seek listeners do not send it
                // back as a seek.
                int nowtime = intent.getIntExtra("nowtime", 0);
                seekBar.setProgress(nowtime);
                mp3Seekbar.setProgress(nowtime);

                tvCurrent.setText(TimeUtil.mill2mmss(nowtime));
                mp3Current.setText(TimeUtil.mill2mmss(nowtime));

            } else if (intent.getAction().equals("ACTION_COMPLETE")) {
                //自动播放
                ivPlay.setImageResource(R.drawable.music_play);
                playState = 0;
                // A completion flagged isMp3 stops here; otherwise mode 0 moves to the next item
                // and mode 1 replays the same path.
                boolean isMp3 = intent.getBooleanExtra("isMp3", false);
                if (!isMp3) {
                    if (mode == 0) {
                        nextMusic(1);
                    } else {
                        firstPlay(path);
                    }

                }

            } else if (intent.getAction().equals("ACTION_BUFFER")) {
                intent.getIntExtra("buffer", 0);

            } else if (intent.getAction().equals("ACTION_SEEKBAR_FULL")) {
                // Keeps both bars in step with a seek made on the full-screen player.
                int progress = intent.getIntExtra("seekbar", 0);
                seekBar.setProgress(progress);
                mp3Seekbar.setProgress(progress);
            } else if (intent.getAction().equals("ACTION_SUCCESS")) { //音频播放成功
                closeLoadingDialog();
                // Marks playback as running, switches both icons to pause and starts the 100 ms
                // lyric loop.
                playState = 1;
                ivPlay.setImageResource(R.drawable.music_pause);
                mp3Play.setImageResource(R.drawable.music_pause);
                handler.postDelayed(mRunnable, 100);
                // The service object's cache listener is replaced so buffer progress goes to the
                // mp3 bar.
                myService.setOnCacheListener(new MyService.OnCacheListener() {
                    @Override
                    public void getCacheProgress(int progress) {
                        mp3Seekbar.setSecondaryProgress(mp3Seekbar.getMax() * progress / 100);
                    }
                });

            } else if (intent.getAction().equals("ACTION_ERROR")) {
                //音频播放错误
                closeLoadingDialog();
                // A missing tag counts as -1 and is handled like 0; 1 reports no network, 2 uses
                // message -11, and 3 asks the user through the no-argument playNetDialog.
                int tag = intent.getIntExtra("tag", -1);
                switch (tag) {
                    case -1:
                    case 0:
                        toast("歌曲播放失败");
                        playState = 0;
                        ivPlay.setImageResource(R.drawable.music_play);
                        mp3Play.setImageResource(R.drawable.music_play);
                        break;
                    case 1:
                        toast("网络未连接，请检查网络");
                        break;
                    case 2:
                        handler.sendEmptyMessage(-11);
                        break;
                    case 3:
                        playNetDialog();
                        break;
                }

            } else if (intent.getAction().equals("ACTION_CHANGEMUSIC")) {
                // When the player switches items itself, the lyrics and labels follow from the
                // fields already held here.
                updateLrc();
                showName();
            } else if (intent.getAction().equals("NEW_SONG")) {
                //刷新当前页面
                songId = intent.getStringExtra("songId");
                musicType = intent.getStringExtra("musicType");
                imgAlbumUrl = intent.getStringExtra("imgAlbumUrl");
                songName = intent.getStringExtra("songName");
                singerName = intent.getStringExtra("singerName");
                lrcUrl = intent.getStringExtra("lrcUrl");
                krcUrl = intent.getStringExtra("krcUrl");
                imgHead = intent.getStringExtra("imgHead");
                // Missing positions keep the current index; showName, updateLrc and isAllExist
                // then redraw the page for the new song.
                position = intent.getIntExtra("position", position);
                showName();
                updateLrc();
                isAllExist();

            } else if (intent.getAction().equals("REPEAT_SONG")) {
                //重新开始播放
                updateLrc();
            }
        }
    }

    /**
     * The AIDL proxy for the bound service, set when the connection is made; the lyric loop skips
     * its read while this is still null.
     */
    ServicePlayer servicePlayer;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder so calls such as getCurrentTime reach the service and
            // may throw RemoteException.
            servicePlayer = ServicePlayer.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * A separate MyService instance, not the bound one, created in initView only to carry the
     * cache listener.
     */
    private MyService myService;
    // 每100毫秒按播放时间刷新歌词
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself after a successful read, or while the service is not
            // yet bound. A RemoteException ends the 100 ms loop until ACTION_SUCCESS or
            // getFloatingData starts it again.
            try {

                if (servicePlayer != null) {
                    int currentTime = servicePlayer.getCurrentTime();
                    // The playback time read from the service drives the highlighted lyric line.
                    fragmentKrc.updateLrcView(currentTime);
                }
                handler.postDelayed(mRunnable, 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The duration read from MyService when restoring; showName uses it as the mp3 bar's maximum.
     */
    int total;
}
