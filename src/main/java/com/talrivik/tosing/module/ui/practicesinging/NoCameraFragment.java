/*
 * Runs a no-camera singing practice screen. It plays a song through two MediaPlayers, one for the
 * original vocal track and one for the accompaniment, records the microphone into a timestamped
 * .amr file, and moves downloaded LRC lyrics along with playback. The constructor copies the
 * song's URLs and type, initData embeds a PracticeMusicFragment and creates the players and
 * recorder, and onStart hooks the players and that fragment's surface holder, so both tracks load
 * only once the surface exists. The public methods play, playPart and playTeach each post a
 * Runnable on the shared Handler; it refreshes time, seek bar, lyric line and a ten-second
 * countdown once a second. The fields state and musicTag, read on all these paths, record whether
 * playback is idle, playing or paused and which of the two players is audible.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Lint's ValidFragment check is silenced because the only constructor takes arguments, while the
 * framework re-creates fragments through a public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class NoCameraFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * oriPlayer carries the original recording and accPlayer the accompaniment, and play() starts
     * only the one chosen by musicTag. The three effect players are created on their first button
     * press and released in onDestroy.
     */
    private MediaPlayer oriPlayer,accPlayer,handPlayer,whistlePlayer,cheerPlayer;
    private MediaRecorder mediaRecorder;
    /**
     * Bound to the looper of the thread that builds the fragment. All three progress Runnables and
     * the recording-failure toast are posted here.
     */
    private Handler handler=new Handler();
    private AssetFileDescriptor fileDescriptor;
    private ImageView back;
    private TextView songName;
    private TextView tvCurrent,tvTotal;
    private SeekBar seekBar;
    public static final int READ_LOC_FAIL = 0, READ_LOC_OK = 1, QUERY_ONLINE = 2, QUERY_ONLINE_OK = 3,
            QUERY_ONLINE_NULL = 4, QUERY_ONLINE_FAIL = 5;
    /**
     * Written on the download callback thread by loadLrc and read by Runnables on the UI thread,
     * hence volatile. It stays null until the lyrics arrive, so playPart and postTeachRunnable
     * need the lyrics loaded before they run.
     */
    public volatile List<LrcContent> lrclists;
    public LrcView lrcView,accLrc;
    /**
     * Target of the lyric download, re-created with a new millisecond-based name on every
     * loadLrcView call.
     */
    public File temp;
    public CheckBox accompany;
    /**
     * Output file of the current recording, replaced on every startRecord.
     */
    public File saveFilePath;
    private FrameLayout music;
    private FragmentManager manager;
    private PracticeMusicFragment fragment;
    private DrawerLayout drawerLayout;
    private PracticeSingingActivity activity;
    /**
     * current and total are milliseconds of the audible player, while sTime, eTime and totalTime
     * bound the lyric segment chosen in playPart.
     */
    private int current, total,sTime,eTime,totalTime;
    private String musicType,oriUrl,accUrl,recorderPath,lrcUrl;
    private TextView hand,whistle,cheer,camera,more;
    private View view;
    private Context context;
    private final MySurface mySurface = new MySurface();
    /**
     * True only between a successful MediaRecorder.start() and the matching stop(). It guards
     * stop(), which throws on a recorder that never started, and is volatile because startRecord
     * can run on the worker thread play() spawns.
     */
    private volatile boolean recording;
    /**
     * 0 is the initial state, 1 is playing and 2 is paused. pause() sets 2 only when a player
     * was playing. The menu and camera dialog open only in state 0.
     */
    public int state;
    /**
     * 0 makes the original track the audible one and 1 the accompaniment. It starts at 1, the
     * accompany checkbox flips it, and the seek bar and mRunnable act on whichever player it
     * names.
     */
    int musicTag = 1;
    SongBean songBean;
    String imgBack;

    /**
     * The context is cast to PracticeSingingActivity, so any other host fails here. The song's
     * type, original, accompaniment and lyric URLs and album image URL are copied up front for the
     * later steps.
     */
    public NoCameraFragment(DrawerLayout drawerLayout, Context context, SongBean songBean) {
        this.drawerLayout=drawerLayout;
        this.context=context;
        this.songBean=songBean;
        activity= (PracticeSingingActivity) context;
        this.musicType=songBean.getType();
        this.oriUrl=songBean.getYcUrl();
        this.accUrl=songBean.getBzUrl();
        this.lrcUrl=songBean.getGcUrl();
        this.imgBack=songBean.getimgAlbumUrl();
    }

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_camera;
    }

    @Override
    protected void initViews() {
        // Inflated once without a parent and reused as the body of both dialogs. That is why
        // openCamera and backDialog detach it from its previous parent before showing it again.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.quchang_alertdialog, null);
        music= (FrameLayout) root.findViewById(R.id.activity_save_fl);
        back= (ImageView) root.findViewById(R.id.activity_save_close);
        songName= (TextView) root.findViewById(R.id.activity_save_name);
        tvCurrent= (TextView) root.findViewById(R.id.activity_save_tvCurrent);
        tvTotal= (TextView) root.findViewById(R.id.activity_save_tvTotal);
        seekBar= (SeekBar) root.findViewById(R.id.activity_save_playSb);
        hand= (TextView) root.findViewById(R.id.fragment_no_camera_hand);
        whistle= (TextView) root.findViewById(R.id.fragment_no_camera_whistle);
        cheer= (TextView) root.findViewById(R.id.fragment_no_camera_cheer);
        accompany= (CheckBox) root.findViewById(R.id.fragment_no_camera_accompany);
        camera= (TextView) root.findViewById(R.id.fragment_no_camera_camera);
        more= (TextView) root.findViewById(R.id.fragment_no_camera_more);
        lrcView= (LrcView) root.findViewById(R.id.fragment_no_camera_lyric);
        accLrc= (LrcView) root.findViewById(R.id.fragment_no_camera_lyricAcc);
        songName.setText(songBean.getname());
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
        hand.setOnClickListener(this);
        whistle.setOnClickListener(this);
        cheer.setOnClickListener(this);
        accompany.setOnClickListener(this);
        camera.setOnClickListener(this);
        more.setOnClickListener(this);
        // Only drags by the user seek, because the Runnables call setProgress, which reports
        // fromUser as false, so ticks never feed back into seekTo. In segment mode the bar counts
        // from the segment start, so with sTime 30000 a drag to 5000 seeks to 35000.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    LogUtils.w("TAG","progress"+progress);
                    if (activity.part.isChecked()) {
                        if (musicTag == 0) {
                            oriPlayer.seekTo(sTime+progress);
                        } else {
                            accPlayer.seekTo(sTime+progress);
                        }
                    }else {
                        if (musicTag == 0) {
                            oriPlayer.seekTo(progress);
                        } else {
                            accPlayer.seekTo(progress);
                        }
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



    }

    @Override
    protected void initData() {
        // commit() only schedules the transaction, so the bundle set right after it is in place
        // before the child fragment is created.
        manager=getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment=new PracticeMusicFragment();
        transaction.replace(R.id.activity_save_fl,fragment);
        transaction.commit();
        Bundle bundle=new Bundle();
        bundle.putString("imgBack",imgBack);
        fragment.setArguments(bundle);
        // Players are created only when absent, so a repeated initData keeps the existing ones.
        // lrcView is tied to the original player.
        if (oriPlayer == null) {
            oriPlayer = new MediaPlayer();
            lrcView.setMediaPlayer(oriPlayer);
        }
        if (accPlayer == null) {
            accPlayer = new MediaPlayer();
        }
        mediaRecorder=new MediaRecorder();
    }

    /**
     * Listeners and the surface callback are attached here, after initData has created the
     * players. Each onStart also starts another lyric download into a fresh file.
     */
    @Override
    public void onStart() {
        super.onStart();
        oriPlayer.setOnPreparedListener(this);
        accPlayer.setOnPreparedListener(this);
        oriPlayer.setOnCompletionListener(this);
        accPlayer.setOnCompletionListener(this);
        fragment.holder.setKeepScreenOn(true);
        fragment.holder.addCallback(mySurface);
        loadLrcView();
    }

    public int getPlayState(){
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_save_close:
                //点击返回键
                if (oriPlayer.isPlaying() || accPlayer.isPlaying()) {
                    backDialog();
                }else {
                    getActivity().finish();
                }
                break;

            case R.id.fragment_no_camera_hand:
                if (handPlayer==null){
                    handPlayer=new MediaPlayer();
                }
                playVoice(handPlayer,"sound/hand.mp3");
                break;
            case R.id.fragment_no_camera_whistle:
                if (whistlePlayer==null){
                    whistlePlayer=new MediaPlayer();
                }
                playVoice(whistlePlayer,"sound/whistle.mp3");
                break;
            case R.id.fragment_no_camera_cheer:
                if (cheerPlayer==null){
                    cheerPlayer=new MediaPlayer();
                }
                playVoice(cheerPlayer,"sound/cheer.mp3");
                break;
            // Switching tracks pauses the silenced player and reads its position. The other player
            // is moved there and started only when state is 1, so while idle or paused only
            // musicTag and the label change.
            case R.id.fragment_no_camera_accompany:
                if (accompany.isChecked()){
                    accompany.setText("home_origin_update");
                    musicTag=0;
                    if (accPlayer.isPlaying()) {
                        accPlayer.pause();
                    }
                    int postion = accPlayer.getCurrentPosition();
                    if(state==1){
                        oriPlayer.start();
                        oriPlayer.seekTo(postion);
                        // Removing before posting keeps a single pending tick. The previous loop
                        // may already have ended, since it stops reposting once its player is no
                        // longer playing.
                        handler.removeCallbacks(mRunnable);
                        handler.postDelayed(mRunnable,1000);
                    }
                }else {
                    accompany.setText("camera_accompany");
                    musicTag=1;
                    if (oriPlayer.isPlaying()) {
                        oriPlayer.pause();
                    }
                    int postion = oriPlayer.getCurrentPosition();
                    if(state==1){
                        accPlayer.seekTo(postion);
                        accPlayer.start();
                        handler.removeCallbacks(mRunnable);
                        handler.postDelayed(mRunnable,1000);
                    }
                }
                break;
            case R.id.fragment_no_camera_camera:
                //点击摄像头
                openCamera();
                break;
            case R.id.fragment_no_camera_more:
                //状态为初始状态才可以点击出现菜单
                if(state==0){
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    /**
     * Opens the asset's descriptor on each call and plays the sound from its offset and length
     * inside the package. A press while the same player is still playing is ignored, so rapid taps
     * do not restart the sound. Closing the descriptor after prepare is allowed because
     * MediaPlayer does not need the caller's descriptor once setDataSource returns.
     */
    public void playVoice(MediaPlayer player,String url){
        try {
            fileDescriptor = context.getAssets().openFd(url);
            if (!player.isPlaying()) {
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                player.prepare();
                player.start();
            }
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog appears only in the idle state. Confirming sets the activity's tag to 1 and asks
     * it to open the camera fragment; the deny button's handler is empty.
     */
    public void openCamera(){
        if(state==0){
            FrameLayout parent = (FrameLayout) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            new MyAlertDialog(getActivity(), view).builder()
                    .setMsg("“趣唱”请求打开您的摄像头")
                    .setCancelable(false).setPositiveButton("允许", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击允许
                    PracticeSingingActivity activity= (PracticeSingingActivity) context;
                    activity.tag=1;
                    activity.openCameraFragment();
                }
            }).setNegativeButton("禁止（15S）", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Confirming tears down in order. The players are released and set to null, the recorder is
     * stopped only while recording and then released, the three Runnables are removed, and finally
     * the activity finishes.
     */
    public void backDialog() {
        FrameLayout parent = (FrameLayout) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        new MyAlertDialog(getActivity(), view).builder()
                .setMsg("录制还没结束，确定要退出吗？")
                .setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oriPlayer != null) {
                    oriPlayer.release();
                    oriPlayer = null;
                }
                if (accPlayer != null) {
                    accPlayer.release();
                    accPlayer = null;
                }
                if (mediaRecorder != null) {
                    if (recording) {
                        mediaRecorder.stop();
                        recording = false;
                    }
                    mediaRecorder.release();
                }
                // Pending ticks are dropped before finishing because teachRunnable calls both
                // players without a null check and partRunnable may call oriPlayer.stop().
                handler.removeCallbacks(mRunnable);
                handler.removeCallbacks(partRunnable);
                handler.removeCallbacks(teachRunnable);
                getActivity().finish();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * 跳过前奏
     *
     * @param sec 跳过的秒数
     */
    public void skipPrelude(int sec) {
        // Seconds are converted to milliseconds, for example 8 becomes 8000. Both players move.
        oriPlayer.seekTo(sec * 1000);
        accPlayer.seekTo(sec * 1000);
    }

    /**
     * 顺序播放
     */
    public void play() {
        // Buffering listeners are attached only on the first start from idle. A call from the
        // paused state just resumes the player musicTag names.
        if (state == 0) {
            oriPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        if (musicTag == 0) {
            oriPlayer.start();
            LogUtils.w("TA","oriPlayer:"+oriPlayer.getCurrentPosition());
        } else {
            accPlayer.start();
        }
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable,1000);
        // Recording begins only on the move from idle, on a separate thread so that
        // MediaRecorder.prepare and start stay off the UI thread. Resuming from state 2 keeps the
        // running recorder, which pause() never stops.
        if (state==0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startRecord();
                }
            }).start();
        }
        state=1;
    }

    /**
     * 录制指定歌词的部分
     */
    public void playPart(int start,int end){
        if(state==0){
            oriPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        sTime=lrclists.get(start).getLrcTime();
        eTime=lrclists.get(end).getLrcTime();
        totalTime=eTime-sTime;
        tvTotal.setText(TimeUtil.mill2mmss(totalTime));
        tvCurrent.setText(TimeUtil.mill2mmss(0));
        seekBar.setMax(this.totalTime);
        oriPlayer.seekTo(sTime);
        oriPlayer.start();
        // Segment mode runs on partRunnable, not mRunnable, because its labels and seek bar are
        // relative to sTime.
        handler.removeCallbacks(partRunnable);
        handler.postDelayed(partRunnable,1000);

    }

    /**
     * 跟学模式
     */
    public void playTeach(){
        // The original starts at its current position and recording starts on the calling thread,
        // not on a worker as in play(). accLrc is shown because the accompaniment lines get their
        // own highlight.
        if(state==0){
            oriPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        oriPlayer.start();
        startRecord();
        accLrc.setVisibility(View.VISIBLE);
        state=1;
        // The next switch fires at the start of the following lyric line. For example, at 12000 ms
        // with the next line at 15500 ms, the delay is 3500 ms. Nothing is scheduled after the
        // last line.
        postTeachRunnable(oriPlayer.getCurrentPosition());
    }

    /**
     * getIndexByLrcTime gives the index of the current line, so next is the following line. The
     * delay is that line's timestamp minus the position passed in, which is whichever player just
     * started.
     */
    private void postTeachRunnable(int position) {
        int next = lrcView.getIndexByLrcTime(position) + 1;
        if (next < lrclists.size()) {
            handler.postDelayed(teachRunnable, lrclists.get(next).getLrcTime() - position);
        }
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // reset() brings the recorder back to its initial state, so it can be reconfigured on a
        // later call from repeat or playTeach; recording is cleared to match. Source, output
        // format and encoder must be set in this order, before setOutputFile and prepare, or
        // MediaRecorder throws IllegalStateException.
        mediaRecorder.reset();
        recording = false;
        mediaRecorder.setAudioSource(
                MediaRecorder.AudioSource.DEFAULT);//设置音频录制的音频源
        mediaRecorder.setOutputFormat(
                MediaRecorder.OutputFormat.DEFAULT);//设置所录制的声音输出格式
        mediaRecorder.setAudioEncoder(
                MediaRecorder.AudioEncoder.DEFAULT);//设置音频的编码格式
        // Named after the local time to the second in yyyyMMddHHmmss form with an .amr extension,
        // inside MyFileUtil.DIR_RECORDER.
        recorderPath=new SimpleDateFormat("yyyyMMddHHmmss").
                format(System.currentTimeMillis())+".amr";
        saveFilePath=new File(MyFileUtil.DIR_RECORDER.toString() + "/" + recorderPath);
        LogUtils.w("TAG", "输出地址：" + MyFileUtil.DIR_RECORDER.toString() + "/" + recorderPath);
        mediaRecorder.setOutputFile(saveFilePath.getAbsolutePath());  //设置输出文件的路径
        try {
            // createNewFile throws IOException when the directory cannot take the file, which ends
            // in the same toast as a failed prepare, with recording left false.
            saveFilePath.createNewFile();
            mediaRecorder.prepare();    //准备
            mediaRecorder.start();
            recording = true;
        } catch (IOException e) {
            e.printStackTrace();
            // The toast is posted to the handler because startRecord may be running on the worker
            // thread from play(), and a Toast has to be shown from a looper thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 暂停录音
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void pauseRecord(){
        // MediaRecorder.pause exists only from API 24, hence the annotation. recording stays true
        // afterwards, so stopRecord still stops the paused recorder.
        if (mediaRecorder!=null) {
            mediaRecorder.pause();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord(){
        if (mediaRecorder!=null && recording) {
            mediaRecorder.stop();
            recording = false;
        }
    }

    public void pause() {
        // The tick is cancelled even when nothing plays, but state becomes 2 only if a player was
        // actually paused. partRunnable and teachRunnable stay scheduled, and the recorder keeps
        // running.
        handler.removeCallbacks(mRunnable);
        if (oriPlayer.isPlaying()) {
            oriPlayer.pause();
            state=2;
        }
        if (accPlayer.isPlaying()) {
            accPlayer.pause();
            state=2;
        }
    }

    public void stop() {
        // Players are stopped rather than reset, so they have to go back through setData, which
        // resets and prepares them, before they can start again. Setting state to 0 makes the next
        // play attach the buffering listeners and start a fresh recording.
        if (accPlayer != null) {
            if (accPlayer.isPlaying()) {
                accPlayer.stop();
            }
        }
        if (oriPlayer != null) {
            if (oriPlayer.isPlaying()) {
                oriPlayer.stop();
            }
        }
        stopRecord();
        handler.removeCallbacks(mRunnable);
        state = 0;
    }

    /**
     * 重录
     */
    public void repeat(){
        // Stops the old recording and reloads both tracks from the beginning, with the
        // accompaniment loaded last so its duration sets total. After play(), it starts a
        // recording into a new file directly, since play() records only when state is 0.
        stopRecord();
        setData(oriPlayer,oriUrl);
        setData(accPlayer,accUrl);
        play();
        startRecord();
    }

    /**
     * 设置player
     */
    public void setData(MediaPlayer mp,String musicUrl){
        // reset() lets the same player take a new source. prepare() is synchronous and blocks
        // until the stream is ready, so the duration is known right after. For audio songs the
        // video surface is hidden; for video songs the album image is hidden and the player draws
        // into the child fragment's holder. total, both time labels and the seek bar max come from
        // this player, so whichever player is loaded last sets them.
        mp.reset();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(musicUrl);
            if ("audio".equals(musicType)) {
                //没有视频画面
                fragment.surfaceView.setVisibility(View.GONE);
            } else if ("video".equals(musicType)) {
                //有视频画面
                fragment.imageView.setVisibility(View.GONE);
                mp.setDisplay(fragment.holder);
            }
            mp.prepare();
            total = mp.getDuration();
            LogUtils.w("TAG", "没有摄像头页面总时长:" + total);
            current = mp.getCurrentPosition();
            tvTotal.setText(TimeUtil.mill2mmss(total));
            tvCurrent.setText(TimeUtil.mill2mmss(current));
            seekBar.setMax(total);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Once-a-second tick for play mode. It reads the player musicTag names and refreshes the time
     * label, the activity's recorded-time text, the lyric highlight and the seek bar. It reposts
     * itself only while that player plays, so pausing or finishing ends the loop until it is
     * posted again. While total is still 0 it does nothing and does not reschedule.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (total == 0) {
                //加空拦截
            } else if (musicTag == 0) {
                if (oriPlayer != null && oriPlayer.isPlaying()) {
                    current = oriPlayer.getCurrentPosition();
                    LogUtils.w("TA","current:"+current);
                    tvCurrent.setText(TimeUtil.mill2mmss(current));
                    activity.recorderTime.setText("录制"+TimeUtil.mill2mmss(current)+"/"+
                            TimeUtil.mill2mmss(total));
                    updateLrcView(lrcView, current);
                    // The countdown shows ten minus the whole elapsed seconds: at 3400 ms it shows
                    // 7, and from 10000 ms on the activity's countdown layout is hidden.
                    if (10-current/1000<=0){
                        activity.linearLayout.setVisibility(View.GONE);
                    }else {
                        activity.tvTime.setText((10-current / 1000) + "");
                    }
                    seekBar.setProgress(current);
                    handler.postDelayed(mRunnable, 1000);
                }
            } else if (musicTag == 1) {
                if (accPlayer != null && accPlayer.isPlaying()) {
                    current = accPlayer.getCurrentPosition();
                    tvCurrent.setText(TimeUtil.mill2mmss(current));
                    activity.recorderTime.setText("录制"+TimeUtil.mill2mmss(current)+"/"+
                            TimeUtil.mill2mmss(total));
                    updateLrcView(lrcView, current);
                    if (10-current/1000<=0){
                        activity.linearLayout.setVisibility(View.GONE);
                    }else {
                        activity.tvTime.setText((10-current / 1000) + "");
                    }
                    seekBar.setProgress(current);
                    handler.postDelayed(mRunnable, 1000);
                }
            }
        }
    };
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Maps the buffered percent onto the current max: with max 200000 and 45 percent the
        // secondary progress is 90000. In segment mode the max is the segment length, so the
        // figure is scaled to that instead.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * 加载歌词
     */
    public void loadLrcView() {
        temp = new File(MyFileUtil.DIR_LRC.toString() + File.separator +
                System.currentTimeMillis() + ".lrc");
        // Only URLs of at least six characters are fetched. For shorter ones the lyric views are
        // left untouched.
        if (lrcUrl.length() >= 6) {
            NetInterfaceEngine.startDownloadClick(lrcUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("TAG", "在线听歌,歌词请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on OkHttp's background thread. The body is copied to temp in 1 KB
                    // chunks and parsed there, and only the LrcView updates move to the UI thread.
                    // If the fragment has been detached, getActivity() returns null and the views
                    // are skipped, though lrclists has already been set.
                    if (response != null) {
                        try (InputStream is = response.body().byteStream();
                             FileOutputStream fos = new FileOutputStream(temp)) {
                            byte[] buf = new byte[1024];
                            int len = 0;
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
                                // State 0 is given when no timed line was parsed and 1 when there
                                // is at least one.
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
     * 读取歌词文件并解析
     */
    public List<LrcContent> loadLrc(File file) {
        // Reads the file as UTF-8 line by line, collects entries through handleOneLine and sorts
        // them by LrcComparator, since one LRC line may carry several timestamps that belong at
        // different places. An I/O error is only logged; the lines read before it stay in the
        // list, and the sort is skipped. The result is also stored in lrclists.
        List<LrcContent> list = new ArrayList<>();
        try (FileInputStream fin = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(fin, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            while ((s = br.readLine()) != null) {
                LogUtils.w("TAG", s);
                // 逐句处理
                handleOneLine(s, list);
            }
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

    /**
     * For [01:01.21][01:02.21]xixi, the pieces are 01:01.21, 01:02.21 and xixi. The last one is no
     * timestamp, so end is 2 and two entries with the text xixi are added. A line of timestamps
     * only, such as [01:01.21], gives end equal to the length and empty text. Tags like [ar:name]
     * and blank lines fail the first pattern and are skipped.
     */
    private static void handleOneLine(String line, List<LrcContent> lrclists) {
        // 去掉"["后按"]"切分
        String[] lrcData = line.replace("[", "").split("]");
        // 当字符串为时间格式时，说明格式正确

        if (lrcData[0].matches("^\\d{2}:\\d{2}.\\d+$")) {// 格式 [01:01.21][01:02.21]xixi
            int end;
            int len = lrcData.length;
            // 格式[01:01.21]
            if (!lrcData[len - 1].matches("^\\d{2}:\\d{2}.\\d+$")) {
                end = len - 1;
            } else {
                end = len;
            }
            for (int i = 0; i < end; i++) {
                LrcContent lrcContent = new LrcContent();
                int lrcTime = TimeUtil.getLrcMillTime(lrcData[i]);
                lrcContent.setLrcTime(lrcTime);

                if (lrcData.length == end) {
                    lrcContent.setLrcStr("");
                } else {
                    lrcContent.setLrcStr(lrcData[len - 1]);
                }

                lrclists.add(lrcContent);
            }

        }
    }

    /**
     * Redraws only when the line index changes, so ticks within the same line cost nothing.
     */
    void updateLrcView(LrcView lrc, int currentTime) {
        int tempIndex = lrc.getIndexByLrcTime(currentTime);
        if (tempIndex != lrc.getIndex()) {
            lrc.setIndex(tempIndex);
            lrc.invalidate();
        }
    }

    /**
     * 分段播放时刷新进度
     */
    Runnable partRunnable=new Runnable() {
        @Override
        public void run() {
            // Tick for segment mode. Once the position passes the timestamp of the line at
            // activity.lastSelect, oriPlayer is stopped; while it is not playing, current keeps
            // its last value. The time label is relative to sTime, so 41000 ms with sTime 30000
            // shows 11 seconds. Rescheduling depends only on total being non-zero, not on
            // playback.
            if (oriPlayer != null && oriPlayer.isPlaying()) {
                current = oriPlayer.getCurrentPosition();
            }

            if (current>lrclists.get(activity.lastSelect).getLrcTime()){
                oriPlayer.stop();
            }
            tvCurrent.setText(TimeUtil.mill2mmss(current-sTime));
            activity.recorderTime.setText("录制"+TimeUtil.mill2mmss(current)+"/"+
                    TimeUtil.mill2mmss(total));
            updateLrcView(lrcView, current);
            if (total != 0) {
                if (10-current/1000<=0){
                    activity.linearLayout.setVisibility(View.GONE);
                }else {
                    activity.tvTime.setText((10-current / 1000) + "");
                }
                seekBar.setProgress(current-sTime);
                handler.postDelayed(partRunnable, 1000);
            }

        }
    };
    /**
     * 跟学模式下原唱与伴奏逐句交替
     */
    Runnable teachRunnable=new Runnable() {
        @Override
        public void run() {
            // Fires at each lyric-line boundary and swaps the audible track. If the original
            // plays, it pauses and the accompaniment resumes from accPlayer's own last position,
            // with highlighting on accLrc; otherwise the reverse happens. Each swap schedules the
            // next one from the newly started player, so the tracks alternate line by line. If
            // neither plays, as after pause(), nothing is reposted and the alternation ends.
            if (oriPlayer.isPlaying()) {
                oriPlayer.pause();
                accPlayer.start();
                current=accPlayer.getCurrentPosition();
                updateLrcView(accLrc, accPlayer.getCurrentPosition());
                postTeachRunnable(accPlayer.getCurrentPosition());
                // Only the swap to the accompaniment posts mRunnable, and with musicTag at 1 that
                // tick follows accPlayer.
                handler.postDelayed(mRunnable,1000);
                tvCurrent.setText(TimeUtil.mill2mmss(current));
                activity.recorderTime.setText("录制"+TimeUtil.mill2mmss(current)+"/"+
                        TimeUtil.mill2mmss(total));
                if (10-current/1000<=0){
                    activity.linearLayout.setVisibility(View.GONE);
                }else {
                    activity.tvTime.setText((10-current / 1000) + "");
                }
                seekBar.setProgress(current);
            } else if (accPlayer.isPlaying()) {
                accPlayer.pause();
                oriPlayer.start();
                updateLrcView(lrcView, oriPlayer.getCurrentPosition());
                postTeachRunnable(oriPlayer.getCurrentPosition());
            }
        }
    };
    @Override
    public void onDestroy() {
        // Releases the recorder and each player that exists. Effect players that were never tapped
        // stay null and are skipped.
        super.onDestroy();
        if (mediaRecorder!=null) {
            mediaRecorder.release();
        }
        if (oriPlayer!=null) {
            oriPlayer.release();
        }
        if (accPlayer!=null) {
            accPlayer.release();
        }
        if (handPlayer!=null){
            handPlayer.release();
        }
        if (whistlePlayer!=null){
            whistlePlayer.release();
        }
        if (cheerPlayer!=null){
            cheerPlayer.release();
        }
    }

    /**
     * Both tracks load only once the child fragment's surface exists, because a video song draws
     * into that holder. URLs of six characters or fewer count as absent. oriPlayer goes through
     * setData, which also sets total and the seek bar, while accPlayer is prepared inline under
     * the same visibility rules, so total stays the original's duration.
     */
    class MySurface implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (oriUrl != null && accUrl != null) {
                if (oriUrl.length() > 6 && accUrl.length() > 6) {
                    setData(oriPlayer, oriUrl);
                    accPlayer.reset();
                    try {
                        accPlayer.setDataSource(accUrl);
                        if ("audio".equals(musicType)) {
                            //没有视频画面
                            fragment.surfaceView.setVisibility(View.GONE);
                        } else if ("video".equals(musicType)) {
                            //有视频画面
                            fragment.imageView.setVisibility(View.GONE);
                            accPlayer.setDisplay(fragment.holder);
                        }
                        accPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
