/*
 * Records a singing video. The surface callbacks open the front camera (or camera 0) and preview
 * it on camera_sv. The start button asks for camera, audio and storage permission, and
 * permissionSuccess with code 3 starts the backing track and a MediaRecorder writing camera.mp4
 * together. playState is the shared switch, 2 while recording and 0 otherwise; stopRecord, the
 * completion callback, onPause and surfaceDestroyed all go through it, so stopping twice does
 * nothing the second time. While recording, a 100 ms runnable on the base handler moves the time
 * label and the lyrics to the player's position.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.List;

/**
 * 录MV：已下载的歌（extra "songDetail"）跟着伴奏唱，前置摄像头录像，逐字歌词随伴奏走。
 * 停止时录满 15 秒才能保存（SavePracticeActivity，与录歌页相同的参数，recordType "video"）；
 * 伴奏放完也到保存页。“录歌”换成只录声音的录歌页（RecordSongActivity），“练歌”到唱歌页练这首歌。
 */
public class OpenCameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener {

    /*录像的画面大小*/
    private static final int VIDEO_WIDTH = 640;
    /**
     * Also passed to the save page as videoHeight.
     */
    private static final int VIDEO_HEIGHT = 480;

    private SurfaceView surfaceView;
    private TextView tvName;
    private TextView tvTime;
    private SKrcView lrcView;
    private ImageView ivStart;

    private SongDetail songDetail;
    /**
     * Backing-track file; while it is null startRecord only shows a toast.
     */
    private String accPath;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private MediaPlayer accPlayer;

