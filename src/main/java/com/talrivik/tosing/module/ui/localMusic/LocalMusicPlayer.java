/*
 * Plays a list of recorded works, audio or video, through one MediaPlayer whose video surface
 * lives in LocalMusicFragment, with a blurred cover background, two-line karaoke lyrics, sharing,
 * upload and a DIY flow that turns a recording into a new MV. onCreate reads either LocalCompose
 * records (tag 1) or WorksBean items (tag 2) and flattens them into four parallel lists indexed by
 * position. getPlayer and setData then load the entry at position, onPrepared starts playback, and
 * mRunnable polls progress every 100 ms to move both seek bars and the lyrics. Network callbacks,
 * downloads and muxing report back through handMsg message codes, so views change on the UI
 * thread. The DIY path runs DiyIndexActivity for a result, stores a new LocalCompose row, muxes it
 * in an AsyncTask and appends it to the lists for playback.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.view.StrokeTextView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.musicplus.media.VideoMuxerNew;
import com.talrivik.tosing.module.musicplus.media.VideoMuxerRecordvedio;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.DiyIndexActivity;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.util.MyFileUtil;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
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
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地录制的作品的播放界面
 */
public class LocalMusicPlayer extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Display name of the logged-in user; it stays empty if getUser_2 or getName throws, and
     * goToShare then falls back to the song name.
     */
    String user_name = "";
    User user;
    private ImageView back, ivLast, ivPlay, ivNext, ivFull,ivCover;
    private ImageView blurry_bg;
    private FrameLayout frameLayout;
    private TextView tvStart, tvTotal, tvSongName;
    private StrokeTextView last_stv, next_stv;
    private SeekBar seekBar;
    private TextView home, weixin, circle, qqFriend, qqZone, sina, facebook, copyLink, share_all, diy_mv;
    LinearLayout bottom_control;//控制条，此布局也控制着播放条的显示和隐藏。
    RelativeLayout controlRl;//中部播放区域的的点击控件。
    private RelativeLayout bottomRl;
    RelativeLayout top_control;//顶部布局。
    private MediaPlayer mediaPlayer;
    private LocalMusicFragment fragment;
    private ProgressDialog processDia;
    private FragmentManager manager;
    /**
     * Source records when tag is 1; entries line up index for index with nameList, songUrlList,
     * imgUrlList and typeList, which getPlayer and message 202 rely on.
     */
    private List<LocalCompose> mList;
    /**
     * Source items when tag is 2, narrowed by getDataList to the works whose file exists locally.
     */
    private List<WorksBean> friendWorks;
    /**
     * position indexes the parallel lists; tag selects the source, 1 for LocalCompose records and
     * 2 for WorksBean items.
     */
    private int position = 0, tag;
    private String musicUrl;
    private String name;
    private String musicType = "";
    private String imageUrl;
    /**
     * Progress tick: it reposts itself every 100 ms only while total is non-zero and the player is
     * playing, so a pause or an unprepared player ends the loop, and playOrPause or onPrepared
     * must post it again. Each tick copies the position into both seek bars and time labels, then
     * moves the lyrics.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (total != 0 && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    current = mediaPlayer.getCurrentPosition();
                    tvStart.setText(TimeUtil.mill2mmss(current));
                    seekBar.setProgress(current);
                    fragment.seekBar.setProgress(current);
                    fragment.tvCurrent.setText(TimeUtil.mill2mmss(current));
                    handler.postDelayed(LocalMusicPlayer.this.mRunnable, 100);
                    updateLrc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private String singerName;
    /**
     * 0 advances to the next entry on completion and 1 replays the current one; see onCompletion.
     */
    private int mode = 0;
    MySurface mySurface;
    int screenWidth, screenHeigh;
    private ComposeManager mComposeManager;
    /**
     * Record currently playing when tag is 1; it is also the source for upload, the DIY checks and
     * makeDB.
     */
    private LocalCompose mLocalCompose = new LocalCompose();    //录制的某个音视频
    /**
     * Record built by makeDB for a DIY result and appended to every list by message 202.
     */
    private LocalCompose diyLocalCompose = new LocalCompose();    //录制的某个音视频

    /**
     * Four parallel lists holding the name, file path or URL, cover image and "audio"/"video" type
     * of each entry; getPlayer reads all four at one index, and only when each list is long
     * enough.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> songUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Lyric file written by getLrcData and parsed by loadLrcData when message 22 arrives.
     */
    private File lrcFile;
    private String lrcUrl;
    /**
     * Parsed lyric lines; line is the index updateLrc is showing and totalLine the line count.
     * updateLrc does nothing while lrclists is null.
     */
    private List<LrcContent> lrclists;
    private int line;
    private int currentLineSTime;
    private int currentLineETime;
    private int totalLine;
    /**
     * Folder where tag 2 works are looked up as their workId plus .mp3 or .mp4.
     */
    String WORKS_PATH = MyFileUtil.DIR_WORK.toString() + File.separator;
    String lrcDownloadUrl;
    boolean isPortrait = true;//设置横竖屏的标识。
    /**
     * Video size from onPrepared; show() uses it to restore the portrait frame height.
     */
    int height;
    int width;
    /**
     * Fade animations for the cover in audio mode, created once and reused by outAnim and inAnim.
     */
    AlphaAnimation in;
    AlphaAnimation out;

    /**
     * Recording length in milliseconds, read from the current record in the DIY branch of onClick,
     * checked against 60000 and passed on to makeDB and the muxer.
     */
    private int Compose_finish = 0;
    /**
     * Path of the MV returned from DiyIndexActivity; while it is non-null, surfaceChanged skips
     * the seek back to current.
     */
    private String mvpath;
    private int composeType = -1;
    /**
     * Timestamp in yyyyMMddHHmmss form, set when DIY is clicked; it becomes the new record's id
     * and part of its file name.
     */
    private String datetime = "888888888";
    private String createDate = "";
    /**
     * Parsed from the record's upload flag; only 0 lets DIY proceed.
     */
    private int isUpload;
    private String songId;
    /**
     * Song type sent to the lyric lookup in getLrcUrl; for tag 1 it is "audio" when the
     * accompaniment URL contains mp3, else "video".
     */
    private String songType;
    String composeDir = MyFileUtil.DIR_COMPOSE.toString() + File.separator;
    /**
     * Output path of the DIY mux, set by makeDB before MuxerTask20 reads it.
     */
    String composeFile = "";
    String cacheDir = MyFileUtil.DIR_CACHE.toString() + File.separator;
    DownloadManager downloadManager = DownloadManager.getDownloadManager(this);
    /**
     * Playback position and duration in milliseconds; total stays 0 until a source is prepared,
     * which keeps mRunnable idle.
     */
    int current, total;
    /**
     * Serves as the request code for DiyIndexActivity, the result code checked in onActivityResult
     * and the handler message that starts muxing.
     */
    public static final int DIY_MV = 201;

    /**
     * Runs on the UI thread for messages sent from callbacks and timers: 1 hides the control bars,
     * -11 reports a lyric failure, 11 downloads lyrics, 22 parses them, 55 builds the blurred
     * cover, 333 runs the next cover fade, DIY_MV starts the mux, and 202 or 5001 adds the mux
     * result.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 1:
                top_control.setVisibility(View.GONE);
                bottom_control.setVisibility(View.GONE);
                break;
            case -11:
                toast("歌词加载失败");
                break;
            case 11:
                getLrcData(lrcDownloadUrl);
                break;
            case 22:
                loadLrcData();
                break;
            case 55:
                // Shows the cover in the background view, then blurs a synchronously loaded copy,
                // falling back to the tv_mv drawable when loading returns null.
                ImageLoader.getImageViewLoad(blurry_bg, imageUrl, R.drawable.tv_mv);
                ImageLoader.getInstance();
                Bitmap bitmap = ImageLoader.loadImageSync(imageUrl);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
                }
                doBlurnew(blurry_bg, bitmap);
                break;
            case 333:
                outAnim();
                break;
            case 101:
                //DIY操作，对于音频资源做mv录制合成。
                LogUtils.sysout("点击了DIY按钮");
                break;
            case DIY_MV:
                showLoadingDialog(LocalMusicPlayer.this, "DIY处理中", false);
                MuxerTaskCompose();
                break;
            // Adds the DIY record to all five lists; its compose type "4" maps to "video". Setting
            // position to size minus 2 makes playNext(true) step onto the new last entry: with 3
            // entries after the add, position becomes 1 and playNext moves to 2.
            case 202:
            case 5001:
                closeLoadingDialog();
                closeProgressDialog();
                LogUtils.sysout("DIY返回，修改播放资源，并重新合成。");
                mList.add(diyLocalCompose);
                musicUrl = diyLocalCompose.getCompose_file();
                musicType = diyLocalCompose.getCompose_type().equals("0") ? "audio" : "video";
                imageUrl = diyLocalCompose.getCompose_image();
                name = diyLocalCompose.getCompose_name();
                nameList.add(name);
                songUrlList.add(musicUrl);
                imgUrlList.add(imageUrl);
                typeList.add(musicType);
                LogUtils.sysout("合成成功， 添加到列表里面去");
                position = mList.size() - 2;
                playNext(true);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the lists must exist before initView, initData needs the views, and
     * initEvent needs the fragment that initData creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_player);
        PowerManagerUtil.keepScreenOn(this, true);
        getIntentData();
        getDataList();
        // getDataList leaves mLocalCompose on the last record it visited, so it is reset to the
        // one at position; an out-of-range position keeps whatever getDataList left.
        if (mList != null && mList.size() > position) {
            mLocalCompose = mList.get(position);
        }
        // A missing user makes getName throw; the catch leaves user_name empty.
        try {
            user = BaseApplication.getUser_2();
            user_name = user.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        initData();
        initEvent();
    }

    /**
     * Reads the starting index and the source list. For a tag other than 1 or 2 both lists stay
     * null, getPlayer finds nothing and initData shows the bad-address toast.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        tag = intent.getIntExtra("tag", 0);//从资源播放页进入tag =1
        if (tag == 1) {
            mList = (List<LocalCompose>) intent.getSerializableExtra("LocalCompose");
        } else if (tag == 2) {
            friendWorks = (List<WorksBean>) intent.getSerializableExtra("LocalCompose");
        }
    }

    /**
     * Flattens the chosen source into the four parallel lists. For tag 1 every record is kept in
     * order, and compose type "0" maps to "audio" while anything else maps to "video".
     */
    private void getDataList() {
        if (tag == 1) {
            if (mList != null) {
                for (int i = 0; i < mList.size(); i++) {
                    mLocalCompose = mList.get(i);
                    musicUrl = mLocalCompose.getCompose_file();
                    songId = mLocalCompose.getSongId();
                    musicType = mLocalCompose.getCompose_type().equals("0") ? "audio" : "video";
                    imageUrl = mLocalCompose.getCompose_image();
                    name = mLocalCompose.getCompose_name();
                    nameList.add(name);
                    songUrlList.add(musicUrl);
                    imgUrlList.add(imageUrl);
                    typeList.add(musicType);
                }
            }
        } else if (tag == 2) {

            if (friendWorks != null) {
                // Only works whose file exists under WORKS_PATH are added, and friendWorks is then
                // narrowed to those same works, so getPlayer can index it with the same position.
                List<WorksBean> existWorks = new ArrayList<>();
                nameList.clear();
                songUrlList.clear();
                imgUrlList.clear();
                typeList.clear();
                // Each work's file name is its workId with an extension chosen by its music type;
                // any type other than "audio" is looked up as .mp4.
                for (int i = 0; i < friendWorks.size(); i++) {
                    worksBean = friendWorks.get(i);
                    name = worksBean.getSongName();
                    String workId = worksBean.getWorkId();
                    String musicType = worksBean.getMusicType();
                    String name = worksBean.getSongName();
                    String imgUrl = worksBean.getImgAlbumUrl();
                    File file;
                    if ("audio".equals(musicType)) {
                        file = new File(WORKS_PATH + workId + ".mp3");
                    } else {
                        file = new File(WORKS_PATH + workId + ".mp4");
                    }
                    if (file.exists()) {
                        existWorks.add(worksBean);
                        songUrlList.add(file.toString());
                        nameList.add(name);
                        imgUrlList.add(imgUrl);
                        typeList.add(musicType);
                    }
                }
                friendWorks = existWorks;
            }
        }
    }

    private WorksBean worksBean;

    /**
     * Looks up the views and sizes the player frame and its tap area to 16:9 of the screen width;
     * a 1080 px width gives (1080*9)/16 = 607 px. onPrepared later resizes both to the real video
     * ratio.
     */
    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.local_player_fl);
        back = (ImageView) findViewById(R.id.activity_local_close);
        ivCover=(ImageView)findViewById(R.id.imgcover_iv);
        ivPlay = (ImageView) findViewById(R.id.local_player_ivPlay);
        tvSongName = (TextView) findViewById(R.id.activity_local_name);
        seekBar = (SeekBar) findViewById(R.id.local_player_sb);
        blurry_bg = (ImageView) findViewById(R.id.blurry_bg);
        home = (TextView) findViewById(R.id.home);//分享到主页
        weixin = (TextView) findViewById(R.id.weixin);
        circle = (TextView) findViewById(R.id.friend_circle);
        qqFriend = (TextView) findViewById(R.id.qq_friend);
        qqZone = (TextView) findViewById(R.id.qqZone);
        sina = (TextView) findViewById(R.id.sina);
        facebook = (TextView) findViewById(R.id.facebook);
        copyLink = (TextView) findViewById(R.id.copy_link);
        share_all = (TextView) findViewById(R.id.bt_share_all);//整视频/MV分享
        diy_mv = (TextView) findViewById(R.id.local_diy_tv);//DIY 按钮

        controlRl = (RelativeLayout) findViewById(R.id.local_player_rl);
        ivLast = (ImageView) findViewById(R.id.local_player_ivLast);
        ivNext = (ImageView) findViewById(R.id.local_player_ivNext);
        ivFull = (ImageView) findViewById(R.id.local_player_ivMode); //横竖屏切换图标。
        last_stv = (StrokeTextView) findViewById(R.id.last_stv);//上一行歌词
        next_stv = (StrokeTextView) findViewById(R.id.next_stv);//下一行歌词

        tvStart = (TextView) findViewById(R.id.local_player_start);
        tvTotal = (TextView) findViewById(R.id.local_player_end);
        top_control = (RelativeLayout) findViewById(R.id.top_control);
        bottom_control = (LinearLayout) findViewById(R.id.musicPlaying_ll);
        bottomRl = (RelativeLayout) findViewById(R.id.bottom_rl);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = (screenWidth * 9) / 16;

        frameLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) controlRl.getLayoutParams();
        params1.height = (screenWidth * 9) / 16;
        controlRl.setLayoutParams(params1);
        // The upload button shows only for tag 1 sources, whose LocalCompose record it submits.
        if (tag == 2) {
            share_all.setVisibility(View.GONE);
        } else {
            share_all.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the frame content with a new LocalMusicFragment, whose surface holder onStart uses.
     * The completion listener set here advances to the next entry, then getPlayer fills the
     * current fields and setData starts preparing.
     */
    private void initData() {
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = new LocalMusicFragment();
        transaction.replace(R.id.local_player_fl, fragment);
        transaction.commit();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mySurface == null) {
            mySurface = new MySurface();
        }
        mediaPlayer.setOnCompletionListener(this);
        getPlayer(position);
        // A URL of six characters or fewer is treated as invalid and only toasts.
        if (musicUrl != null && musicUrl.length() > 6) {
            setData(mediaPlayer, musicUrl);
        } else {
            toast("播放地址有误");
        }
    }


    /**
     * Copies entry position from the parallel lists into musicUrl, musicType, imageUrl and name,
     * then takes the song id, the song type and, for tag 2, the prelude skip from the source
     * object at the same index. When any list is too short, those fields keep their previous
     * values. The cover is then blurred into the background, through the image loader for http
     * addresses or decoded from a local file otherwise.
     */
    public void getPlayer(int position) {
        if (songUrlList.size() > position && typeList.size() > position && imgUrlList.size() > position && nameList.size() > position) {
            musicUrl = songUrlList.get(position);
            musicType = typeList.get(position);
            imageUrl = imgUrlList.get(position);
            name = nameList.get(position);
            if (tag == 1) {
                mLocalCompose = mList.get(position);
                songId = mLocalCompose.getSongId();
                musicType = mLocalCompose.getCompose_type().equals("0") ? "audio" : "video";
                if (mLocalCompose.getBzUrl() != null && mLocalCompose.getBzUrl().contains("mp3")) {
                    songType = "audio";
                } else {
                    songType = "video";
                }
            } else {
                worksBean = friendWorks.get(position);
                songId = worksBean.getSongId();
                songType = worksBean.getSongType();
                musicType = worksBean.getMusicType();
                // skipTime shifts lyric matching in updateLrc: a skip of 3000 makes a playback
                // position of 10000 match lyrics timed at 13000.
                String skip = worksBean.getSkipPrelude();
                skipTime = Integer.parseInt(skip);
            }
            tvSongName.setText(name);
            if (fragment != null) {
                fragment.setSongName(name);
            }
        }
        if (imageUrl != null && !imageUrl.equals("")) {
            LogUtils.w("TAG", "imgAlbumUrl:" + imageUrl + "---hashCode:" + imageUrl.hashCode());
            if (RegValUtil.containsString(imageUrl, "http")) {
                getBitmapByImageLoader(imageUrl);
            } else {
                // decodeFile returns null for an unreadable path, and doBlurnew then uses the
                // tv_mv drawable.
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                doBlurnew(blurry_bg, bitmap);
            }
        }
    }
    /**
     * Index into bg of the cover now shown, advanced by outAnim.
     */
    int currentBg;
    int[] bg={R.mipmap.origin_detail_01,R.mipmap.origin_detail_02,R.mipmap.origin_detail_03,R.mipmap.origin_detail_05,R.mipmap.origin_detail_06,R.mipmap.origin_detail_07,R.mipmap.origin_detail_08,R.mipmap.origin_detail_09,R.mipmap.origin_detail_10,R.mipmap.origin_detail_11};

    /**
     * Fades the cover to half opacity over 100 ms, swaps to the next of the 10 bg images and calls
     * inAnim. The index wraps with modulo 10, so image 0 comes after image 9.
     */
    private void outAnim() {
        if (out == null) {
            out = new AlphaAnimation(1, 0.5f);
        }
        out.setDuration(100); // 设置动画时间
        ivCover.startAnimation(out);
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
                currentBg=++currentBg%10;
                ivCover.setImageResource(bg[currentBg]);
                inAnim();
            }
        });
    }
    /**
     * Fades the cover back to full opacity and, when that ends, schedules message 333 after 3 s,
     * which calls outAnim again. The cycle runs until removeMessages(333) in playOrPause, playNext
     * or the video branch of setData.
     */
    private void inAnim() {
        if (in == null) {
            in = new AlphaAnimation(0.5f, 1);
        }
        in.setDuration(100); // 设置动画时间
        ivCover.startAnimation(in);
        // Dropping any pending 333 first keeps a single cycle queued.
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
               handler.sendEmptyMessageDelayed(333,3000);

            }
        });
    }


    /**
     * Parses the file downloaded by getLrcData, which sets lrcFile before sending 22. An empty
     * parse leaves totalLine unchanged.
     */
    private void loadLrcData() {
        if (lrcFile.exists()) {
            lrclists = LrcUtil.loadLrc(lrcFile);
            if (lrclists != null && lrclists.size() > 0) {
                totalLine = lrclists.size();
            }
        }
    }
    /**
     * Loads the cover off the main thread, from an http URL or from a local path longer than six
     * characters, and blurs it in onPostExecute; a failure or a missing address falls back to the
     * tv_mv drawable.
     */
    private void getBitmapByPicasso() {
        new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        return Picasso.with(getApplicationContext()).load(imageUrl).error(R.drawable.tv_mv).get();
                    } else {
                        if (imageUrl != null && imageUrl.length() > 6) {
                            return Picasso.with(getApplicationContext()).load(new File(imageUrl)).error(R.drawable.tv_mv).get();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
                }
                LogUtils.w("TAG", "imgAlbumUrl:" + imageUrl + "---hashCode:" + imageUrl.hashCode() + "---Bitmap:" + bitmap.toString());
                doBlurnew(blurry_bg, bitmap);
            }
        }.execute(imageUrl);
    }
    /**
     * Shows the cover in blurry_bg through the shared image loader, then replaces it with a
     * blurred version; failed or cancelled loads blur the default drawable instead. Addresses of
     * six characters or fewer are skipped.
     */
    private void getBitmapByImageLoader(final String imgAlbumUrl) {
        if (imgAlbumUrl == null || imgAlbumUrl.length() <= 6) return;
        ImageLoader.getDiskCache(imgAlbumUrl);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgAlbumUrl, blurry_bg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                doBlurnew(blurry_bg, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                doBlurnew(blurry_bg, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                doBlurnew(blurry_bg, null);
            }
        });
    }
    /**
     * Shrinks the bitmap by a factor of 20 before blurring it with radius 8, so a 1000 x 800 cover
     * is blurred at 50 x 40, which keeps the blur cheap. The result is set through View.post, so
     * it is applied on the UI thread.
     */
    private void doBlurnew(final ImageView iv, Bitmap bitmap) {
        int scaleRatio = 20, blurRadius = 8;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_mv);
        }
        Bitmap mFinalBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaleRatio,
                bitmap.getHeight() / scaleRatio, false);
        final Bitmap blurBitmap = Blur.fastblur(LocalMusicPlayer.this, mFinalBitmap, blurRadius);
        try {
            iv.post(new Runnable() {
                @Override
                public void run() {
                    iv.setImageBitmap(blurBitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Song and singer names from the lyric lookup; they name the lyric file, and songName also
     * goes into makeDB's remark.
     */
    private String songName;
    /**
     * Asks the song info API about the song and reads the lyric address (gcUrl) and the song and
     * singer names from its data object. OkHttp delivers the response on a worker thread, so the
     * outcome is passed back as message 11 on success or -11 on failure; a JSON error sends
     * nothing.
     */
    private void getLrcUrl(final String downloadSongId, String downloadMusicType) {
        if (downloadSongId == null || downloadMusicType == null) return;
        SongUrl.api_SongUrl_Mp3(downloadSongId, "0", "a", "1", downloadMusicType, new Callback() { //获取歌曲信息，从中取歌词地址
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-11);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String allData = response.body().string();
                int code = JsonParserFirst.getRetCode(allData);
                // A ret code of 0 means success; any other code counts as a lyric failure.
                if (code == 0) {
                    LogUtils.w("TAG", "正在下载歌曲的信息：" + allData);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(allData);
                        JSONObject data01 = jsonObject.getJSONObject("data");
                        SongBean songBean = SongBean.objectFromData(data01.toString());
                        lrcDownloadUrl = songBean.getGcUrl();
                        songName = songBean.getname();
                        singerName = songBean.getsingerName();
                        handler.sendEmptyMessage(11);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(-11);
                }
            }
        });
    }
    /**
     * Downloads the lyric file into DIR_LRC as singer-song.lrc and ignores addresses without http.
     * Read or write errors send -11; success sends 22.
     */
    private void getLrcData(String lrcUrl) {
        if (lrcUrl == null || !lrcUrl.contains("http")) return;
        lrcFile = new File(MyFileUtil.DIR_LRC.toString() + File.separator + singerName + "-" + songName + ".lrc");
        NetInterfaceEngine.startDownloadClick(lrcUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-11);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(lrcFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies until read reports end of stream. Message 22 then parses the
                        // file on the UI thread.
                        while ((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        handler.sendEmptyMessage(22);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-11);
                    } finally {
                        // Both streams are closed in finally, whether or not the copy succeeded.
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                } else {
                    handler.sendEmptyMessage(-11);
                }
            }
        });
    }
    /**
     * Wires the buttons and both seek bars. Only user drags seek the player, because progress set
     * by mRunnable also fires onProgressChanged, with fromUser false.
     */
    private void initEvent() {
        back.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        home.setOnClickListener(this);
        share_all.setOnClickListener(this);
        diy_mv.setOnClickListener(this);
        ivFull.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        controlRl.setOnClickListener(this);
        //滚动条的调整。
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    LogUtils.w("TAG", "progress"+progress);
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //全屏的监听事件
        fragment.setiControlListener(new LocalMusicFragment.IControlListener() {
            @Override
            public void hideOrShowControl() {
                // In landscape the fragment toggles its own overlay; in portrait the activity's
                // top and bottom bars toggle.
                if (!isPortrait) {
                    fragment.hideOrShowControl();
                } else {
                    controllerShow();
                }
            }

            @Override
            public void back() {
                // Returning to portrait triggers onConfigurationChanged, which restores the small
                // layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void fullLast() {
                playNext(false);
            }

            @Override
            public void fullPlay() {
                playOrPause();
            }

            @Override
            public void fullNext() {
                playNext(true);
            }

            @Override
            public void exitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void fullSeek(int progress) {
                mediaPlayer.seekTo(progress);
            }
        });


    }

    /**
     * Registers MySurface on the fragment's holder, so the player gets its display whenever the
     * surface is created; before Honeycomb the holder needs the push-buffers type. Message 1 hides
     * the control bars after 3 s.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fragment.holder.setKeepScreenOn(true);
        fragment.holder.addCallback(mySurface);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fragment.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_player_rl:
                controllerShow();
                break;
            case R.id.activity_local_close:
                finish();
                break;
            case R.id.local_player_ivLast:
                playNext(false);
                break;
            case R.id.local_player_ivPlay:
                playOrPause();
                break;
            case R.id.local_player_ivNext:
                playNext(true);
                break;
            case R.id.local_player_ivMode://横竖屏切换
                //横屏。
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Records that are already uploaded open PersonalActivity instead. Otherwise the
            // stored finish time in milliseconds becomes seconds, and works of 1 to 59 s are
            // refused: "45000" gives 45 and is blocked, while "0", empty or unparsable text gives
            // 0 and goes on to LocalCommitActivity.
            case R.id.bt_share_all://分享
                if (mLocalCompose != null) {
                    if (mLocalCompose.getIsUpload() != null && mLocalCompose.getIsUpload().equals("1")) {
                        toast("已经上传到主页。");
                        Intent intent = new Intent(this, PersonalActivity.class);
                        startActivity(intent);
                        break;
                    } else {
                        //检查作品时长，防止不符合时长的作品上传到主页。

                        String times = mLocalCompose.getCompose_finish();
                        Long iten = 0L;
                        LogUtils.sysout("录制时间：" + times);
                        Long longtime = 0L;
                        if (times != null && !times.equals("")) {
                            try {
                                iten = Long.parseLong(times);
                                if (iten != 0) {
                                    longtime = iten / 1000;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LogUtils.sysout("您的作品时长   =" + longtime);
                            if (longtime < 60 && longtime != 0) {
                                toast("您的作品时长没有超过60秒，请重新录制长一点。");
                                break;
                            }
                        }
                        Intent intent = new Intent(this, LocalCommitActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("LocalCompose", mLocalCompose);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    }
                } else {
                    toast("获取资源错误，请重新获取。");
                }
                break;
            // DIY needs an upload flag of 0, compose type 3 or 0, and at least 60000 ms of
            // recording; a 75000 ms take opens DiyIndexActivity with duration 75. The two
            // timestamps taken here later become the new record's id, file name and creation date.
            case R.id.local_diy_tv://DIY
                try {
                    if (mLocalCompose != null && mLocalCompose.getIsUpload() != null) {
                        isUpload = Integer.parseInt(mLocalCompose.getIsUpload());
                    } else if (mLocalCompose != null) {
                        isUpload = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isUpload == 0) {//未上传的资源才可以DIY
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//日期转字符串
                    SimpleDateFormat dDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期转字符串
                    datetime = sDateFormat.format(new Date());
                    createDate = dDateFormat.format(new Date());
                    mComposeManager = ComposeManager.getComposeManager(LocalMusicPlayer.this);
                    LogUtils.sysout("点击了DIY按钮 datetime=" + datetime);
                    LogUtils.sysout("点击了DIY按钮 createDate=" + createDate);
                    composeType = Integer.parseInt(mLocalCompose.getCompose_type());
                    String finishText = mLocalCompose.getCompose_finish();
                    Compose_finish = (finishText == null || finishText.equals("")) ? 0 : Integer.parseInt(finishText);
                    if (composeType == 3 || composeType == 0) {//最终、音频资源可以DIY   composeType
                        LogUtils.sysout("时长：Compose_finish=" + Compose_finish);
                        if (Compose_finish >= 60000) {
                            Intent intent = new Intent(this, DiyIndexActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("LocalCompose", mLocalCompose);
                            intent.putExtra("duration", Compose_finish / 1000);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, DIY_MV);
                        } else {
                            toast("您录制的时长未超过1分钟");
                        }
                    } else {
                        toast("当前资源不支持DIY");
                    }
                } else {
                    toast("当前资源不支持DIY");
                }
                break;
            default:
                break;
        }
    }

    String mv_tv = "MV";

    /**
     * The share callbacks only log, except for failure, which also toasts the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享结果的监听  platform
            Log.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtils.sysout("分享成功啦---------");
            } else {
                LogUtils.sysout("分享成功啦++++++++");
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(LocalMusicPlayer.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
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
     * Opens a share board with four platforms and a custom copy-link button. The custom button
     * copies fixed text to the clipboard; any platform shares text built from mv_tv and the user
     * name, or the song name when user_name is empty, with the cover image and
     * NetInterface.SHARE_URL.
     */
    public void goToShare() {
        //友盟分享
        new ShareAction(this)
                .withText("趣唱")
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", "info_icon_1", "info_icon_1")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {
                            Toast.makeText(LocalMusicPlayer.this, "复制链接成功", Toast.LENGTH_LONG).show();
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setText("复制的内容001");
                        } else {
                            new ShareAction(LocalMusicPlayer.this)
                                    .withText("[" + mv_tv + "]" + (user_name.equals("") ? name : user_name) +"" + "「趣唱官方」制作")
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withMedia(new UMImage(LocalMusicPlayer.this, imageUrl))
                                    .withTargetUrl(NetInterface.SHARE_URL)
                                    .withTitle(name + "")
                                    .share();
                        }
                    }
                })
                .open();

    }

    /**
     * Toggles the player and keeps both play icons in step. Resuming also restarts the progress
     * tick and the cover fade cycle, which pausing stopped.
     */
    public void playOrPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
               handler.removeMessages(333);
                ivPlay.setImageResource(R.drawable.music_play);
                fragment.ivPlay.setImageResource(R.drawable.music_play);
            } else {
                mediaPlayer.start();
                handler.sendEmptyMessageDelayed(333,3000);
                handler.postDelayed(mRunnable, 100);
                ivPlay.setImageResource(R.drawable.music_pause);
                fragment.ivPlay.setImageResource(R.drawable.music_pause);
            }
        }
    }

    /**
     * Mode 1 re-prepares the same file from the start; mode 0 moves on, wrapping to the first
     * entry after the last.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mode == 1) {
            setData(mediaPlayer, musicUrl);
        } else if (mode == 0) {
            playNext(true);
        }
    }

    /**
     * Moves position one step with wrap-around: with 3 entries, next from 2 gives 0 and previous
     * from 0 gives 2. A playing entry is paused first so its icons and cover cycle stop, then
     * getPlayer and setData load the new one; an empty list does nothing.
     */
    private void playNext(boolean isNext) {
        //顺序播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeMessages(333);
            ivPlay.setImageResource(R.drawable.music_play);
            fragment.ivPlay.setImageResource(R.drawable.music_play);
        }
        if (songUrlList == null || songUrlList.size() == 0) {
            return;
        } else {
            if (isNext) {
                position++;
                if (position > songUrlList.size() - 1) {
                    position = 0;
                }
            } else {
                position--;
                if (position < 0) {
                    position = songUrlList.size() - 1;
                }

            }
            getPlayer(position);
            if (musicUrl != null && musicUrl.length() > 6) {
                setData(mediaPlayer, musicUrl);
            } else {
                toast("播放地址有误");
            }
        }

    }

    /**
     * reset returns the player to idle, so a new source can be set even during playback. The view
     * changes depend on musicType, so getPlayer must run first. Preparation is asynchronous, and
     * playback, durations and layout happen in onPrepared.
     */
    public void setData(MediaPlayer mp, String musicUrl) {
        mp.reset();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(musicUrl);
            // Audio restarts the cover fade cycle after 3 s and shows the cover in the fragment,
            // from the network or from the SD card depending on an http prefix.
            if (musicType.equals("audio")) {
                  handler.sendEmptyMessageDelayed(333,3000);
                ivCover.setVisibility(View.VISIBLE);
                if (fragment.imageView != null) {
                    if (RegValUtil.containsString(imageUrl, "http")) {
                        ImageLoader.getImageViewLoad(fragment.imageView, imageUrl, R.drawable.tv_mv);
                    } else {
                        ImageLoader.displayFromSDCard(imageUrl, fragment.imageView);
                    }
                }
            } else {
                // Video stops the fade cycle and hides both cover images, so the surface shows.
                handler.removeMessages(333);
                ivCover.setVisibility(View.GONE);
                ImageView imageView = fragment.getImageView();
                if(imageView!=null){
                    imageView.setVisibility(View.GONE);
                }
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Video with a known height sizes the frame to the video's ratio: on a 1080 px
                    // screen, a 1280 x 720 clip gives 1080*720/1280 = 607 px, and a 720 x 1280
                    // clip gives 1920 px and also locks portrait. Audio restores 16:9, clears the
                    // lyric lines and loads the lyrics.
                    height = mp.getVideoHeight();
                    width = mp.getVideoWidth();
                    LogUtils.w("TAG", "视频高度：" + height);
                    if (musicType.equals("video") && height > 0) {//判断视频。
                        if (height > width) {//竖屏视频，保持竖屏显示。
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            updateViews(true);
                        } else {
                            updateViews(false);
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                        params.height = (screenWidth * height) / width;
                        frameLayout.setLayoutParams(params);

                        //改控件的高度。
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) controlRl.getLayoutParams();
                        params1.height = (screenWidth * height) / width;
                        controlRl.setLayoutParams(params1);

                    } else {//声音，考虑到视频播放完成后界面的恢复。
                        ivFull.setVisibility(View.INVISIBLE);
                        ivFull.setClickable(false);
                        last_stv.setText("");
                        next_stv.setText("");
                        last_stv.setVisibility(View.VISIBLE);
                        next_stv.setVisibility(View.VISIBLE);
                        if (tag != 2) {
                            diy_mv.setVisibility(View.VISIBLE);
                        } else {
                            diy_mv.setVisibility(View.GONE);
                        }
                        loadLrc();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                        params.height = (screenWidth * 9) / 16;
                        frameLayout.setLayoutParams(params);

                        //改控件的高度。
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) controlRl.getLayoutParams();
                        params1.height = (screenWidth * 9) / 16;
                        controlRl.setLayoutParams(params1);


                    }
                    // Playback starts only here, after preparation, and setting total is what lets
                    // mRunnable keep ticking.
                    mediaPlayer.start();
                    handler.postDelayed(mRunnable, 100);
                    ivPlay.setImageResource(R.drawable.music_pause);
                    fragment.ivPlay.setImageResource(R.drawable.music_pause);
                    total = mp.getDuration();
                    current = mp.getCurrentPosition();
                    tvStart.setText(TimeUtil.mill2mmss(current));
                    tvTotal.setText(TimeUtil.mill2mmss(total));
                    // Both seek bars count in milliseconds, matching the values that mRunnable and
                    // seekTo use.
                    seekBar.setMax(total);
                    fragment.seekBar.setMax(total);
                    fragment.tvTotal.setText(TimeUtil.mill2mmss(total));
                    closeLoadingDialog();
                }
            });
            mp.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be set leaves the player unprepared and closes any DIY
            // loading dialog.
            e.printStackTrace();
            closeLoadingDialog();
        }
    }

    /**
     * Used for video after resetData clears the lyric views. Portrait-shaped videos show the
     * lyrics and disable full screen and DIY; landscape videos get the full-screen button and,
     * except for tag 2, DIY, with the lyrics hidden.
     */
    private void updateViews(boolean isRecordVideo) {
        resetData();
        if (isRecordVideo) {
            ivFull.setVisibility(View.INVISIBLE);
            ivFull.setClickable(false);
            diy_mv.setVisibility(View.GONE);
            last_stv.setVisibility(View.VISIBLE);
            next_stv.setVisibility(View.VISIBLE);
            loadLrc();
        } else {
            ivFull.setVisibility(View.VISIBLE);
            ivFull.setClickable(true);
            if (tag != 2) {
                diy_mv.setVisibility(View.VISIBLE);
            } else {
                diy_mv.setVisibility(View.GONE);
            }

            last_stv.setVisibility(View.GONE);
            next_stv.setVisibility(View.GONE);
        }

    }

    /**
     * Prefers a local lyric path from the download manager. A missing path of six characters or
     * fewer, or an empty parse, falls back to the network lookup in getLrcUrl, whose result
     * arrives later through messages 11 and 22.
     */
    private void loadLrc() {
        lrcUrl = downloadManager.getLrcUrl(songId, musicType);
        line = 0;
        if (lrcUrl == null || lrcUrl.length() <= 6) {
            lrclists = null;
            getLrcUrl(songId, songType);
            return;
        }
        lrclists = LrcUtil.loadLrc(new File(lrcUrl));
        if (lrclists != null && lrclists.size() > 0) {
            totalLine = lrclists.size();
        } else {
            getLrcUrl(songId, songType);
        }
    }

    //重置数据
    private void resetData() {
        last_stv.setVisibility(View.GONE);
        last_stv.setText("");
        next_stv.setVisibility(View.GONE);
        next_stv.setText("");
        diy_mv.setVisibility(View.GONE);
        line = 0;
        skipTime = 0;
    }

    private int skipTime;//如果有歌曲跳过时长将根据此值调整歌词所在时间

    //按歌曲跳过时长同步歌词
    private void updateLrc() {
        // line must be a valid index into lrclists. resetData and loadLrc set it back to 0.
        if (lrclists == null || lrclists.size() <= line)
            return;
        for (int i = 0; i < lrclists.size(); i++) {
            if (current + skipTime > lrclists.get(i).getLrcTime() && current + skipTime < lrclists.get(i).getEndLrcTime()) {
                line = i;
                String updateLrc1 = lrclists.get(line).getLrcStr();
                String updateLrc2 = "";
                next_stv.setTextColor(getResources().getColor(R.color.white));
                last_stv.setTextColor(getResources().getColor(R.color.white));
                if (line + 1 < totalLine) {
                    updateLrc2 = lrclists.get(line + 1).getLrcStr();
                }
                if (line % 2 == 1) {
                    next_stv.setText(updateLrc1);
                    last_stv.setText(updateLrc2);
                } else {
                    last_stv.setText(updateLrc1);
                    next_stv.setText(updateLrc2);
                }
                break;
            }
        }
        currentLineSTime = lrclists.get(line).getLrcTime();
        currentLineETime = lrclists.get(line).getEndLrcTime();

        if (currentLineSTime - current - skipTime < 150) {
            if (line == 0) {
                last_stv.setTextColor(getResources().getColor(R.color.app_oher_red));
                last_stv.setText(lrclists.get(line).getLrcStr());
                next_stv.setText(lrclists.get(line + 1).getLrcStr());
            } else if (line % 2 == 1) {
                next_stv.setTextColor(getResources().getColor(R.color.app_oher_red));
            } else {
                last_stv.setTextColor(getResources().getColor(R.color.app_oher_red));
            }
        }

        // Once the line's end has passed, the view that held it is refilled with the line two
        // ahead and reset to white, and line advances; when only one line remains, just the colour
        // resets before advancing.
        if (currentLineETime - current - skipTime < 0) {
            if (line + 2 < totalLine) {
                String updateLrc = lrclists.get(line + 2).getLrcStr();
                if (line % 2 == 1) {
                    next_stv.setText(updateLrc);
                    next_stv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    last_stv.setText(updateLrc);
                    last_stv.setTextColor(getResources().getColor(R.color.white));
                }
                line++;
            } else if (line + 1 < totalLine) {
                if (line % 2 == 1) {
                    next_stv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    last_stv.setTextColor(getResources().getColor(R.color.white));
                }
                line++;
            }
        }
    }

    private void updateLrcText() {
    }

    /**
     * Toggles the portrait bars. Showing them schedules message 1 to hide them after 3 s, and
     * hiding them early removes that pending message so it cannot fire later.
     */
    private void controllerShow() {
        if (top_control.isShown()) {
            top_control.setVisibility(View.GONE);
            bottom_control.setVisibility(View.GONE);
            handler.removeMessages(1);
        } else {
            top_control.setVisibility(View.VISIBLE);
            bottom_control.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 3000);
        }
    }


    @Override//屏幕横竖屏切换时添加handle
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches between the full-screen landscape layout and the portrait layout when the
        // orientation change is delivered here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            setFullScreen();
        } else {
            setSmallScreeen();
        }
    }

    private void setFullScreen() {
        // isPortrait makes taps from the fragment toggle its own overlay while in landscape.
        isPortrait = false;
        IsFullScreen(true);
        hide();
        if (fragment != null) {
            fragment.hideOrShowControl();
            fragment.setSongName(name);
        }
    }

    private void setSmallScreeen() {
        isPortrait = true;
        IsFullScreen(false);
        show();
        if (fragment != null) {
            fragment.controlRl.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the portrait controls and stretches the frame to the full screen size reported by
     * SuperPlayerUtils.
     */
    public void hide() {
        seekBar.setVisibility(View.GONE);
        bottomRl.setVisibility(View.GONE);
        controlRl.setVisibility(View.GONE);
        int sWidth = SuperPlayerUtils.getScreenWidth(this);
        int sHeight = SuperPlayerUtils.getScreenHeight(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = sWidth;
        params.height = sHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(params);
    }

    /**
     * Restores the frame to the screen width and a height taken from the last prepared video size,
     * for example 1080 * 720 / 1280 = 607 for a landscape clip.
     */
    public void show() {
        seekBar.setVisibility(View.VISIBLE);
        bottomRl.setVisibility(View.VISIBLE);
        controlRl.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * height / width;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(params);
    }


    /**
     * 是否显示状态栏
     *
     * @param enable
     */
    private void IsFullScreen(boolean enable) {
        // FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // beyond the screen decorations; leaving full screen clears both.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        if (enable) {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 123 opens the share board once the permission answer arrives, whatever was
        // granted.
        if (requestCode == 123) {
            goToShare();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sentStopBroad();
    }

    /**
     * Broadcasts ACTION_STOP each time the activity resumes.
     */
    private void sentStopBroad() {
        Intent stopIntent = new Intent();
        stopIntent.setAction("ACTION_STOP");
        sendBroadcast(stopIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and nulls it, so later ticks and callbacks see no player, then lets
        // the screen sleep again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        PowerManagerUtil.keepScreenOn(this, false);

    }


    //-----------------------------------------------↓↓↓视频合成↓↓↓--------------------------------------------------------------------

    class MySurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Attaching the display each time a surface is created lets video continue on the new
            // surface after rotation or after returning to the activity.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnCompletionListener(LocalMusicPlayer.this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // Seeks back to the saved position when the surface changes, except while a DIY MV
            // path is pending.
            if (current > 0 && mvpath == null) {
                mediaPlayer.seekTo(current);
                mvpath = null;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Pausing when the surface is lost stops audio from playing on without a picture; only
            // the activity's play icon is updated here.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                ivPlay.setImageResource(R.drawable.music_play);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so DiyIndexActivity must finish with result
        // code DIY_MV and an mvurl extra. A non-empty path saves the new record, and message
        // DIY_MV then starts the mux after 100 ms.
        switch (resultCode) {
            case DIY_MV:
                mvpath = data.getStringExtra("mvurl");
                LogUtils.sysout("SavePracticeActivity：合成MV地址 mvpath:" + mvpath);
                if (mvpath != null && !mvpath.isEmpty()) {
                    makeDB(datetime);
                    handler.sendEmptyMessageDelayed(DIY_MV, 100);
                } else {
                    toast("合成不成功，请重新合成！");
                }
                break;
        }
    }

    public void checkTheDIY() {
        // Runs the same save-and-mux steps as a DIY result, with a fixed file name in the DIY_MV
        // folder instead of a returned path.
        String WORKS_PATH = MyFileUtil.DIY_MV.toString() + File.separator;
        mvpath = WORKS_PATH + "258.mp4";
        makeDB(datetime);
        handler.sendEmptyMessageDelayed(DIY_MV, 100);
    }
    /**
     * Builds and inserts the DIY record. Its file goes in DIR_COMPOSE, named after the source
     * record plus datetime, with .mp3 for compose type 0 and .mp4 otherwise; the record gets type
     * 4 and is flagged for muxing. mComposeManager must already be set, which the DIY click does.
     */
    public void makeDB(String datetime) {
        if (composeType == 0) {
            composeFile = composeDir + mLocalCompose.getCompose_name() + datetime + ".mp3";
        } else {
            composeFile = composeDir + mLocalCompose.getCompose_name() + datetime + ".mp4";
        }

        diyLocalCompose = new LocalCompose();

        diyLocalCompose.setCreateDate(createDate);
        LogUtils.sysout("保存数据库datetime=" + datetime);

        diyLocalCompose.setCompose_id(datetime);
        //生成id。
        diyLocalCompose.setCompose_name(mLocalCompose.getCompose_name());
        diyLocalCompose.setCompose_remark("友友们，快来听我新唱的《" + songName + "》吧！");
        diyLocalCompose.setSongId(mLocalCompose.getSongId());
        diyLocalCompose.setCompose_type("4");
        diyLocalCompose.setRecordUrl(mLocalCompose.getRecordUrl());
        diyLocalCompose.setBzUrl(mLocalCompose.getBzUrl());
        diyLocalCompose.setCompose_image(mLocalCompose.getCompose_image());
        diyLocalCompose.setCompose_begin(mLocalCompose.getCompose_begin());
        diyLocalCompose.setCompose_finish(Compose_finish + "");
        diyLocalCompose.setCompose_file(composeFile);//作品路径
        diyLocalCompose.setCompose_delete("0");
        diyLocalCompose.setCompose_MuxerTask("1");

        //保存到数据库
        mComposeManager.insertCompose(diyLocalCompose);
    }

    /**
     * Creates and shows a dialog only when none exists, so repeated calls keep the first message;
     * update decides whether back can cancel it.
     */
    public void showLoadingDialog(final Context context, String message, boolean update) {
        if (processDia == null && context != null) {
            processDia = new ProgressDialog(context, R.style.dialog);
            processDia.setCanceledOnTouchOutside(false);
            processDia.setCancelable(update);
            processDia.setIndeterminate(true);
            processDia.setMessage(message);
            if (LocalMusicPlayer.this != null && !isFinishing()) {
                processDia.show();
            }
        }
    }

    /**
     * Nulls the field so the next showLoadingDialog builds a new dialog; while the activity is
     * finishing, the reference is kept.
     */
    public void closeLoadingDialog() {
        handler.removeMessages(-555);
        if (processDia != null && LocalMusicPlayer.this != null && !isFinishing()) {
            if (processDia.isShowing()) {
                processDia.cancel();
            }
            processDia = null;
        }
    }

    MuxerTask5 mMuxerTask5;
    MuxerTask20 mMuxerTask20;


    /**
     * Only MuxerTask20 is started here; an exception while starting it is logged, and then no 202
     * message follows.
     */
    public void MuxerTaskCompose() {

        try {
            mMuxerTask20 = new MuxerTask20();
            mMuxerTask20.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mixes the MV at mvpath with the cached accompaniment (the compose id plus "1" in the cache
     * mp3 folder) and the recorded vocals into composeFile through VideoMuxerNew, then sends 202
     * to add the result.
     */
    class MuxerTask5 extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            VideoMuxerNew videoMuxer = VideoMuxerNew.createVideoMuxer(composeFile);
            File from = new File(mvpath);// mvpath本地MV视频
            File voiceFrom = new File(cacheDir + "mp3" + File.separator + mLocalCompose.getCompose_id() + "1");// 预生成的伴奏文件
            File sourceFrom = new File(mLocalCompose.getRecordUrl());// 本地录制的唱歌资源
            videoMuxer.mixRawAudio(from, voiceFrom, sourceFrom, 0, true,
                    true, Compose_finish);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtils.sysout("DIY合成成功。");
            handler.sendEmptyMessageDelayed(202,100);
        }

    }

    /**
     * Takes the same inputs as MuxerTask5 but mixes them with VideoMuxerRecordvedio; it always
     * reports true, and onPostExecute sends 202 after 100 ms.
     */
    class MuxerTask20 extends AsyncTask<Void, Long, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            VideoMuxerRecordvedio videoMuxer = VideoMuxerRecordvedio.createVideoMuxer(composeFile);
            File from = new File(mvpath);// mvpath本地MV视频
            File voiceFrom = new File(cacheDir + "mp3" + File.separator + mLocalCompose.getCompose_id() + "1");// 预生成的伴奏文件
            File sourceFrom = new File(mLocalCompose.getRecordUrl());// 本地录制的唱歌资源
            videoMuxer.mixRawAudio(from, voiceFrom, sourceFrom, 0, true,
                    true, Compose_finish);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtils.sysout("mVideoMuxer3合成成功。");
            handler.sendEmptyMessageDelayed(202,100);
        }

    }

    /**
     * Builds an MP4 from the sound tracks of pathfirst and the video tracks of recordUrl, joining
     * each list with AppendTrack, and writes it to composeFile. A source that cannot be parsed is
     * logged and skipped, so the output can hold only the other kind of track.
     */
    private void combineFiles(final String composeFile, String recordUrl, String pathfirst) {

        FileChannel fc = null;
        try {
            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            Movie movieFirst;//mp3录制音轨
            try {
                movieFirst = MovieCreator.build(pathfirst);//mp3录制音轨
                for (Track t : movieFirst.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Movie movieForth;//MP4视频
            try {
                movieForth = MovieCreator.build(recordUrl);//MP4视频
                for (Track t : movieForth.getTracks()) {
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                LogUtils.sysout("获取音频轨道~~~~成功");
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            } else {
                LogUtils.sysout("获取音频轨道~~~~不成功");
            }
            if (videoTracks.size() > 0) {
                LogUtils.sysout("获取视频轨道~~~~");
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            fc = new RandomAccessFile(String.format(composeFile), "rw").getChannel();
            out.writeContainer(fc);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
