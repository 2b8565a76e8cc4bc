/*
 * Records a singing video. The camera preview runs on a SurfaceView, the original track
 * (mediaPlayer) or the accompaniment (accPlayer) plays, and MediaRecorder writes camera and
 * microphone to an MP4. surfaceCreated opens the front camera and prepares both players. onStart
 * downloads the lyric file and parses it into lrclists, which both LrcViews share. play and
 * playPart start a player, post a once-a-second ticker that updates the time label and the lyric
 * line, and start recording on a worker thread. pause, end, repeat and the back dialog move the
 * shared state field between 0, 1 and 2, and the click handler checks that field before acting.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.LrcView;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.LrcComparator;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 录制唱歌界面
 */
@SuppressLint("ValidFragment")
public class OpenCameraFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private ImageView back,// 退出界面
            arrow,// 歌词界面显示的箭头
            more;// 打开抽屉的图标
    /**
     * The checked state of accompany picks the audible player: checked means mediaPlayer (oriUrl),
     * unchecked means accPlayer (accUrl), both in play() and in the toggle branch of onClick.
     */
    public CheckBox accompany, // 伴奏原唱切换
            camera, // 摄像头切换
            beauty; // 美颜
    private TextView hand, // 拍手
            whistle, // 口哨
            cheer, // 欢呼
            light, // 闪光灯
            songName;// 歌名
    private boolean isView = false;
    /**
     * play and playPart set it to 1, pause sets it to 2 and end sets it to 0. The back button
     * shows a confirm dialog unless it is 0, the drawer opens only at 0, and play registers
     * buffering listeners only at 0.
     */
    public int state;// 录制状态。0未录 1录制 2暂停

    /**
     * 相机相关
     */
    private MediaPlayer mediaPlayer, accPlayer, handPlayer, cheerPlayer, whistlePlayer;
    /**
     * Created lazily in startRecordVideo; stopRecordVideo and the failure path of startRecordVideo
     * release it and set it back to null, so each recording after those gets a new recorder.
     */
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * The open methods assign this field as well as return it, and releaseCamera nulls it;
     * initCamera relies on that null to decide whether to open a camera.
     */
    private Camera myCamera;
    private Camera.Parameters myParameters;
    private String videoName; // 录制的视频名称
    public File videoPath; // 录制的视频路径
    /**
     * In milliseconds. Each setData call overwrites it, and surfaceCreated prepares accPlayer
     * last, so after a successful start it holds the accompaniment's duration.
     */
    private int total;// 总时长
    private int current;// 当前时长
    public LrcView lrcView, accLrc; // 歌词
    /**
     * Stays null until the lyric download has been parsed; playPart and partRunnable index into
     * it, so they need the lyrics loaded and the selected indices in range.
     */
    public List<LrcContent> lrclists;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. The tickers and the end() call posted from the recording thread all run there.
     */
    private Handler handler = new Handler();
    /**
     * Dialog content inflated once and reused by every backDialog call, which detaches it from its
     * previous parent first.
     */
    private View view;
    public static final int READ_LOC_FAIL = 0;// 读取歌词失败
    public static final int READ_LOC_OK = 1;// 读取歌词成功
    public static final int QUERY_ONLINE = 2;// 在线搜索歌词
    public static final int QUERY_ONLINE_OK = 3;// 在线搜索歌词请求成功
    public static final int QUERY_ONLINE_NULL = 4;// 在线搜索歌词为空
    public static final int QUERY_ONLINE_FAIL = 5;// 在线搜索歌词失败

    private Context context;
    private FragmentManager manager;
    /**
     * Cache file for the downloaded lyrics. Its name comes from currentTimeMillis, so each onStart
     * writes a new file.
     */
    File temp;
    private DrawerLayout drawerLayout; // 抽屉
    private RelativeLayout relativeLayout; // 伴奏，混响
    /**
     * Holds the last asset opened by playVoice; the finally block there closes it after each call.
     */
    private AssetFileDescriptor fileDescriptor;
    private PracticeSingingActivity activity;
    /**
     * Lyric timestamps in milliseconds for partial recording. For example, first line at 30000 and
     * last at 75000 give totalTime 45000.
     */
    private int sTime, eTime, totalTime;
    SongBean songBean;
    public String oriUrl;
    public String accUrl;
    String lrcUrl;

    /**
     * The context must be a PracticeSingingActivity, or the cast throws ClassCastException.
     * getYcUrl feeds mediaPlayer, getBzUrl feeds accPlayer, and getGcUrl is downloaded by
     * loadLrcView.
     */
    public OpenCameraFragment(DrawerLayout drawerLayout, Context context, SongBean songBean) {
        this.drawerLayout = drawerLayout;
        this.context = context;
        activity = (PracticeSingingActivity) context;
        this.songBean = songBean;
        oriUrl = songBean.getYcUrl();
        accUrl = songBean.getBzUrl();
        lrcUrl = songBean.getGcUrl();
    }

    @Override
    public void handMsg(Message msg) {
    }

    // 每秒更新一次录制时间和歌词位置
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks mediaPlayer first, so whichever player is actually playing drives the clock.
            // The tick reposts itself only while a player is playing and total is non-zero, so
            // pausing or a failed prepare ends the loop. Countdown uses integer division: current
            // 3500 gives 10 - 3 = 7 on tvTime, and from current 10000 on, time is 0 or less and
            // the countdown layout is hidden.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                current = mediaPlayer.getCurrentPosition();
                activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                updateLrcView(accLrc, current);
                if (total != 0) {
                    int time = 10 - current / 1000;
                    if (time <= 0) {
                        activity.linearLayout.setVisibility(View.GONE);
                    } else {
                        activity.tvTime.setText(time + "");
                    }
                    handler.postDelayed(mRunnable, 1000);
                }
            } else if (accPlayer != null && accPlayer.isPlaying()) {
                // Same steps as the mediaPlayer branch, reached when only the accompaniment is
                // playing.
                current = accPlayer.getCurrentPosition();
                LogUtils.w("TAG", "伴奏当前时间：" + current);
                activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                updateLrcView(accLrc, current);
                if (total != 0) {
                    int time = 10 - current / 1000;
                    if (time <= 0) {
                        activity.linearLayout.setVisibility(View.GONE);
                    } else {
                        activity.tvTime.setText(time + "");
                    }
                    handler.postDelayed(mRunnable, 1000);
                }
            }
        }
    };

    /**
     * Like mRunnable, but the label shows time elapsed since sTime out of totalTime. With sTime
     * 30000 and current 41000, it shows 11000 ms of 45000. The countdown still uses absolute
     * position, so a part that starts past 10 s hides the countdown layout on its first tick.
     */
    Runnable partRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                current = mediaPlayer.getCurrentPosition();
                activity.recorderTime.setText("录制" + TimeUtil.mill2mmss((current - sTime)) + "/" + TimeUtil.mill2mmss(totalTime));
                updateLrcView(accLrc, current);
                // The end point is read from the activity's lastSelect field. Once playback passes
                // that line's time, end() stops everything, and the return keeps this tick from
                // being posted again.
                if (current > lrclists.get(activity.lastSelect).getLrcTime()) {
                    end();
                    return;
                }
                if (total != 0) {
                    int time = 10 - current / 1000;
                    if (time <= 0) {
                        activity.linearLayout.setVisibility(View.GONE);
                    } else {
                        activity.tvTime.setText(time + "");
                    }
                    handler.postDelayed(partRunnable, 1000);
                }
            } else if (accPlayer != null && accPlayer.isPlaying()) {
                current = accPlayer.getCurrentPosition();
                activity.recorderTime.setText("录制" + TimeUtil.mill2mmss((current - sTime)) + "/" + TimeUtil.mill2mmss(totalTime));
                updateLrcView(accLrc, current);
                if (current > lrclists.get(activity.lastSelect).getLrcTime()) {
                    end();
                    return;
                }
                if (total != 0) {
                    int time = 10 - current / 1000;
                    if (time <= 0) {
                        activity.linearLayout.setVisibility(View.GONE);
                    } else {
                        activity.tvTime.setText(time + "");
                    }
                    handler.postDelayed(partRunnable, 1000);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_open_camera;
    }

    @Override
    protected void initViews() {
        // Both players are created here. Listeners are attached in onStart and sources are set in
        // surfaceCreated, so the players exist before either of those runs.
        mediaPlayer = new MediaPlayer();
        accPlayer = new MediaPlayer();
        view = LayoutInflater.from(getActivity()).inflate(R.layout.quchang_alertdialog, null);
        surfaceView = (SurfaceView) root.findViewById(R.id.open_camera_sv);
        surfaceView.getHolder().setFixedSize(800, 480);
        // Registering this fragment as the callback makes surfaceCreated and surfaceDestroyed
        // drive camera opening, player preparation and camera release.
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        back = (ImageView) root.findViewById(R.id.fragment_open_camera_ivBack);
        arrow = (ImageView) root.findViewById(R.id.fragment_open_arrow);
        camera = (CheckBox) root.findViewById(R.id.fragment_open_camera_camera);
        songName = (TextView) root.findViewById(R.id.fragment_open_camera_tvSong);
        hand = (TextView) root.findViewById(R.id.fragment_open_camera_hand);
        whistle = (TextView) root.findViewById(R.id.fragment_open_camera_whistle);
        cheer = (TextView) root.findViewById(R.id.fragment_open_camera_cheer);
        accompany = (CheckBox) root.findViewById(R.id.fragment_open_camera_accompany);
        light = (TextView) root.findViewById(R.id.fragment_open_camera_light);
        beauty = (CheckBox) root.findViewById(R.id.fragment_open_camera_beauty);
        more = (ImageView) root.findViewById(R.id.fragment_open_more);
        relativeLayout = (RelativeLayout) root.findViewById(R.id.fragment_open_camera_rl);
        lrcView = (LrcView) root.findViewById(R.id.fragment_no_camera_lyric);
        accLrc = (LrcView) root.findViewById(R.id.fragment_no_camera_lyricAcc);
        songName.setText(songBean.getname());
    }

    @Override
    protected void initEvents() {
        // Every control routes to the single onClick switch below, which branches on the view id.
        back.setOnClickListener(this);
        camera.setOnClickListener(this);
        hand.setOnClickListener(this);
        whistle.setOnClickListener(this);
        cheer.setOnClickListener(this);
        accompany.setOnClickListener(this);
        light.setOnClickListener(this);
        beauty.setOnClickListener(this);
        more.setOnClickListener(this);
        arrow.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. The listeners are set again, and loadLrcView starts a new download
        // into a new temp file each time.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        accPlayer.setOnPreparedListener(this);
        accPlayer.setOnCompletionListener(this);
        accPlayer.setOnErrorListener(this);
        loadLrcView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.fragment_open_camera_ivBack:
                // 录制状态退出,录制暂停退出
                if (state != 0) {
                    backDialog();
                } else {
                    PracticeSingingActivity activity = (PracticeSingingActivity) getActivity();
                    activity.openMusicFragment();
                }
                break;
            // 摄像头切换
            case R.id.fragment_open_camera_camera:
                // Releasing first nulls myCamera and stops the preview. Without that, initCamera
                // would keep the old camera, and another Camera.open would run while one is still
                // held. Checked switches to a back camera, unchecked goes back to the front one.
                if (camera.isChecked()) {
                    releaseCamera();
                    myCamera = openBackCamera();
                    setCamera();
                } else {
                    releaseCamera();
                    initCamera();
                }
                break;
            // 原唱伴奏切换
            case R.id.fragment_open_camera_accompany:
                // Hands the playback position from one player to the other so switching keeps the
                // song's place. For example, accPlayer at 62000 ms makes mediaPlayer seek to 62000
                // and start if accPlayer was playing; if it was paused, the new player only seeks
                // and play() starts it later. mRunnable checks mediaPlayer first, so the ticker
                // follows the switch without reposting.
                if (accompany.isChecked()) {
                    accompany.setText("home_origin_update");
                    int postion = accPlayer.getCurrentPosition();
                    if (accPlayer.isPlaying()) {
                        accPlayer.pause();
                        mediaPlayer.seekTo(postion);
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.seekTo(postion);
                    }
                } else {
                    accompany.setText("camera_accompany");
                    int postion = mediaPlayer.getCurrentPosition();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        accPlayer.seekTo(postion);
                        accPlayer.start();
                    } else {
                        accPlayer.seekTo(postion);
                    }
                }
                break;
            // 打开抽屉(录制状态禁用)
            case R.id.fragment_open_more:
                // Blocked while recording or paused, since state is non-zero then.
                if (state == 0)
                    drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.fragment_open_arrow:
                // sWidth is the display width in pixels. The panel slides right by that width over
                // 1000 ms when hiding, or in from that offset when showing, and the arrow icon
                // flips to match.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int sWidth = wm.getDefaultDisplay().getWidth();
                if (relativeLayout.isShown()) {
                    arrow.setImageResource(R.drawable.practice_song_rignt_arrow);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, sWidth, 0, 0);
                    translateAnimation.setDuration(1000);
                    relativeLayout.startAnimation(translateAnimation);
                    relativeLayout.setVisibility(View.GONE);
                } else {
                    arrow.setImageResource(R.drawable.practice_song_left_arrow);
                    TranslateAnimation translateAnimation = new TranslateAnimation(sWidth, 0, 0, 0);
                    translateAnimation.setDuration(1000);
                    relativeLayout.startAnimation(translateAnimation);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 混响音效
     */
    public void playVoice(MediaPlayer mp, String url) {
        // url is a path inside the app's assets. A player that is already playing is left alone,
        // so repeated taps do not restart the effect.
        try {
            fileDescriptor = context.getAssets().openFd(url);
            if (!mp.isPlaying()) {
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Offset and length are needed because an asset descriptor points into the
                // packaged file, not to a stand-alone file.
                mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                mp.prepare();
                mp.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 跳过点播的前奏，curTime表示要跳过的时间(单位秒)
     */
    public void skipPrelude(int curTime) {
        // Seconds to milliseconds: curTime 15 seeks both players to 15000, so whichever one the
        // toggle picks stays aligned.
        mediaPlayer.seekTo(curTime * 1000);
        accPlayer.seekTo(curTime * 1000);
    }

    /**
     * 开始唱歌
     */
    public void play() {
        // 第一次进来才设置监听器
        if (state == 0) {
            // State 0 means a first start or a start after end().
            mediaPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        // Free and chorus modes start the same player, chosen by the accompany toggle. When
        // neither is checked, no player or ticker starts here, yet the recording thread below
        // still runs.
        if (activity.free.isChecked()) {
            if (accompany.isChecked()) {
                mediaPlayer.start();
            } else {
                accPlayer.start();
            }
            handler.postDelayed(mRunnable, 1000);
        } else if (activity.chorus.isChecked()) {
            if (accompany.isChecked()) {
                mediaPlayer.start();
            } else {
                accPlayer.start();
            }
            handler.postDelayed(mRunnable, 1000);
        }
        // Recording starts off the main thread. If it fails, startRecordVideo posts end() back
        // through the handler.
        new Thread() {
            public void run() {
                startRecordVideo();
            }
        }.start();
        // Set at once, before the worker thread has actually started the recorder.
        state = 1;
    }

    /**
     * Starts only mediaPlayer, whatever the accompany toggle says. For example, firstSelect at
     * 30000 and lastSelect at 75000 seek to 30000 and show 0 of 45000 ms; partRunnable then stops
     * at the line given by the activity's lastSelect.
     */
    public void playPart(int firstSelect, int lastSelect) {
        // 第一次进来才设置监听器
        if (state == 0) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        sTime = lrclists.get(firstSelect).getLrcTime();
        eTime = lrclists.get(lastSelect).getLrcTime();
        LogUtils.w("TAG", "geci=============" + lrclists.size());
        totalTime = (eTime - sTime);
        activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss((totalTime)));
        mediaPlayer.seekTo(sTime);
        mediaPlayer.start();
        handler.postDelayed(partRunnable, 1000);
        new Thread() {
            public void run() {
                startRecordVideo();
            }
        }.start();
        state = 1;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Both players are paused. Only the ticker matching the part mode is removed, since that
        // is the one posted by playPart or play.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (accPlayer != null && accPlayer.isPlaying()) {
            accPlayer.pause();
        }
        if (activity.part.isChecked()) {
            handler.removeCallbacks(partRunnable);
        } else {
            handler.removeCallbacks(mRunnable);
        }
        state = 2;
    }

    /**
     * 停止播放
     */
    public void end() {
        // MediaPlayer.stop, unlike pause, leaves a player that must be prepared again before
        // start(). end() removes only mRunnable; partRunnable stops itself by returning after its
        // own end() call, and a later tick finds no player playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (accPlayer != null && accPlayer.isPlaying()) {
            accPlayer.stop();
        }
        handler.removeCallbacks(mRunnable);
        // The recorder is released and its reference cleared, so the next play() builds a new one.
        stopRecordVideo();
        state = 0;
    }

    /**
     * 重录
     */
    public void repeat() {
        // A stopped MediaRecorder returns to its initial state. play() then reconfigures it fully
        // through startRecordVideo(), which creates a recorder if none exists.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
        }
        // Both players rewind so either can be picked; play() then starts recording into a new
        // file named after the current time.
        mediaPlayer.seekTo(0);
        accPlayer.seekTo(0);
        play();
    }

    /**
     * 准备播放器
     */
    public void setData(MediaPlayer mp, String musicUrl) {
        // prepare() is synchronous, so the caller waits until the stream is ready. On IOException,
        // total and the label keep their earlier values.
        try {
            mp.reset();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(musicUrl);
            mp.prepare();
            total = mp.getDuration();
            LogUtils.w("TAG", "Total:" + total);
            current = mp.getCurrentPosition();
            activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载歌词并显示LRCVIew
     */
    public void loadLrcView() {
        // Shorter lrcUrl values skip the download, and lrclists stays unset.
        temp = new File(MyFileUtil.DIR_LRC.toString() + File.separator + System.currentTimeMillis() + ".lrc");
        // 缓存歌词
        if (lrcUrl.length() >= 6) {
            NetInterfaceEngine.startDownloadClick(lrcUrl, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("TAG", "在线听歌,歌词请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is streamed to temp in 1024-byte chunks, and try-with-resources
                    // closes both streams before parsing. Parsing runs on the OkHttp callback
                    // thread; only the view updates move to the UI thread. They are skipped when
                    // the fragment is no longer attached and getActivity returns null.
                    if (response != null) {
                        try (InputStream is = response.body().byteStream();
                             FileOutputStream fos = new FileOutputStream(temp)) {
                            int len;
                            byte[] buf = new byte[1024];
                            while ((len = is.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                        }
                        lrclists = loadLrc(temp);
                        Activity act = getActivity();
                        if (act == null) {
                            return;
                        }
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lrcView.setLrcLists(lrclists);
                                accLrc.setLrcLists(lrclists);
                                // State 0 for an empty parse, 1 otherwise.
                                lrcView.setLrcState(lrclists.size() == 0 ? 0 : 1);
                                accLrc.setLrcState(lrclists.size() == 0 ? 0 : 1);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 将歌词解析成毫秒
     */
    public List<LrcContent> loadLrc(File file) {
        // Reads the file as UTF-8 line by line, and handleOneLine appends entries for each timed
        // line. Any I/O error is logged, and whatever was parsed so far (possibly an empty list)
        // is still sorted, stored in lrclists and returned.
        List<LrcContent> list = new ArrayList<LrcContent>();
        try (FileInputStream fin = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(fin, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            while ((s = br.readLine()) != null) {
                LogUtils.w("TAG", s);
                handleOneLine(s, list);
            }
            // 排序显示
            Collections.sort(list, new LrcComparator());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lrclists = list;
        return lrclists;

    }

    // 处理每行歌词,封装到LrcContent中
    private static void handleOneLine(String line, List<LrcContent> lrclists) {
        // Example "[00:12.34][01:05.00]Hello" becomes "00:12.34]01:05.00]Hello" and splits to
        // three parts. The last part is text, so end is 2 and two entries share "Hello".
        // "[00:12.34]" splits to one part because split drops the trailing empty string, so end is
        // 1 and the text is "". Tags like "[ti:x]" and blank lines fail the first regex and add
        // nothing. The "." in the pattern matches any character.
        String[] lrcData = line.replace("[", "").split("]");
        if (lrcData[0].matches("^\\d{2}:\\d{2}.\\d+$")) {
            int len = lrcData.length;
            int end;
            if ((lrcData[len - 1]).matches("^\\d{2}:\\d{2}.\\d+$")) {
                end = len;
            } else {
                end = len - 1;
            }
            for (int i = 0; i < end; i++) {
                LrcContent lrcContent = new LrcContent();
                int lrcTime = TimeUtil.getLrcMillTime(lrcData[i]);
                lrcContent.setLrcTime(lrcTime);
                // Equal lengths mean every part was a timestamp, so the line has no text.
                if (lrcData.length == end) {// 内容为空就设为""
                    lrcContent.setLrcStr("");
                } else {
                    lrcContent.setLrcStr(lrcData[len - 1]);// 当有多个时间对应时，时间不是从前面往后逐渐变大了
                }
                lrclists.add(lrcContent);
            }
        }
    }

    // 根据播放时间来确定歌词位置。
    void updateLrcView(LrcView lrc, int ctime) {
        // 更新歌词列表滚动位置
        int tempIndex = lrc.getIndexByLrcTime(ctime);
        // Invalidates only when the line index changes, so the view redraws once per lyric line
        // and not on every tick.
        if (tempIndex != lrc.getIndex()) {
            lrc.setIndex(tempIndex);
            lrc.invalidate();
        }
    }

    /**
     * 返回提示框
     */
    public void backDialog() {
        // Only mediaPlayer is checked and paused; wasPlaying lets the cancel button resume exactly
        // what was running.
        final boolean wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        if (wasPlaying) {
            mediaPlayer.pause();
        }
        // A View can have only one parent, and reusing it while it is still attached to an earlier
        // dialog's frame makes addView throw IllegalStateException.
        FrameLayout mFrameLayout = (FrameLayout) view.getParent();
        if (mFrameLayout != null) {// 删除父布局
            mFrameLayout.removeView(view);
        }
        new MyAlertDialog(getActivity(), view).builder().setMsg("录制还没结束，确定要退出吗？")
                .setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the players makes the null checks in pause, end and the tickers skip
                // them afterwards. The recorder is stopped and released, both tickers are removed,
                // and control returns to the song page.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (accPlayer != null) {
                    accPlayer.release();
                    accPlayer = null;
                }
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                }
                handler.removeCallbacks(mRunnable);
                handler.removeCallbacks(partRunnable);
                // 返回歌曲页
                PracticeSingingActivity activity1 = (PracticeSingingActivity) getActivity();
                activity1.openMusicFragment();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes only if playback was running and the player still exists. The pending
                // tick is removed before posting so only one ticker runs.
                if (wasPlaying && mediaPlayer != null) {
                    mediaPlayer.start();
                    Runnable r = activity.part.isChecked() ? partRunnable : mRunnable;
                    handler.removeCallbacks(r);
                    handler.postDelayed(r, 1000);
                }
            }
        }).show();
    }

    // 初始化前置摄像头
    @SuppressWarnings("deprecation")
    private Camera openFontCamera() {
        // The loop does not break, so when several cameras face front, the last matching index is
        // the one left in myCamera. If none faces front, myCamera is returned unchanged.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                myCamera = Camera.open(camIdx);
            }
        }
        return myCamera;
    }

    // 释放资源
    private void releaseCamera() {
        // Stops the preview before release, and nulls the field so initCamera will open a camera
        // again.
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    // 打开后置摄像头
    @SuppressWarnings("deprecation")
    private Camera openBackCamera() {
        // Same scan as openFontCamera but for back-facing cameras; the last match is kept.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                myCamera = Camera.open(camIdx);
            }
        }

        return myCamera;
    }

    // 初始化摄像头
    @SuppressWarnings("deprecation")
    public void initCamera() {
        // A camera is opened only if none is held. When no front camera exists, it returns without
        // a preview.
        if (myCamera == null) {
            myCamera = openFontCamera();
        }
        if (myCamera == null) {
            return;
        }
        setCamera();
    }

    // 相机参数设置
    @SuppressWarnings("deprecation")
    private void setCamera() {
        // Needs a non-null myCamera. It sets a 90-degree display rotation and auto focus, binds
        // the preview to the SurfaceView's holder and starts it. Only IOException from binding the
        // preview is caught and shown as a toast.
        myCamera.setDisplayOrientation(90);
        try {
            myParameters = myCamera.getParameters();
            myParameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
            myCamera.setParameters(myParameters);
            myCamera.setPreviewDisplay(surfaceView.getHolder());
            myCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "初始化相机错误", Toast.LENGTH_SHORT).show();
        }
    }

    // 开始录像
    @SuppressWarnings("deprecation")
    public void startRecordVideo() {
        // Runs on the worker thread from play or playPart. The calls follow MediaRecorder's
        // required order: unlock and attach the camera, set the sources before setProfile (which
        // sets format and encoders), set the output file, then prepare and start. On any
        // exception, the recorder is released and nulled and the camera is locked again. end() is
        // then posted to the handler, and it finds mediaRecorder null, so it does not call stop.
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();
        try {
            // 设置方向
            mediaRecorder.setOrientationHint(270);
            myCamera.unlock();
            mediaRecorder.setCamera(myCamera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            // Names have one-second resolution; two recordings started within the same second get
            // the same file name.
            videoName = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".mp4";
            videoPath = new File(MyFileUtil.DIR_RECORDER.toString() + "/" + videoName);
            mediaRecorder.setOutputFile(videoPath.getAbsolutePath());
            // createNewFile returns false without error when the file already exists.
            videoPath.createNewFile();
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            if (myCamera != null) {
                myCamera.lock();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    end();
                    Toast.makeText(context, "录像失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    // 停止录像（按返回键退出要判断状态）
    public void stopRecordVideo() {
        // Stops and releases, then drops the reference so the next recording creates a new
        // recorder.
        if (mediaRecorder != null) {
            // MediaRecorder.stop throws RuntimeException when nothing valid was recorded, for
            // example when it is called right after start.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Runs each time the surface is created, including after surfaceDestroyed has released the
        // camera. Both players are prepared here, accPlayer last, so total ends up as the
        // accompaniment's duration.
        this.surfaceHolder = surfaceHolder;
        initCamera();
        setData(mediaPlayer, oriUrl);
        setData(accPlayer, accUrl);

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the camera is released here; players and recorder are left for end, backDialog and
        // onDestroy.
        releaseCamera();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Intent intent = new Intent(getActivity(), SavePracticeActivity.class);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset() returns the player to its idle state. Returning false makes MediaPlayer call the
        // OnCompletionListener as well.
        mp.reset();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three sound-effect players are released as a group, keyed on handPlayer alone.
        if (mediaRecorder != null)
            mediaRecorder.release();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (accPlayer != null)
            accPlayer.release();
        if (handPlayer != null) {
            handPlayer.release();
            whistlePlayer.release();
            cheerPlayer.release();
        }
    }
}
