/*
 * Runs a practice screen that teaches a song line by line: for each lyric line the original vocal
 * plays, then the accompaniment replays the same span for the user to sing, then playback moves to
 * the next line. Before any playback it makes sure the lyric, original and accompaniment files
 * exist locally; if not, DownloadThread asks the server for their URLs and fetches them one after
 * another, recording each path through the Mp3Manager dao. Playback state lives in shared fields
 * (playState, musicTag, currentLine, isFirst) that play(), switchToAccompay(), teachRunnable and
 * pause() read and change. Timing is driven by delayed messages and runnables on the activity
 * handler, so pause() and lyric taps remove the pending ones before restarting. A blurred cover
 * sits behind everything, and a second background image fades to the next picture every few
 * seconds while playing.
 */
package com.talrivik.tosing.module.ui.sing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.NoMoveSeekbar;
import com.talrivik.tosing.common.view.RoundProgressBar;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.music_download.Mp3Manager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.sing.adapter.TeachLrcAdapter;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentTeach;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the video area, back and play buttons, the completion
 * listener of accPlayer only, and the lyric adapter's listener, so taps on lyric rows arrive in
 * click().
 */
public class TeachMp3Activity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, AdapterListListener<String> {
    private ImageView blurry_bg;
    private ImageView mp3Bg;
    private RelativeLayout controlRl;
    private FrameLayout videoFl;
    private ImageView ivBack;
    private TextView tvName;
    private TextView tvCurrent;
    private TextView tvTotal;
    private TextView tvCountDown;
    private TextView lrcTv;
    private NoMoveSeekbar seekbar;
    private ImageView ivPlay;
    private ListView lrcLv;

    private MediaPlayer accPlayer;//伴奏播放器
    private MediaPlayer oriPlayer;//原唱播放器
    private FragmentTeach fragmentVideo;
    private FragmentManager manager;
    private FragmentTransaction fragmentTransaction;
    private TeachLrcAdapter mAdapter;
    private List<LrcContent> lrcLists;

    private int current;//当前进度
    private int total;//歌曲总时长
    private int playState;//当前播放状态：0表示未开始播放,1表示播放准备完成,2表示正在播放,3表示播放暂停
    private int currentLine;//表示当前播放的行
    private int totalLine;//歌词总行数
    private int timeDuration;//歌词播放时长
    private int firstTime;//歌词第一次开始显示时间
    private int musicTag;//0表示原唱,1表示伴奏
    private int countNum;//倒计时的数字

    private String accUrl;//伴奏音频路径
    private String oriUrl;//原唱音频路径
    /**
     * Set to true only after accPlayer.prepare() returns without an IOException; onClick checks it
     * before preparing the original track.
     */
    private boolean accPrepared;//伴奏是否准备完成

    /**
     * Overwritten by the DownloadThread constructor and reset to null on a download error; it is
     * also the type key for every dao lookup and update.
     */
    String downloadMusicType = "audio";
    //下载到的mp3歌曲存放地方
    String MP3_PATH = MyFileUtil.DIR_MP3.getAbsolutePath() + File.separator;
    String MP4_PATH = MyFileUtil.DIR_VEDIO.getAbsolutePath() + File.separator;
    private LinearLayout downloadLl;
    Mp3Manager dao;
    private RoundProgressBar progressBar;
    /**
     * Its interrupt flag is what downloadSong checks to stop reading a response body.
     */
    DownloadThread downloadThread;
    String downloadSongId;
    boolean isHandStop;
    boolean isDownloading;
    /**
     * These three files are built once in downloadMp3 from singerName and songName as
     * "singer-song"; the download steps write to them and later read their paths back as the
     * playback URLs.
     */
    File bzFile;
    File ycFile;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    File lrcFile;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    /**
     * Content length of the response being read, cast to int; compared with the running byte count
     * to detect the end of a file and to compute progress.
     */
    int fileSize;
    int percent;
    String songId;
    String songName;
    String singerName;
    String lrcUrl;
    int position;
    String krcUrl;
    String bzUrl;
    String ycUrl;
    String imgcover;
    String imgHead;

    private SongDetail songDetail;
    SongBean songBean;

