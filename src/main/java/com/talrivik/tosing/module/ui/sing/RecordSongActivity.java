/*
 * Drives one sing-along take: it plays the original or the accompaniment track of the song passed
 * in the launch intent, records the microphone into a WAV file, scrolls the parsed lyrics and
 * feeds the score fragment. Clicking start (or launching with "repeat") asks for storage and audio
 * permissions with request code 3. permissionSuccess then calls startRecord, whose prepared
 * callback calls setRecordMode to begin recording and post the repeating runnables. playState (0
 * stopped, 2 playing) and musicTag (0 original, 1 accompaniment) are shared by every handler, and
 * they decide which player is read and whether a dialog is shown. stop() undoes all of this, and
 * it runs from the dialogs, from completion and from onPause.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.LrcView;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.common.view.ThreeButtonAlertDialog;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.ExtAudioRecorder;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.practicesinging.FragmentMusicScreen;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录歌页面
 */

public class RecordSongActivity extends BaseActivity implements OnClickListener, OnCompletionListener {

    /*背景*/
    private ImageView fuzzyBg;

    /*back*/
    private ImageView ivClose;

    /*歌曲名*/
    private TextView tvName;

    /**
     * Shown by setRecordMode when a take starts and hidden again by stop().
     */
    private ImageView redot;

    /*录制的时间*/
    private TextView tvTime;

    /*倒计时*/
    private ImageView countDownIv;

    /*计分排名，烟花等*/
    private FrameLayout musicScreen;

    //歌词
    private SKrcView lrcView;

    /*音频线*/
    private ImageView ivMusic;

    /**
     * The rhythm animation taken from ivMusic's drawable; setRecordMode starts it and stop() stops
     * it and hides the view.
     */
    private AnimationDrawable musicAnimation;

    /*录歌模式*/
    private ImageView ivMode;

    /*伴唱*/
    private ImageView ivAccompany;

    /*开始录歌*/
    private ImageView ivStart;

    /*停止录歌*/
    private ImageView ivEnd;

    /*显示打分界面*/
    private ImageView ivScore;

    /*录制模式布局*/
    private FrameLayout mode_fl;

    /*录制一个MV*/
    private TextView recordMvIv;

    /*练习这首歌*/
    private TextView practiceSongIv;

    /*取消*/
    private TextView tvCancel;

    /*当前时间*/
    private int current;

    /**
     * Duration in ms of whichever player started, set in its prepared callback; mRunnable does
     * nothing while it is 0, and onCompletion uses it as the end time.
     */
    private int total;

    /*录制完成时间*/
    private int endRecordTime;

    /*伴唱标签1为伴唱，0为原唱*/
    private int musicTag = 1;

    /**
     * Parsed lyric lines; stays null when krcPath is null or parsing threw, and every reader
     * checks for that.
     */
    public List<KrcLine> krcLines;

    /**
     * Start times in ms of the lines that need a three-second countdown, in lyric order;
     * updateTime consumes it from the front, so it is rebuilt only by getNeedCountDown.
     */
    private List<Integer> countDownList = new ArrayList<>();

    /*歌曲对象*/
    private SongDetail songDetail;

    /*歌曲Id*/
    private String songId;

    /*歌曲类型*/
    private String musicType;

    /*歌曲名*/
    private String songName;

    /*歌手名称*/
    private String singerName;

    /*封面图*/
    private String imgcover;

    /*前奏时间*/
    private String qzTime;

    /*原唱路径*/
    private String originPath;

    /*伴唱路径*/
    private String accPath;

    /*lrc歌词路径*/
    private String lrcPath;

    /*krc歌词路径*/
    private String krcPath;

    //播放状态，0为初始或停止，2为播放，3为暂停
    private int playState;

    /*伴唱*/
    private MediaPlayer accPlayer;

    /*原唱*/
    private MediaPlayer oriPlayer;

