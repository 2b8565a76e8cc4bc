/*
 * Shows a live camera preview while a song plays, and records camera video plus microphone audio
 * into a time-stamped mp4 file. initViews builds the original and accompaniment players and
 * registers the surface callback. surfaceCreated then opens the front camera, starts the preview
 * and prepares both players from the song's URLs. play starts the player chosen by musicTag and a
 * once-a-second tick that updates the time label and lyrics; on its first call (state 0) it also
 * starts recording on a worker thread. surfaceDestroyed and onDestroyView release the recorder,
 * camera and players, and myCamera, mediaRecorder, state, musicTag and total are shared by all of
 * these paths.
 */
package com.talrivik.tosing.module.ui.recordermusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.LrcView;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 功能：录音开启相机状态显示
 */
@SuppressLint("ValidFragment")
public class RecordOpenCameraFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private FragmentManager manager;
    private DrawerLayout drawerLayout;
    private ImageView back;
    private CheckBox camera;
    public static final int READ_LOC_FAIL = 0;//读取本地歌搜索失败
    public static final int READ_LOC_OK = 1;//读取本地歌搜索成功
    public static final int QUERY_ONLINE = 2;//查询在线歌曲
    public static final int QUERY_ONLINE_OK = 3;//查询在线视频成功
    public static final int QUERY_ONLINE_NULL = 4;//查询在线视频为空
    public static final int QUERY_ONLINE_FAIL = 5;//查询在线视频失败
    /**
     * Must be set through setLrcLists before initData runs, because initData reads its size and a
     * null list would throw there.
     */
    public List<LrcContent> lrcLists;
    private SurfaceView surfaceView;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    private Camera myCamera;
    private Camera.Parameters myParameters;
    private MediaPlayer oriPlayer;//原唱歌曲播放器
    private MediaPlayer accPlayer;//伴奏播放
    private LrcView lrcView;
    private TextView songName;
    private TextView hand;
    private TextView whistle;
    private TextView cheer;
    private MediaPlayer handPlayer;
    private MediaPlayer whistlePlayer;
    private MediaPlayer cheerPlayer;
    public String oriUrl;
    public String accUrl;
    private CheckBox accompany;
    private TextView light;
    private CheckBox beauty;
    /**
     * Playback position and song length in milliseconds; total is overwritten by every setData
     * call, so after surfaceCreated it holds the accompaniment's duration, and the tick does
     * nothing while it is 0.
     */
    private int current, total;
    private ImageView more;
    private View view;
    private RelativeLayout relativeLayout;
    private ImageView arrow;
    RecorderMusicActivity activity;
    private AssetFileDescriptor fileDescriptor;
    /**
     * 0 until play is first called, then 1; while it is 0, the back button leaves without asking
     * and play attaches listeners and starts recording.
     */
    public int state;
    private boolean isView = false;

    @Override
    public void handMsg(Message msg) {

    }
    private Context context;
    SongBean songBean;
    String imgBack;

    /**
     * Takes the original, accompaniment and album image URLs from the song at construction, so a
     * fragment instance is tied to one song.
     */
    public RecordOpenCameraFragment(DrawerLayout drawerLayout, Context context,SongBean songBean) {
        this.drawerLayout = drawerLayout;
        this.context = context;
        this.songBean=songBean;
        oriUrl = songBean.getYcUrl();
        accUrl = songBean.getBzUrl();
        imgBack=songBean.getimgAlbumUrl();
    }

    public void setLrcLists(List<LrcContent> lrcLists) {
        this.lrcLists = lrcLists;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_open_camera;
    }

    @Override
    protected void initViews() {
        // The host must be a RecorderMusicActivity; any other host makes this cast throw.
        activity = (RecorderMusicActivity) getActivity();
        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getActivity().getWindow();
        window.setFlags(flag, flag);
        oriPlayer = new MediaPlayer();
        accPlayer = new MediaPlayer();
        // Inflated once and reused each time backDialog builds its confirmation dialog.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.quchang_alertdialog, null);
        surfaceView = (SurfaceView) root.findViewById(R.id.open_camera_sv);
        surfaceView.getHolder().setFixedSize(800, 480);
        // The push-buffer type is what camera preview needed on old Android releases; newer
        // releases ignore the call.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering the callback is what drives camera opening and player preparation, through
        // surfaceCreated.
        surfaceView.getHolder().addCallback(this);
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
        lrcView = (LrcView) root.findViewById(R.id.fragment_no_camera_lyricAcc);
    }

    @Override
    protected void initEvents() {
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
        lrcView.setLrcLists(lrcLists);
        // Lyric state 0 for an empty list and 1 otherwise.
        lrcView.setLrcState(lrcLists.size() == 0 ? 0 : 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_open_camera_ivBack:
                // A non-zero state means playback and recording have started, so leaving asks for
                // confirmation first.
                if (state != 0) {
                    backDialog();
                } else {
                    activity.openMusicFragment();
                }
                break;
            case R.id.fragment_open_camera_camera:
                if (camera.isChecked()) {
                    // The current camera is released before another is opened, because a camera
                    // can be held by only one client; unchecking goes back to the front camera
                    // through initCamera.
                    releaseCamera();
                    myCamera = openBackCamera();
                    setCamera();
                } else {
                    releaseCamera();
                    initCamera();
                }
                break;
            case R.id.fragment_open_camera_hand:
                // Each effect gets its own lazily created player, so different effects can sound
                // at the same time.
                if (handPlayer == null) {
                    handPlayer = new MediaPlayer();
                }
                playVoice(handPlayer, "sound/hand.mp3");
                break;
            case R.id.fragment_open_camera_whistle:
                if (whistlePlayer == null) {
                    whistlePlayer = new MediaPlayer();
                }
                playVoice(whistlePlayer, "sound/whistle.mp3");
                break;
            case R.id.fragment_open_camera_cheer:
                if (cheerPlayer == null) {
                    cheerPlayer = new MediaPlayer();
                }
                playVoice(cheerPlayer, "sound/cheer.mp3");
                break;
            case R.id.fragment_open_camera_accompany:
                //切换原唱伴奏
                if (accompany.isChecked()) {
                    accompany.setText("home_origin_update");
                    musicTag = 0;
                    int postion = accPlayer.getCurrentPosition();
                    if (accPlayer.isPlaying()) {
                        accPlayer.pause();
                        oriPlayer.seekTo(postion);
                        oriPlayer.start();
                    } else {
                        oriPlayer.seekTo(postion);
                    }
                } else {
                    accompany.setText("camera_accompany");
                    musicTag = 1;
                    int postion = oriPlayer.getCurrentPosition();
                    if (oriPlayer.isPlaying()) {
                        oriPlayer.pause();
                        accPlayer.seekTo(postion);
                        accPlayer.start();
                    } else {
                        accPlayer.seekTo(postion);
                    }
                }
                break;

            case R.id.fragment_open_more:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.fragment_open_arrow:
                WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                // The screen width is the slide distance: hiding moves the panel from 0 to sWidth
                // to the right, and showing moves it back from sWidth to 0, each over 1000 ms.
                int sWidth = wm.getDefaultDisplay().getWidth();
                if (relativeLayout.isShown()) {
                    arrow.setImageResource(R.drawable.practice_song_rignt_arrow);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0f, sWidth, 0f, 0f);
                    translateAnimation.setDuration(1000);
                    relativeLayout.startAnimation(translateAnimation);
                    relativeLayout.setVisibility(View.GONE);
                } else {
                    arrow.setImageResource(R.drawable.practice_song_left_arrow);
                    TranslateAnimation translateAnimation = new TranslateAnimation(sWidth, 0f, 0f, 0f);
                    translateAnimation.setDuration(1000);
                    relativeLayout.startAnimation(translateAnimation);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * Opens the asset as a file descriptor each time; if this player is still sounding, the tap is
     * ignored, otherwise the player is reset, prepared and started. The descriptor is closed once
     * the data source holds it, and an IOException is only logged.
     */
    public void playVoice(MediaPlayer player, String url) {
        try {
            fileDescriptor = context.getAssets().openFd(url);
            if (!player.isPlaying()) {
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                player.prepare();
                player.start();
            }
            fileDescriptor.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Later calls (resuming) only restart the chosen player and the tick.
     */
    public void play() {
        if (state == 0) {
            oriPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        //播放歌曲
        if (musicTag == 0) {
            oriPlayer.start();
        } else {
            accPlayer.start();

        }
        // Removing before posting keeps a single chain of ticks pending, even if play is called
        // repeatedly.
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, 1000);
        if (state == 0) {
            //在新线程中进行录制
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startRecordVideo();
                }
            }).start();
        }
        state = 1;
    }
    /**
     * 停止播放歌曲
     */


    public void stop() {
        if (accPlayer != null && accPlayer.isPlaying()) {
            accPlayer.stop();
            handler.removeCallbacks(mRunnable);
        }
        if (oriPlayer != null && oriPlayer.isPlaying()) {
            oriPlayer.stop();
            handler.removeCallbacks(mRunnable);
        }
        stopRecord();
    }

    public void stopRecord() {
        if (mediaRecorder != null) {
            mediaRecorder.stop();
        }
    }
    /**
     * Deletes the partial video and prepares both players again. Because state is already 1, play
     * does not start the recording thread here, so startRecordVideo runs on the calling thread.
     * videoPath must already be set by an earlier recording.
     */
    public void repeat() {
        stopRecord();
        if (videoPath.exists()) {
            videoPath.delete();
        }
        setData(oriPlayer, oriUrl);
        setData(accPlayer, accUrl);
        play();
        // A stopped MediaRecorder returns to its initial state, so startRecordVideo can configure
        // the same instance again.
        startRecordVideo();
    }

    /**
     * Only the positive button leaves, through the host's openMusicFragment; the negative button's
     * handler adds nothing of its own.
     */
    public void backDialog() {
        new MyAlertDialog(getActivity(), view).builder().setMsg("录制还没结束，确定要退出吗？").setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderMusicActivity activity=(RecorderMusicActivity)getActivity();
                activity.openMusicFragment();

            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }
    /**
     * Scans the camera indices and opens the front-facing one, assigning it to myCamera as well as
     * returning it. With no front camera it returns myCamera's current value, which initCamera
     * only calls while that is null.
     */
    private Camera openFontCamera() {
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

    /**
     * 设置相机并开始预览
     */
    private void setCamera() {
        // A 90-degree rotation shows the preview upright in portrait.
        myCamera.setDisplayOrientation(90);
        try {
            // The parameters are read and written back unchanged.
            myParameters = myCamera.getParameters();
            myCamera.setParameters(myParameters);
            // Uses surfaceHolder, which surfaceCreated assigns before calling initCamera.
            myCamera.setPreviewDisplay(surfaceHolder);
            myCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "初始化相机错误", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 释放摄像头及其资源
     */
    private void releaseCamera() {
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.release();
            // Clearing the field lets initCamera open a camera again.
            myCamera = null;
        }

    }


    /**
     * Same scan as openFontCamera, but it matches the back-facing camera.
     */
    private Camera openBackCamera() {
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

    /**
     * Keeps an already open camera and only opens the front one when none is held; if opening
     * fails, it shows a toast and skips the preview.
     */
    public void initCamera() {
        if (myCamera == null)
            myCamera = openFontCamera();
        //如果打开不成功
        if (myCamera == null) {
            Toast.makeText(context, "初始化相机错误", Toast.LENGTH_SHORT).show();
            return;
        }
        setCamera();
    }

    public void startRecordVideo() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // The name is 14 digits of local time to the second plus ".mp4". Two recordings started
        // within the same second get the same file name. It is set before the setup below, so a
        // failed setup still leaves the path that stopping hands on.
        videoName = new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(System.currentTimeMillis())) + ".mp4";
        videoPath = new File(MyFileUtil.DIR_RECORDER.toString() + "/" + videoName);
        try {
            // A 270-degree hint is written into the file, so players rotate the video when showing
            // it.
            mediaRecorder.setOrientationHint(270);

            // The camera must be unlocked before the recorder can use it; the failure path locks
            // it again.
            myCamera.unlock();
            mediaRecorder.setCamera(myCamera);
            // The order follows MediaRecorder's required sequence: sources before the profile, the
            // profile before the output file, and prepare before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源，声音的载体
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//视频源
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.setOutputFile(videoPath.getAbsolutePath());//设置视频保存路径
            videoPath.createNewFile();
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (myCamera != null) {
                myCamera.lock();
            }
            // This method may run on the worker thread started by play, so the toast is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "录制失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    String videoName;
    File videoPath;
    int musicTag = 1;

    /**
     * Reads the position from whichever player is playing and reschedules itself only in that
     * case, so pausing or stopping both players ends the chain. For example, with current 65000
     * and total 240000, the label shows both values converted by TimeUtil.mill2mmss.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (total != 0) {
                if (oriPlayer != null && oriPlayer.isPlaying()) {
                    current = oriPlayer.getCurrentPosition();
                    activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                    updateLrcView(current);//更新歌词
                    handler.postDelayed(mRunnable, 1000);
                }
                if (accPlayer != null && accPlayer.isPlaying()) {
                    current = accPlayer.getCurrentPosition();
                    LogUtils.w("TAG","伴奏当前时间："+current);
                    activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                    updateLrcView(current);//更新歌词
                    handler.postDelayed(mRunnable, 1000);
                }
            }
        }
    };

    /**
     * 更新歌词
     *
     * @param currentTime
     */
    void updateLrcView(int currentTime) {
        int tempIndex = lrcView.getIndexByLrcTime(currentTime);

        if (tempIndex != lrcView.getIndex()) {
            lrcView.setIndex(tempIndex);
            lrcView.invalidate();//更新Lrc歌词
        }
    }

    /**
     * prepare is synchronous, so loading a network URL blocks the calling thread, here the UI
     * thread from surfaceCreated. After a successful prepare, the label is reset to the start
     * position and the new duration. An IOException is only logged and leaves total unchanged.
     */
    public void setData(MediaPlayer mp, String musicUrl) {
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
     * Only the buffering listener is attached (in play), and it ignores every update.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }


    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onDestroyView() {
        // Pending ticks are removed first, so none runs against released players.
        handler.removeCallbacks(mRunnable);
        releasePlayer(oriPlayer);
        releasePlayer(accPlayer);
        // The effect players may never have been created, so releasePlayer skips null.
        releasePlayer(handPlayer);
        releasePlayer(whistlePlayer);
        releasePlayer(cheerPlayer);
        // Nulled fields make the tick's null checks skip these players.
        oriPlayer = null;
        accPlayer = null;
        handPlayer = null;
        whistlePlayer = null;
        cheerPlayer = null;
        super.onDestroyView();
    }

    private void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is stored before initCamera because setCamera hands it to the camera; both
        // players are prepared again each time a surface is created.
        surfaceHolder = holder;
        initCamera();
        setData(oriPlayer, oriUrl);
        setData(accPlayer, accUrl);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If the camera failed to open, only the holder is recorded and the preview is not
        // restarted.
        surfaceHolder = holder;
        if (myCamera == null) {
            return;
        }
        try {
            myCamera.setPreviewDisplay(holder);
            myCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder is stopped and released before the camera. Both fields are nulled, so a new
     * surface opens fresh ones.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaRecorder != null) {
            try {
                // stop throws a RuntimeException if recording never started or produced no data;
                // catching it lets release still run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        surfaceHolder = null;
        if (myCamera != null) {
            // The lock takes the camera back from the recorder before it is released.
            myCamera.lock();
            myCamera.release();
            myCamera = null;
        }
    }
}