    /**
     * Index into bg of the picture now shown; it wraps from 9 back to 0.
     */
    int currentBg;
    /**
     * Ten pictures, so currentBg must stay between 0 and 9, which the modulo in outAnim ensures.
     */
    int[] bg = {R.mipmap.origin_detail_01, R.mipmap.origin_detail_02, R.mipmap.origin_detail_03, R.mipmap.origin_detail_05, R.mipmap.origin_detail_06, R.mipmap.origin_detail_07,
            R.mipmap.origin_detail_08, R.mipmap.origin_detail_09, R.mipmap.origin_detail_10, R.mipmap.origin_detail_11};
    /**
     * True until the first switch to the accompaniment in a run, so the three-second countdown
     * appears only before the first line; onCompletion sets it back to true.
     */
    boolean isFirst = true;


    /**
     * Dispatches the delayed messages this activity posts on handler: 111 is one countdown tick,
     * 222 starts playback after preparation, 10 hands the current line to the accompaniment, and
     * 333 starts the background fade.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 111:
                // Countdown trace with countNum 3: shows 3 and waits a second, shows 2, then shows
                // 1 and stops because countNum has reached 0; message 10 sent at the same moment
                // hides the view after three seconds.
                tvCountDown.setText(countNum + "");//显示倒数的数字
                countNum--;
                if (countNum > 0) {
                    handler.sendEmptyMessageDelayed(111, 1000);
                }
                break;
            case 222://开始播放标志
                play();
                break;
            case 10://切换到伴奏
                switchToAccompay();
                break;
            case 333:
                outAnim();
                break;
        }
    }

    /**
     * Reused fade animations; pause() cancels them and sets them to null so the next play starts
     * with fresh objects instead of stacking listeners on running ones.
     */
    AlphaAnimation in, out;

