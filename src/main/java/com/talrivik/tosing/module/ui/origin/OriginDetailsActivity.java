/*
 * Plays one work from a list passed in the launching intent, from a saved local file or through a
 * caching HTTP proxy, and shows its header, counts, paged comments, barrage, store items and two
 * alternating lyric lines. Detail, count and comment requests post what codes to handler; handMsg
 * applies them on the main thread, and code 0 runs initData, then setMediaply and setData.
 * position indexes the parallel id lists, getnewdata decides whether a detail reply only redraws
 * the header or restarts playback, and mRunnable refreshes progress and lyrics every 100 ms while
 * playing. Flower gifts, follow, collect, sharing, downloads and track switching reuse that
 * handler.
 */
package com.talrivik.tosing.module.ui.origin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.RandomImage;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.FlikerProgressBar;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.StrokeTextView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.CommentReply;
import com.talrivik.tosing.module.entry.OriginDetalt;
import com.talrivik.tosing.module.entry.OriginDetaltNum;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.ShowWebStoreActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.listening.PlayerManager;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.origin.adapter.OriginDetailsAdapter;
import com.talrivik.tosing.module.ui.origin.barrage.BarrageView;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.practicesinging.PracticeMusicFragment;
import com.talrivik.tosing.module.ui.sing.HomeListener;
import com.talrivik.tosing.module.ui.sing.ISetMode;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;
import com.talrivik.tosing.module.util.MyFileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 原创详情页面（点歌详情）
 */


