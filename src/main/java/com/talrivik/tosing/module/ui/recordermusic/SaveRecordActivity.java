/*
 * Lets the user review a just-recorded piece before keeping it. The recording named by the
 * "recordUrl" extra plays through a MediaPlayer and is shown in a SaveRecordFragment, either as a
 * picture (musicType 0) or as video on its surface. The preview checkbox and the progress bar
 * start, pause and seek it. Playback is prepared only once the fragment's surface exists: onStart
 * registers MySurface, whose surfaceCreated calls setData, and a handler tick then refreshes time
 * and progress each second while total is non-zero. Choosing a cover runs a chain of results: a
 * picked or captured image triggers a storage permission request, a granted request opens the
 * system crop screen on photoUri, and the 200x200 bitmap it returns becomes the cover background.
 */
package com.talrivik.tosing.module.ui.recordermusic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.practicesinging.PracticeSingingActivity;
import com.talrivik.tosing.module.ui.practicesinging.SaveRecordFragment;

import java.io.File;
import java.io.IOException;

/**
 * Handles its own button clicks and all three seek bars; clicks are told apart by view id and
 * progress changes by comparing the SeekBar instance.
 */
public class SaveRecordActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * TextView的声明
     */
    private TextView modifyName;
    private TextView modifyCover;
    private TextView name;
    private TextView tvCurrent;
    private TextView tvTotal;
    private TextView repeat;
    private TextView save;
    private TextView voiceNum;
    private TextView accompanyNum;
    private TextView offsetNum;
    private TextView nameCount;
    /**
     * SeekBar的声明
     */
    private SeekBar playSb;
    private SeekBar voiceSb;
    private SeekBar accompanySb;
    /**
     * 其他声明
     */
    private View dialog;//弹出释放弹框的view
    private FrameLayout frameLayout;
    private MediaPlayer mediaPlayer;
    private DrawerLayout drawerLayout;
    private FragmentManager manager;
    private SaveRecordFragment fragment;
    private CheckBox preview;//预览
    private ImageView close;//关闭
    private ImageView redDot;
    private ImageView scale;
    private RelativeLayout cover;//设置视频的封面
    private Button btSave;
    private CustomEditText editName;//修改内容的EditText
    /**
     * Playback position in milliseconds as reported by MediaPlayer; it keeps its last value while
     * the player is paused or finished.
     */
    private int current;//歌曲当前的时长
    /**
     * Duration in milliseconds after prepare and also the playSb maximum, so seek bar progress and
     * player positions share one unit; zero stops the progress tick from rescheduling.
     */
    private int total;//歌曲的总时长
    private String recordUrl;//保存录制好歌曲的路径
    /**
     * Last raw screen coordinates of the finger on redDot, updated on touch down and after each
     * accepted move, so every move applies only the distance since the previous one.
     */
    int endX, endY;//用来存储手指移动的坐标值
    /**
     * 跳转的Activity对应的请求码（因为要区分其他的Activity）
     */
    public static final int USE_CAREMA = 0;//跳转到系统照相机
    public static final int USE_IMGS = 1;//跳转到图片选择
    public static final int USE_CROP = 2;//跳转到系统剪切图片
    public static final int GO_CITY = 3; //定位
    public static final int GO_HOMETOWN = 4; //故乡
    public static final int CHOOSE_BIG_PICTURE = 5; //大图
    /**
     * Assigned only when a picked image comes back under Crop.REQUEST_PICK; doNext hands it to the
     * crop screen after the storage permission is granted.
     */
    private Uri photoUri;//待剪切图片的Uri

    /**
     * Created on the UI thread, so mRunnale runs there and may touch views directly.
     */
    private Handler handler = new Handler();
    private MySurface mySurface = new MySurface();
    /**
     * 每秒刷新一次播放进度
     */
    Runnable mRunnale = new Runnable() {
        @Override
        public void run() {
            // The null and playing check lets a paused or finished player keep showing its last
            // known position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                current = mediaPlayer.getCurrentPosition();
            }
            tvCurrent.setText(TimeUtil.mill2mmss(current));
            if (total != 0) {
                playSb.setProgress(current);
                handler.postDelayed(mRunnale, 1000);
            }
        }
    };
    private int musicType;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_practice);
        // initEvent registers listeners on the views found by initView, so the two must run in
        // this order.
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        dialog = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);
        drawerLayout = (DrawerLayout) findViewById(R.id.save_practice_drawerlayout);
        editName = (CustomEditText) findViewById(R.id.save_practice_name_edit);
        nameCount = (TextView) findViewById(R.id.save_practice_name_count);
        btSave = (Button) findViewById(R.id.save_practice_btSave);
        cover = (RelativeLayout) findViewById(R.id.activity_save_rl);
        frameLayout = (FrameLayout) findViewById(R.id.activity_play_record_fl);
        close = (ImageView) findViewById(R.id.activity_save_close);
        name = (TextView) findViewById(R.id.activity_save_name);
        modifyName = (TextView) findViewById(R.id.activity_save_modifyName);
        modifyCover = (TextView) findViewById(R.id.activity_save_modifyCover);
        tvCurrent = (TextView) findViewById(R.id.activity_save_tvCurrent);
        tvTotal = (TextView) findViewById(R.id.activity_save_tvTotal);
        playSb = (SeekBar) findViewById(R.id.activity_save_playSb);
        voiceSb = (SeekBar) findViewById(R.id.activity_save_voiceBar);
        accompanySb = (SeekBar) findViewById(R.id.activity_save_accompanyBar);
        repeat = (TextView) findViewById(R.id.activity_save_repeat);
        preview = (CheckBox) findViewById(R.id.activity_save_preview);
        save = (TextView) findViewById(R.id.activity_save_save);
        voiceNum = (TextView) findViewById(R.id.activity_save_voiceNum);
        accompanyNum = (TextView) findViewById(R.id.activity_save_accompanyNum);
        offsetNum = (TextView) findViewById(R.id.activity_save_offsetNum);
        redDot = (ImageView) findViewById(R.id.activity_save_dot);
        scale = (ImageView) findViewById(R.id.activity_save_scale);

    }

    private void initData() {
        // The player is left without a source here; setData gives it one once the fragment's
        // surface is created.
        mediaPlayer = new MediaPlayer();
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = new SaveRecordFragment();
        // The commit is asynchronous, so the fragment's holder is read in onStart rather than
        // here.
        transaction.replace(R.id.activity_play_record_fl, fragment);
        transaction.commit();
        Intent intent = getIntent();
        // Path of the recorded file; setData plays it and the re-record button deletes it.
        recordUrl = intent.getStringExtra("recordUrl");
        // Defaults to 0 when missing; 0 shows the recording as audio with the fragment's image,
        // and any other value plays it as video on the surface.
        musicType = intent.getIntExtra("musicType", 0);
    }

    private void initEvent() {
        close.setOnClickListener(this);
        modifyName.setOnClickListener(this);
        modifyCover.setOnClickListener(this);
        repeat.setOnClickListener(this);
        preview.setOnClickListener(this);
        save.setOnClickListener(this);
        playSb.setOnSeekBarChangeListener(this);
        voiceSb.setOnSeekBarChangeListener(this);
        accompanySb.setOnSeekBarChangeListener(this);
        btSave.setOnClickListener(this);
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 16, so five characters give "5/16"; the counter
                // only displays the length.
                int leng = s.length();
                nameCount.setText(leng + "/16");
            }
        });
        // Lets the user drag redDot sideways along scale; returning true consumes the whole
        // gesture, so MOVE and UP events keep arriving.
        redDot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.w("TAG", "手指按下");
                        endX = (int) event.getRawX();
                        endY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE://手指在屏幕上移动
                        int dragX = (int) event.getRawX();//移动时X坐标值
                        int dragY = (int) event.getRawY();//移动时Y坐标值
                        LogUtils.w("TAG", "ENDY:" + dragY + ",ENDTOP:" + redDot.getTop());
                        // A move whose finger x falls outside scale's horizontal span is ignored
                        // without updating endX, so the next accepted move also carries the
                        // skipped distance.
                        if (dragX < scale.getX() || dragX > (scale.getX() + scale.getWidth())) {
                            break;
                        }
                        //计算手指移动的X,Y坐标值
                        int l = dragX - endX;
                        int t = dragY - endY;
                        //设置View
                        int left = redDot.getLeft();
                        int right = redDot.getRight();
                        int top = redDot.getTop();
                        int bottom = redDot.getBottom();
                        // Calling layout directly only moves the view until its parent lays it out
                        // again.
                        redDot.layout(left + l, top, right + l, bottom);
                        //记录上一次移动的坐标值
                        endX = (int) event.getRawX();
                        endY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP://用手指离开了屏幕
                        LogUtils.w("TAG", "手指离开屏幕");
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart runs first, which lets the fragment transaction committed in initData
        // execute, so holder is expected to be set here.
        fragment.holder.setKeepScreenOn(true);
        // Playback is prepared from MySurface.surfaceCreated, so no audio or video is loaded until
        // the surface exists.
        fragment.holder.addCallback(mySurface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_save_repeat://重录音
                // Re-recording discards the current file before opening the singing screen; this
                // activity itself is not finished here.
                File file = new File(recordUrl);
                if (file.exists()) {
                    file.delete();
                }
                Intent intent = new Intent(SaveRecordActivity.this, PracticeSingingActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_save_preview:
                // The checkbox has already toggled when the click arrives, so checked means start
                // and unchecked means pause.
                if (preview.isChecked()) {
                    play();
                } else {
                    pause();
                }
                break;
            case R.id.activity_save_close:
                // setCancelable(false) keeps the dialog up until one of its buttons is pressed.
                new MyAlertDialog(this, dialog)
                        .builder()
                        .setMsg("确定要放弃已录制的这首作品吗？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tick is removed before finishing so it stops refreshing this
                                // screen's views.
                                handler.removeCallbacks(mRunnale);
                                SaveRecordActivity.this.finish();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; otherwise the tick's own setProgress calls would seek the
        // player every second.
        if (fromUser) {
            if (seekBar == playSb) {
                // Progress is in milliseconds because setData sets the maximum to the duration, so
                // dragging to 90000 seeks to the 90 s mark.
                mediaPlayer.seekTo(progress);
            } else if (seekBar == voiceSb) {
                // voiceSb and accompanySb only update their labels; no volume is applied to the
                // player here.
                voiceNum.setText(progress + "");
            } else {
                accompanyNum.setText(progress + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Relies on setData having prepared the player; setData enables preview after a successful
     * prepare and disables it when loading fails.
     */
    public void play() {
        mediaPlayer.start();
        // The first progress refresh comes one second after starting, and mRunnale keeps itself
        // going from then on.
        handler.postDelayed(mRunnale, 1000);
    }

    public void pause() {
        // The player is paused only when it was actually playing; callbacks are always removed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(mRunnale);
    }

    /**
     * 设置播放的数据源并准备播放
     *
     * @param musicUrl
     */
    public void setData(String musicUrl) {
        // reset returns the player to its idle state, so setData can run again each time the
        // surface is recreated.
        mediaPlayer.reset();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(musicUrl);
            // musicType 0 plays audio only and hides the surface; any other value hides the image
            // and sends video frames to the fragment's holder.
            if (musicType == 0) {
                fragment.surfaceView.setVisibility(View.GONE);
            } else {
                fragment.imageView.setVisibility(View.GONE);
                mediaPlayer.setDisplay(fragment.holder);
            }
            // prepare blocks until the file is ready, so the duration read next is valid.
            mediaPlayer.prepare();
            total = mediaPlayer.getDuration();
            current = mediaPlayer.getCurrentPosition();
            tvTotal.setText(TimeUtil.mill2mmss(total));
            tvCurrent.setText(TimeUtil.mill2mmss(current));
            // Using the duration as the maximum makes progress values plain milliseconds.
            playSb.setMax(total);
            preview.setEnabled(true);
            playSb.setEnabled(true);
        } catch (IOException e) {
            e.printStackTrace();
            preview.setChecked(false);
            preview.setEnabled(false);
            playSb.setEnabled(false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result leaves the cover unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case USE_CAREMA:
                        //请求写存储权限
                        ActivityCompat.requestPermissions(SaveRecordActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        break;
                    case USE_CROP:
                        // This is the bitmap returned inline by the system crop screen, because
                        // startPhotoZoom asks for return-data.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        cover.setBackground(new BitmapDrawable(bitmap));
                        break;
                    // For Crop.REQUEST_CROP, resultCode is always RESULT_OK at this point, so
                    // handleCrop takes its success branch.
                    case Crop.REQUEST_CROP:
                        // Besides the cropped file being shown below, a granted permission makes
                        // doNext open the system crop screen again on photoUri.
                        ActivityCompat.requestPermissions(SaveRecordActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        handleCrop(resultCode, data);
                        break;
                    case Crop.REQUEST_PICK:
                        // The picked image is only stored here; it is cropped after the permission
                        // is granted.
                        Uri uri = data.getData();
                        if (uri != null && !uri.equals("")) {
                            photoUri = uri;
                            ActivityCompat.requestPermissions(SaveRecordActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 处理图片剪切结果的数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The cropped image's Uri is resolved to a file path and decoded; a null bitmap leaves
            // the cover as it was.
            Uri uri = Crop.getOutput(result);
            if (uri != null && !uri.equals("")) {
                String pathImg = AppUtil.getImagePath(this, uri);
                Bitmap bit = BitmapFactory.decodeFile(pathImg);
                if (bit != null) {
                    LogUtils.log("tag", "" + bit.getWidth());
                    LogUtils.log("tag", "" + bit.getHeight());
                    cover.setBackground(new BitmapDrawable(bit));
                    Thread th = new Thread() {
                        @Override
                        public void run() {

                        }
                    };
                    th.start();
                }

            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the error message carried by the crop result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //获取权限结果
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {

        // 123 is the request code used by every storage permission request in this class; a denied
        // or empty result does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限给用户同意了
                startPhotoZoom(photoUri);

            }
        }
    }

    /**
     * 调起系统剪切图片控件
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop of 200x200 pixels returned in the result's "data" extra, which
        // onActivityResult reads under USE_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, USE_CROP);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tick is removed before release so a pending run never queries the released player.
        handler.removeCallbacks(mRunnale);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Ties playback to the fragment's surface lifecycle, so the player is set up only once a
     * drawing surface exists, as video output needs.
     */
    class MySurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Runs each time the surface is created and reloads recordUrl from the start.
            setData(recordUrl);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