    /*0 未录，2 录像中*/
    private int playState;
    /**
     * current and total are backing-track positions in milliseconds, read from accPlayer.
     */
    private int current;
    private int total;
    /**
     * One fixed file, so each take overwrites the one before.
     */
    private File recordFile = new File(MyFileUtil.DIR_RECORDER, "camera.mp4");

    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_camera);
        surfaceView = (SurfaceView) findViewById(R.id.camera_sv);
        tvName = (TextView) findViewById(R.id.song_name_tv);
        tvTime = (TextView) findViewById(R.id.time_tv);
        lrcView = (SKrcView) findViewById(R.id.camera_lrcView);
        ivStart = (ImageView) findViewById(R.id.start_iv);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.record_song_tv).setOnClickListener(this);
        findViewById(R.id.practice_song_tv).setOnClickListener(this);
        ivStart.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);

        accPlayer = new MediaPlayer();
        accPlayer.setOnCompletionListener(this);

        // Without a songDetail the title, lyrics and accPath stay empty, and starting a take only
        // shows a toast.
        songDetail = (SongDetail) getIntent().getSerializableExtra("songDetail");
        if (songDetail != null) {
            tvName.setText(songDetail.getSongName());
            accPath = songDetail.getAccPath();
            if (songDetail.getKrcPath() != null) {
                try {
                    List<KrcLine> krcLines = KrcParse.setKrcPath(songDetail.getKrcPath(), false);
                    lrcView.setLrcLists(krcLines);
                    // The lyric state is 1 only when parsing gave at least one line; a parse
                    // failure leaves the lyric view as it was.
                    lrcView.setLrcState(krcLines.size() != 0 ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens only once the surface exists, because setPreviewDisplay needs a ready
        // holder.
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stopRecord runs first because it releases the recorder and locks the camera again, and
        // only then does releaseCamera stop and release it.
        stopRecord();
        releaseCamera();
    }

    /**
     * 打开前置摄像头（没有前置就用第一个）并预览
     */
    private void openCamera(SurfaceHolder holder) {
        // Keeps a second camera from being opened while one is still held.
        if (camera != null) {
            return;
        }
        // Falls back to id 0 when no camera faces front; the loop stops at the first one that
        // does.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here leaves camera null, so startRecord shows its toast instead of using a
            // half-opened camera.
            releaseCamera();
            toast("无法打开摄像头");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finishActivity();
                break;
            case R.id.record_song_tv://只录声音
                // The running take is stopped and dropped; nothing goes to the save page.
                stopRecord();
                Intent intent = new Intent(this, RecordSongActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.practice_song_tv://到唱歌页练这首歌
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("songId", songDetail.getSongId());
                intent.putExtra("musicType", songDetail.getType());
                startActivity(intent);
                break;
            case R.id.start_iv:
                // Recording starts only once the permissions come back in permissionSuccess with
                // request code 3.
                if (playState == 0) {
                    requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    // Example: stopping at 12000 ms only shows a toast and the take is dropped;
                    // stopping at 20000 ms sends the range 0 to 20000 to the save page.
                    int end = stopRecord();
                    if (end < 15000) {
                        toast("录制时间过短");
                    } else {
                        toSave(end);
                    }
                }
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 3) {
            startRecord();
        }
    }

    /**
     * 伴奏开始播放，同时录像（摄像头画面 + 麦克风）
     */
    private void startRecord() {
        if (camera == null || accPath == null) {
            toast("无法打开摄像头");
            return;
        }
        try {
            // The player is reset before each take so it can be prepared again after the previous
            // take stopped it.
            accPlayer.reset();
            accPlayer.setDataSource(accPath);
            // The track is prepared before the camera is unlocked, so a bad accPath fails before
            // the recorder is touched.
            accPlayer.prepare();

            // MediaRecorder can use the camera only after it is unlocked; releaseRecorder locks it
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // Sources are set before the output format and encoders after it, the order
            // MediaRecorder requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();

            // The track starts after mediaRecorder.start returns, so a recorder failure above
            // leaves the music silent.
            accPlayer.start();
            total = accPlayer.getDuration();
            current = 0;
            playState = 2;
            ivStart.setImageResource(R.drawable.home_stop_record_red);
            tvTime.setText("录制" + TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(total));
            handler.postDelayed(timeRunnable, 100);
            PowerManagerUtil.keepScreenOn(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            // playState is still 0 here, so the next tap on start tries again.
            releaseRecorder();
            toast("录制失败");
        }
    }

    /**
     * 停止录像和伴奏，返回停止时的伴奏进度（毫秒）；没在录时返回 0
     */
    private int stopRecord() {
        if (playState != 2) {
            return 0;
        }
        // Read before the player stops; this position is the length of the take.
        current = accPlayer.getCurrentPosition();
        handler.removeCallbacks(timeRunnable);
        try {
            // MediaRecorder.stop throws when no valid data was recorded, for example right after
            // start; the error is only logged and the recorder is still released.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRecorder();
        accPlayer.stop();
        playState = 0;
        tvTime.setText("");
        ivStart.setImageResource(R.drawable.home_start_record);
        PowerManagerUtil.keepScreenOn(this, false);
        return current;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    /**
     * 到保存页：录像文件与 0 到 endRecordTime 这一段
     */
    private void toSave(int endRecordTime) {
        Intent intent = new Intent(this, SavePracticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("songDetail", songDetail);
        intent.putExtras(bundle);
        intent.putExtra("recordUrl", recordFile.toString());
        intent.putExtra("videoHeight", VIDEO_HEIGHT);
        intent.putExtra("recordType", "video");
        // Every take starts at track time 0, so endReordTime is also its length in milliseconds.
        intent.putExtra("startReordTime", 0);
        intent.putExtra("endReordTime", endRecordTime);
        intent.putExtra("TotalTime", total);
        startActivity(intent);
    }

    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops once the take ends or the track is no longer playing.
            if (playState == 2 && accPlayer.isPlaying()) {
                current = accPlayer.getCurrentPosition();
                tvTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                lrcView.changeCurrent(current);
                handler.postDelayed(timeRunnable, 100);
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a running take goes to the save page when the track ends, and the whole track
        // length is used as the end time.
        if (playState == 2) {
            stopRecord();
            toSave(total);
        }
    }

    @Override
    protected void onPause() {
        // 离开本页就结束这一次录像，不保存
        stopRecord();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is normally released already in surfaceDestroyed; releaseCamera does nothing
        // while camera is null.
        releaseCamera();
        if (accPlayer != null) {
            accPlayer.release();
            accPlayer = null;
        }
    }
}