    /**
     * Fades the background down from full to half opacity in 100 ms; its end listener swaps the
     * picture and hands over to inAnim, so the two methods form a loop driven by message 333.
     */
    private void outAnim() {
        if (out == null) {
            out = new AlphaAnimation(1, 0.5f);
        }
        out.setDuration(100);
        mp3Bg.startAnimation(out);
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
                // The prefix increment is applied before the modulo, so 9 becomes 10 and then 0;
                // with a postfix increment the assignment would store the old value back and the
                // picture would never change.
                currentBg = ++currentBg % 10;//必须添加++
                mp3Bg.setImageResource(bg[currentBg]);
                inAnim();
            }
        });
    }

    /**
     * Fades the new picture back up to full opacity; after it ends, message 333 is posted again
     * three seconds later, giving a change roughly every 3.2 seconds while playing.
     */
    private void inAnim() {
        if (in == null) {
            in = new AlphaAnimation(0.5f, 1);
        }
        in.setDuration(100);
        mp3Bg.startAnimation(in);
        handler.removeMessages(333);//移除消息,防止消息重复处理,动画叠加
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
     * initView must run first because initEvent attaches listeners to the views and initData
     * writes into them; the dao is needed by downloadMp3, which initData calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_mp3);
        dao = Mp3Manager.getManager(this);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        blurry_bg = (ImageView) findViewById(R.id.blurry_bg);
        mp3Bg = (ImageView) findViewById(R.id.mp3_bg_iv);
        controlRl = (RelativeLayout) findViewById(R.id.teach_rl);
        videoFl = (FrameLayout) findViewById(R.id.teach_fl);
        ivBack = (ImageView) findViewById(R.id.teach_backIv);
        tvName = (TextView) findViewById(R.id.teach_tvName);
        tvCurrent = (TextView) findViewById(R.id.current_tv);
        tvTotal = (TextView) findViewById(R.id.total_tv);
        tvCountDown = (TextView) findViewById(R.id.teach_count_down_tv);
        lrcTv = (TextView) findViewById(R.id.lrc_tv);
        seekbar = (NoMoveSeekbar) findViewById(R.id.teach_sb);
        ivPlay = (ImageView) findViewById(R.id.teach_playIv);
        lrcLv = (ListView) findViewById(R.id.teach_lv);
        downloadLl = (LinearLayout) findViewById(R.id.progress_ll);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    /**
     * Puts the teaching fragment into the video frame, then reads the song from the intent before
     * downloadMp3, which names its files from the singer and song fields set there.
     */
    private void initData() {
        fragmentVideo = new FragmentTeach();
        //开始管理Fragment
        manager = getSupportFragmentManager();
        //开启事务
        fragmentTransaction = manager.beginTransaction();
        //替换成教学Fragment
        fragmentTransaction.replace(R.id.teach_fl, fragmentVideo);
        //提交
        fragmentTransaction.commit();
        getIntentData();
        downloadMp3();
    }

    /**
     * Takes the song from the "songDetail" extra, loads any lyrics already at its stored lyric
     * path and fills the title; a cover value containing "http" is loaded through the image
     * loader, anything else is decoded as a local file path.
     */
    private void getIntentData() {
        songDetail = (SongDetail) getIntent().getSerializableExtra("songDetail");
        if (songDetail != null) {
            songId = songDetail.getSongId();
            songName = songDetail.getSongName();
            singerName = songDetail.getSingerName();
            imgcover = songDetail.getImgAlbumUrl();
            imgHead = songDetail.getImgHead();
            lrcUrl = songDetail.getLrcPath();
            accUrl = songDetail.getAccPath();
            oriUrl = songDetail.getOriPath();

            showLrc(lrcUrl);
            tvName.setText(songName);
            if (!(imgcover == null || imgcover.equals(""))) {
                LogUtils.w("TAG", "imgAlbumUrl:" + imgcover + "---hashCode:" + imgcover.hashCode());
                if (RegValUtil.containsString(imgcover, "http")) {
                    getBitmapByImageLoader(imgcover);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgcover);
                    doBlurnew(blurry_bg, bitmap);
                }
            }
        }
    }

    /**
     * Play is enabled only when the dao marks the song as fully downloaded and all three files are
     * on disk; in that case the local files replace the URLs from the intent.
     */
    private void downloadMp3() {

        lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
        ycFile = new File(MP3_PATH + singerName + "-" + songName + ".mp3");
        bzFile = new File(accDir + singerName + "-" + songName + ".mp3");

        boolean isAllDownload = dao.isAllDownload(songId, downloadMusicType);
        if (isAllDownload) {//先看主表中的字段是否为下载完成,不是则直接下载
            if (lrcFile.exists() && ycFile.exists() && bzFile.exists()) {//表示本地已经存在文件
                accUrl = bzFile.toString();
                oriUrl = ycFile.toString();
                updatePlayButton(1);
            } else {
                // The record claims completion but a file is missing, so the flag is cleared to 0
                // before downloading again.
                dao.updateSong("isAllDownload",0,songId,downloadMusicType);
                //将播放按钮变灰
                updatePlayButton(0);
                downloadLl.setVisibility(View.VISIBLE);
                startDownloadMp3();
            }
        } else {
            updatePlayButton(0);
            downloadLl.setVisibility(View.VISIBLE);
            startDownloadMp3();
        }

    }

    /**
     * Chooses what to do from the network state kept in BaseApplication: values 0 and 1 always ask
     * first, value 2 asks only until the user has confirmed once, 3 and 4 download at once, 5
     * shows a no-network toast, and any other value does nothing.
     */
    private void startDownloadMp3() {
        switch (BaseApplication.wifiState) {
            case 0:
            case 1:
                netNotice(position, 0);
                break;
            case 2:
                if (BaseApplication.isNoticeOnce != 1) {//1表示已经提示过了
                    //点击下载
                    netNotice(position, 1);
                } else {
                    //点击下载
                    downloadThread = new DownloadThread(songId, downloadMusicType);
                    downloadThread.start();
                }
                break;
            case 3:
            case 4:
                //点击下载
                downloadThread = new DownloadThread(songId, downloadMusicType);
                downloadThread.start();
                break;
            case 5://无可用网络
                toast("网络未连接，请检查网络");
                break;
        }
    }

    /**
     * Shows a confirmation dialog about mobile data use; only the positive button stores
     * isNoticeOnce in BaseApplication and starts DownloadThread, so cancelling leaves the play
     * button disabled.
     */
    private void netNotice(final int position, final int isNoticeOnce) {

        View dialog = LayoutInflater.from(TeachMp3Activity.this).inflate(
                R.layout.quchang_alertdialog, null);
        // A view just inflated with a null root has no parent, so this removal only matters if
        // that changes.
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }

        new MyAlertDialog(TeachMp3Activity.this,dialog)
                .builder()
                .setMsg("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseApplication.isNoticeOnce = isNoticeOnce;
                        downloadThread = new DownloadThread(songId, downloadMusicType);
                        downloadThread.start();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Tag 1 makes the play button clickable with the play icon; any other value disables it and
     * shows the not-downloaded icon.
     */
    private void updatePlayButton(int tag) {
        if (tag == 1) {
            ivPlay.setClickable(true);
            ivPlay.setImageResource(R.drawable.teach_play);
        } else {
            ivPlay.setClickable(false);
            ivPlay.setImageResource(R.drawable.teach_not_download);
        }
    }

    /**
     * Loads lyric lines from the given path and attaches them to the list; firstTime becomes the
     * first line's start, which both players seek to when prepared. A null path or an empty result
     * leaves lrcLists as it was and no adapter is set.
     */
    private void showLrc(String lrcUrl) {
        if (lrcUrl != null) {
            lrcLists = LrcUtil.loadLrc(new File(lrcUrl));//加载歌词
            if (lrcLists != null && lrcLists.size() > 0) {
                mAdapter = new TeachLrcAdapter(lrcLists, this);
                mAdapter.setListener(this);
                lrcLv.setAdapter(mAdapter);
                firstTime = lrcLists.get(0).getLrcTime();//歌词显示的第一行的时间
                totalLine = lrcLists.size();//歌词总行数
                //歌词时间片间运行时间
                timeDuration = lrcLists.get(currentLine).getEndLrcTime() - lrcLists.get(currentLine).getLrcTime();
            }
        }
    }

    /**
     * URLs of six characters or fewer are ignored; otherwise the cover is displayed into blurry_bg
     * and then replaced by a blurred copy, or a blurred default picture if loading fails or is
     * cancelled.
     */
    private void getBitmapByImageLoader(String imgAlbumUrl) {
        if (imgAlbumUrl != null && imgAlbumUrl.length() > 6) {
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
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    doBlurnew(blurry_bg, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    doBlurnew(blurry_bg, null);
                }
            });
        }

    }

    /**
     * Shrinks the bitmap by 20 in each direction before blurring with radius 8, so a 600 x 600
     * cover becomes a 30 x 30 bitmap that the ImageView stretches back; a null bitmap is replaced
     * by the default drawable.
     */
    private void doBlurnew(final ImageView iv, Bitmap bp) {
        int scaleRatio = 20;
        int blurRadius = 8;
        if (bp == null) {
            bp = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
        }
        Bitmap bitmap = Bitmap.createScaledBitmap(bp, bp.getWidth() / scaleRatio, bp.getHeight() / scaleRatio, false);
        final Bitmap blurBitmap = Blur.fastblur(this, bitmap, blurRadius);
        try {
            // Posting to the view makes the bitmap assignment run on the UI thread, whichever
            // thread the loader callback came from.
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
     * Both players are created once here and reused through reset() for each preparation; only
     * accPlayer reports completion, since the end of the accompaniment ends a run.
     */
    private void initEvent() {
        if (oriPlayer == null) {
            oriPlayer = new MediaPlayer();
        }
        if (accPlayer == null) {
            accPlayer = new MediaPlayer();
        }

        videoFl.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);

        accPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teach_fl://点击视频界面的时候,显示歌名,再次点击则隐藏歌名
                if (tvName.isShown()) {
                    tvName.setVisibility(View.GONE);
                } else {
                    tvName.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.teach_backIv://退出
                finishActivity();
                break;
            // From state 0 both files are prepared synchronously and play() is scheduled 100 ms
            // later; states 1 and 3 resume through play(), and state 2 pauses.
            case R.id.teach_playIv:
                if (playState == 0) {//表示没有播放准备
                    //播放按钮 准备播放文件
                    prepareAcc(accUrl);
                    if (accPrepared) {
                        prepareOrigin(oriUrl);
                        handler.sendEmptyMessageDelayed(222, 100);
                    }
                } else if (playState == 1 || playState == 3) {//播放准备完毕 或者暂停中
                    play();
                } else {
                    pause();
                }
                break;
        }
    }

    /**
     * Option 3 is a tap on a lyric row; it jumps to that line only during playback or pause
     * (states 2 and 3), clearing the pending countdown, switch and line timer first so the old
     * line's timing cannot fire afterwards.
     */
    @Override
    public void click(int opt, int position, String item) {
        switch (opt) {
            case 3:
                if (playState != 0 && playState != 1) {
                    currentLine = position;
                    handler.removeMessages(111);
                    handler.removeMessages(10);
                    handler.removeCallbacks(teachRunnable);
                    play();
                }
                break;

        }
    }

    /**
     * Fires when the current line's time runs out. After the original it pauses the vocal and
     * schedules the switch to the accompaniment (after the countdown on the first line); after the
     * accompaniment it advances currentLine and calls play(), so each line is heard twice before
     * moving on.
     */
    Runnable teachRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0) {//默认是原唱，
                oriPlayer.pause();
                lrcTv.setTextColor(getResources().getColor(R.color.white));
                if (isFirst) {
                    isFirst = false;
                    countNum = 3;//倒数3个数
                    tvCountDown.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(111);
                    handler.sendEmptyMessageDelayed(10, 3000);
                } else {
                    handler.sendEmptyMessageDelayed(10, 10);//切换到伴奏
                }
            } else {
                accPlayer.pause();
                //歌词跳动
                if (currentLine < (totalLine - 1)) {//最后一句结束的时候,不在跳动
                    currentLine++;
                    play();//断过停止一段，再次播放
                }
            }
        }
    };

    /**
     * Updates the elapsed time and seek bar once a second from whichever player musicTag selects;
     * it stops rescheduling itself as soon as that player is not playing or playState is not 2.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0) {//原唱情况下
                if (oriPlayer != null && playState == 2) {
                    if (oriPlayer.isPlaying()) {
                        current = oriPlayer.getCurrentPosition();
                        tvCurrent.setText(TimeUtil.mill2mmss(current));
                        seekbar.setProgress(current);
                        handler.postDelayed(this, 1000);
                    }
                }
            } else {
                if (accPlayer != null && playState == 2) {
                    if (accPlayer.isPlaying()) {
                        current = accPlayer.getCurrentPosition();
                        tvCurrent.setText(TimeUtil.mill2mmss(current));
                        seekbar.setProgress(current);
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**###accPlayer播放音,用于伴奏##############################################*/
    private void prepareAcc(String url) {
        accPrepared = false;
        if (url != null && url.length() > 6) {
            try {
                accPlayer.reset();
                accPlayer.setDataSource(url);
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        accPlayer.seekTo(firstTime);//歌词第一次开始显示的时间点
                        LogUtils.w("Time", "教你练歌开始时间:" + firstTime);
                    }
                });
                //prepare()方法是以同步方式进行的，它假设数据的获取与解析不会花很长时间
                accPlayer.prepare();
                accPrepared = true;
            } catch (IOException e) {
                e.printStackTrace();
                toast("伴奏文件异常，请重新下载");
            }
        }
    }

    /**
     * Prepares the original track; its prepared listener seeks to the first lyric time, sets the
     * total time and seek bar maximum, and moves playState to 1, which play() needs before it does
     * anything.
     */
    private void prepareOrigin(String url) {
        if (url != null && url.length() > 6) {
            try {
                oriPlayer.reset();
                oriPlayer.setDataSource(url);
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        oriPlayer.seekTo(firstTime);//歌词第一次开始显示的播放点

                        total = oriPlayer.getDuration();//歌曲的时长
                        // A duration of 0 or less leaves playState at 0, so the play button will
                        // try to prepare again.
                        if (total > 0) {
                            oriPlayer.getVideoHeight();
                            oriPlayer.getVideoWidth();
                            String str = TimeUtil.mill2mmss(total);
                            LogUtils.w("TAG", "str:" + str);
                            tvTotal.setText(str);
                            seekbar.setMax(total);
                            playState = 1;//表示歌曲准备完毕
                        }
                    }
                });
                //prepare()方法是以同步方式进行的，它假设数据的获取与解析不会花很长时间
                oriPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the video frame and the control area to the screen width at the video's aspect ratio
     * with integer math: a 1080 pixel wide screen and a 1280 x 720 video give 1080 * 720 / 1280 =
     * 607 pixels high. Zero or negative sizes change nothing.
     */
    private void setParameter(int vHeight, int vWidth) {
        if (vHeight > 0 && vWidth > 0) {
            int sWidth = SuperPlayerUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFl.getLayoutParams();
            params.height = sWidth * vHeight / vWidth;
            videoFl.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) controlRl.getLayoutParams();
            params1.height = sWidth * vHeight / vWidth;
            controlRl.setLayoutParams(params1);
        }
    }

    /**
     * 开始播放
     */
    private void play() {
        // State 0 means nothing is prepared, so the call is ignored.
        if (playState != 0) {
            // Starts the background fade loop three seconds from now.
            handler.sendEmptyMessageDelayed(333, 3000);

            if (lrcLists != null && lrcLists.size() > currentLine) {
                updateLrc(lrcLists.get(currentLine).getLrcStr());
            }
            tvCountDown.setVisibility(View.GONE);
            if (musicTag == 1 && accPlayer.isPlaying()) {//先切换到原唱
                accPlayer.pause();
            }

            //设置歌词播放的时间,什么时候开始播放,播放多久时间,需要等待多久再播放
            try {
                timeDuration = lrcLists.get(currentLine).getEndLrcTime() - lrcLists.get(currentLine).getLrcTime();
                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                oriPlayer.start();
                LogUtils.w("Time", "重新播放时间：" + timeDuration + ",currentLine" + currentLine);
                handler.postDelayed(teachRunnable, timeDuration);
                musicTag = 0;//切换到原唱

                playState = 2;
                ivPlay.setImageResource(R.drawable.teach_pause);
                moveListLrc();
                handler.postDelayed(mRunnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                handler.removeMessages(333);
                toast("歌词加载失败，无法播放");
            }

        }
    }

    /**
     * 切换到伴奏
     */
    private void switchToAccompay() {//伴奏开始演唱
        tvCountDown.setVisibility(View.GONE);//倒计时窗口隐藏
        oriPlayer.pause();
        accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
        accPlayer.start();

        lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
        musicTag = 1;//代表伴奏
        playState = 2;
        handler.postDelayed(mRunnable, 1000);
        // Only lines before the last get a timer, so the final line plays on to the end of the
        // accompaniment.
        if (currentLine < (totalLine - 1)) {//最后一句结束的时候,不在跳动
            timeDuration = lrcLists.get(currentLine).getEndLrcTime() - lrcLists.get(currentLine).getLrcTime();
            LogUtils.w("Time", "时间：" + timeDuration + ",currentLine" + currentLine);
            handler.postDelayed(teachRunnable, timeDuration);
        }
    }

    /**
     * 更新歌词显示
     *
     * @param text
     */
    private void updateLrc(String text) {
        lrcTv.setText(text);
        lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
    }

    /**
     * 歌词向上移动,显示正在播放的当前行
     */
    private void moveListLrc() {
        if (mAdapter != null) {
            mAdapter.setCurrentLine(currentLine);//滚动的目标位置
        }
        lrcLv.post(new Runnable() {
            @Override
            public void run() {
                lrcLv.requestFocusFromTouch();
                lrcLv.setSelection(lrcLv.getHeaderViewsCount() + currentLine);//设置滚动位置
            }
        });
        LogUtils.w("TAG", "currentLine:" + currentLine);
    }

    /**
     * Pauses both players only while playing, but always removes every pending timer and message,
     * so a pause also stops a countdown or a scheduled switch.
     */
    private void pause() {
        if (playState == 2) {
            accPlayer.pause();
            oriPlayer.pause();

            playState = 3;
            ivPlay.setImageResource(R.drawable.teach_play);

            if (in != null) {//解决停止播放之后点击播放,出现层叠动画问题
                in.cancel();
                in = null;
            }
            if (out != null) {
                out.cancel();
                out = null;
            }

        }
        handler.removeCallbacks(teachRunnable);
        handler.removeCallbacks(mRunnable);
        handler.removeMessages(10);
        handler.removeMessages(111);
        handler.removeMessages(333);
    }

    private void stop() {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //伴奏播放完毕后,重置页面信息,歌词定格在第一句
        if (musicTag == 1) {
            playState = 0;//播放停止状态
            currentLine = 0;//中开播放时从新设置
            musicTag = 0;//原唱
            isFirst = true;
            ivPlay.setImageResource(R.drawable.teach_play);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放
        pause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accPlayer != null) {
            accPlayer.release();//释放播放器资源
            accPlayer = null;
        }
        if (oriPlayer != null) {
            oriPlayer.release();//释放播放器资源
            oriPlayer = null;
        }
        PowerManagerUtil.keepScreenOn(this, false);
    }

    /**
     * The constructor stores the song id and type in the outer activity's fields, so only one
     * download's state is held at a time. run() only starts the network request; the response
     * callback and the message chain on the inner handler do the rest.
     */
    class DownloadThread extends Thread {
        public DownloadThread(String id, String type) {
            downloadSongId = id;
            downloadMusicType = type;
        }

        @Override
        public void run() {
            if (downloadSongId != null && downloadMusicType != null) {
                // On a zero return code the song names, file URLs and cover images from the
                // response's data object are copied into the activity's fields and step 0 begins;
                // any other code, a network failure or bad JSON sends -1.
                SongUrl.api_SongUrl_Mp3(downloadSongId, "0", "a", "1", downloadMusicType, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //如果网络访问失败,提示
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //获取全部的数据
                        String allData = response.body().string();
                        //获取状态码
                        int code = JsonParserFirst.getRetCode(allData);
                        if (code == 0) {
                            isDownloading = true;
                            LogUtils.w("TAG", "正在下载歌曲的信息：" + allData);
                            try {
                                JSONObject tempObj = new JSONObject(allData);
                                JSONObject data = tempObj.getJSONObject("data");
                                songBean = SongBean.objectFromData(data.toString());
                                songName = songBean.getname();
                                singerName = songBean.getsingerName();
                                ycUrl = songBean.getYcUrl();
                                bzUrl = songBean.getBzUrl();
                                lrcUrl = songBean.getGcUrl();
                                krcUrl = songBean.getToneUrl();
                                imgcover = songBean.getimgAlbumUrl();
                                imgHead = songBean.getimgHead();
                                handler.sendEmptyMessage(0);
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
        }


        /**
         * Created while the thread object is constructed on the UI thread, so its messages run
         * there. Steps go 0 lyrics, 2 original, 3 accompaniment, 4 done; 5 carries progress in
         * arg1 and -1 aborts, hiding the progress view and keeping play disabled.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        Toast.makeText(getApplicationContext(), "服务器或者网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        updatePlayButton(0);
                        //下载异常
                        isDownloading = false;
                        downloadSongId = null;
                        downloadMusicType = null;
                        downloadLl.setVisibility(View.GONE);
                        break;
                    // Reads the song's stored record: if it already has a lyric path, an existing
                    // file skips straight to step 2; without a record a new one is inserted with
                    // the completion flag at 0 before downloading.
                    case 0://下载歌词
                        //获取一下此首歌的歌曲详情
                        songDetail = dao.selectMp3Song(downloadSongId, downloadMusicType);
                        if (songDetail.getLrcPath() != null) {//如果lrc字段路径存在
                            if (lrcFile.exists()) {//本地存在,进入下一步
                                handler.sendEmptyMessage(2);
                            } else {
                                if (lrcUrl != null && lrcUrl.length() > 6 && singerName != null && songName != null) {
                                    downloadSong(lrcUrl, lrcFile, 2);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        } else {
                            songDetail = new SongDetail(downloadSongId, songName, singerName, downloadMusicType, 0, null, null, null, null, imgcover, imgHead, null);
                            dao.insertSong(songDetail);
                            if (lrcUrl != null && lrcUrl.length() > 6 && singerName != null && songName != null) {
                                downloadSong(lrcUrl, lrcFile, 2);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                        break;
                    // Stores the lyric path, then downloads the original unless the record already
                    // has one and the file is on disk.
                    case 2:
                        dao.updateSong("lrcPath", lrcFile.toString(), downloadSongId, downloadMusicType);
                        if (songDetail.getOriPath() != null) {
                            if (ycFile.exists()) {//本地存在,进入下一步
                                handler.sendEmptyMessage(3);
                            } else {
                                if (ycUrl != null && ycUrl.length() > 6) {
                                    downloadSong(ycUrl, ycFile, 3);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        } else {
                            if (ycUrl != null && ycUrl.length() > 6) {
                                downloadSong(ycUrl, ycFile, 3);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                        break;
                    // Stores the original's path, then downloads the accompaniment by the same
                    // rule.
                    case 3:
                        dao.updateSong("oriPath", ycFile.toString(), downloadSongId, downloadMusicType);
                        if (songDetail.getAccPath() != null) {
                            if (bzFile.exists()) {//本地存在,进入下一步
                                handler.sendEmptyMessage(4);
                            } else {
                                if (bzUrl != null && bzUrl.length() > 6) {
                                    downloadSong(bzUrl, bzFile, 4);
                                } else {
                                    handler.sendEmptyMessage(-1);
                                }
                            }
                        } else {
                            if (bzUrl != null && bzUrl.length() > 6) {
                                downloadSong(bzUrl, bzFile, 4);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                        break;
                    // All three files are present: the accompaniment path and completion flag 2
                    // are saved, the play URLs point to the local files, and the downloaded lyrics
                    // are loaded.
                    case 4:
                        downloadLl.setVisibility(View.GONE);
                        //将下载完成标志保存到数据库
                        updatePlayButton(1);
                        dao.updateSong("accPath", bzFile.toString(), downloadSongId, downloadMusicType);
                        dao.updateSong("isAllDownload", 2, downloadSongId, downloadMusicType);
                        accUrl = bzFile.toString();//伴奏音频路径
                        oriUrl = ycFile.toString();//原唱音频路径
                        showLrc(lrcFile.toString());
                        break;
                    //下载进度
                    case 5:
                        progressBar.setProgress(msg.arg1);
                        break;
                }
            }
        };


        /**
         * Streams one file into temp and sends tag as the next step when it is complete. Progress
         * is shared across the three files: lyrics fill 0 to 2 percent, the original 2 to 51, the
         * accompaniment 51 to 100.
         */
        public void downloadSong(String path, final File temp, final int tag) {
            NetInterfaceEngine.startDownloadClick(path, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null && response.isSuccessful()) {
                        // OkHttp reports -1 when the length is unknown; fileSize keeps the int
                        // cast for the loop while length keeps the full value for the final check.
                        fileSize = (int) response.body().contentLength();
                        final long length = response.body().contentLength();
                        long time = System.currentTimeMillis();
                        InputStream is = null;
                        byte[] buf = new byte[1024 * 10];
                        int len = 0;
                        FileOutputStream fos = null;
                        int completeSize = 0;
                        try {
                            if (temp != null && temp.exists()) {
                                temp.delete();//删除上一次下载出错产生的临时文件
                            }
                            is = response.body().byteStream();
                            fos = new FileOutputStream(temp);
                            // Reading stops early when the thread held in downloadThread is
                            // interrupted; that flag belongs to the thread object, not to the
                            // thread running this callback.
                            while ((len = is.read(buf)) > 0 && (!downloadThread.isInterrupted())) {
                                fos.write(buf, 0, len);
                                completeSize = completeSize + len;
                                // The next step is sent when the byte count equals the reported
                                // content length exactly, or after the loop when none is reported.
                                if (completeSize == fileSize) {
                                    handler.sendEmptyMessage(tag);
                                }
                                //使用handler去更新进度
                                //1秒钟刷新一次
                                if (fileSize > 0 && System.currentTimeMillis() - time > 1000) {
                                    time = System.currentTimeMillis();
                                    if (tag == 2) {//歌词
                                        percent = (int) (((double) completeSize * 2) / (double) fileSize);
                                    } else if (tag == 3) {//原唱
                                        // For the original, half of a 10,000,000 byte file gives
                                        // 49 * 0.5 = 24.5, truncated to 24, plus 2 is 26 percent;
                                        // a full accompaniment gives 49 + 51 = 100.
                                        percent = (int) (((double) completeSize * 49) / (double) fileSize) + 2;
                                    } else {//伴奏
                                        percent = (int) (((double) completeSize * 49) / (double) fileSize) + 51;
                                    }
                                    Message message = Message.obtain();
                                    message.what = 5;
                                    message.arg1 = percent;
                                    handler.sendMessage(message);
                                    LogUtils.w("TAG", "percent" + percent + ",fileSize:" + fileSize + ",completeSize:" + completeSize);
                                }
                            }
                            // 长度未知时读完即完成；长度不符时按出错处理
                            if (!downloadThread.isInterrupted() && completeSize != length) {
                                handler.sendEmptyMessage(length < 0 ? tag : -1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //handler 停止下载
                            //表示手动停止
                            if (isHandStop) {
                                isDownloading = false;
                                handler.sendEmptyMessage(-6);//下载取消后的回调
                            } else {
                                //服务器文件丢失或者数据网络异常
                                handler.sendEmptyMessage(-1);
                            }
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            });
        }
    }

    /**
     * Surface callbacks that only log when the surface changes or is destroyed.
     */
    class MySurface implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.w("TAG", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.w("TAG", "surfaceDestroyed,songPosition:");
        }
    }

}
