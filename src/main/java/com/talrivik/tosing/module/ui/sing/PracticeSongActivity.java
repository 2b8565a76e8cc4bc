/*
 * Drives a song-practice screen with three modes chosen by practiceMode: whole-song sing-along
 * (0), a looped segment between chosen lyric lines (1) and a line-by-line teach mode (2). Two
 * MediaPlayers hold the original track and the accompaniment, and musicTag decides which one
 * sounds. playState moves from 0 (idle) to 1 (prepared), 2 (playing) and 3 (paused). A Start tap
 * while idle asks for storage permissions with one request code per mode, and permissionSuccess
 * then prepares the players. Delayed handler messages and self-rescheduling runnables poll the
 * sounding player every 100 ms to refresh the time text and the lyric fragment of the current
 * mode; all three fragments sit stacked in one container.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentPracticeAll;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentPracticePart;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentPracticeTeach;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Listens for its own button clicks and for the end of either player. Both players report to the
 * same onCompletion, which restarts the current mode.
 */
public class PracticeSongActivity extends BaseActivity implements View.OnClickListener, MediaPlayer
        .OnCompletionListener {

    private ImageView fuzzyBg;
    private ImageView ivClose;
    private TextView tvName;
    private TextView tvTime;

    private ImageView countDownIv;
    private FrameLayout lrcFl;

    private ImageView ivMusic;
    private ImageView ivAll;
    private ImageView ivPart;
    private ImageView ivTeach;
    private ImageView ivAcc;

    private ImageView ivStart;
    private ImageView ivRepeat;

    //动画
    private AnimationDrawable musicAnimation, animationDrawable;

    private String songName;//歌曲名
    private String singerName;//歌手名
    private String musicType;//歌曲类型
    private String songId;//歌曲id
    private String imgcover;//封面
    /**
     * Intro length as text from SongDetail; getIntentData parses it into preludeTime when it is
     * non-empty.
     */
    private String qzTime;//前奏时长

    /**
     * Length of the looped segment in ms, eTime - sTime, shown as the right side of the time text
     * in segment mode.
     */
    private int totalTime;//片段歌曲的总时长

    private MediaPlayer oriPlayer;//原唱播放器
    private MediaPlayer accPlayer;//伴奏播放器

    /**
     * Playback position in ms of the sounding player. It is saved on pause and used as the seekTo
     * target on resume or when switching tracks.
     */
    private int current;//当前播放歌曲进度
    private int total;//歌曲总进度
    /**
     * Each directory prefix ends in the platform separator, so a file name can be appended
     * directly.
     */
    private String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;//mp3文件存放路径
    private String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;//mp4文件存放路径
    private String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;//伴奏文件存放路径
    private String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;//lrc字幕文件存放路径
    private String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;//krc字幕文件存放路径

    private File bzFile; //伴奏文件
    private File ycFile; //原唱文件
    private File lrcFile; //lyc字幕文件
    private File krcFile; //krc字幕文件

    /**
     * Starts at 1, so the accompaniment is the track that sounds until the user switches.
     */
    private int musicTag = 1;//0代表原唱，1代表伴奏
    /**
     * Used as a millisecond position: practiceAll stores it in current, so whole-song playback
     * begins past the intro once the countdown ends.
     */
    private int preludeTime;//前奏时间

    /**
     * Indexes of the first and last lyric lines of the chosen segment, taken from partFragment
     * when segment playback starts from idle.
     */
    private int firstSelect, lastSelect;
    private int sTime, eTime;//片段跟唱的开始结束时间

    /**
     * Teach-mode start position copied from teachFragment; each player seeks there once it is
     * prepared.
     */
    private int firstTime;
    private int totalLine;//歌词的总行数
    private int timeDuration;//单句歌词持续时长
    private int currentLine;//当前歌词行数

    /**
     * Lyric lines from teachFragment. Each line's start time and span drive the teach loop.
     */
    private List<KrcLine> lrcLists;


    /**
     * 0 is whole song, 1 is segment and 2 is teach. It defaults to 0, matching the fragment that
     * initData leaves visible.
     */
    private int practiceMode;//练歌模式
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private FragmentPracticeAll allFragment;
    private FragmentPracticePart partFragment;
    private FragmentPracticeTeach teachFragment;

    /**
     * Checked by every start, pause and repeat path. Only state 0 routes Start through the
     * permission request and a fresh prepare.
     */
    public int playState;//0：初始化状态，1：准备播放，2：播放中，3：暂停

    private SongDetail songDetail;

    /**
     * Receives the delayed steps this class queues, by message code. 10 ends the three-second
     * countdown and starts whole-song playback, 100 hands a teach line over to the accompaniment,
     * and 222 starts the teach loop after the players are prepared.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 10:
                countDownIv.setVisibility(View.GONE);
                animationDrawable.stop();
                startAll();
                break;
            case 100:
                switchToAccompay();
                break;
            case 222:
                play();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks views up, and initData needs the views and
        // players that initView creates.
        setContentView(R.layout.activity_pratice_song);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        fuzzyBg = (ImageView) findViewById(R.id.fuzzy_bg_iv);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvName = (TextView) findViewById(R.id.song_name_tv);
        tvTime = (TextView) findViewById(R.id.time_tv);
        countDownIv = (ImageView) findViewById(R.id.count_down_iv);
        lrcFl = (FrameLayout) findViewById(R.id.lrc_fl);
        ivMusic = (ImageView) findViewById(R.id.music_rhythm_iv);
        ivAll = (ImageView) findViewById(R.id.practice_all_iv);
        ivPart = (ImageView) findViewById(R.id.practice_part_iv);
        ivTeach = (ImageView) findViewById(R.id.practice_teach_iv);
        ivAcc = (ImageView) findViewById(R.id.practice_accompany);
        ivStart = (ImageView) findViewById(R.id.start_iv);
        ivRepeat = (ImageView) findViewById(R.id.repeat_iv);
        musicAnimation = (AnimationDrawable) ivMusic.getDrawable();
        // Players are created once and reused. Every later load goes through reset, and the
        // players live until onDestroy releases them.
        if (oriPlayer == null) oriPlayer = new MediaPlayer();
        if (accPlayer == null) accPlayer = new MediaPlayer();
        // One completion listener serves both players, so whichever track ends drives the restart
        // in onCompletion.
        oriPlayer.setOnCompletionListener(this);
        accPlayer.setOnCompletionListener(this);
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_rl));
    }

    private void initData() {
        //获取歌曲信息
        getIntentData();
        tvName.setText(songName);
        // Only a cover URL longer than six characters is loaded. Otherwise the background stays as
        // laid out, because setBg is reached only from the loader callbacks.
        if (imgcover != null && imgcover.length() > 6) {
            ImageLoader.getDiskCache(imgcover);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgcover, fuzzyBg,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // Failure and cancellation fall back to the bundled default picture,
                            // so the background is still blurred.
                            setBg(null);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setBg(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setBg(null);
                        }
                    });
        }
        if (allFragment == null) allFragment = new FragmentPracticeAll();
        if (partFragment == null) partFragment = new FragmentPracticePart();
        if (teachFragment == null) teachFragment = new FragmentPracticeTeach();
        // One Bundle is shared by all three fragments, and each receives the same lyric file paths
        // as strings.
        Bundle bundle = new Bundle();
        bundle.putString("lrcUrl", lrcFile.toString());
        bundle.putString("krcUrl", krcFile.toString());
        allFragment.setArguments(bundle);
        partFragment.setArguments(bundle);
        teachFragment.setArguments(bundle);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // All three fragments are stacked in the lyric container and two are hidden. Switching
        // modes then only toggles visibility in updateModeView instead of recreating fragments.
        transaction.add(R.id.lrc_fl, allFragment);
        transaction.add(R.id.lrc_fl, partFragment);
        transaction.add(R.id.lrc_fl, teachFragment);
        transaction.hide(partFragment);
        transaction.hide(teachFragment);
        transaction.commit();
    }

    private void getIntentData() {
        // Every song field comes from the serialized SongDetail extra. Without it the names stay
        // null and no file is resolved.
        songDetail = (SongDetail) getIntent().getSerializableExtra("songDetail");
        if (songDetail != null) {
            songId = songDetail.getSongId();
            musicType = songDetail.getType();
            songName = songDetail.getSongName();
            singerName = songDetail.getSingerName();
            imgcover = songDetail.getImgAlbumUrl();
            qzTime = songDetail.getQzTime();
            // An empty or missing intro length leaves preludeTime at 0; for example "5000" becomes
            // 5000.
            if (qzTime != null && !qzTime.equals("")) {
                preludeTime = Integer.parseInt(qzTime);
            }
        }
        // Local files are found by the naming scheme singer-song plus extension. For example,
        // singer A and song B of type audio give A-B.mp3 in both the mp3 and the accompaniment
        // directories.
        if (songName != null && singerName != null) {
            // Any type other than video or audio leaves ycFile and bzFile null. practiceAll then
            // returns early, and permission code 3 skips the teach setup.
            if ("video".equals(musicType)) {
                ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
            } else if ("audio".equals(musicType)) {
                ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
            }
            // Lyric paths are set whenever both names exist, regardless of the media type.
            lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
            krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
        }
    }

    /**
     * Null input is replaced by the built-in drawable, so the blur always has a source.
     */
    private void setBg(Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
        }
        doBlurnew(fuzzyBg, bitmap);
    }

    private void doBlurnew(ImageView ivBg, Bitmap srcBitmap) {
        // Shrinking before blurring keeps the blur cheap. A 1000x800 cover becomes 50x40 and is
        // blurred with radius 8, then CENTER_CROP stretches it back over the view.
        int scaleRatio = 20;
        int blurRadius = 8;
        if (srcBitmap != null) {
            int width = srcBitmap.getWidth();
            int height = srcBitmap.getHeight();
            Bitmap smallBitmap = Bitmap.createScaledBitmap(srcBitmap,
                    width / scaleRatio,
                    height / scaleRatio,
                    false);
            final Bitmap blurBitmap = Blur.fastblur(this, smallBitmap, blurRadius);
            ivBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                // The image is set through post, so the assignment runs on the view's message
                // queue.
                ivBg.post(new Runnable() {
                    @Override
                    public void run() {
                        ivBg.setImageBitmap(blurBitmap);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvent() {
        ivClose.setOnClickListener(this);
        ivAll.setOnClickListener(this);
        ivPart.setOnClickListener(this);
        ivTeach.setOnClickListener(this);
        ivAcc.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        ivRepeat.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Mode buttons act only when the mode actually changes: they stop all playback, reset the
        // target fragment, then show it.
        switch (view.getId()) {
            case R.id.iv_close:
                finishActivity();
                break;
            case R.id.practice_all_iv:
                if (practiceMode != 0) {
                    stopAll();
                    allFragment.resetLrcView();
                    practiceMode = 0;
                    updateModeView(practiceMode);
                }
                break;
            case R.id.practice_part_iv:
                if (practiceMode != 1) {
                    stopAll();
                    partFragment.reselect();
                    practiceMode = 1;
                    updateModeView(practiceMode);
                }
                break;
            case R.id.practice_teach_iv:
                if (practiceMode != 2) {
                    stopAll();
                    teachFragment.resetView();
                    practiceMode = 2;
                    updateModeView(practiceMode);
                }
                break;
            case R.id.practice_accompany:
                // Track switching is ignored in teach mode, where play and switchToAccompay set
                // musicTag themselves.
                if (practiceMode != 2) switchAccompany();
                break;
            case R.id.start_iv:
                if (practiceMode == 0) {
                    // Taps are ignored while the countdown animation is visible, so the countdown
                    // cannot be skipped or paused.
                    if (!countDownIv.isShown()) {
                        // State 0 asks for storage access. The request code (1, 2 or 3 in the
                        // three branches) tells permissionSuccess which mode to start.
                        if (playState == 0) {
                            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                    .permission.READ_EXTERNAL_STORAGE}, 1);

                        } else if (playState == 1 || playState == 3) {
                            startAll();
                        } else if (playState == 2) {
                            if (!countDownIv.isShown()) pauseAll();
                        }
                    }
                } else if (practiceMode == 1) {
                    if (playState == 0) {
                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                .permission.READ_EXTERNAL_STORAGE}, 2);

                    } else if (playState == 1 || playState == 3) {
                        playPart();
                    } else if (playState == 2) {
                        pausePart();
                    }
                } else {
                    if (playState == 0) {
                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                .permission.READ_EXTERNAL_STORAGE}, 3);
                    } else if (playState == 1 || playState == 3) {
                        play();
                    } else if (playState == 2) {
                        // In teach mode a pause is refused while the fragment's countdown text is
                        // shown, and also when that text view is not available.
                        if (teachFragment.tvCountDown != null && !teachFragment.tvCountDown.isShown()) pause();
                    }
                }
                break;
            case R.id.repeat_iv:
                if (playState != 0) {
                    if (practiceMode == 0) {
                        allFragment.resetLrcView();
                        stopAll();
                        // stopAll sets playState to 0, then practiceAll prepares again and
                        // restarts the countdown.
                        practiceAll();
                    } else if (practiceMode == 1) {
                        // Segment repeat reuses the saved line range and sTime/eTime without
                        // asking the fragment again.
                        playPart(firstSelect, lastSelect);
                    } else {
                        teachFragment.hideCountDown(true);
                        handler.removeMessages(100);
                        initTeachData();
                        currentLine = 0;
                        prepareAcc(bzFile.toString());
                        prepareOrigin(ycFile.toString());
                        handler.sendEmptyMessageDelayed(222, 100);
                    }
                }
                break;
        }
    }

    /**
     * Hides all three fragments first so exactly one is shown, and swaps the three mode icons so
     * only the chosen one uses its _click drawable. Any tag other than 0 or 1 is treated as teach
     * mode.
     */
    private void updateModeView(int tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(allFragment);
        transaction.hide(partFragment);
        transaction.hide(teachFragment);
        if (tag == 0) {
            ivAll.setImageResource(R.drawable.practice_all_click);
            ivPart.setImageResource(R.drawable.practice_part);
            ivTeach.setImageResource(R.drawable.practice_teach);
            transaction.show(allFragment);
        } else if (tag == 1) {
            ivAll.setImageResource(R.drawable.practice_all);
            ivPart.setImageResource(R.drawable.practice_part_click);
            ivTeach.setImageResource(R.drawable.practice_teach);
            transaction.show(partFragment);
        } else {
            ivAll.setImageResource(R.drawable.practice_all);
            ivPart.setImageResource(R.drawable.practice_part);
            ivTeach.setImageResource(R.drawable.practice_teach_click);
            transaction.show(teachFragment);
        }
        transaction.commit();
    }

    /**
     * 全程跟唱歌曲
     */
    public void practiceAll() {
        // Without both resolved files nothing is prepared, and playState keeps its current value.
        if (ycFile == null || bzFile == null) return;
        // reset returns each player to idle, so setDataSource can be called again after an earlier
        // load or stop.
        oriPlayer.reset();
        accPlayer.reset();
        current = 0;
        try {
            accPlayer.setDataSource(bzFile.toString());
            accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Each listener acts only for the track that musicTag selects, so the state
                    // change and countdown happen once per prepare. The start position is set to
                    // preludeTime, and total always comes from the original track's duration.
                    if (musicTag == 1) {
                        playState = 1;
                        current = preludeTime;
                        startCountDown();
                        total = oriPlayer.getDuration();
                        String time = TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
                        tvTime.setText(time);
                    }
                }
            });
            // prepare blocks until the file is ready. An IOException drops back to state 0 and the
            // start icon.
            accPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playState = 0;
            ivStart.setImageResource(R.drawable.practice_start);
        }
        try {
            oriPlayer.setDataSource(ycFile.toString());
            oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (musicTag == 0) {
                        playState = 1;
                        current = preludeTime;
                        startCountDown();
                        total = oriPlayer.getDuration();
                        String time = TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
                        tvTime.setText(time);
                    }
                }
            });
            oriPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playState = 0;
            ivStart.setImageResource(R.drawable.practice_start);
        }
    }

    public void startAll() {
        // Runs only from the prepared or paused state and resumes the idle player at current. A
        // pause at 63500 ms resumes at 63500, and a fresh start begins at preludeTime.
        if (playState == 3 || playState == 1) {
            if (musicTag == 0 && !oriPlayer.isPlaying()) {
                oriPlayer.seekTo(current);
                oriPlayer.start();
            } else if (!accPlayer.isPlaying()) {
                accPlayer.seekTo(current);
                accPlayer.start();
            }
            // Lyrics are synced to the resume point at once. The polling runnable starts after one
            // second and then repeats every 100 ms.
            updateLrcView(current);
            ivStart.setImageResource(R.drawable.practice_pause_new);
            handler.postDelayed(mRunnable, 1000);
            playState = 2;
            allFragment.startMusicAnimation(0);
        }
    }

    public void pauseAll() {
        // Saving the position before pausing is what lets startAll seek back to the same point.
        // The method also drops any pending countdown message and hides the countdown.
        if (playState == 2) {
            if (musicTag == 0 && oriPlayer.isPlaying()) {
                current = oriPlayer.getCurrentPosition();
                oriPlayer.pause();
            } else if (accPlayer.isPlaying()) {
                current = accPlayer.getCurrentPosition();
                accPlayer.pause();
            }
            ivStart.setImageResource(R.drawable.practice_continue);
            handler.removeCallbacks(mRunnable);
            handler.removeMessages(10);
            countDownIv.setVisibility(View.GONE);
            playState = 3;
            allFragment.startMusicAnimation(1);
        }
    }

    public void stopAll() {
        // A running countdown is cancelled first, so message 10 cannot start playback after the
        // stop.
        if (countDownIv.isShown()) {
            handler.removeMessages(10);
            animationDrawable.stop();
            countDownIv.setVisibility(View.GONE);
        }
        // Only the sounding player is stopped. Every runnable and delayed teach message is
        // removed, so no loop outlives the stop.
        if (playState != 0) {
            if (musicTag == 0) {
                oriPlayer.stop();
            } else {
                accPlayer.stop();
            }
            handler.removeCallbacks(mRunnable);
            handler.removeCallbacks(partRunnable);
            handler.removeCallbacks(teachRunnable);
            handler.removeMessages(100);
            handler.removeMessages(222);
        }
        tvTime.setText("");
        musicAnimation.stop();
        ivMusic.setVisibility(View.GONE);
        ivStart.setImageResource(R.drawable.practice_start);
        // Back to state 0: the next Start asks for permission again and reloads the files through
        // reset and prepare.
        playState = 0;
        current = 0;
        // The teach fragment's line position is reset too, even outside teach mode.
        teachFragment.setCurrentLine(0);
    }

    public void switchAccompany() {
        // When nothing is playing, only the flag and icon change. While playing, the position is
        // handed over: the sounding player is paused at, say, 63500 ms, and the other seeks to
        // 63500 ms and starts, so the song continues on the other track.
        if (playState != 2) {
            if (musicTag == 0) {
                musicTag = 1;
                ivAcc.setImageResource(R.drawable.practice_accompany);
            } else {
                musicTag = 0;
                ivAcc.setImageResource(R.drawable.practice_origin);
            }
        } else {
            if (musicTag == 0) {
                current = oriPlayer.getCurrentPosition();
                oriPlayer.pause();
                accPlayer.seekTo(current);
                accPlayer.start();
                ivAcc.setImageResource(R.drawable.practice_accompany);
                musicTag = 1;
            } else {
                current = accPlayer.getCurrentPosition();
                accPlayer.pause();
                oriPlayer.seekTo(current);
                oriPlayer.start();
                ivAcc.setImageResource(R.drawable.practice_origin);
                musicTag = 0;
            }
        }
    }

    public void selectPlay(int startTime) {
        // Preparation happens only from state 0 with both files resolved. In every case the method
        // then seeks the musicTag player to startTime, plays it and restarts the polling loop.
        if (playState == 0 && ycFile != null && bzFile != null) {
            oriPlayer.reset();
            accPlayer.reset();
            current = 0;
            try {
                accPlayer.setDataSource(bzFile.toString());
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Unlike practiceAll, no countdown runs here, and total still comes from
                        // the original track.
                        if (musicTag == 1) {
                            total = oriPlayer.getDuration();
                            String time = TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
                            tvTime.setText(time);
                            ivStart.setImageResource(R.drawable.practice_pause_new);
                        }
                    }
                });
                accPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                playState = 0;
                ivStart.setImageResource(R.drawable.practice_start);
                toast(getString(R.string.play_fail));
            }
            try {
                oriPlayer.setDataSource(ycFile.toString());
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        if (musicTag == 0) {
                            total = oriPlayer.getDuration();
                            String time = TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
                            tvTime.setText(time);
                            ivStart.setImageResource(R.drawable.practice_pause_new);
                        }
                    }
                });
                oriPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                playState = 0;
                ivStart.setImageResource(R.drawable.practice_start);
                toast(getString(R.string.play_fail));
            }
        }
        current = startTime;
        handler.removeCallbacks(mRunnable);
        if (musicTag == 0) {
            oriPlayer.seekTo(current);
            oriPlayer.start();
        } else {
            accPlayer.seekTo(current);
            accPlayer.start();
        }
        playState = 2;
        ivStart.setImageResource(R.drawable.practice_pause_new);
        handler.postDelayed(mRunnable, 1000);
    }

    /**
     * Whole-song poller. While in state 2 with the sounding player running, it copies the player's
     * position to current, updates the time text and lyrics, and reschedules itself every 100 ms.
     * Any other state, a stopped player or a total of 0 ends the loop until startAll posts it
     * again.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (total == 0) return;
            if (musicTag == 0) {
                if (playState == 2 && oriPlayer.isPlaying()) {
                    current = oriPlayer.getCurrentPosition();
                    String time = TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                    tvTime.setText(time);
                    updateLrcView(current);
                    handler.postDelayed(mRunnable, 100);
                }
            } else if (musicTag == 1) {
                if (playState == 2 && accPlayer.isPlaying()) {
                    current = accPlayer.getCurrentPosition();
                    String time = TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                    tvTime.setText(time);
                    updateLrcView(current);
                    handler.postDelayed(mRunnable, 100);
                }
            }
        }
    };

    /**
     * Starts the countdown animation and sends message 10 after 3000 ms; that message hides the
     * countdown and calls startAll.
     */
    public void startCountDown() {
        countDownIv.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) countDownIv.getDrawable();
        animationDrawable.start();
        handler.sendEmptyMessageDelayed(10, 3000);
    }

    /**
     * Updates only the whole-song lyrics; the segment and teach modes update their own fragments.
     */
    private void updateLrcView(int currentTime) {
        if (allFragment != null) allFragment.updateLrcView(currentTime);
    }

    //跟唱相关
    private void initTeachData() {
        // Copies the teach fragment's lyric data. It must run before play, which reads lrcLists
        // and line spans through these fields.
        if (teachFragment != null) {
            firstTime = teachFragment.getFirstTime();
            totalLine = teachFragment.getTotalLine();
            timeDuration = teachFragment.getTimeDuration();
            lrcLists = teachFragment.getLrcLists();
        }
    }

    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    /**
     * True until the first line of a teach run has been sung with the original. That line waits
     * 3000 ms behind the fragment's countdown before the accompaniment plays; later lines switch
     * after 10 ms.
     */
    boolean isFirst = true;
    /**
     * Fires when a line's span ends. After the original track it pauses and queues message 100, so
     * the same line repeats on the accompaniment. After the accompaniment it pauses, moves to the
     * next line and calls play; with 10 lines, index 9 is the last line it advances to.
     */
    Runnable teachRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0) {
                oriPlayer.pause();
                if (isFirst) {
                    isFirst = false;
                    teachFragment.showCountDown();

                    handler.sendEmptyMessageDelayed(100, 3000);
                } else {
                    handler.sendEmptyMessageDelayed(100, 10);
                }
            } else {
                accPlayer.pause();
                if (currentLine < totalLine - 1) {
                    currentLine++;
                    play();
                }
            }
        }
    };

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * URLs of six characters or fewer are ignored. Once prepared, the accompaniment seeks to
     * firstTime, so it is positioned at the lesson start.
     */
    private void prepareAcc(String url) {
        if (url != null && url.length() > 6) {
            try {
                accPlayer.reset();
                accPlayer.setDataSource(url);
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        accPlayer.seekTo(firstTime);
                        LogUtils.w("Time", "教你练歌开始时间:" + firstTime);
                    }
                });
                accPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The original sets total and enters state 1 only for a positive duration. Because play does
     * nothing in state 0, a file without a duration never starts the teach loop.
     */
    private void prepareOrigin(String url) {
        if (url != null && url.length() > 6) {
            try {
                oriPlayer.reset();
                oriPlayer.setDataSource(url);
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        oriPlayer.seekTo(firstTime);
                        total = oriPlayer.getDuration();
                        if (total > 0) {
                            String str = "" + TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total);
                            LogUtils.w("TAG", "str:" + str);
                            tvTime.setText(str);
                            playState = 1;
                        }
                    }
                });
                oriPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays one teach line on the original track: it seeks to the line's start time and schedules
     * teachRunnable after the line's span. For a line starting at 12000 ms with a 4000 ms span,
     * the original plays from 12000 to about 16000 ms, then teachRunnable takes over. Pending
     * switches and line timers are removed first, so only one line timer is queued.
     */
    public void play() {
        if (playState == 0) {
            return;
        }
        handler.removeMessages(100);
        handler.removeCallbacks(teachRunnable);
        if (musicTag == 1) {
            if (accPlayer.isPlaying()) accPlayer.pause();
        }
        // Any exception, such as currentLine past the end of lrcLists, is caught and logged, and
        // the rest of this method is skipped.
        try {
            timeDuration = lrcLists.get(currentLine).getLineTime().getSpanTime();
            oriPlayer.seekTo(lrcLists.get(currentLine).getLineTime().getStartTime());
            oriPlayer.start();
            LogUtils.w("Time", "重新播放时间：" + timeDuration + ",currentLine" + currentLine);
            handler.postDelayed(teachRunnable, timeDuration);
            if (teachFragment != null) teachFragment.updateLrcView(oriPlayer.getCurrentPosition());
            // Each line starts on the original track, whatever track was sounding before.
            musicTag = 0;
            ivAcc.setImageResource(R.drawable.practice_origin);
            playState = 2;
            ivStart.setImageResource(R.drawable.practice_pause_new);
            teachFragment.moveListLrc(currentLine);
            // krcRunnable refreshes the time and the teach lyrics every 100 ms while this line
            // plays.
            handler.postDelayed(krcRunnable, 100);
            ivMusic.setVisibility(View.VISIBLE);
            musicAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses whichever player is sounding, then clears every runnable and pending message of all
     * modes, even when nothing is playing. onPause also uses it.
     */
    private void pause() {
        if (oriPlayer == null || accPlayer == null) return;
        if (playState == 2) {

            if (musicTag == 0 && oriPlayer.isPlaying()) {
                oriPlayer.pause();
            } else if (accPlayer.isPlaying()) {
                accPlayer.pause();
            }
            playState = 3;
            ivStart.setImageResource(R.drawable.practice_continue);
            musicAnimation.stop();
        }
        handler.removeCallbacks(teachRunnable);
        handler.removeCallbacks(mRunnable);
        handler.removeCallbacks(partRunnable);
        handler.removeMessages(10);
        handler.removeMessages(222);
        countDownIv.setVisibility(View.GONE);
        teachFragment.hideCountDown(true);
    }

    /**
     * Message 100 lands here: the same line is replayed on the accompaniment from its start time.
     * A timer to the next line is scheduled only before the last line. On the last line the
     * accompaniment plays on until completion restarts the lesson.
     */
    private void switchToAccompay() {
        oriPlayer.pause();
        accPlayer.seekTo(lrcLists.get(currentLine).getLineTime().getStartTime());
        accPlayer.start();
        musicTag = 1;
        ivAcc.setImageResource(R.drawable.practice_accompany);
        playState = 2;
        handler.postDelayed(krcRunnable, 100);
        if (currentLine < totalLine - 1) {
            timeDuration = lrcLists.get(currentLine).getLineTime().getSpanTime();
            LogUtils.w("Time", "时间：" + timeDuration + ",currentLine" + currentLine);
            handler.postDelayed(teachRunnable, timeDuration);
        }
    }

    /**
     * Teach-mode counterpart of mRunnable. It feeds the position to teachFragment instead of to
     * the whole-song lyrics.
     */
    Runnable krcRunnable = new Runnable() {
        @Override
        public void run() {
            if (total == 0) return;
            if (musicTag == 0) {
                if (playState == 2 && oriPlayer.isPlaying()) {
                    current = oriPlayer.getCurrentPosition();
                    String time = TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                    tvTime.setText(time);
                    if (teachFragment != null) teachFragment.updateLrcView(current);
                    handler.postDelayed(krcRunnable, 100);
                }
            } else if (musicTag == 1) {
                if (playState == 2 && accPlayer.isPlaying()) {
                    current = accPlayer.getCurrentPosition();
                    String time = TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                    tvTime.setText(time);
                    if (teachFragment != null) teachFragment.updateLrcView(current);
                    handler.postDelayed(krcRunnable, 100);
                }
            }
        }
    };

    //片段跟唱相关
    public void playPart(int firstLine, int lastLine) {
        // Removing the old poller first keeps only one segment loop running when the segment
        // restarts.
        handler.removeCallbacks(partRunnable);
        // For a segment from 30000 to 52000 ms, the length is 22000 ms.
        totalTime = eTime - sTime;
        LogUtils.w("tag", "sTime:" + sTime + ",eTime:" + eTime);
        // Both players are reloaded from scratch on every loop. The listener that matches musicTag
        // seeks to sTime, starts and posts partRunnable.
        accPlayer.reset();
        oriPlayer.reset();
        try {
            accPlayer.setDataSource(bzFile.toString());
            accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (musicTag == 1) {
                        accPlayer.seekTo(sTime);
                        accPlayer.start();
                        playState = 2;
                        total = accPlayer.getDuration();
                        current = sTime;
                        LogUtils.w("TAG", "片段练歌当前进度：:" + sTime);
                        ivStart.setImageResource(R.drawable.practice_pause_new);
                        tvTime.setText(TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(totalTime));
                        handler.postDelayed(partRunnable, 100);
                    }
                }
            });
            accPlayer.prepare();
            oriPlayer.setDataSource(ycFile.toString());
            oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (musicTag == 0) {
                        oriPlayer.seekTo(sTime);
                        oriPlayer.start();
                        playState = 2;
                        total = oriPlayer.getDuration();
                        current = oriPlayer.getCurrentPosition();
                        LogUtils.w("TAG", "没有摄像头页面总时长:" + total);
                        ivStart.setImageResource(R.drawable.practice_pause_new);
                        tvTime.setText(TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(totalTime));
                        handler.postDelayed(partRunnable, 100);
                    }
                }
            });
            oriPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Segment loop: once the position reaches eTime, the whole segment is reloaded and replayed.
     * Otherwise, every 100 ms, the time text shows elapsed segment time and the fragment lyrics
     * follow; for example, position 45000 with sTime 30000 shows 15000 ms out of totalTime.
     */
    Runnable partRunnable = new Runnable() {
        @Override
        public void run() {
            if (playState == 2) {
                if (musicTag == 0 && oriPlayer.isPlaying()) {
                    current = oriPlayer.getCurrentPosition();
                    if (current >= eTime) {
                        playPart(firstSelect, lastSelect);
                        return;
                    }
                } else if (accPlayer.isPlaying()) {
                    current = accPlayer.getCurrentPosition();
                    if (current >= eTime) {
                        playPart(firstSelect, lastSelect);
                        return;
                    }
                }
                int time = current - sTime;
                tvTime.setText(TimeUtil.mill2mmss(time) + "/" + TimeUtil.mill2mmss(totalTime));
                partFragment.updateLrcView(current);
                handler.postDelayed(partRunnable, 100);
            }
        }
    };

    /**
     * Resumes only a paused segment (state 3) from the saved current position. A segment's first
     * start goes through permissionSuccess instead.
     */
    public void playPart() {
        if (playState == 3) {
            if (musicTag == 0 && !oriPlayer.isPlaying()) {
                oriPlayer.seekTo(current);
                oriPlayer.start();
            } else if (!accPlayer.isPlaying()) {
                accPlayer.seekTo(current);
                accPlayer.start();
            }
            ivStart.setImageResource(R.drawable.practice_pause_new);
            handler.postDelayed(partRunnable, 100);
            playState = 2;
            partFragment.musicAnimation(1);
        }
    }

    /**
     * Saves the position so playPart() resumes at the same point, and stops the segment poller.
     */
    public void pausePart() {
        if (playState == 2) {
            if (musicTag == 0 && oriPlayer.isPlaying()) {
                current = oriPlayer.getCurrentPosition();
                oriPlayer.pause();
            } else if (accPlayer.isPlaying()) {
                current = accPlayer.getCurrentPosition();
                accPlayer.pause();
            }
            ivStart.setImageResource(R.drawable.practice_continue);
            handler.removeCallbacks(partRunnable);
            playState = 3;
            partFragment.musicAnimation(0);
        }
    }

    /**
     * Request codes match the start button's modes: 1 is whole song, 2 is segment and 3 is teach.
     */
    @Override
    public void permissionSuccess(int REQUEST_CODE) {
        super.permissionSuccess(REQUEST_CODE);
        switch (REQUEST_CODE) {
            case 1:
                practiceAll();
                break;
            case 2:
                // Segment bounds are read fresh from the fragment's selection on every start from
                // idle.
                firstSelect = partFragment.getPreFisrtSelect();
                lastSelect = partFragment.getPreLastSelect();
                // A song without lyric lines has no segment (the last line is -1).
                if (lastSelect < firstSelect) break;
                // Line indexes are converted to millisecond bounds before playPart reads them from
                // the fields.
                sTime = partFragment.getsTime(firstSelect);
                eTime = partFragment.geteTime(lastSelect);
                partFragment.playSelected();
                playPart(firstSelect, lastSelect);
                break;
            case 3:
                if (ycFile == null || bzFile == null) break;
                initTeachData();
                currentLine = 0;
                prepareAcc(bzFile.toString());
                prepareOrigin(ycFile.toString());
                handler.sendEmptyMessageDelayed(222, 100);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses every mode and drops a queued switch to the accompaniment, so
        // nothing plays in the background.
        pause();
        handler.removeMessages(100);
        super.onPause();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (practiceMode == 0) {
            practiceAll();
        } else if (practiceMode == 1) {
            playPart(firstSelect, lastSelect);
        } else {
            currentLine = 0;
            initTeachData();
            prepareAcc(bzFile.toString());
            prepareOrigin(ycFile.toString());
            handler.sendEmptyMessageDelayed(222, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // Both players are released to free their native resources and set to null. pause in
        // onPause has already removed the running loops.
        super.onDestroy();
        handler.removeMessages(10);
        if (accPlayer != null) {
            accPlayer.release();
            accPlayer = null;
        }
        if (oriPlayer != null) {
            oriPlayer.release();
            oriPlayer = null;
        }
    }
}