public class OriginDetailsActivity extends BaseActivity implements View.OnClickListener,
        AdapterCommonListener<CommentReply.ResultsBean>, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CacheListener, ISetProgress {


    private TwinklingRefreshLayout refreshLayout;
    private StrokeTextView next_lrcTv, last_lrcTv;
    private RelativeLayout other_top;
    private LinearLayout show_hide, hzls_show;
    private HorizontalScrollView hzls;
    private ImageView bt_back, bt_right, ivLast, ivNext, close_open, play_music_bg;
    private CheckBox play;
    private TextView top_text, store_chang, duration;
    private LinearLayout store;
    private Button barrage;

    /**
     * Number of store items. setStoreData replaces it with the size of lbList, or with 0 when
     * reading that list throws. changStore only pages the strip when this is above 4.
     */
    private int store_count = 12;
    private int store_show_add = 1;

    private ListView mListView;
    private CircleImageView head_singer_image;
    private OriginDetailsAdapter madapter;
    private BarrageView origin_barrage;

    private TextView flower, comment, share, tosing;
    //播放视频的控件
    private FrameLayout sfv_video;
    /**
     * Playback position and duration in milliseconds. total is also the seek bar maximum, and
     * total > 1 is the test for a track that prepared successfully. current is what
     * MySurface.surfaceCreated seeks back to when a video surface is recreated.
     */
    private int current, total;
    private SeekBar seekBar;

    private RelativeLayout sfv_video_rl;
    //横屏发鲜花
    private LinearLayout get_flower, popwindow;
    private Button send_flower;
    private ImageView list_count, close_flower, show_flower;

    private CustomEditText flower_count;
    private TextView do_chongzhi, have_all_count;

    /**
     * Set by changView: true when the video is at least as tall as it is wide, which is the only
     * case in which the player shrinks to half size.
     */
    private boolean changMin;
    //Home键监听
    HomeListener mHomeWatcher;

    //网络提示对话框布局
    private View dialog;


    //oncreate 中获取播放的数据
    private ArrayList<String> ycvipids;
    /**
     * ycvipids, ids, types and names are parallel lists from the intent. position picks the same
     * index in each, and every load copies that index into songId, ycVipId, id and musicType.
     */
    private ArrayList<String> ids;
    private ArrayList<String> types;
    private ArrayList<String> names;
    private int position;//当前作品位置

    /**
     * Note typed in the share-to-home-page dialog. sendShareData falls back to the work's own
     * remark when this is null or empty.
     */
    String remark = null;

    //是否分享并添加到自己的主页，0，否，1，是
    String tempType = "0";

    private int ImageOnFail = R.drawable.default_icon;

    private String[] itemText = null;

    /**
     * Screen width and the height of a 16:9 box at that width, recomputed in changView. On a 1080
     * px wide screen that is 1080 by 607, because 1080 × 9 / 16 truncates 607.5.
     */
    int audio_width = 0;
    int audio_height = 0;

    private String musicUrl;


    private MediaPlayer mediaPlayer;
    MySurface mySurface;
    private LinearLayout origin_bottom;
    //管理fragment

    private PracticeMusicFragment fragment;
    private FragmentManager manager;

    private FragmentTransaction transaction;


    //歌词列表
    private List<LrcContent> lrcLists;
    //当前行
    private int line;
    //总行数
    private int totalLine;
    private TextView head_song_name, head_singer_name, head_times, head_content, head_listen_count, head_flower_count, head_comment_count, head_share_count;
    private ImageView head_details_attention, head_details_collect;

    //存放获取的数据
    private SongDetail songDetail;
    /**
     * songId is the work id taken from ids and mirrored into id. songid and songType come from the
     * detail reply and key the download records, the lyric lookup and the download broadcasts.
     */
    private String songId;
    private String songid = "";
    private String songType = "";
    private String singerName = "";
    private String songName;
    private String songImgAlbumUrl = "";
    private String shareYCUrl;
    /**
     * Starts as the entry from types and is then overwritten by the detail's type. The values
     * "audio" and "video" switch lyrics, background images and player sizing.
     */
    private String musicType = "";


    Intent intent;


    /**
     * Logged-in user, refreshed from BaseApplication in onStart and before most account actions.
     * null means nobody is logged in.
     */
    private User user = null;

    private String lrcUrl, vipId = "";

    //参数
    private String id = "402883845808f7ca01580902a3ff0006", ycVipId = "402883ec57bced620157bcf15d270000";
    /**
     * Both start as empty objects and are replaced by the parsed detail and count replies.
     * setHeadData, sharing, commenting and collecting read them.
     */
    private OriginDetalt originDetalt = new OriginDetalt();
    private OriginDetaltNum mOriginDetaltNum = new OriginDetaltNum();
    /**
     * Last known follow and collect state. getAttention and getCollect pick the request type from
     * these flags and flip them on success.
     */
    private boolean isAttentioned = false, isCollected = false;
    //需要刷新和加载
    private CommentReply commentReply;
    /**
     * Comment page number. It is set to 1 before each fresh load, incremented by load-more, and
     * overwritten by the page number the server reports.
     */
    private int curPage = 1;
    /**
     * True while the video surface exists, so setData can attach the display immediately.
     * surfaceCreated sets it; surfaceDestroyed and nextMusic clear it.
     */
    private boolean isCreated = false;
    /**
     * Set from the last comment reply. Once it is true, load-more only shows a notice and sends no
     * request.
     */
    private boolean islast = false;//是否是最后一页

    /**
     * True from onCreate or onNewIntent until setData runs. While it is true the surface callbacks
     * neither seek back nor resume, because a newly chosen work has no position to restore.
     */
    private boolean isFromOtherPage = true;

    /**
     * 隐藏顶部控件
     */
    private final Handler mHandler = new Handler() {
        // Receives the 3-second message from timeToDo's timer thread and hides the top controls on
        // the main thread. msg.what is not inspected, so any message hides them.
        @Override
        public void handleMessage(Message msg) {
            toVisibilityGone();
        }
    };

    /**
     * A value of 2 marks that playback was paused to open another screen. MySurface.surfaceChanged
     * then resumes playback and resets the flag to 0.
     */
    public void setIsNeedPause(int isNeedPause) {
        this.isNeedPause = isNeedPause;
    }

    /**
     * Main-thread side of the network callbacks: each what code posted to handler is handled here,
     * so the views are only touched on the UI thread. Negative codes and 1001 report errors, and 0
     * starts full display and playback. Codes 2 to 4 feed the comment adapter, while 11 to 13 and
     * 104 reload after an action. Codes 110 and 111 redraw the header, and 1101 switches works
     * after the existence check.
     */
    @Override
    public void handMsg(Message msg) {

        switch (msg.what) {
            case -10://链接失败
                closeLoadingDialog();
                // Code -10 closes the loading dialog in every case, but shows its toast only when
                // BaseApplication.state equals 3.
                if (BaseApplication.state == 3) {
                    toast("网络连接失败，请检查网络");
                }
                break;
            case -1:
                toast("联网网络异常错误");
                closeLoadingDialog();
                break;
            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                // Code 2 replaces the adapter's list with page 1, code 3 appends a later page, and
                // code 4 is posted for an empty first page.
                madapter.setDataList(commentReply.getResults());
                break;
            case 3:
                madapter.addDataList(commentReply.getResults());
                break;
            case 4:
                madapter.addDataList(null);
                break;
            case 11://成功送出哦~
                toast("成功送出！");
                closeFlowerLayout();
                // Deducts the flowers just sent from the cached balance, so the panel's remaining
                // count stays right until the user object is reloaded. A null user is caught here.
                try {
                    user.setXhsum(user.getXhsum() - gitFlowercount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-reads the ids for position. If the lists are missing or position is out of
                // range, the exception is caught and the previous ids stay in use. The same block
                // recurs in cases 12, 13 and 104.
                try {

                    songId = ids.get(position);
                ycVipId = ycvipids.get(position);
                id = songId;
                musicType = types.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
                // With getnewdata true, the detail reply posts 110 (header redraw) instead of 0,
                // so sending flowers does not restart playback.
                getnewdata = true;
                getdetaildata();
                getdetailnum();
                curPage = 1;
                getCommentReplydata();
                break;
            case 12://刷新详情数据
                try {
                    songId = ids.get(position);
                ycVipId = ycvipids.get(position);
                id = songId;
                musicType = types.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
                // Code 12 reloads only the details, as posted after a login, so the header picks
                // up the user's follow and collect flags.
                getnewdata = true;
                getdetaildata();
                break;
            case 13://刷新数据（从评论界面回来）
                try {
                songId = ids.get(position);
                ycVipId = ycvipids.get(position);
                id = songId;
                musicType = types.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
                // Code 13 follows a comment, a reply or a share. It reloads the details, page 1 of
                // the comments and the counts without touching playback.
                getnewdata = true;
                getdetaildata();
                curPage = 1;
                getCommentReplydata();
                getdetailnum();
                break;
            case 101://分享成功
                if (tempType != null && tempType.equals("1")) {
                    toast("转发到我的主页成功");
                } else {
                    toast("分享成功");
                }
                break;
            case 102:
                // Code 102 arrives one second after Send in the home-page share dialog. It records
                // a share of type "1" with the typed remark.
                tempType = "1";
                sendShareData(tempType, remark);
                break;
            case 104://返回详情数据，评论数据
                try {
                    songId = ids.get(position);
                    ycVipId = ycvipids.get(position);
                    id = songId;
                    musicType = types.get(position);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Code 104 refreshes the comments and counts but not the details.
                curPage = 1;
                getCommentReplydata();
                getdetailnum();
                break;
            case 110:
                setHeadData();
                break;
            case 111:
                toast(responsemsg);
                setHeadData();
                break;


            case 123:
                toast("+++++++权限获取成功");
                goToShare();
                break;

            // Code 333 drives the audio background cycle: outAnim fades out and swaps the image,
            // and inAnim then schedules the next 333 three seconds later.
            case 333://透明度动画
                outAnim();
                break;
            case 555://关闭进度条
                closeLoadingDialog();
                break;
            case 1001://网络异常错误，获取详情失败
                toast(responsemsg);
                closeLoadingDialog();
                break;
            case 1101://切换到对应作品
                // Code 1101 is posted once the server confirms the neighbouring work exists.
                // checkUrlIsdownload has already moved position before this point.
                nextMusic();
                break;
            case 1102:
                toast(responsemsg);
                break;
            case 1111:
                // Code 1111 is the 10-second load timeout. setData posts it, and the prepared
                // callback removes it.
                closeLoadingDialog();
                toast("视频加载失败，请稍后再试");
                break;
            default:
                break;
        }
    }

    MusicReceiver musicReceiver;
    IntentFilter mFilter;

    /**
     * Registers a MusicReceiver for the three download actions and hands this activity to it as
     * the ISetProgress listener. unRegisterReceiver removes the receiver in onDestroy.
     */
    public void registerReceiver() {
        //这里是注册广播接收者的代码
        musicReceiver = new MusicReceiver();//创建自定义广播对象
        musicReceiver.setiSetProgress(this);
        mFilter = new IntentFilter();
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        registerReceiver(musicReceiver, mFilter);
    }

    public void unRegisterReceiver() {
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }

    /**
     * Sets up in a fixed order: the player and its listeners, the intent lists, the
     * PracticeMusicFragment that holds the video surface, the watchers, the views, the first load
     * under a loading dialog, and finally the timer that hides the top controls after three
     * seconds. initView must come after the intent reads because it reads ids.get(position).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_details);
        //屏幕保持亮屏
        PowerManagerUtil.keepScreenOn(OriginDetailsActivity.this, true);
        audio_width = getResources().getDisplayMetrics().widthPixels;
        audio_height = (audio_width * 9) / 16;
        dialog = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);
        dao = DownloadManager.getDownloadManager(OriginDetailsActivity.this);
        worksManager = WorksManager.getWorksManager(OriginDetailsActivity.this);
        //关闭正在播放的音频
        if (PlayerManager.getPlayer().isPlaying()) {
            PlayerManager.getPlayer().stop();
        }


        // This player lives until onDestroy releases it. setData resets it for each new work
        // instead of creating a new one.
        mediaPlayer = new MediaPlayer();
        if (mySurface == null) {
            mySurface = new MySurface();
        }

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        commentReplyall = new CommentReply();
        intent = getIntent();
        ycvipids = intent.getStringArrayListExtra("ycvipids");
        ids = intent.getStringArrayListExtra("ids");
        types = intent.getStringArrayListExtra("types");
        names = intent.getStringArrayListExtra("names");
        // The position extra is read under the key "postion", so senders must use exactly that
        // key. It defaults to 0.
        position = intent.getIntExtra("postion", 0);
        LogUtils.sysout("*********传递过来的数据position=" + position);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fragment = new PracticeMusicFragment();
        transaction.replace(R.id.fl_sfv_video, fragment);
        transaction.commit();
        //注册Home键监听和广播
        registerHomeListener();
        registerReceiver();
        initView();
        LogUtils.sysout("----------------onCreate 传递过来的数据position=" + position);
        curPage = 1;
        // With getnewdata false, the detail reply posts code 0, which runs the full initData path
        // including playback.
        getnewdata = false;
        showLoadingDialog(OriginDetailsActivity.this, "加载中...", false);
        getNetData(curPage);
        timeToDo();

    }

    //获取该作品下载状态
    int downloadStatue;
    DownloadManager dao;
    boolean isAllDownload;
    FlikerProgressBar flikerProgressBar;

    /**
     * Directory prefixes for downloaded files. Each ends in a separator so that file names can be
     * appended directly.
     */
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    String WORKS_PATH = MyFileUtil.DIR_WORK.toString() + File.separator;

    /**
     * Uses the download database and the files on disk to decide whether everything needed to sing
     * is present. File names follow singer-song: for singer "A", song "B" and type video, the
     * files are A-B.mp4 in the video and accompaniment folders, plus A-B.lrc and A-B.krc. The
     * button switches to the start-singing label with downloadStatue 3 only when all four files
     * exist and the record's isAllDownload is 2. Every other case shows the download label and
     * hides the progress bar.
     */
    private void getDownloadStatue(String songId, String musicType) {
        isAllDownload = false;
        if (songId != null && musicType != null) {
            SongDetail songDetail = dao.selectSong(songId, musicType);
            String singerName = songDetail.getSingerName();
            String songName = songDetail.getSongName();
            if (songName != null && singerName != null) {
                // An isAllDownload value of 2 is the record's completed state. Files that are
                // present without it still show the download label.
                int isAll = songDetail.getIsAllDownload();
                if ("video".equals(musicType)) {
                    ycFile = new File(mp4Dir + (singerName + "-" + songName + ".mp4"));
                    bzFile = new File(accDir + (singerName + "-" + songName + ".mp4"));
                } else if ("audio".equals(musicType)) {
                    ycFile = new File(mp3Dir + (singerName + "-" + songName + ".mp3"));
                    bzFile = new File(accDir + (singerName + "-" + songName + ".mp3"));
                }
                lrcFile = new File(lrcDir + (singerName + "-" + songName + ".lrc"));
                krcFile = new File(krcDir + (singerName + "-" + songName + ".krc"));

                if (lrcFile.exists() && ycFile.exists() && bzFile.exists() && krcFile.exists()) {
                    if (isAll == 2) {
                        isAllDownload = true;
                        tosing.setText("开始唱");
                        downloadStatue = 3;
                        tosing.setTextColor(getResources().getColor(R.color.app_5f));
                        flikerProgressBar.setVisibility(View.GONE);
                    } else {
                        tosing.setText("我要唱");
                        tosing.setTextColor(getResources().getColor(R.color.app_5f));
                        flikerProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    tosing.setText("我要唱");
                    tosing.setTextColor(getResources().getColor(R.color.app_5f));
                    flikerProgressBar.setVisibility(View.GONE);
                }

            } else {
                tosing.setText("我要唱");
                tosing.setTextColor(getResources().getColor(R.color.app_5f));
                flikerProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks for the user's own recorded work. A works record must exist, and the file WORKS_PATH +
     * songId must be on disk, ending in .mp3 for audio and .mp4 otherwise. When this returns true,
     * workFile holds that file and setMediaply plays it instead of the remote URL.
     */
    private boolean isWorkExist(String songId, String musicType) {
        boolean isRecordExist = worksManager.isExit(songId, musicType);
        if (isRecordExist) {
            if ("audio".equals(musicType)) {
                workFile = new File(WORKS_PATH + songId + ".mp3");
            } else {
                workFile = new File(WORKS_PATH + songId + ".mp4");
            }
            if (workFile != null && workFile.exists()) {
                return true;
            }
        }
        return false;
    }

    File ycFile, bzFile, workFile, krcFile;
    WorksManager worksManager;

    /**
     * Handles a reused instance receiving a new list. It replaces the lists and position and marks
     * isFromOtherPage, so the surface does not seek to the old position. It then reloads from page
     * 1 with full playback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ycvipids = intent.getStringArrayListExtra("ycvipids");
        ids = intent.getStringArrayListExtra("ids");
        types = intent.getStringArrayListExtra("types");
        names = intent.getStringArrayListExtra("names");
        position = intent.getIntExtra("postion", 0);
        isFromOtherPage = true;
        LogUtils.sysout("----------------onNewIntent传递过来的数据position=" + position);
        curPage = 1;
        getnewdata = false;
        showLoadingDialog(OriginDetailsActivity.this, "加载中...", false);
        getNetData(curPage);
    }

    /**
     * Copies the entry at position into the ids, then gates the three requests on
     * BaseApplication.wifiState. States 0 and 1 always go through the mobile-data prompt. State 2
     * prompts until isNoticeOnce is 1, states 3 and 4 load directly, and state 5 closes the
     * loading dialog with a no-network toast.
     */
    private void getNetData(int curPage) {
        try {
            songId = ids.get(position);
            ycVipId = ycvipids.get(position);
            id = songId;
            musicType = types.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (BaseApplication.wifiState) {
            case 0:
            case 1:
                playNetDialog(0);
                break;
            case 2:
                if (BaseApplication.isNoticeOnce != 1) {
                    playNetDialog(1);
                } else {
                    getdetaildata();
                    getdetailnum();
                    getCommentReplydata();
                }
                break;
            case 3:
            case 4:
                getdetaildata();
                getdetailnum();
                getCommentReplydata();
                break;
            case 5:
                closeLoadingDialog();
                toast("网络未连接，请检查网络");
                break;
        }
    }

    /**
     * Shows the mobile-data warning using the shared inflated dialog view. Confirming stores
     * isNoticeOnce, so the value 1 passed in the wifiState 2 case suppresses later prompts, and
     * then starts the three requests. Cancelling finishes the activity, since nothing can be shown
     * without the data.
     */
    private void playNetDialog(final int isNoticeOnce) {
        // A view can have only one parent. The reused dialog view is therefore detached from the
        // previous dialog before being shown again; adding it while still attached would throw.
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        new MyAlertDialog(this, dialog)
                .builder()
                .setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.isNoticeOnce = isNoticeOnce;
                        getdetaildata();
                        getdetailnum();
                        getCommentReplydata();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishActivity();
            }
        }).show();

    }

    /**
     * Binds the views and listeners, builds the comment header, sizes the placeholder image to
     * 16:9, and installs the touch, scroll, seek and refresh behaviour. It runs before getNetData,
     * because handMsg and the network callbacks use madapter and the bound views.
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.list_details_comment);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Needs mListView bound first because it adds the header row to it. With the header at
        // index 0, a firstVisibleItem of 0 in the scroll listener means the header is on screen.
        newHeadView();
        last_lrcTv = (StrokeTextView) findViewById(R.id.last_lrcTv);//上一句
        next_lrcTv = (StrokeTextView) findViewById(R.id.next_lrcTv);//下一句（获取到的当前行）


        other_top = (RelativeLayout) findViewById(R.id.origin_other_top);

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.tv_whistle_blowing);

        ivLast = (ImageView) findViewById(R.id.full_screen_ivLast);
        play = (CheckBox) findViewById(R.id.full_screen_ivPlay);
        ivNext = (ImageView) findViewById(R.id.full_screen_ivNext);
        seekBar = (SeekBar) findViewById(R.id.activity_save_playSb);
        duration = (TextView) findViewById(R.id.activity_save_tvCurrent);

        play_music_bg = (ImageView) findViewById(R.id.iv_music_bg);

        barrage = (Button) findViewById(R.id.tv_close_open_barrage);
        origin_barrage = (BarrageView) findViewById(R.id.ll_origin_barrage);

        store_chang = (TextView) findViewById(R.id.origin_store_chang);
        close_open = (ImageView) findViewById(R.id.store_close_open);
        store = (LinearLayout) findViewById(R.id.ll_store);
        show_hide = (LinearLayout) findViewById(R.id.ll_show_hide);
        hzls_show = (LinearLayout) findViewById(R.id.ll_hzls_show);
        hzls = (HorizontalScrollView) findViewById(R.id.store_list_show);
        close_open.setImageResource(R.mipmap.origin_store_open);

        flower = (TextView) findViewById(R.id.detail_flower);
        comment = (TextView) findViewById(R.id.detail_comment);
        share = (TextView) findViewById(R.id.detail_share);
        tosing = (TextView) findViewById(R.id.detail_tosing);

        sfv_video = (FrameLayout) findViewById(R.id.fl_sfv_video);
        sfv_video_rl = (RelativeLayout) findViewById(R.id.rl_sfv_video);
        origin_bottom = (LinearLayout) findViewById(R.id.ll_origin_bottom);


        // Runs before any video size is known, so changView falls back to a 16:9 box at screen
        // width.
        changView(true);

        show_flower = (ImageView) findViewById(R.id.iv_show_flower);

        popwindow = (LinearLayout) findViewById(R.id.input_flower);
        get_flower = (LinearLayout) findViewById(R.id.rl_get_flower);
        close_flower = (ImageView) findViewById(R.id.iv_close_flower);
        list_count = (ImageView) findViewById(R.id.iv_list_count);
        send_flower = (Button) findViewById(R.id.bt_send_flower);
        flower_count = (CustomEditText) findViewById(R.id.et_flower_count);
        do_chongzhi = (TextView) findViewById(R.id.tv_to_do_chongzhi);
        have_all_count = (TextView) findViewById(R.id.tv_have_all_count);
        list_count.setBackgroundResource(R.mipmap.origin_flower_up);
        flower_count.setInputType(InputType.TYPE_CLASS_NUMBER);
        top_text.setText("歌曲名称");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.origin_whistle_blowing);
        flikerProgressBar = (FlikerProgressBar) findViewById(R.id.flikerProgressBar);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(audio_width, (audio_width * 9) / 16);
        play_music_bg.setLayoutParams(params);
        try {
            // Picks a placeholder from the last character of the current id: an id ending in 6
            // gives RandomImage.getImageid(6). A last character that is not a digit throws, the
            // exception is caught, and the image from the layout stays.
            int value = Integer.parseInt(ids.get(position).substring(id.length() - 1));
            play_music_bg.setImageResource(RandomImage.getImageid(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        popwindow.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        play.setOnClickListener(this);
        ivNext.setOnClickListener(this);

        flower_count.setOnClickListener(this);
        list_count.setOnClickListener(this);
        list_count.setOnClickListener(this);
        do_chongzhi.setOnClickListener(this);
        send_flower.setOnClickListener(this);
        close_flower.setOnClickListener(this);
        show_flower.setOnClickListener(this);
        barrage.setOnClickListener(this);

        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        flower.setOnClickListener(this);
        comment.setOnClickListener(this);
        share.setOnClickListener(this);
        tosing.setOnClickListener(this);
        store_chang.setOnClickListener(this);
        close_open.setOnClickListener(this);
        flikerProgressBar.setOnClickListener(this);

        madapter = new OriginDetailsAdapter(OriginDetailsActivity.this);
        madapter.setListener(this);
        mListView.setAdapter(madapter);

        play_music_bg.setOnClickListener(this);
        // firstVisibleItem 0 means the header row is visible. When the list is at the top and the
        // last swipe on the player was downward (isup 0), any scroll state change shrinks the
        // player again.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isListViewTop) {
                    if (isup == 0) {
                        LogUtils.sysout("缩小播放视频~~~~~~~");
                        changView(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    LogUtils.sysout("判断是否是顶部~~~~~~~");
                    isListViewTop = true;
                } else {
                    isListViewTop = false;
                }
            }
        });

        sfv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Classifies a gesture by its vertical travel between down and up. More than 20 px
        // downward enlarges the player (isup 0), more than 20 px upward shrinks it (isup 1), and
        // anything shorter is a tap that toggles the top bar. A press at y=100 released at y=130
        // travels 30 px, more than 20, so it counts as a downward swipe. Returning false leaves
        // the event for the view itself.
        sfv_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upxx = event.getX();
                        float upyy = event.getY();
                        if (upyy - touchY > 20) {
                            isup = 0;
                            changView(true);
                        } else if (touchY - upyy > 20) {
                            isup = 1;
                            changView(false);
                        } else {
                            isup = -1;
                            // Showing the bar restarts the 3-second hide timer. Hiding it early
                            // cancels the timer so that it cannot fire later.
                            if (isToVisibility) {
                                isToVisibility = false;
                                other_top.setVisibility(View.VISIBLE);
                                timeToDo();
                            } else {
                                isToVisibility = true;
                                other_top.setVisibility(View.GONE);
                                if (sfvtimer != null) {
                                    sfvtimer.cancel();
                                }
                            }
                        }
                        break;
                }

                return false;
            }
        });
        // Same gesture rules on the refresh layout, so swipes over the comments also resize the
        // player. touchX, touchY and isup are shared with the player's listener.
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upxx = event.getX();
                        float upyy = event.getY();

                        if (upyy - touchY > 20) {
                            isup = 0;
                            changView(true);
                        } else if (touchY - upyy > 20) {
                            isup = 1;
                            changView(false);
                        } else {
                            isup = -1;
                            if (isToVisibility) {
                                isToVisibility = false;
                                other_top.setVisibility(View.VISIBLE);
                                timeToDo();
                            } else {
                                isToVisibility = true;
                                other_top.setVisibility(View.GONE);
                                if (sfvtimer != null) {
                                    sfvtimer.cancel();
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress set by mRunnable arrives with fromUser false.
                // Progress is in milliseconds because the maximum is the track duration. play()
                // restarts the update loop after a seek made while paused.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    play();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh reloads no data. After 20 ms it only restores the large player
                // and ends the refresh animation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        changView(true);
                        refreshLayout.finishRefreshing();
                    }
                }, 20);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more waits two seconds, increments curPage, and requests that page unless
                // the last reply was the final page. finishLoadmore runs immediately rather than
                // when the reply arrives; the new rows come in later through code 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getCommentReplydata();
                            refreshLayout.finishLoadmore();
                        }

                    }
                }, 2000);

            }
        });


    }

    /**
     * Runs on code 0, after a fresh detail reply. The header comes first because the lyric
     * download inside setMediaply names its file from singerName and songName, which setHeadData
     * sets.
     */
    private void initData() {
        setHeadData();
        setStoreData();
        setMediaply();

    }

    /**
     * Prelude skip in milliseconds, added to the playback position when matching lyric times.
     */
    private int skipTime;

    /**
     * Prefers a lyric file path recorded in the download database: a stored path longer than 3
     * characters that exists on disk is parsed directly. Otherwise, if the detail's lyric URL
     * contains "http", the lyrics are downloaded. When neither applies, lrcLists keeps its
     * previous value.
     */
    private void setLrcData() {
        String dbLrcUrl = dao.getLrcUrl(songid, songType);
        if (dbLrcUrl != null && dbLrcUrl.length() > 3) {
            File file = new File(dbLrcUrl);
            if (file.exists()) {
                lrcLists = LrcUtil.loadLrc(file);
                totalLine = lrcLists.size();
            } else {
                if (lrcUrl != null && lrcUrl.contains("http")) {
                    downloadLrc(lrcUrl);
                }
            }
        } else {
            if (lrcUrl != null && lrcUrl.contains("http")) {
                downloadLrc(lrcUrl);
            }
        }
    }

    private String curlineLrc;
    /**
     * Start and end times, in milliseconds, of the line that updateLrc last settled on.
     */
    private int currentLineSTime, currentLineETime;//表示当前当前歌词开始时间和结束时间
    private String nextLineLrc;

    /**
     * Called from mRunnable every 100 ms. It runs only for audio or portrait video (height greater
     * than width) with lyrics loaded. It finds the line whose time window contains current +
     * skipTime and shows that line and the next one across two text views chosen by parity. It
     * tints the active line red, and once that line has ended it loads the line after next into
     * the view that just finished.
     */
    private void updateLrc() {
        if (((video_height > 0 && video_width > 0 && video_height > video_width) || "audio".equals(musicType)) && lrcLists != null && lrcLists.size() > line) {
            for (int i = 0; i < lrcLists.size(); i++) {
                // A line matches when its start < current + skipTime < its end. With current 10000
                // and skipTime 2000, a line spanning 11500 to 14000 matches at 12000.
                if ((current + skipTime) > lrcLists.get(i).getLrcTime() && (current + skipTime) < lrcLists.get(i).getEndLrcTime()) {//确定当前行
                    String currentLrc;//行
                    String nextLrc = "";

                    line = i;//当前行
                    currentLrc = lrcLists.get(line).getLrcStr();
                    next_lrcTv.setTextColor(getResources().getColor(R.color.white));
                    last_lrcTv.setTextColor(getResources().getColor(R.color.white));
                    if (line + 1 < totalLine) {
                        nextLrc = lrcLists.get(line + 1).getLrcStr();
                    }
                    if (line % 2 == 1) {
                        //展示到奇数行,存到奇数中
                        next_lrcTv.setText(currentLrc);
                        last_lrcTv.setText(nextLrc);
                    } else {
                        //存到偶数
                        last_lrcTv.setText(currentLrc);
                        next_lrcTv.setText(nextLrc);
                    }
                    break;
                }
            }
            //判断当前行时间-当前播放时间是否小于150 判断是否显示即将变色
            currentLineSTime = lrcLists.get(line).getLrcTime();
            currentLineETime = lrcLists.get(line).getEndLrcTime();
            LogUtils.w("TAG", "字体变红:" + (currentLineSTime - current));
            // When a line matched, its start is below current + skipTime, so this difference is
            // negative and the line turns red at once. Otherwise the remembered line is tested,
            // and it turns red once its start is less than 150 ms ahead.
            if ((currentLineSTime - current - skipTime < 150)) {
                if (line == 0) {//一开始就置为红色
                    last_lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                    last_lrcTv.setText(lrcLists.get(line).getLrcStr());
                    next_lrcTv.setText(lrcLists.get(line + 1).getLrcStr());
                } else {
                    if (line % 2 == 1) {//当前行是奇数行
                        next_lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                    } else {
                        last_lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                    }
                }
            }
            LogUtils.w("TAG", "显示下一句歌词:" + (currentLineETime - current));
            // Once the active line has ended, the view that showed it is reused for line + 2,
            // keeping the pair one step ahead, and line advances. Near the end, when line + 2 does
            // not exist, the view only turns white, and line advances while line + 1 exists.
            if ((currentLineETime - current - skipTime < 0)) {
                if (line + 2 < totalLine) {
                    String updateLrc = lrcLists.get(line + 2).getLrcStr();
                    if (line % 2 == 1) {
                        //当前行是奇数行
                        next_lrcTv.setText(updateLrc);
                        next_lrcTv.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        //更新上一条控件的显示
                        last_lrcTv.setText(updateLrc);
                        last_lrcTv.setTextColor(getResources().getColor(R.color.white));
                    }
                    line++;
                } else {//刷新显示，停止滚动
                    if (line + 1 < totalLine) {
                        if (line % 2 == 1) {
                            //当前行是奇数行
                            next_lrcTv.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            last_lrcTv.setTextColor(getResources().getColor(R.color.white));
                        }
                        line++;
                    }

                }
            }
        }
    }

    File lrcFile;//歌词文件

    /**
     * Downloads the lyric URL into the lyric folder as singer-song.lrc, copying the body in 1 KB
     * chunks. The try-with-resources block closes both streams even if the copy fails. The file is
     * then parsed on the callback thread, replacing lrcLists and totalLine, and updateLrc picks up
     * the change on its next tick. A request failure posts -1.
     */
    private void downloadLrc(String lrcUrl) {
        //下载
        lrcFile = new File(MyFileUtil.DIR_LRC.toString() + File.separator + singerName + "-" + songName + ".lrc");
        NetInterfaceEngine.startDownloadClick(lrcUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    try (InputStream is = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(lrcFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    }
                    lrcLists = LrcUtil.loadLrc(lrcFile);
                    totalLine = lrcLists.size();
                    handler.sendEmptyMessage(5555);
                }
            }
        });
    }

    /**
     * Rebuilds the horizontal store strip from lbList. Each item is an ImageView one sixth of the
     * screen wide (180 px on a 1080 px screen), tagged with its link, showing its image or a
     * default icon. Tapping an item opens ShowWebStoreActivity with that link. Items are drawn
     * only when there are at least two, and the strip is emptied first so reloads do not duplicate
     * them.
     */
    private void setStoreData() {
        if (originDetalt != null && originDetalt.getLbList() != null && !originDetalt.getLbList().equals("")) {
            try {
                store_count = originDetalt.getLbList().size();


            } catch (Exception e) {
                store_count = 0;
                e.printStackTrace();
            }
            hzls_show.removeAllViews();
            if (store_count > 1) {
                int rowWidth;
                if (store_count == 2) {
                    rowWidth = getResources().getDisplayMetrics().widthPixels / 6;
                } else if (store_count == 3) {
                    rowWidth = getResources().getDisplayMetrics().widthPixels / 6;
                } else {
                    rowWidth = getResources().getDisplayMetrics().widthPixels / 6;
                }

                for (int i = 0; i < store_count; i++) {
                    final ImageView item = new ImageView(OriginDetailsActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    item.setTag(originDetalt.getLbList().get(i).getUrl());
                    item.setLayoutParams(params);
                    String imageurl = null;
                    try {
                        imageurl = originDetalt.getLbList().get(i).getImg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (imageurl != null && !imageurl.equals("")) {
                        ImageLoader.getImageViewLoad(item, imageurl, R.mipmap.singer_def_icom);
                    } else {
                        item.setImageResource(R.mipmap.singer_def_icom);
                    }
                    hzls_show.addView(item);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent newIntent01 = new Intent(OriginDetailsActivity.this, ShowWebStoreActivity.class);
                            String url = "" + item.getTag();
                            newIntent01.putExtra("url", url);
                            newIntent01.putExtra("title", "商城");
                            startActivity(newIntent01);
                        }
                    });
                }
            }
        }

    }

    /**
     * Prepares the player for one URL and starts it once ready. Paths inside the app directory
     * play directly; anything else goes through the shared HttpProxyCacheServer. A 10-second 1111
     * timeout is armed before prepareAsync, and either the prepared callback or an IOException
     * clears it. A null or empty URL does nothing.
     */
    public void setData(final String musicUrl) {
        LogUtils.sysout("++musicUrl:" + musicUrl);
        if (isFromOtherPage) {
            isFromOtherPage = false;
        }
        //重置播放器
        if (mediaPlayer != null && musicUrl != null && !musicUrl.equals("")) {
            // reset() returns the player to the idle state so a new data source can be set. This
            // step is needed when switching works.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                if (isCreated) {
                    // The surface is attached only if it already exists; otherwise
                    // MySurface.surfaceCreated attaches it later.
                    mediaPlayer.setDisplay(fragment.holder);
                }
                if (musicUrl.startsWith(MyFileUtil.getAppDir().toString())) {//本地缓存
                    mediaPlayer.setDataSource(musicUrl);
                } else {
                    checkCachedState(musicUrl, this);
                    HttpProxyCacheServer proxy = BaseApplication.getProxy(OriginDetailsActivity.this);
                    // Unregistering first drops this activity's listener from the previous URL, so
                    // cache progress from the old track no longer moves the bar. The listener is
                    // then registered for this URL only.
                    proxy.unregisterCacheListener(this);
                    proxy.registerCacheListener(this, musicUrl);
                    String proxyUrl = proxy.getProxyUrl(musicUrl);
                    mediaPlayer.setDataSource(proxyUrl);
                }
                // This listener replaces the one set in onCreate, so the activity's own empty
                // onPrepared is not called for tracks loaded here.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        total = mediaPlayer.getDuration();

                        video_height = mediaPlayer.getVideoHeight();
                        video_width = mediaPlayer.getVideoWidth();
                        // The load timeout posted before prepareAsync is removed in both branches
                        // below.
                        // getDuration returns -1 when the duration is unavailable, so anything not
                        // above 1 ms counts as a failed load. Callers use total > 1 as the
                        // "prepared" test.
                        if (total > 1) {
                            mediaPlayer.start();
                            handler.removeMessages(1111);
                            closeLoadingDialog();

                            // An unchecked play box means playing; pause sets it to checked.
                            play.setChecked(false);
                            play_music_bg.setVisibility(View.GONE);
                            if ("audio".equals(musicType)) {
                                // For audio, the background image cycle starts three seconds into
                                // playback. For video, any pending cycle message is cancelled.
                                handler.sendEmptyMessageDelayed(333, 3000);//3秒后切换背景动画
                            } else {

                                handler.removeMessages(333);
                            }
                            handler.postDelayed(mRunnable, 100);
                            LogUtils.w("TAG", "video_height:" + video_height + ",video_width:" + video_width);
                            changView(true);
                            // The seek bar maximum is the duration in ms, so progress values from
                            // mRunnable and from user drags are positions. Checking the cache
                            // again now gives a fully cached track a full secondary bar at the new
                            // maximum.
                            current = mediaPlayer.getCurrentPosition();
                            duration.setText(TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                            seekBar.setMax(total);
                            checkCachedState(musicUrl, OriginDetailsActivity.this);
                        } else {
                            toast("作品播放失败");
                            handler.removeMessages(1111);
                            closeLoadingDialog();
                        }
                    }
                });
                handler.removeMessages(1111);
                handler.sendEmptyMessageDelayed(1111, 10 * 1000);//10秒后没加载出来提示错误
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                toast("作品播放失败");
                handler.removeMessages(1111);
                closeLoadingDialog();
            }
        }
    }

    /**
     * If the proxy reports the whole URL as cached, fills the secondary progress up to the bar's
     * current maximum. Before prepare, that maximum may still belong to the previous track, which
     * is why setData checks again after setMax.
     */
    private void checkCachedState(String url, Context mContext) {
        HttpProxyCacheServer proxy = BaseApplication.getProxy(mContext);
        boolean fullyCached = proxy.isCached(url);
        if (fullyCached) {
            seekBar.setSecondaryProgress(seekBar.getMax());
        }
    }

    /**
     * Re-reads the download state each time the screen returns, since a download may have finished
     * or been removed in the meantime.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onResume(OriginDetailsActivity.this);
        getDownloadStatue(songid, musicType);
        super.onResume();
    }

    /**
     * Refreshes the user, attaches MySurface to the fragment's surface holder, and checks whether
     * a login happened since the last start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.sysout("onStart生命周期：+++");
        LogUtils.sysout("user：=" + user);
        user = BaseApplication.getUser_2();

        fragment.surfaceView.setKeepScreenOn(true);
        fragment.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        fragment.holder.addCallback(mySurface);
        if (!isfistgetdata) {
            if (user != null) {
                isfistgetdata = false;
                LogUtils.sysout("重新刷新数据++++++");
                LogUtils.sysout("----------------onStart 传递过来的数据position=" + position);
                getnewdata = true;
                curPage = 1;
                getNetData(curPage);
            }
        }
        // wasLoggedOut holds whether the previous onStart found no user. A change from logged out
        // to logged in posts message 12, which reloads the details with the user's follow and
        // collect state.
        if (wasLoggedOut) {
            // Both branches leave wasLoggedOut equal to user == null; only the step from logged
            // out to logged in posts 12. For example, a first start without a login stores true.
            // When the next start finds a user, it posts 12.
            if (user != null) {
                wasLoggedOut = false;

                handler.sendEmptyMessageDelayed(12, 100);
            } else {
                wasLoggedOut = true;
            }
        } else {
            if (user != null) {
                wasLoggedOut = false;
            } else {
                wasLoggedOut = true;
            }
        }
    }


    /**
     * Scales the cached percentage onto the seek bar: with a maximum of 200000 ms and 45 percent
     * available, the secondary progress is 90000. Multiplying before dividing keeps integer
     * division from truncating the result to 0.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        seekBar.setSecondaryProgress(seekBar.getMax() * percentsAvailable / 100);
    }

    /**
     * Ignores broadcasts for other works by matching both the song id and the song type, and
     * ignores a percent outside 0 to 100. downloadStatue 2 marks an active download, which a tap
     * on the progress bar cancels through BaseApplication.isStop. The button text turns
     * transparent so the bar shows through it.
     */
    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        if (songid != null && songId != null && songType != null && musicType != null) {
            if (songId.equals(songid) && musicType.equals(songType) && percent >= 0 && percent <= 100) {
                downloadStatue = 2;
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.setProgress(percent);
                tosing.setTextColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * Handles a finished download for this work. isAllDownload makes the next tap on the button
     * open recording, and downloadStatue returns to 0.
     */
    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (songid != null && songId != null && songType != null && musicType != null) {

            if (songId.equals(songid) && musicType.equals(songType)) {

                isAllDownload = true;
                downloadStatue = 0;
                tosing.setText("开始唱");
                tosing.setTextColor(getResources().getColor(R.color.app_5f));
                flikerProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A failed download resets the bar and puts the button back to its download label, so the user
     * can try again.
     */
    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (songid != null && songId != null && songType != null && musicType != null) {
            if (songId.equals(songid) && musicType.equals(songType)) {

                downloadStatue = 0;

                flikerProgressBar.reset();
                flikerProgressBar.setVisibility(View.GONE);

                tosing.setText("我要唱");
                tosing.setTextColor(getResources().getColor(R.color.app_5f));
            }
        }
    }

    /**
     * Resumes the prepared player, marks the play box as playing, and restarts the 100 ms update
     * loop. That loop stops by itself whenever the player is not playing.
     */
    public void play() {
        // Barrage scrolling resumes only when the barrage is shown.
        if (!isBarrageHidden) {
            origin_barrage.toRun(true);
        }
        mediaPlayer.start();
        play.setChecked(false);
        handler.postDelayed(mRunnable, 100);
        if ("audio".equals(musicType)) {
            handler.sendEmptyMessageDelayed(333, 3000);//3秒后切换背景动画
        }
    }

    /**
     * Stops the barrage even when nothing is playing. The player, the play box, the update loop,
     * the fade-in animation and the pending background cycle are touched only if the player is
     * playing.
     */
    public void pause() {

        origin_barrage.toRun(false);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

            play.setChecked(true);
            handler.removeCallbacks(mRunnable);
            if (in != null) {
                in.cancel();
            }
            handler.removeMessages(333);

        }

    }

    /**
     * Loads the work now at position. It pauses, restores the 16:9 placeholder, and clears the
     * lyric state so the previous track's line and skip do not carry over. It then reloads with
     * getnewdata false, so the detail reply runs full playback. Clearing isCreated stops setData
     * from attaching the display; surfaceCreated does that instead.
     */
    public void nextMusic() {
        pause();
        resetVideoSize();
        showLoadingDialog(OriginDetailsActivity.this, "加载中...", false);
        isCreated = false;
        curPage = 1;
        line = 0;
        skipTime = 0;
        last_lrcTv.setText("");
        next_lrcTv.setText("");
        getnewdata = false;
        getNetData(curPage);

    }

    /**
     * 重置VideoSize
     */
    private void resetVideoSize() {

        // The player frame and the top bar both go back to a 16:9 box at screen width, for example
        // 1080 by 607. The placeholder image covers the player until the next track prepares.
        int sWidth = SuperPlayerUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sfv_video.getLayoutParams();
        params.height = (sWidth * 9) / 16;
        sfv_video.setLayoutParams(params);

        RelativeLayout.LayoutParams paramstt = (RelativeLayout.LayoutParams) other_top.getLayoutParams();
        paramstt.height = (sWidth * 9) / 16;
        other_top.setLayoutParams(paramstt);

        play_music_bg.setVisibility(View.VISIBLE);
        play_music_bg.setImageResource(R.mipmap.origin_detail_01);
    }

    /**
     * Builds the detail header and adds it as the first list row, so the header scrolls together
     * with the comments. Its avatar, follow and collect views report clicks to onClick.
     */
    private void newHeadView() {
        View head_detail = View.inflate(OriginDetailsActivity.this, R.layout.item_singer_info_hend, null);
        head_singer_image = (CircleImageView) head_detail.findViewById(R.id.vlim_singer_image);
        head_song_name = (TextView) head_detail.findViewById(R.id.tv_song_name);
        head_singer_name = (TextView) head_detail.findViewById(R.id.tv_singer_name);
        head_times = (TextView) head_detail.findViewById(R.id.tv_times);
        head_details_attention = (ImageView) head_detail.findViewById(R.id.iv_details_attention);
        head_details_collect = (ImageView) head_detail.findViewById(R.id.iv_details_collect);
        head_content = (TextView) head_detail.findViewById(R.id.tv_content);
        head_listen_count = (TextView) head_detail.findViewById(R.id.tv_listen_count);
        head_flower_count = (TextView) head_detail.findViewById(R.id.tv_flower_count);
        head_comment_count = (TextView) head_detail.findViewById(R.id.tv_comment_count);
        head_share_count = (TextView) head_detail.findViewById(R.id.tv_share_count);

        head_details_attention.setOnClickListener(this);
        head_details_collect.setOnClickListener(this);
        head_singer_image.setOnClickListener(this);
        mListView.addHeaderView(head_detail);

    }

    /**
     * Copies the playback fields from the detail, checks the download state, loads the lyrics, and
     * chooses a source. The user's own recorded file from isWorkExist wins when present; otherwise
     * the detail's URL is used. Without a URL it closes the loading dialog and reports the
     * resource as unavailable; with no detail at all it only closes the dialog.
     */
    private void setMediaply() {

        LogUtils.sysout("setMediaply,musicUrl=" + musicUrl);
        LogUtils.sysout("setMediaply,musicType=" + musicType);

        if (originDetalt != null && originDetalt.getDetail() != null && !originDetalt.getDetail().equals("")) {
            OriginDetalt.DetailBean item = new OriginDetalt.DetailBean();
            item = originDetalt.getDetail();
            musicUrl = item.getYcUrl();
            // songType and songid key the download and lyric records. From here on musicType
            // follows the detail's type rather than the list entry.
            songType = item.getSongType();
            musicType = item.getType();
            songid = item.getSongId();
            lrcUrl = item.getGcUrl();

            // The prelude skip is expected as an integer string of milliseconds, and it falls back
            // to 0 when missing or not a number. It is added to the playback position in updateLrc.
            String qztime = item.getSkipPrelude();
            try {
                skipTime = Integer.parseInt(qztime);//跳过前奏时间
            } catch (NumberFormatException e) {
                skipTime = 0;
            }
            //判断当前作品是否已下载
            getDownloadStatue(songid, songType);
            setLrcData();//设置歌词
            LogUtils.sysout("111111111111songid" + songid);
            if (musicUrl != null && !musicUrl.equals("")) {


                // Audio shows the album image in the fragment behind the lyrics; video hides it.
                if (musicType.equals("audio")) {
                    fragment.setImageBG(originDetalt.getDetail().getImgAlbumUrl());

                } else {
                    fragment.setImageBGgone();
                }
                play_music_bg.setVisibility(View.VISIBLE);
                try {
                    // Same last-character placeholder as in initView, now taken from the current
                    // id.
                    int value = Integer.parseInt(id.substring(id.length() - 1));
                    play_music_bg.setImageResource(RandomImage.getImageid(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isExist = isWorkExist(id, musicType);
                if (isExist) {
                    LogUtils.sysout("11111111使用的是本地的id=" + id);
                    setData(workFile.toString());
                } else {
                    if (musicUrl != null) {
                        LogUtils.sysout("999999999999使用的是本地的");
                        setData(musicUrl);

                    } else {
                        closeLoadingDialog();
                        toast("服务器繁忙或该资源不存在，请稍后重试");
                    }
                }
            } else {
                closeLoadingDialog();
                toast("服务器繁忙或该资源不存在，请稍后重试");
            }
        } else {
            closeLoadingDialog();
        }


    }

    /**
     * Fills the header and the bar title from the detail, the counts from mOriginDetaltNum, and
     * the follow and collect icons. It runs on codes 0, 110 and 111, and the count reply also
     * posts 110. The barrage is cleared and reloaded from the detail's list on every call.
     */
    private void setHeadData() {
        if (originDetalt != null && originDetalt.getDetail() != null && !originDetalt.getDetail().equals("")) {

            OriginDetalt.DetailBean item = new OriginDetalt.DetailBean();
            item = originDetalt.getDetail();
            songImgAlbumUrl = item.getSongImgAlbumUrl();
            singerName = item.getSingerName();
            songName = item.getSongName();
            shareYCUrl = item.getYcDetailUrl();
            String Userpic = item.getImgHead();
            if (Userpic != null && !Userpic.equals("")) {
                ImageLoader.getImageViewLoad(head_singer_image, Userpic, ImageOnFail);
            } else {
                head_singer_image.setImageResource(ImageOnFail);
            }


            // A tjdm of "1" hides the barrage button; any other value, including null, shows it.
            if (item.getTjdm() != null && item.getTjdm().equals("1")) {
                barrage.setVisibility(View.GONE);
            } else {
                barrage.setVisibility(View.VISIBLE);
            }
            head_song_name.setText(item.getName());
            head_singer_name.setText(item.getVipName());
            head_times.setText("发布于：" + DateUtil.getQuChangData(item.getCreateDate()));
            top_text.setText(item.getName());
            head_content.setText(item.getRemark());
            //刷新点歌数据set到控件上
            if (mOriginDetaltNum != null && !mOriginDetaltNum.equals("")) {
                try {
                    SongDataNumb.shownum2view(mOriginDetaltNum.getBfnum(), head_listen_count);
                    SongDataNumb.shownum2view(mOriginDetaltNum.getXfnum(), head_flower_count);
                    SongDataNumb.shownum2view(mOriginDetaltNum.getPlnum(), head_comment_count);
                    SongDataNumb.shownum2view(mOriginDetaltNum.getZfnum(), head_share_count);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The follow icon is hidden on the user's own work. Otherwise a gz of "0" means
            // followed, and any other value, including null, means not followed. sc follows the
            // same rule for collecting.
            if (user != null && user.getId().equals(ycVipId)) {
                head_details_attention.setVisibility(View.GONE);
            } else {
                head_details_attention.setVisibility(View.VISIBLE);
                if (item.getGz() != null && item.getGz().equals("0")) {//已关注
                    isAttentioned = true;
                    head_details_attention.setImageResource(R.mipmap.origin_details_attentioned);
                } else {
                    if (item.getGz() != null && item.getGz().equals("1")) { //未关注
                        isAttentioned = false;
                        head_details_attention.setImageResource(R.mipmap.origin_details_attention);
                    } else { //未关注
                        isAttentioned = false;
                        head_details_attention.setImageResource(R.mipmap.origin_details_attention);
                    }
                }
            }
            if (item.getSc() != null && item.getSc().equals("0")) { //已收藏
                isCollected = true;
                head_details_collect.setImageResource(R.mipmap.origin_details_collected);
            } else if (item.getSc() != null && item.getSc().equals("1")) { //未收藏
                isCollected = false;
                head_details_collect.setImageResource(R.mipmap.origin_details_collect);
            } else {//未收藏
                isCollected = false;
                head_details_collect.setImageResource(R.mipmap.origin_details_collect);
            }
        }

        origin_barrage.cleardata();
        origin_barrage.setData(originDetalt.getTmList());

    }

    /**
     * Last gesture on the player or the list: 0 for a downward swipe, 1 for an upward swipe, -1
     * for a tap.
     */
    int isup = -1;
    /**
     * isToVisibility is true while the top bar is hidden, so the next tap shows it.
     */
    boolean isToVisibility = true, isbig = true;
    int countTimes = 0;
    private Timer sfvtimer;
    float touchX = 0, touchY = 0;
    int video_width = 0, video_height = 0;

    /**
     * Starts a Timer that ticks every 50 ms on its own thread. After 60 ticks countTimes reaches
     * 3000, and from then on each tick posts to mHandler, which hides the top bar and cancels this
     * timer. Posting through mHandler moves the view change onto the main thread.
     */
    public void timeToDo() {
        sfvtimer = new Timer();
        countTimes = 0;
        //每50毫秒计时一次，满3秒隐藏顶部控件
        sfvtimer.schedule(new TimerTask() {
            public void run() {
                countTimes += 50;
                if (countTimes >= 3000) {
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            }
        }, 0, 50);

    }

    /**
     * Hides the top bar, stops the timer that led here, and records the hidden state for the tap
     * toggle.
     */
    private void toVisibilityGone() {
        other_top.setVisibility(View.GONE);
        sfvtimer.cancel();
        isToVisibility = true;

    }

    /**
     * True while the player is in its half-size form; toChangStoreVisibility reads it.
     */
    boolean isVideoShrunk = false;


    /**
     * 判断视频的宽高，并置于正确尺寸上
     */
    private void changView(boolean tobig) {
        // Resizes the player frame, the top bar, the barrage layer and their container. With tobig
        // and a video they become screen width and as tall as the video's aspect ratio requires;
        // otherwise they shrink to half size, but only for portrait or square sources. On a 1080
        // px screen with a 720 by 1280 video, large is 1080 by 1920 and small is 540 by 960,
        // centred. When sizes are unknown the code falls back to 16:9, which never shrinks.
        refreshLayout.getParent().requestDisallowInterceptTouchEvent(false);

        audio_width = getResources().getDisplayMetrics().widthPixels;
        audio_height = (audio_width * 9) / 16;
        //未获取到视频宽高时按16:9处理
        if (video_width == 0 || video_height == 0) {
            video_width = getResources().getDisplayMetrics().widthPixels;
            video_height = (video_width * 9) / 16;
        }
        //放大播放视频时修改前景界面大小
        if (tobig && musicType != null && musicType.equals("video")) {

            // The integer arithmetic multiplies before dividing, so the height keeps its
            // precision.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(audio_width, (audio_width * video_height / video_width));
            RelativeLayout.LayoutParams paramstt = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (audio_width * video_height / video_width));

            paramstt.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sfv_video.setLayoutParams(params);
            sfv_video.invalidate();
            isVideoShrunk = false;
            LogUtils.sysout("----------video_width=" + video_width);

            //绑定播放界面宽高
            other_top.setLayoutParams(paramstt);
            origin_barrage.setLayoutParams(paramstt);
            sfv_video_rl.setLayoutParams(paramstt);
            sfv_video_rl.invalidate();

        } else {//当滑动时
            if (video_height < video_width) {
                changMin = false;
            } else {
                changMin = true;
            }
            if (changMin) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((audio_width / 2), ((audio_width * video_height / video_width) / 2));
                isVideoShrunk = true;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                sfv_video.setLayoutParams(params);
                sfv_video.invalidate();

                RelativeLayout.LayoutParams paramstop = new RelativeLayout.LayoutParams(audio_width, ((audio_width * video_height / video_width) / 2));
                //绑定播放界面宽高


                LogUtils.sysout("******video_width=" + video_width);
                other_top.setLayoutParams(paramstop);

                origin_barrage.setLayoutParams(paramstop);

                sfv_video_rl.setLayoutParams(paramstop);
                sfv_video_rl.invalidate();
            }
        }
    }

    private boolean isToStoreVisibility = false;

    /**
     * While the player is large, forces the store panel open and expanded. While the player is
     * shrunk, shows or hides the store according to the collapse flag that toChangmakeVisibility
     * sets.
     */
    public void toChangStoreVisibility(boolean tobig) {


        if (!isVideoShrunk) {
            store.setVisibility(View.VISIBLE);
            isToStoreVisibility = false;
            close_open.setImageResource(R.mipmap.origin_store_open);
            show_hide.setVisibility(View.VISIBLE);
        } else {
            if (isToStoreVisibility) {
                store.setVisibility(View.GONE);
            } else {
                store.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Toggles the store strip between expanded and collapsed, flipping isToStoreVisibility and the
     * arrow icon together.
     */
    public void toChangmakeVisibility(boolean tobig) {

        if (isToStoreVisibility) {
            isToStoreVisibility = false;
            close_open.setImageResource(R.mipmap.origin_store_open);

            show_hide.setVisibility(View.VISIBLE);
        } else {
            isToStoreVisibility = true;
            close_open.setImageResource(R.mipmap.origin_store_close);
            show_hide.setVisibility(View.GONE);
        }
    }

    /**
     * Pages the store strip four items at a time, each item one sixth of the screen wide. On a
     * 1080 px screen with 10 items, itemW is 180 and the limit is 6 × 180 − 90 = 990. From scroll
     * 0 it jumps to 720, and from 720 to 1440, which the scroll view clamps to its end. Once at or
     * beyond 990 it wraps back to 0.
     */
    private void changStore() {
        if (store_count > 4) {
            int x = hzls.getScrollX();
            int itemW = getResources().getDisplayMetrics().widthPixels / 6;
            int i = x / (getResources().getDisplayMetrics().widthPixels / 6);
            if (x < (store_count - 4) * itemW - itemW / 2) {
                int toshu = hzls.getScrollX() / itemW;
                hzls.scrollTo(getResources().getDisplayMetrics().widthPixels / 6 * (toshu + 4), 0);
            } else {
                hzls.scrollTo(0, 0);
            }

        }
    }

    /**
     * Fades the fragment's background to half opacity over 100 ms. When the fade ends, currentBg
     * steps through 0 to 9 and the image is swapped before fading back in.
     */
    private void outAnim() {
        if (out == null) {
            out = new AlphaAnimation(1.0f, 0.5f);
        }
        out.setDuration(100);

        fragment.getImageView().startAnimation(out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("动画开始...");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("动画重复...");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("动画结束...");
                currentBg = (++currentBg) % 10;
                fragment.getImageView().setImageResource(RandomImage.getImageid(currentBg));
                inAnim();
            }
        });
    }

    int currentBg;
    AlphaAnimation out;
    AlphaAnimation in;

    /**
     * Fades back to full opacity, then schedules the next 333 three seconds later. The cycle
     * therefore continues until pause removes 333 and cancels this animation. Removing 333 first
     * keeps at most one cycle message pending.
     */
    private void inAnim() {

        if (in == null) {
            in = new AlphaAnimation(0.5f, 1.0f);
        }
        in.setDuration(100);

        fragment.getImageView().startAnimation(in);
        handler.removeMessages(333);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("动画开始...");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                System.out.println("动画重复...");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("动画结束...");
                handler.sendEmptyMessageDelayed(333, 3000);
            }
        });
    }

    /**
     * Single dispatcher for all view clicks. Before opening another screen it usually pauses and
     * sets isNeedPause to 2, which makes MySurface.surfaceChanged resume playback on return.
     * Account actions check the login through BaseApplication.getUser_2 and show loginNotice when
     * there is none.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last://退出
                pause();
                finishActivity();
                break;
            case R.id.tv_whistle_blowing://举报、排行榜菜单
                DetaiReportWindow practiceModeWindow = new DetaiReportWindow(this);
                practiceModeWindow.setiSetMode(new ISetMode() {
                    @Override
                    public void setPracticeMode(int tag) {
                        switch (tag) {
                            case 0://举报
                                if (mediaPlayer.isPlaying()) {
                                    setIsNeedPause(2);
                                    pause();
                                }

                                user = BaseApplication.getUser_2();
                                if (user != null && !user.equals("")) {

                                    intent = new Intent(OriginDetailsActivity.this, WhistleBlowingActivityList.class);
                                    intent.putExtra("id", id);
                                    intent.putExtra("ycVipId", ycVipId);
                                    intent.putExtra("name", songName);
                                    startActivity(intent);

                                } else {

                                    loginNotice();
                                }
                                break;
                            case 1://排行榜

                                if (mediaPlayer.isPlaying()) {
                                    setIsNeedPause(2);
                                    pause();
                                }
                                intent = new Intent(OriginDetailsActivity.this, ResingRankActivity.class);
                                intent.putExtra("songId", songid);
                                startActivity(intent);
                                break;

                        }

                    }
                });
                practiceModeWindow.showModeWindow(bt_right);
                break;
            case R.id.tv_close_open_barrage:
                close_open_barrage(isBarrageHidden);
                break;
            case R.id.full_screen_ivLast:
                next = false;
                checkUrlIsdownload();
                break;
            case R.id.full_screen_ivPlay:
                // A CheckBox flips its state before onClick runs, so checked here means the user
                // has just asked to pause.
                if (play.isChecked()) {

                    pause();
                } else {
                    play();

                }
                break;
            case R.id.full_screen_ivNext:

                next = true;
                checkUrlIsdownload();
                break;
            case R.id.iv_music_bg:
                play_music_bg.setVisibility(View.GONE);
                break;
            case R.id.origin_store_chang:
                changStore();
                break;
            case R.id.store_close_open:
                toChangmakeVisibility(false);
                break;
            case R.id.detail_flower:
                user = BaseApplication.getUser_2();
                // Shows the flower panel with the cached balance and forces the keyboard up on the
                // count field.
                if (user != null && !user.equals("")) {
                    have_all_count.setText("剩余值：" + user.getXhsum());
                    flowerVisible = true;
                    get_flower.setVisibility(View.VISIBLE);
                    close_flower.setVisibility(View.VISIBLE);
                    show_flower.setVisibility(View.VISIBLE);
                    flower_count.selectAll();

                    flower_count.setFocusable(true);
                    flower_count.setFocusableInTouchMode(true);
                    flower_count.requestFocus();
                    flower_count.findFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);

                    imm.showSoftInput(flower_count, InputMethodManager.SHOW_FORCED);
                } else {
                    have_all_count.setText("剩余值：0");
                    loginNotice();
                }
                break;
            case R.id.detail_comment:
                // A plhf1 of "1" disables commenting. Otherwise CommentActivity is opened for
                // result 13, which reloads the comments and counts on return.
                if (originDetalt != null && originDetalt.getDetail() != null && originDetalt.getDetail().getPlhf1() != null && originDetalt.getDetail().getPlhf1().equals("1")) {
                    toast("该作品已经禁止评论！");
                } else {
                    user = BaseApplication.getUser_2();
                    if (mediaPlayer.isPlaying()) {
                        setIsNeedPause(2);
                        pause();
                    }
                    if (user != null && !user.equals("")) {
                        intent = new Intent(OriginDetailsActivity.this, CommentActivity.class);
                        intent.putExtra("ycId", id);
                        intent.putExtra("ycVipId", ycVipId);
                        startActivityForResult(intent, 13);
                    } else {

                        loginNotice();
                    }
                }

                break;
            case R.id.detail_share:

                if (mediaPlayer.isPlaying()) {
                    setIsNeedPause(2);
                    pause();
                }
                user = BaseApplication.getUser_2();
                if (user != null && !user.equals("")) {

                    // From API level M onward, sharing waits for the runtime permission request
                    // with code 123. onRequestPermissionsResult then calls goToShare regardless of
                    // what was granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                        ActivityCompat.requestPermissions(OriginDetailsActivity.this, mPermissionList, 123);
                    } else {
                        goToShare();

                    }

                } else {
                    loginNotice();

                }
                break;
            case R.id.detail_tosing:

                // A complete download goes to recording once the camera permission is granted,
                // through permissionSuccess with code 2. songDetail is loaded first for that
                // screen.
                if (isAllDownload) {//已经下载过就进入录制页面

                    pause();
                    try {
                        songDetail = dao.selectSong(songid, musicType);
                        requestPermission(new String[]{Manifest.permission.CAMERA}, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    //开始下载作品
                    if (downloadStatue == 0) {
                        // A download starts only from the idle state (downloadStatue 0). The
                        // network gating mirrors getNetData, but cancelling the prompt simply
                        // stays on this screen.
                        switch (BaseApplication.wifiState) {
                            case 0:
                            case 1:
                                downloadNetNotice(0);
                                break;
                            case 2:
                                if (BaseApplication.isNoticeOnce != 1) {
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


                }

                break;
            case R.id.flikerProgressBar://取消下载
                // Tapping the progress bar cancels. A queued download (1) is removed from the
                // service's waiting list, and a running one (2) is stopped through
                // BaseApplication.isStop. In both cases the button returns to its download label.
                if (downloadStatue == 1) {
                    downloadStatue = 0;
                    DownloadAllService.removeWaitingDownload(songid, musicType);

                    flikerProgressBar.reset();
                    flikerProgressBar.setVisibility(View.GONE);
                    tosing.setText("我要唱");
                    tosing.setTextColor(getResources().getColor(R.color.app_5f));
                } else {
                    if (downloadStatue == 2) {
                        BaseApplication.isStop = true;
                        downloadStatue = 0;
                        flikerProgressBar.reset();
                        flikerProgressBar.setVisibility(View.GONE);
                        tosing.setText("我要唱");
                        tosing.setTextColor(getResources().getColor(R.color.app_5f));
                    }
                }


                break;
            case R.id.iv_show_flower:

                closeFlowerLayout();
                break;
            case R.id.tv_to_do_chongzhi:

                if (mediaPlayer.isPlaying()) {
                    setIsNeedPause(2);
                    pause();
                }
                intent = new Intent(OriginDetailsActivity.this, FlowerRechargeActivity.class);
                startActivity(intent);
                break;

            case R.id.input_flower:
            case R.id.iv_list_count:
                // The arrow toggles the preset picker. Choices 0 to 3 fill in 9, 99, 199 or 1999
                // and select the text, so typing replaces it.
                if (isOtherflower) {
                    list_count.setBackgroundResource(R.mipmap.origin_flower_up);
                    PopUpFlowerUtils.getEntrance(OriginDetailsActivity.this, null)
                            .showPopupWindow(popwindow, new PopUpFlowerUtils.GoSearchForHistory() {
                                @Override
                                public void goSearchForHistory(String searchStr) {
                                    switch (Integer.parseInt(searchStr)) {
                                        case 0:
                                            flower_count.setText("9");
                                            break;
                                        case 1:
                                            flower_count.setText("99");
                                            break;
                                        case 2:
                                            flower_count.setText("199");
                                            break;
                                        case 3:
                                            flower_count.setText("1999");
                                            break;
                                    }
                                    flower_count.selectAll();
                                    isOtherflower = true;
                                    list_count.setBackgroundResource(R.mipmap.origin_flower_down);
                                }
                            });
                    isOtherflower = false;
                } else {
                    isOtherflower = true;
                    list_count.setBackgroundResource(R.mipmap.origin_flower_down);
                }
                break;
            case R.id.bt_send_flower:
                // The typed count must parse as an int, be positive, and not exceed the cached
                // balance before the request is sent. For example, with a balance of 100, an input
                // of 99 is sent, 199 shows the top-up toast, and 0 or "a" are rejected.
                flowercount = flower_count.getText().toString().trim();
                gitFlowercount = 0;
                try {
                    gitFlowercount = Integer.parseInt(flowercount);
                } catch (Exception e) {
                    toast("请输入正确的数字");
                    e.printStackTrace();
                    break;
                }
                if (gitFlowercount > 0) {
                    if (gitFlowercount <= user.getXhsum()) {
                        //请求服务器
                        sendGitFlowerData(flowercount);
                    } else {
                        toast("鲜花数不足，请先充值。");
                    }
                } else {
                    toast("请输入正确的送花数量");
                }

                break;
            case R.id.iv_close_flower:

                closeFlowerLayout();

                break;
            case R.id.vlim_singer_image:
                if (mediaPlayer.isPlaying()) {
                    setIsNeedPause(2);
                    pause();
                }
                // The user's own avatar opens the personal page. Anyone else's avatar, or any
                // avatar while logged out, opens that person's home page with hisId.
                String uid = null;
                if (user != null) {
                    uid = user.getId();
                }
                if (uid != null) {
                    if (uid.equals(ycVipId)) {
                        intent = new Intent(OriginDetailsActivity.this, PersonalActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(OriginDetailsActivity.this, HisHomeActivity.class);
                        intent.putExtra("hisId", ycVipId);
                        startActivity(intent);

                    }
                } else {
                    intent = new Intent(OriginDetailsActivity.this, HisHomeActivity.class);
                    intent.putExtra("hisId", ycVipId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_details_attention:
                user = BaseApplication.getUser_2();
                if (user != null && !user.equals("")) {
                    // Both branches call the same method; getAttention itself chooses follow or
                    // unfollow from isAttentioned.
                    if (isAttentioned) {
                        getAttention();
                    } else {
                        getAttention();
                    }

                } else {

                    loginNotice();
                }
                break;

            case R.id.iv_details_collect:
                user = BaseApplication.getUser_2();
                if (user != null && !user.equals("")) {
                    // As with following, getCollect chooses collect or uncollect from isCollected.
                    if (isCollected) {
                        getCollect();
                    } else {
                        getCollect();
                    }

                } else {

                    loginNotice();
                }
                break;

            default:
                break;
        }
    }


    /**
     * 未登录提示
     */
    private void loginNotice() {
        // Pauses only if the user chooses to log in; cancelling leaves playback as it was.
        new AlertDialog(this).builder().setTitle("未登录").setMsg("您当前未登录或者登录状态出错，请重新登录！").setPositiveButton("登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                Intent it = new Intent(OriginDetailsActivity.this, LoginActivityOther.class);
                startActivity(it);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Code 2 comes from the sing button: it opens recording with the selected songDetail and
     * finishes this screen.
     */
    @Override
    public void permissionSuccess(int request_code_permission) {
        super.permissionSuccess(request_code_permission);
        switch (request_code_permission) {
            case 2:
                Intent intent = new Intent(this, OpenCameraActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                finishActivity();
                break;
        }
    }

    /**
     * 运营商网络提示
     */
    private void downloadNetNotice(final int isNoticeOnce) {
        // Mobile-data prompt shown before a download. Confirming stores isNoticeOnce, as in
        // playNetDialog, and starts the download; cancelling does nothing.
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        new MyAlertDialog(this, dialog)
                .builder()
                .setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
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
     * 开启下载作品
     */
    private void startDownload() {
        // Requires songid and songType. It sets downloadStatue to 1 (queued), shows the bar at 0,
        // and sends the work's ids, position and display names to DownloadAllService with action
        // ACTION_START. Progress then arrives through the receiver callbacks.
        if (songid != null && songType != null) {
            downloadStatue = 1;
            tosing.setTextColor(getResources().getColor(R.color.transparent));
            flikerProgressBar.setVisibility(View.VISIBLE);
            flikerProgressBar.setProgress(0);
            intent = new Intent(OriginDetailsActivity.this, DownloadAllService.class);
            ParameterBean parameterBean = new ParameterBean(songid, songType, position);
            parameterBean.setImgCover(songImgAlbumUrl);
            parameterBean.setSingerName(singerName);
            parameterBean.setSongName(songName);
            Bundle bundle = new Bundle();
            bundle.putSerializable("parameterBean", parameterBean);
            intent.putExtras(bundle);
            intent.setAction("ACTION_START");
            startService(intent);

        }
    }

    ProgressDialog processDia;

    /**
     * Shows at most one dialog at a time: while processDia exists, further calls do nothing. If no
     * reply closes the dialog, a 555 message closes it after 12 seconds.
     */
    public void showLoadingDialog(Context context, String message, boolean isCancelable) {
        // 防止activity已被销毁
        if (processDia == null && context != null) {
            processDia = new ProgressDialog(context, R.style.dialog);
            processDia.setCanceledOnTouchOutside(false);
            // 是否允许用户取消
            processDia.setCancelable(isCancelable);
            // 开启加载状态
            processDia.setIndeterminate(true);
            processDia.setMessage(message);
            processDia.show();
            handler.sendEmptyMessageDelayed(555, 12000);//12秒后没加载出来关闭dialog
        }
    }

    /**
     * Skipped once the activity is finishing. Otherwise it cancels the dialog, clears the
     * reference so showLoadingDialog can open a new one, and drops the 12-second fallback.
     */
    public void closeLoadingDialog() {
        // 当activity不存在时,退出
        if (processDia != null && this != null && !this.isFinishing()) {
            if (processDia.isShowing()) {
                processDia.cancel();
            }
            processDia = null;
            handler.removeMessages(555);
        }
    }

    /**
     * Hides the keyboard first, using the count field's window token, then hides the flower panel.
     * Setting flowerVisible to false lets the back key finish the screen again.
     */
    public void closeFlowerLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(flower_count.getWindowToken(), 0);

        get_flower.setVisibility(View.GONE);
        close_flower.setVisibility(View.GONE);
        show_flower.setVisibility(View.GONE);
        flowerVisible = false;

    }

    /**
     * True while the preset popup is closed, so the next arrow tap opens it.
     */
    boolean isOtherflower = true;
    private boolean isBarrageHidden = true;
    String flowercount = "0";
    int gitFlowercount = 0;
    /**
     * Also chooses the detail reply's code: true posts 110 to redraw only the header, while false
     * posts 0 to run initData and restart playback.
     */
    boolean getnewdata = false;//标记开启新线时，不显示进度条
    boolean isfistgetdata = true;
    boolean wasLoggedOut = false;


    /**
     * 监听ListView是否滚动到顶部
     */
    boolean isListViewTop = true;
    boolean flowerVisible = false;

    /**
     * Dialog for sharing to the user's own home page. The text watcher keeps remark up to date,
     * and Send posts 102 one second later, which records a share of type "1" with that remark.
     */
    public void showShareDialog() {
        final ShareHomepagerDialog dialog = new ShareHomepagerDialog(OriginDetailsActivity.this,
                R.style.WithdrawShareDialog);
        dialog.show();
        dialog.setSendButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark = dialog.getEdContentStr();
                handler.sendEmptyMessageDelayed(102, 1000);

            }
        });
        dialog.setInputContent(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                remark = s.toString().trim();
                LogUtils.sysout("监控输入数据：" + remark);
            }
        });
    }

    /**
     * 第三方分享
     */
    //设置监听
    String mv_tv = "MV";
    /**
     * After a successful share to any platform except the one named WEIXIN_FAVORITE, records the
     * share on the server as type "0" with an empty remark, which sendShareData replaces with the
     * work's remark. Errors and cancellations only show or log a message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtils.sysout("分享成功啦---------");
            } else {
                LogUtils.sysout("分享成功啦++++++++");
                tempType = "0";
                sendShareData(tempType, "");

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(OriginDetailsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }

            LogUtils.sysout("分享失败啦++++++++");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.sysout("分享取消了++++++++");
        }
    };

    /**
     * Opens the share board with four platforms and two custom buttons. The copy button puts the
     * work's play URL on the clipboard, and the home-page button opens showShareDialog. Any
     * platform shares a title, the creator's avatar, and a link to shareYCUrl, or to the default
     * share URL when that is empty. The share text is tagged MP3 for audio and MV otherwise.
     * Nothing opens without loaded details.
     */
    public void goToShare() {
        if (originDetalt != null && originDetalt.getDetail() != null) {

            if (originDetalt.getDetail().getType() != null && originDetalt.getDetail().getType().equals("audio")) {
                mv_tv = "MP3";
            } else {
                mv_tv = "MV";
            }
            if (shareYCUrl == null || shareYCUrl.equals("")) {
                shareYCUrl = NetInterface.SHARE_URL;
            }

            new ShareAction(OriginDetailsActivity.this).withText("趣唱")
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", "info_icon_1", "info_icon_1")
                    .addButton("umeng_sharebutton_home_page", "umeng_sharebutton_home_page", "share_home_pager", "share_home_pager")
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {
                                //复制作品链接
                                Toast.makeText(OriginDetailsActivity.this, "复制链接成功", Toast.LENGTH_LONG).show();
                                ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                try {
                                    copy.setText(originDetalt.getDetail().getYcUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_home_page")) {
                                showShareDialog();
                            } else {//其他的都执行默认的分享
                                new ShareAction(OriginDetailsActivity.this)
                                        .withText("[" + OriginDetailsActivity.this.mv_tv + "]" + originDetalt.getDetail().getVipName() + "「趣唱官方」制作")
                                        .setPlatform(share_media).setCallback(umShareListener)
                                        .withMedia(new UMImage(OriginDetailsActivity.this, originDetalt.getDetail().getImgHead()))
                                        .withTargetUrl(shareYCUrl)
                                        .withTitle(originDetalt.getDetail().getName() + "")
                                        .share();
                            }
                        }
                    }).open();

        } else {
            toast("获取数据失败");
        }


    }

    /**
     * Forwards results to the share library first, then maps request codes to reloads. Code 12
     * posts 12 (details), 13 and 1001 post 13 (details, comments and counts), and 123 reopens
     * sharing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                goToShare();
                break;
            case 12://登录成功
                handler.sendEmptyMessageDelayed(12, 100);

                break;
            case 13://评论成功
                handler.sendEmptyMessageDelayed(13, 100);
                break;
            case 1001://评论回复
                handler.sendEmptyMessageDelayed(13, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 123 is the share permission request, and sharing goes ahead without checking
        // grantResults.
        switch (requestCode) {
            case 123:
                goToShare();
                break;
        }
    }

    /**
     * Adapter callback for a comment row; it pauses playback and sets the resume flag first. opt 0
     * opens the commenter's home page, or the personal page for the user's own comment. opt 1
     * opens the reply screen for result 13, but only for items of type "1" and only when
     * commenting is allowed.
     */
    @Override
    public void click(int opt, CommentReply.ResultsBean item) {
        if (mediaPlayer.isPlaying()) {
            setIsNeedPause(2);
            pause();
        }
        switch (opt) {
            case 0://头像
                String uid = null;
                if (user != null) {
                    uid = user.getId();
                }
                if (uid != null) {
                    if (uid.equals(item.getVipId())) {
                        Intent intent = new Intent(OriginDetailsActivity.this, PersonalActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OriginDetailsActivity.this, HisHomeActivity.class);
                        intent.putExtra("hisId", item.getVipId());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(OriginDetailsActivity.this, HisHomeActivity.class);
                    intent.putExtra("hisId", item.getVipId());
                    startActivity(intent);
                }
                break;
            case 1:
                if (originDetalt != null && originDetalt.getDetail() != null && originDetalt.getDetail().getPlhf1() != null && originDetalt.getDetail().getPlhf1().equals("1")) {
                    //已禁止评论，不处理
                } else {
                    if (item.getType().equals("1")) {
                        Intent intent = new Intent(OriginDetailsActivity.this, ReplyCommentActivity.class);
                        try {
                            intent.putExtra("yc_id", item.getId());
                            intent.putExtra("yc_imagerurl", item.getImgHead().toString());
                            intent.putExtra("yc_name", item.getVipName());
                            intent.putExtra("yc_times", item.getCreateDate());
                            intent.putExtra("yc_content", item.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        startActivityForResult(intent, 13);
                    }
                }
                break;
        }
    }

    /**
     * Marks the barrage as hidden, so play() after returning does not restart it, and the next
     * toggle tap runs the show branch.
     */
    @Override
    protected void onStop() {
        isBarrageHidden = true;
        super.onStop();
    }

    //开启弹幕
    private void close_open_barrage(boolean isBarrageHidden) {

        // The parameter is the current isBarrageHidden. True shows the barrage and flips the flag
        // to false, so the next tap hides it again.
        if (isBarrageHidden) {
            origin_barrage.setVisibility(View.VISIBLE);
            barrage.setBackgroundResource(R.drawable.shape_both_5f_5f_10);
            barrage.setTextColor(0xffff5f5f);
            barrage.setText("弹幕关");
            origin_barrage.toRun(true);
            this.isBarrageHidden = false;
        } else {
            origin_barrage.setVisibility(View.GONE);
            barrage.setBackgroundResource(R.drawable.shape_both_white_white_10);
            barrage.setTextColor(Color.WHITE);
            barrage.setText("弹幕开");
            origin_barrage.toRun(false);
            this.isBarrageHidden = true;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Completion advances to the next work only after a successful prepare (total > 1). The
        // play box shows paused until that next work prepares.
        if (total > 1) {
            next = true;
            checkUrlIsdownload();
            play.setChecked(true);
        }
    }

    private CommentReply commentReplyall;

    /**
     * 获取作品详情
     */
    public void getdetaildata() {
        // Requests the work's detail with the user's id. When no user is logged in, the exception
        // is caught and the previous vipId is sent. A parsed reply with code 0 posts 110 or 0
        // depending on getnewdata. An empty parse or a non-zero code stores the message and posts
        // 1001, and a failure posts -1 after one second.
        if (!getnewdata) {
            showProgressDialog("正在请求数据..", true);
        }
        try {
            user = BaseApplication.getUser_2();
            vipId = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OriginrNet.api_ycDetail(OriginDetailsActivity.this, id, vipId, ycVipId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                closeLoadingDialog();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    originDetalt = OriginDetalt.objectFromData(data, "data");
                    if (originDetalt != null && !originDetalt.equals("")) {
                        if (getnewdata) {
                            handler.sendEmptyMessageDelayed(110, 100);
                        } else {
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    } else {
                        responsemsg = "返回数据为空。";
                        handler.sendEmptyMessageDelayed(1001, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1001, 100);
                }
            }
        });
    }

    /**
     * 获取作品统计数据
     */
    public void getdetailnum() {
        // Requests the four counts shown in the header. Success posts 110 so setHeadData shows
        // them; a non-zero code posts 1 with the server message.
        if (!getnewdata) {
            showProgressDialog("正在请求数据..", true);
        }

        try {
            user = BaseApplication.getUser_2();
            vipId = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        OriginrNet.api_ycDetailNum(OriginDetailsActivity.this, id, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();


            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();


                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    mOriginDetaltNum = OriginDetaltNum.objectFromData(data, "data");
                    if (originDetalt != null && !originDetalt.equals("")) {
                        handler.sendEmptyMessageDelayed(110, 100);
                    } else {
                        responsemsg = "返回数据为空。";
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    String responsemsg = "请求数据为空";

    /**
     * 作品关注
     */
    public void getAttention() {
        // Type "2" unfollows when already following, and "1" follows. Following the user's own
        // work is refused locally. On success the flag and the detail's gz flip together, so any
        // later setHeadData draws the same state; 111 then shows the message and redraws.
        String type;
        if (isAttentioned) {
            type = "2";
        } else {
            type = "1";
        }
        try {
            vipId = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //判断是否是自己

        if (!vipId.equals(ycVipId)) {
            OriginrNet.api_Attention(OriginDetailsActivity.this, id, vipId, ycVipId, type, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();

                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        try {

                            //处理ui显示
                            if (isAttentioned) {
                                isAttentioned = false;
                                originDetalt.getDetail().setGz("1");
                                responsemsg = "取消关注成功";
                            } else {
                                originDetalt.getDetail().setGz("0");
                                isAttentioned = true;
                                responsemsg = "关注成功";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessageDelayed(111, 100);

                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        } else {
            toast("不能自己关注自己");
        }


    }

    /**
     * 作品收藏
     */
    public void getCollect() {
        // Same pattern as getAttention, for collecting. The type comes from isCollected, and the
        // work name goes with the request, with a fixed fallback when it is empty. On success sc
        // flips together with the flag.
        String type;
        if (isCollected) {
            type = "2";
        } else {
            type = "1";
        }
        try {
            vipId = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String proname = originDetalt.getDetail().getName();//作品名称
        if (proname == null || proname.isEmpty()) {
            proname = "趣唱";
        }
        OriginrNet.api_Collect(OriginDetailsActivity.this, id, vipId, ycVipId, type, proname, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        //处理ui显示

                        if (isCollected) {
                            isCollected = false;
                            originDetalt.getDetail().setSc("1");
                            responsemsg = "取消收藏成功";
                        } else {
                            originDetalt.getDetail().setSc("0");
                            isCollected = true;
                            responsemsg = "收藏成功";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(111, 100);

                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    /**
     * 获取评论列表
     */
    public void getCommentReplydata() {

        // Fetches comment page curPage. On page 1 the adapter list is replaced (code 2); when the
        // total is 0, a prompt and an empty add are posted instead (codes 1 and 4). Later pages
        // are appended to commentReplyall and to the adapter (code 3). islast follows the reply's
        // last flag, and a non-zero code only stores the message.
        OriginrNet.api_CommentReply(OriginDetailsActivity.this, id, curPage + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    commentReply = CommentReply.objectFromData(data, "data");
                    if (commentReply != null && !commentReply.equals("")) {
                        if (commentReply.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }

                        // A curPage below 2 means a fresh load; the page number the server reports
                        // then becomes the current page.
                        if (curPage < 2) {
                            curPage = commentReply.getCurPage();
                            if (commentReply.getTotal() == 0) {
                                responsemsg = "尚未有评论数据，快来抢座位吧。";
                                handler.sendEmptyMessageDelayed(1, 100);
                                handler.sendEmptyMessageDelayed(4, 100);
                            } else {
                                if (getnewdata) {
                                    handler.sendEmptyMessageDelayed(2, 100);
                                } else {
                                    handler.sendEmptyMessageDelayed(2, 100);
                                }
                                if (commentReplyall == null) {
                                    commentReplyall = new CommentReply();
                                }
                                commentReplyall = commentReply;
                            }

                        } else {
                            curPage = commentReply.getCurPage();
                            if (commentReplyall == null) {
                                commentReplyall = new CommentReply();
                            }
                            try {
                                commentReplyall.getResults().addAll(commentReply.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            handler.sendEmptyMessageDelayed(3, 100);
                        }

                    } else {

                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }

                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                }
            }
        });
    }

    /**
     * 送花
     */
    private void sendGitFlowerData(String flowercount) {

        // Sends the gift from the logged-in user to the work's owner. Success posts 11 one second
        // later, which updates the balance and reloads everything. Without a user id it shows the
        // login prompt instead.
        try {
            vipId = BaseApplication.getUser_2().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vipId != null && !vipId.equals("")) {

            OriginrNet.api_GitFlower(OriginDetailsActivity.this, vipId, ycVipId, id, flowercount, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();

                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(11, 1000);

                    } else {

                        responsemsg = JsonParserFirst.getRetMsg(data);
                    }
                }
            });


        } else {
            loginNotice();
            toast("未登录或者登录状态出错。");

        }

    }


    /**
     * 分享接口  type 0 不添加到主页   type 1 添加到主页
     */
    private void sendShareData(String tempType, String remark) {

        // Records a share on the server. Type "1" (to the home page) is refused for the user's own
        // work. An empty remark is replaced by the work's remark, and an empty name by a fixed
        // one. Success posts 101 after one second for the message and 13 after 100 ms to reload
        // the counts and comments.
        try {
            vipId = BaseApplication.getUser_2().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (vipId != null && !vipId.equals("")) {
            if (tempType.equals("1") && vipId.equals(ycVipId)) {
                toast("不能自己分享自己的作品到主页。");
            } else {
                if (remark == null || remark.equals("")) {
                    remark = originDetalt.getDetail().getRemark();
                }

                String proname = originDetalt.getDetail().getName();//作品名称
                if (proname == null || proname.isEmpty()) {
                    proname = "趣唱";
                }
                OriginrNet.api_share(OriginDetailsActivity.this, vipId, id, ycVipId, tempType, remark, proname, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        handler.sendEmptyMessageDelayed(-1, 1000);
                        closeProgressDialog();

                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        closeProgressDialog();
                        String data = response.body().string();
                        LogUtils.sysout("登录返回结果:" + data);
                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {
                            handler.sendEmptyMessageDelayed(101, 1000);
                            handler.sendEmptyMessageDelayed(13, 100);

                        } else {

                            responsemsg = JsonParserFirst.getRetMsg(data);
                            handler.sendEmptyMessageDelayed(1001, 100);
                        }
                    }
                });
            }

        } else {
            loginNotice();
            toast("未登录或者登录状态出错。");
        }
    }

    /**
     * 获取在线听歌数据
     */
    public void downloadData() {
        // Requests the online listening data for songId and musicType; the reply is only logged.
        SongUrl.api_SongUrl_Mp3(songId, "0", "n", "1", musicType, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("TAG", "在线听歌数据,请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String allData = response.body().string();
                int code = JsonParserFirst.getRetCode(allData);
                if (code == 0) {
                    LogUtils.w("TAG", "在线听歌数据：" + allData);
                }
            }
        });
    }


    /**
     * Direction used by checkUrlIsdownload: true steps forward, false steps back.
     */
    boolean next = true;

    /**
     * The first back press closes an open flower panel and is consumed; otherwise the screen
     * finishes. Repeats of a held key are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (flowerVisible) {
                closeFlowerLayout();
                return true;
            }
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(OriginDetailsActivity.this);

        pause();
    }

    /**
     * Releases the player and nulls its reference. It then stops the home watcher, the download
     * receiver and the cache listener, drops the pending load timeout, and finally lets the screen
     * turn off again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        unRegisterReceiver();
        BaseApplication.getProxy(OriginDetailsActivity.this).unregisterCacheListener(this);
        handler.removeMessages(1111);
        PowerManagerUtil.keepScreenOn(OriginDetailsActivity.this, false);
    }

    /**
     * Tracks the fragment's video surface. On creation it attaches the player and, for video,
     * restores the last position when returning to the screen, but not after a new list. On change
     * it resumes playback that isNeedPause 2 marked. On destruction it clears isCreated, so
     * setData will not attach a surface that no longer exists.
     */
    class MySurface implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {//创建时
            //绑定视频到surface
            mediaPlayer.setDisplay(fragment.holder);
            if (!"audio".equals(musicType)) {//若是视频则还原上一次播放时间
                isCreated = true;
                if (!isFromOtherPage) {
                    if (current > 0) {
                        mediaPlayer.seekTo(current);
                    }
                }
            }


        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            //surface的大小发生改变的时候调用的方法
            LogUtils.w("TAG", "surfaceChanged");
            if (!isFromOtherPage) {
                if (isNeedPause == 2) {
                    play();
                    isNeedPause = 0;
                }
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            //surface销毁的时候调用
            isCreated = false;
            LogUtils.w("TAG", "surfaceDestroyed,songPosition:" + current);
        }
    }

    /**
     * Set to 2 after pausing to open another screen, and back to 0 once surfaceChanged has resumed
     * playback.
     */
    int isNeedPause;


    /**
     * Update loop running every 100 ms: it refreshes the position text, the seek bar and the
     * lyrics. It reposts itself only while the player is playing, so a pause or completion ends
     * the loop, and play() or the prepared callback starts it again.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A total of 0 means no track has prepared yet.
                if (total != 0 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    current = mediaPlayer.getCurrentPosition();
                    duration.setText(TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                    seekBar.setProgress(current);
                    handler.postDelayed(mRunnable, 100);
                    updateLrc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Pauses playback when the home key is pressed. The watcher is stopped in onDestroy.
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                pause();
            }

            @Override
            public void onHomeLongPressed() {
                android.util.Log.i("xsl", "0000000000000");
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * 切换上一首/下一首前判断作品是否存在
     */
    private void checkUrlIsdownload() {

        // Moves position one step and wraps it. With 5 works, next from 4 gives 5 % 5 = 0, and
        // previous from 0 gives -1, which becomes 4. With a single work it only shows a notice.
        // Otherwise it asks the server whether the neighbouring work still exists: yes posts 1101
        // to load it, and any other answer posts 1102 with the reason.
        if (next) {
            position++;
        } else {
            position--;
        }
        if (position < 0) {
            position = ids.size() - 1;
        }

        if (ids != null && ids.size() > 1) {
            position = position % ids.size();
        } else {
            toast("当前只有一首作品.");
            closeLoadingDialog();
            return;
        }
        //判断是否已经存在
        OriginrNet.api_isExistZP(OriginDetailsActivity.this, ids.get(position), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("判断是否已经将作品下载到本地返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    handler.sendEmptyMessageDelayed(1101, 10);
                } else {

                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1102, 100);
                }
            }
        });
    }
}