    /**
     * Support fragment manager used once in initView to place the score fragment.
     */
    private FragmentManager manager;

    /**
     * Holds the transaction committed in initView; hideOrShowMusicScreen calls remove on this same
     * object when hiding.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Null whenever no take is recording: getAudioRecorder creates it and stopAudioRecorder
     * releases it and sets it back to null.
     */
    private ExtAudioRecorder extAudioRecorder = null;

    /*音轨*/
    private File recordFile;

    /*缓存目录*/
    private String cacheDir = MyFileUtil.DIR_RECORDER.toString() + File.separator;

    /**
     * Shared navigation target; parameterPass writes its extras into this field, so it must be
     * assigned to the destination intent before parameterPass runs.
     */
    private Intent intent;

    /*前奏时间*/
    private int preludeTime;

    /**
     * Assigned only in startCountDown; message 10, which stops it, is sent only from there three
     * seconds later.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Score fragment that receives the recorder, lyric file and progress and returns the total
     * score.
     */
    private FragmentMusicScreen ftMusicScreen;

    /**
     * Runs on the activity handler: -222 is sent when startRecord fails to load a track, and 10 is
     * sent 3000 ms after a countdown starts to hide it.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -222:
                toast("歌曲播放失败");
                break;
            case 10:
                countDownIv.setVisibility(View.INVISIBLE);// 隐藏倒计时动画
                animationDrawable.stop();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: initView creates both players and finds the views that initData fills,
     * and initEvent registers listeners on those players.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_song);
        initView();
        initData();
        initEvent();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        fuzzyBg = (ImageView) findViewById(R.id.fuzzy_bg_iv);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvName = (TextView) findViewById(R.id.song_name_tv);
        redot = (ImageView) findViewById(R.id.red_dot);
        tvTime = (TextView) findViewById(R.id.time_tv);
        countDownIv = (ImageView) findViewById(R.id.count_down_iv);
        musicScreen = (FrameLayout) findViewById(R.id.music_screen);
        lrcView = (SKrcView) findViewById(R.id.record_lrcView);
        ivMusic = (ImageView) findViewById(R.id.music_rhythm_iv);
        // Requires the layout to give ivMusic an AnimationDrawable, otherwise this cast throws.
        musicAnimation = (AnimationDrawable) ivMusic.getDrawable();
        ivMode = (ImageView) findViewById(R.id.home_mode);
        ivAccompany = (ImageView) findViewById(R.id.home_accompany);
        ivStart = (ImageView) findViewById(R.id.start_iv);
        ivEnd = (ImageView) findViewById(R.id.end_iv);
        ivScore = (ImageView) findViewById(R.id.grade_screen);
        mode_fl = (FrameLayout) findViewById(R.id.frame_camera);
        recordMvIv = (TextView) findViewById(R.id.record_mv);
        practiceSongIv = (TextView) findViewById(R.id.practice_song);
        tvCancel = (TextView) findViewById(R.id.cancel_tv);

        manager = getSupportFragmentManager();

        // Created once here and kept in a field so every later call reaches the same fragment
        // instance.
        ftMusicScreen = new FragmentMusicScreen(this);//计分排名，烟花等

        fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.music_screen, ftMusicScreen);
        fragmentTransaction.commit();

        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_rl));

        // Both players exist from here until onDestroy releases them and sets them to null.
        if (oriPlayer == null) {
            oriPlayer = new MediaPlayer();
        }

        if (accPlayer == null) {
            accPlayer = new MediaPlayer();
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run first, because the song name, cover URL and lyric path read below all come from
        // the intent.
        getIntentData();
        tvName.setText(songName);
        //模糊的背景
        if (imgcover != null && imgcover.length() > 6) {
            ImageLoader.getDiskCache(imgcover);
            // Each loader callback except onLoadingStarted ends in setBg, so a failed or cancelled
            // load still shows the default image.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgcover, fuzzyBg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
        } else {
            setBg(null);
        }
        // Lyrics are parsed before getNeedCountDown because that method reads krcLines.
        loadLrcView();
        getNeedCountDown();
    }

    /**
     * Falls back to the bundled tv_mv drawable when no bitmap is given, then blurs the result.
     */
    private void setBg(Bitmap bitmap) {//设置背景
        Bitmap background = null;
        if (bitmap == null) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.tv_mv);
        } else {
            background = bitmap;
        }
        doBlurnew(fuzzyBg, background);
    }

    /**
     * Shrinks the bitmap by 20 in each direction before blurring with radius 8, so a 1080x1920
     * cover is blurred at 54x96. Because the division is integer, the source needs at least 20 px
     * in each direction to keep both scaled sizes above zero. The result is set through post so it
     * lands on the UI thread.
     */
    private void doBlurnew(final ImageView ivBg, Bitmap bitmap) {
        if (bitmap != null) {
            int range = 8;
            int scale = 20;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap((bitmap), bitmap.getWidth() / scale, bitmap.getHeight() / scale, false);
            final Bitmap blurred = Blur.fastblur(this, scaledBitmap, range);

            ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                ivBg.post(new Runnable() {
                    @Override
                    public void run() {
                        ivBg.setImageBitmap(blurred);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        oriPlayer.setOnCompletionListener(this);
        accPlayer.setOnCompletionListener(this);
        ivClose.setOnClickListener(this);
        ivMode.setOnClickListener(this);
        ivAccompany.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        ivEnd.setOnClickListener(this);
        ivScore.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        recordMvIv.setOnClickListener(this);
        practiceSongIv.setOnClickListener(this);
    }

    /**
     * 获取上一个页面传递的数据
     */
    private void getIntentData() {
        // When no songDetail extra is present, every song field stays null and preludeTime stays
        // 0, so startRecord and loadLrcView do nothing.
        Intent intent = getIntent();
        songDetail = (SongDetail) intent.getSerializableExtra("songDetail");
        if (songDetail != null) {
            songId = songDetail.getSongId();
            musicType = songDetail.getType();
            songName = songDetail.getSongName();
            singerName = songDetail.getSingerName();
            imgcover = songDetail.getImgAlbumUrl();
            qzTime = songDetail.getQzTime();
            originPath = songDetail.getOriPath();
            accPath = songDetail.getAccPath();
            lrcPath = songDetail.getLrcPath();
            krcPath = songDetail.getKrcPath();

            // qzTime must be a plain integer string; any other non-empty value makes parseInt
            // throw.
            if (qzTime != null && !qzTime.equals("")) {
                preludeTime = Integer.parseInt(qzTime);
            }

            // With "repeat" set, recording begins right away: the permission request uses code 3,
            // which permissionSuccess maps to startRecord.
            boolean isRepeat = intent.getBooleanExtra("repeat", false);
            if (isRepeat) {
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        3);
            }
        }
    }

    /**
     * Parses the KRC file and hands the lines to the lyric view; the state is 1 when lines exist
     * and 0 when there are none. Any parse error is only printed, which leaves krcLines as it was.
     */
    private void loadLrcView() {
        if (krcPath != null) {
            try {
                krcLines = KrcParse.setKrcPath(krcPath.toString(), false);
                lrcView.setLrcLists(krcLines);
                lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs more than two lines. The first line always gets a countdown, and so does any line
     * starting more than 10000 ms after the previous line ends. For example, a line at 5000 ms
     * lasting 4000 ms ends at 9000 ms. A next line at 21000 ms leaves a gap of 12000 ms and is
     * added, while one at 19000 ms leaves exactly 10000 ms and is not.
     */
    private void getNeedCountDown() {
        if (krcLines != null && krcLines.size() > 2) {
            countDownList.clear();
            countDownList.add(krcLines.get(0).getLineTime().getStartTime());
            for (int i = 1; i < krcLines.size(); i++) {
                int currentStartTime = krcLines.get(i).getLineTime().getStartTime();//该行歌词开始的时间
                int szstartTime = krcLines.get(i - 1).getLineTime().getStartTime();//上一行歌词开始的时间
                int szendTime = krcLines.get(i - 1).getLineTime().getSpanTime() + szstartTime;//上一行歌词结束的时间
                if (currentStartTime - szendTime > 10000) {
                    countDownList.add(krcLines.get(i).getLineTime().getStartTime());
                }
            }
        }
    }


    /**
     * Every control that would leave or stop the page while playState is not 0 opens showWindow
     * instead, with a tag that says what to do after stopping.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://返回
                if (playState != 0) {
                    showWindow(0);
                } else {
                    finishActivity();
                }
                break;
            case R.id.home_mode://模式
                // Slides the mode panel up from one screen height below its place to its resting
                // position over 500 ms.
                TranslateAnimation animation = new TranslateAnimation(0, 0, SuperPlayerUtils.getScreenHeight(this), 0);
                animation.setDuration(500);
                mode_fl.setAnimation(animation);
                animation.start();
                mode_fl.setVisibility(View.VISIBLE);
                break;
            case R.id.home_accompany://切换
                // While not playing, only the flag and icon change, and startRecord later starts
                // whichever player the flag selects.
                if (playState != 2) {
                    if (musicTag == 0) {
                        musicTag = 1;
                        ivAccompany.setImageResource(R.drawable.practice_accompany);// 切换至伴奏图标
                    } else {
                        musicTag = 0;
                        ivAccompany.setImageResource(R.drawable.practice_origin);
                    }
                } else {
                    //切换
                    if (musicTag == 0) {//当前播放的是原唱
                        // While playing, the other player is moved to the current position before
                        // it starts, so the song continues without a jump; the paused player stays
                        // prepared for the next switch.
                        current = oriPlayer.getCurrentPosition();
                        oriPlayer.pause();
                        accPlayer.seekTo(current);
                        accPlayer.start();
                        musicTag = 1;
                        ivAccompany.setImageResource(R.drawable.practice_accompany);
                    } else {
                        current = accPlayer.getCurrentPosition();
                        accPlayer.pause();
                        oriPlayer.seekTo(current);
                        oriPlayer.start();
                        musicTag = 0;
                        ivAccompany.setImageResource(R.drawable.practice_origin);
                    }
                }
                break;
            case R.id.start_iv://开始录歌
                // Only a stopped page starts a take; the grant comes back through
                // permissionSuccess with code 3.
                if (playState == 0) {
                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                            3);
                }
                break;
            case R.id.end_iv://停止录歌
                if (playState != 0) {
                    showWindow(1);
                }
                break;
            case R.id.grade_screen://显示打分界面
                // Passes the current visibility, so a visible screen is hidden and a hidden one is
                // shown.
                hideOrShowMusicScreen(musicScreen.isShown());
                break;
            case R.id.cancel_tv://取消弹出框
                // Mirror of the mode animation: slides the panel from its place down by one screen
                // height, then hides it.
                Animation animation1 = new TranslateAnimation(0, 0, 0, SuperPlayerUtils.getScreenHeight(this));
                animation1.setDuration(500);
                mode_fl.setAnimation(animation1);
                animation1.start();
                mode_fl.setVisibility(View.GONE);
                break;
            case R.id.record_mv://录制MV
                if (playState != 0) {
                    showWindow(0);
                } else {
                    finishActivity();
                }
                break;
            case R.id.practice_song://练习这首歌
                if (playState != 0) {
                    showWindow(2);
                } else {
                    intent = new Intent(this, PracticeSongActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songDetail", songDetail);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    mode_fl.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 开始录歌
     */
    private void startRecord() {
        if (originPath != null && accPath != null) {
            oriPlayer.reset();
            accPlayer.reset();
            current = 0;
            try {
                oriPlayer.setDataSource(originPath);
                oriPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (musicTag == 0) {
                            oriPlayer.start();
                            playState = 2;
                            total = oriPlayer.getDuration();
                            setRecordMode();
                        }
                    }
                });
                oriPlayer.prepare();

                accPlayer.setDataSource(accPath);
                accPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (musicTag == 1) {
                            accPlayer.start();
                            playState = 2;
                            total = accPlayer.getDuration();
                            setRecordMode();
                        }
                    }
                });
                accPlayer.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
                handler.sendEmptyMessage(-222);
            }
        }
    }

    /**
     * 参数传递
     *
     * @param recordUrl       音轨路径
     * @param startRecordTime 开始录制时间
     * @param endRecordTime   停止录制时间
     */
    private void parameterPass(String recordUrl, int startRecordTime, int endRecordTime) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("songDetail", songDetail);
        intent.putExtras(bundle);
        intent.putExtra("recordUrl", recordUrl);
        intent.putExtra("videoHeight", 0);
        intent.putExtra("recordType", "audio");
        intent.putExtra("startReordTime", startRecordTime);
        intent.putExtra("endReordTime", endRecordTime);
        intent.putExtra("TotalTime", total);
    }

    /**
     * 停止播放
     */
    public void stop() {
        //播放
        if (accPlayer != null && playState == 2 && accPlayer.isPlaying()) {
            ftMusicScreen.stopExtAudioRecorder(accPlayer.getCurrentPosition());
            accPlayer.stop();
        }
        if (oriPlayer != null && playState == 2 && oriPlayer.isPlaying()) {
            ftMusicScreen.stopExtAudioRecorder(oriPlayer.getCurrentPosition());
            oriPlayer.stop();
        }
        //录制音轨
        current = 0;
        stopAudioRecorder();

        // Removing both runnables ends the 100 ms update loops; krcRunnable would otherwise repost
        // itself forever.
        handler.removeCallbacks(mRunnable);
        handler.removeCallbacks(krcRunnable);

        ivStart.setImageResource(R.drawable.home_start_record);
        ivEnd.setImageResource(R.drawable.home_stop_record_white);
        playState = 0;
        redot.setVisibility(View.INVISIBLE);
        tvTime.setText("");//清空"录制 current/total"
        if (ftMusicScreen != null) {
            ftMusicScreen.setResetMusicScreen();
            hideOrShowMusicScreen(false);
        }
        musicAnimation.stop();
        ivMusic.setVisibility(View.GONE);
    }

    /**
     * Runs from the prepared callback once playback has started. It starts the lyric feed after
     * 100 ms and the timer after 1000 ms, and it records to the same source.wav path in the
     * recorder cache for every take. It also keeps the screen on until onDestroy turns that off.
     */
    private void setRecordMode() {
        //切换录歌模式
        ivMusic.setVisibility(View.VISIBLE);
        musicAnimation.start();
        handler.postDelayed(krcRunnable, 100);
        recordFile = new File(cacheDir + "source.wav");
        getAudioRecorder(recordFile.toString());
        String timeText = "录制" + TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
        tvTime.setText(timeText);
        redot.setVisibility(View.VISIBLE);
        ivStart.setImageResource(R.drawable.practice_pause_new);
        ivEnd.setImageResource(R.drawable.home_stop_record_red);
        handler.postDelayed(mRunnable, 1000);
        if (ftMusicScreen != null && krcPath != null) {
            ftMusicScreen.setKrcfile(krcPath);
        }
        PowerManagerUtil.keepScreenOn(RecordSongActivity.this, true);
    }

    /**
     * Exceptions from stop or release are only printed, and the field is cleared only when both
     * succeed.
     */
    public void stopAudioRecorder() {
        try {
            if (extAudioRecorder != null) {
                extAudioRecorder.stop();
                extAudioRecorder.release();
                extAudioRecorder = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新时间
     *
     * @param mRunnable
     */
    private void updateTime(MediaPlayer player, Runnable mRunnable) {
        if (player != null && playState == 2 && player.isPlaying()) {
            current = player.getCurrentPosition();
            if (countDownList.size() > 0) {
                // Milliseconds left until three seconds before the next counted line; with the
                // line at 20000 ms and the position at 16900 ms this is 100, which is within 150,
                // so the countdown starts.
                int time = countDownList.get(0).intValue() - 3000 - current;
                LogUtils.w("tag", "倒计时：，时间差" + time);
                // An entry is removed when this test passes, and then the three-second animation
                // starts. Points at or before 3000 ms are dropped without an animation.
                if (countDownList.get(0).intValue() - 3000 <= 0) {
                    countDownList.remove(0);
                } else if (time <= 150) {
                    LogUtils.w("tag", "倒计时：" + String.valueOf(countDownList.get(0)) + ",当前播放进度" + current + "，时间差" + time);
                    countDownList.remove(0);
                    startCountDown();
                }
            }
            String timeText = "录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
            tvTime.setText(timeText);
            //更新歌词
            lrcView.changeCurrent(current);
            handler.postDelayed(mRunnable, 100);
        }
    }

    /**
     * Chooses the player by musicTag on every tick, so after a switch the next update reads the
     * newly started player; while total is 0 it neither updates nor reposts.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (total != 0) {
                if (musicTag == 0) {
                    updateTime(oriPlayer, mRunnable);
                } else if (musicTag == 1) {
                    updateTime(accPlayer, mRunnable);
                }
            }
        }
    };

    /**
     * 更新歌词
     *
     * @param lrcView
     * @param current
     */
    private void updateLrcView(LrcView lrcView, int current) {
        int tempIndex = lrcView.getIndexByLrcTime(current);
        if (tempIndex != lrcView.getIndex()) {
            lrcView.setIndex(tempIndex);
            lrcView.invalidate();
        }
    }

    //画面中间倒计时动画
    public void startCountDown() {
        countDownIv.setVisibility(View.VISIBLE);// 倒计时动画
        animationDrawable = (AnimationDrawable) countDownIv.getDrawable();
        animationDrawable.start();
        handler.sendEmptyMessageDelayed(10, 3000);
    }

    /**
     * 录歌开始播放
     *
     * @param recordFile
     */
    public void getAudioRecorder(String recordFile) {
        if (extAudioRecorder == null) {
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
        }
        extAudioRecorder.setOutputFile(recordFile);
        extAudioRecorder.prepare();
        extAudioRecorder.start();

        try {
            if (musicTag == 0) {
                ftMusicScreen.setExtAudioRecorder(extAudioRecorder, oriPlayer.getCurrentPosition());
            } else {
                ftMusicScreen.setExtAudioRecorder(extAudioRecorder, accPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置半透明打分、排名布局显示和隐藏
     *
     * @param isShow
     */
    private void hideOrShowMusicScreen(boolean isShow) {
        if (isShow) {//可见
            ftMusicScreen.setFireWorksShow(false);
            musicScreen.setVisibility(View.GONE);
            if (fragmentTransaction != null) {
                fragmentTransaction.remove(ftMusicScreen);
            }
        } else {
            ftMusicScreen.setFireWorksShow(true);
            musicScreen.setVisibility(View.VISIBLE);
        }
    }

    //返回或选择未录完歌
    public void showWindow(final int tag) {
        //歌曲总得分
        int all_score = ftMusicScreen.getAll_score();
        new ThreeButtonAlertDialog(this)
                .builder()
                .setTitle("提示")
                .setMsg("歌曲总得分" + all_score + "! 这首歌还没有录完，确定要停止录歌吗？")
                .setCancelable(true)
                .setPositiveButton("放弃录歌", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tag == 0) {
                            stop();
                            finishActivity();
                        } else if (tag == 1) {
                            stop();
                        } else if (tag == 2) {
                            stop();
                            intent = new Intent(RecordSongActivity.this, PracticeSongActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("songDetail", songDetail);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            mode_fl.setVisibility(View.GONE);
                        }
                    }
                })
                .setNeutralButton("保存录歌", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // current is the position from the last timer tick, so a take shorter than
                        // 15000 ms (15 s) cannot be saved.
                        if (current < 15000) {
                            toast("录制时间过短");
                        } else {
                            intent = new Intent(RecordSongActivity.this, SavePracticeActivity.class);
                            if (musicTag == 0) {
                                // The end time is read before stop() runs, because stop() halts
                                // the players.
                                endRecordTime = oriPlayer.getCurrentPosition();
                            } else {
                                endRecordTime = accPlayer.getCurrentPosition();
                            }
                            stop();
                            // recordFile is set because this dialog opens only while playState is
                            // not 0, and that state is reached only through setRecordMode.
                            parameterPass(recordFile.toString(), 0, endRecordTime);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("继续录歌", new OnClickListener() {
                    // Closes the dialog and leaves playback and recording running.
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Request code 3 is used both by the start button and by the "repeat" launch.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 3:
                startRecord();
                break;
        }
    }

    /**
     * Fires when either player finishes. The score comes from the fragment, then stop() runs; the
     * finished player is no longer playing, so stop() skips reporting it again. The end time is
     * the full duration.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        int all_score = ftMusicScreen.stopExtAudioRecorder(0);
        intent = new Intent(this, SavePracticeActivity.class);
        stop();
        endRecordTime = total;
        parameterPass(recordFile.toString(), 0, endRecordTime);
        int percent = 0;
        if (krcLines != null && krcLines.size() != 0) {
            // The shown percentage is the score divided by the line count plus one: a score of 850
            // over 9 lines gives 85.
            percent = all_score / (krcLines.size() + 1);
        } else {
            percent = 50;
        }
        // Values above 100 are shown as 90 and values below 30 as 30, and a song without lyrics
        // shows 50.
        if (percent > 100) {
            percent = 90;
        } else if (percent < 30) {
            percent = 30;
        }

        new AlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("歌曲总得分" + all_score + ",恭喜您击败全国" + percent + "%的用户")
                .setCancelable(false)
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the save page with the extras parameterPass already placed in
                        // intent; cancelling only closes the dialog.
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    protected void onPause() {
        // Any pause ends the take, including when another page is opened over this one.
        stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases both players and clears the keep-screen-on flag set by setRecordMode.
        super.onDestroy();
        if (accPlayer != null) {
            accPlayer.release();
            accPlayer = null;
        }

        if (oriPlayer != null) {
            oriPlayer.release();
            oriPlayer = null;
        }
        PowerManagerUtil.keepScreenOn(RecordSongActivity.this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a take runs opens the stop dialog; any other key returns false without
        // reaching the superclass.
        boolean isKeydown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playState != 0) {
                showWindow(0);
            } else {
                isKeydown = super.onKeyDown(keyCode, event);
            }
        }
        return isKeydown;
    }

    /**
     * Sends the playing track's position to the score fragment every 100 ms. When the selected
     * player is not playing, the last known position is sent again. It reposts itself without
     * condition, so only stop() ends it.
     */
    Runnable krcRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0) {//播放
                if (oriPlayer != null && oriPlayer.isPlaying()) {
                    krcCurrent = oriPlayer.getCurrentPosition();
                }
            } else {
                if (accPlayer != null && accPlayer.isPlaying()) {
                    krcCurrent = accPlayer.getCurrentPosition();
                }
            }
            if (ftMusicScreen != null) {
                ftMusicScreen.setKrcProgress(krcCurrent);
            }
            handler.postDelayed(krcRunnable, 100);
        }
    };

    //当前播放歌词的时间
    private int krcCurrent;
}
