/*
 * Turns a list of picture paths into an MP4 slideshow, then lets the user preview it and return
 * its path to the caller. onCreate reads the pictures and a target length in seconds from the
 * intent and lays out a 16:9 area. After 500 ms, message 3 to handMsg starts a background thread
 * that runs performJcodec. performJcodec walks the pictures in order, builds 15 transition frames
 * per picture with makeChangBitmap (the current picture over the next one) and feeds them to the
 * MP4 encoder until the target length is covered. Preview uses one MediaPlayer whose state lives
 * in curSatue, which the click handler, the prepare and completion callbacks and a one-second
 * progress runnable all share.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Bitmap.BitmapBlind;
import com.talrivik.tosing.common.utils.Bitmap.BitmapRotating;
import com.talrivik.tosing.common.utils.Bitmap.BitmapScale;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.tomv.BitmapUtil;
import com.talrivik.tosing.module.tomv.Constants;
import com.talrivik.tosing.module.tomv.SequenceEncoderMp4;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the output path, the picture list and the player state in fields that both the UI thread
 * and the encoding thread started from handMsg read and write.
 */
public class Image2MVActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * DIY MV合成完成
     */
    public static final int DIY_MV = 201;
    private User user = null;

    String responsemsg = null;//网络传输错误异常时的提示语句
    int cover_width = 0;//屏幕宽度
    /**
     * Filled once in getIntentParams. performJcodec walks it in order and uses the first entry as
     * the background of the last.
     */
    private List<ImageModel> selectList = new ArrayList<ImageModel>();//合成列表
    private LocalCompose mLocalCompose = new LocalCompose();
    private SurfaceView diy_meditplay;//视频容器
    private ImageView mv_cover;//MV封面
    private GoogleApiClient client;//gms容器
    //MV流程容器
    private ImageView bt_back, bt_right;
    private TextView top_text;
    private Button diy_mv_send;//发送合成MV
    private TextView diy_mv_preview;//预览合成MV
    private TextView choose_make_type;//选择合成方式
    private MediaPlayer mediaPlayer;//播放器容器
    boolean isdoing = false;//判断当前MV合成是否在合成中true:合成中
    /**
     * times is the millisecond timestamp that names the output file. outUrl is built from it once
     * in onCreate and becomes null if encoding throws, which makes send refuse to return a result.
     */
    String times, outUrl;
    /**
     * Target length in seconds: initView shows allDuration * 1000 ms as the total, and encoding
     * stops once the counted picture time passes it.
     */
    int allDuration = 0;//选中的曲目的总时间
    /**
     * Grows by 3 per picture, so each picture counts as three seconds of the target length.
     */
    int durationCount = 0;//已合成的时长
    private SeekBar seekBar;//seekbar
    private TextView tvStart;//开始
    private TextView tvTotal;//结束

    boolean ischeck = false;//压测使用---开启模拟数据 true
    /**
     * current and total hold milliseconds from the MediaPlayer. total stays 0 until the first
     * prepare, which keeps mRunnable from doing anything.
     */
    int current;//选择的进度
    int total;//视频总进度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_make_mv);
        // The screen width in pixels sets the size of the 16:9 player and cover in initCover.
        cover_width = getResources().getDisplayMetrics().widthPixels;
        times = System.currentTimeMillis() + "";

        // The timestamp in the name makes each run write a new file in the DIY MV folder.
        outUrl = MyFileUtil.DIY_MV.toString() + File.separator + times + "diy.mp4";
        // getIntentParams must run before initView, because initView reads allDuration for the
        // total label and the first picture for the cover.
        getIntentParams();//获取传递数据
        initView();//初化布局视图
        initCover();//获取的屏幕视频封面
        if (NetInterface.isTest) {
            // The dialog cannot be cancelled, so preview and send wait until the file is written.
            showProgressDialog("\u5f00\u59cb\u5408\u6210...", false);
            // Message 3 reaches handMsg after 500 ms and starts the encoding thread there.
            handler.sendEmptyMessageDelayed(3, 500);
        } else {
            showProgressDialog("\u5f00\u59cb\u5408\u6210...", false);
            handler.sendEmptyMessageDelayed(3, 500);
        }
        // The app indexing client is only built here. onStart connects it and onStop disconnects
        // it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * 获取传递的图片的集合
     */
    private void getIntentParams() {
        List<ImageModel> list = new ArrayList<>();
        // With ischeck true, eleven crop-folder paths named diyimage0.png to diyimage10.png and a
        // 60-second length are used in place of the intent extras.
        if (true == ischeck) {
            for (int n = 0; n < 11; n++) {
                ImageModel mImageModel = new ImageModel();
                String imageurl = MyFileUtil.DIY_CROP.toString() + File.separator + "diyimage" + n + ".png";

                mImageModel.setEdpath(imageurl);
                list.add(mImageModel);
            }
            allDuration = 60;
            LogUtils.sysout("\u5f55\u5236\u65f6\u957fallDuration=" + allDuration);

        } else {
            Intent intent = getIntent();
            // Without an intent the list stays empty and allDuration stays 0, so the encoder gets
            // no frames and preview refuses to start.
            if (intent == null)
                return;
            list = (List<ImageModel>) intent.getSerializableExtra("selectList");
            mLocalCompose = (LocalCompose) intent.getSerializableExtra("LocalCompose");
            // The duration extra is in seconds. A missing extra gives 0.
            allDuration = intent.getIntExtra("duration", 0);
            LogUtils.sysout("\u5f55\u5236\u65f6\u957fallDuration=" + allDuration);
        }


        // A null or empty list leaves selectList empty, and the preview and type buttons check for
        // that.
        if (null == list || list.isEmpty()) {
            return;
        }
        selectList.addAll(list);
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // One MediaPlayer serves every preview. onCompletion resets curSatue, so the next preview
        // click prepares the file again.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        //初始化布局视图
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        diy_mv_send = (Button) findViewById(R.id.bt_diy_mv_send);
        diy_mv_preview = (TextView) findViewById(R.id.tv_diy_mv_preview);
        choose_make_type = (TextView) findViewById(R.id.diy_choose_make_type);
        diy_meditplay = (SurfaceView) findViewById(R.id.sf_diy_meditplay);
        mv_cover = (ImageView) findViewById(R.id.iv_mv_cover);
        //视频控制进度条设置
        tvStart = (TextView) findViewById(R.id.local_player_start);
        tvTotal = (TextView) findViewById(R.id.local_player_end);
        seekBar = (SeekBar) findViewById(R.id.local_player_sb);
        top_text.setText("DIY\u6211\u7684MV");
        if (allDuration > 0) {
            // allDuration is in seconds, so 60 becomes 60000 ms for the total label before any
            // preview has run.
            tvTotal.setText(TimeUtil.mill2mmss(allDuration * 1000));
        }
        bt_right.setVisibility(View.GONE);//隐藏复制列表右边的按钮
        bt_back.setOnClickListener(this);
        diy_mv_send.setOnClickListener(this);
        diy_mv_preview.setOnClickListener(this);
        choose_make_type.setOnClickListener(this);
        if (selectList != null && !selectList.isEmpty()) {
            // The cover shows the first picture, loaded through a file URI. A null or empty path
            // leaves the cover at its layout visibility.
            if (selectList.get(0).getEdpath() != null && !selectList.get(0).getEdpath().equals("")) {
                mv_cover.setVisibility(View.VISIBLE);
                ImageLoader.getImageViewLoad(mv_cover,
                        "file:///" + selectList.get(0).getEdpath(),
                        R.drawable.tv_mv);
            }
        }
        // The player renders into this SurfaceView only after AccSurface hands it the holder.
        diy_meditplay.getHolder().addCallback(new AccSurface());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by mRunnable arrives with fromUser false, so
                // it never seeks the player back. Progress is in milliseconds because previewVideo
                // sets the maximum to the player duration.
                if (fromUser) {
                    //拖动时修改视频进度
                    LogUtils.w("TAG", "progress" + progress);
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
    }

    /**
     * 根据屏幕宽度设置视频和相关的宽度
     */
    private void initCover() {
        // The height is width * 9 / 16 in integer math, so a screen 1080 px wide gives 607 px. The
        // cover and the surface share this one params object.
        RelativeLayout.LayoutParams mRelayParams = new RelativeLayout.LayoutParams(cover_width, cover_width * 9 / 16);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(cover_width,
                (cover_width * 9 / 16) + DensityUtil.dip2px(Image2MVActivity.this, 30.0f));
        mv_cover.setLayoutParams(mRelayParams);
        mv_cover.invalidate();
        diy_meditplay.setLayoutParams(mRelayParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diy_choose_make_type://选择合成方式

                // This button only shows a message. The first message appears when more than two
                // pictures are present.
                if ((selectList != null) & (selectList.size() > 2)) {
                    toast("\u9009\u62e9\u5408\u6210\u65b9\u5f0f");
                } else {
                    toast("\u83b7\u53d6\u4e0d\u5230\u76f8\u5173\u56fe\u7247\u4fe1\u606f\uff0c\u8bf7\u91cd\u65b0\u786e\u8ba4");
                }
                break;
            case R.id.tv_diy_mv_preview://预览合成

                // Preview needs at least ten pictures. With fewer, it shows the second message and
                // returns.
                if (curSatue == -1 || selectList == null || selectList.size() < 10) {
                    if (curSatue == -1) {
                        toast("\u6b63\u5728\u5408\u6210\u4e2d\uff0c\u8bf7\u7a0d\u540e\u3002");
                    } else {
                        toast("\u83b7\u53d6\u4e0d\u5230\u76f8\u5173\u56fe\u7247\u4fe1\u606f\uff0c\u5408\u6210\u4e0d\u6210\u529f\u3002");
                    }

                    return;
                }

                // State 0 means nothing is prepared (never played, or finished), so the file is
                // loaded again. Any other state toggles between play and pause.
                if (curSatue == 0) {
                    //播放mv视频
                    previewVideo(mediaPlayer, outUrl);
                } else {
                    playOrStop();//播放or暂停
                }
                break;
            case R.id.bt_diy_mv_send://发送合成MV
                // outUrl is null only after encoding has thrown.
                if (null == outUrl || outUrl.isEmpty()) {
                    toast("\u5408\u6210\u4e0d\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u5408\u6210\uff01");
                    return;
                }
                Intent dataResult = new Intent();
                Bundle b = new Bundle();
                b.putString("mvurl", outUrl);
                dataResult.putExtras(b);
                // The caller reads the path from the mvurl extra under result code DIY_MV.
                setResult(DIY_MV, dataResult);
                LogUtils.sysout("Image2MVActivity\u5408\u6210MV\u5730\u5740" + outUrl);
                //返回重新绘制界面
                finishActivity();
                break;
            case R.id.back_last://返回键

                // While the encoding thread runs, back asks for confirmation first. The negative
                // listener does nothing.
                if (true == isdoing) {
                    new AlertDialog(Image2MVActivity.this).builder()
                            .setTitle("\u6e29\u99a8\u63d0\u793a")
                            .setMsg("\u6b63\u5728\u5408\u6210\u4e2d\uff0c\u786e\u8ba4\u8981\u653e\u5f03\u5417\uff1f")
                            .setPositiveButton("\u786e\u8ba4\u9000\u51fa", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishActivity();
                                }
                            }).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    finishActivity();
                }

                break;

        }
    }

    /**
     * Jecodec MV合成引擎
     */
    private void performJcodec() {
        // isdoing is set here and cleared in handMsg when encoding ends, so until then back asks
        // before leaving.
        isdoing = true;
        // The counters restart on each run. times is refreshed, but outUrl keeps the path built in
        // onCreate, so the encoder writes to that file.
        durationCount = 0;
        times = System.currentTimeMillis() + "";
        // Pictures are decoded with sampling toward 480 by 270, the same size that the scaling
        // transitions in makeChangBitmap divide down from.
        int w = 480;
        int h = 270;
        try {
            String pictures = Constants.FILE_SCREEN_FLODER;
            LogUtils.sysout("performJcodec:\u6267\u884c\u5f00\u59cb" + pictures);
            File file = new File(pictures);

            File out = new File(outUrl);

            // Frames are handed in order to encodeImage, and finish completes the file after the
            // loops.
            SequenceEncoderMp4 se = new SequenceEncoderMp4(out);
            file.listFiles();

            //每张图片的转场帧数
            int xh = 15;
            //图片的个数
            int listsize = selectList.size();
            Bitmap bgframe, frame;
            Random random;
            LogUtils.sysout(" \u56fe\u7247\u4e2a\u6570 " + listsize);
            // The outer loop allows up to 100 passes over the list. The length check below
            // normally ends the loops long before that.
            for (int i = 0; i < 100; i++) {
                LogUtils.sysout(" \u5faa\u73af\u6b21\u6570 \uff1a" + i);
                for (int j = 0; j < listsize; j++) {
                    durationCount += 3;
                    int i1 = (int) (Math.random() * 10);
                    frame = BitmapUtil.decodeSampledBitmapFromFile(selectList.get(j).getEdpath(), w, h);
                    // Each picture is drawn over the one after it, and the last over the first, so
                    // every transition runs between neighbours in the list.
                    if (j + 1 < listsize) {
                        bgframe = BitmapUtil.decodeSampledBitmapFromFile(selectList.get(j + 1).getEdpath(), w, h);
                    } else {
                        bgframe = BitmapUtil.decodeSampledBitmapFromFile(selectList.get(0).getEdpath(), w, h);
                    }
                    random = new Random();
                    // nextInt(10) % 6 gives types 0 to 5 only. Types 0 to 3 are twice as likely as
                    // 4 and 5; for example, 7 maps to 1 and 4 has no second source.
                    int type = random.nextInt(10) % 6;
                    // k runs from 1 to 15 and is the count argument that drives each transition's
                    // progress.
                    for (int k = 1; k <= xh; k++) {
                        // A frame that throws is logged and skipped, and the run continues.
                        try {
                            Bitmap newbim = makeChangBitmap(frame, bgframe, type, k);
                            se.encodeImage(newbim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //达到选中曲目的时长后结束合成
                        if (allDuration <= ((durationCount - 3))) {
                            // Setting i past 100 ends the outer loop and the picture loop, and
                            // this break leaves the frame loop. With 11 pictures and allDuration
                            // 60, pictures 1 to 20 get 15 frames each (300 frames). durationCount
                            // reaches 63 at the 21st picture (round 2, j = 9), which gets one
                            // frame. With allDuration 0, only the first picture gets one frame.
                            i = 101;
                            LogUtils.sysout("allDuration: \u65f6\u957f\u63a7\u5236\uff01" + allDuration + "i = " + i + " j = " + j);
                            closeProgressDialog();
                            break;
                        }
                    }
                    if (i > 100) {
                        break;
                    }
                }
            }
            // Setting curSatue to 0 after finish tells the preview button to load the new file.
            se.finish();
            curSatue = 0;
            closeProgressDialog();
            LogUtils.sysout("performJcodec: \u6267\u884c\u5b8c\u6210");
            //通知媒体库扫描生成的MV
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(out)));

        } catch (IOException e) {
            e.printStackTrace();
            // After an IO failure, outUrl is null, so preview has nothing to load and send shows
            // its error.
            outUrl = null;
            closeProgressDialog();
            LogUtils.sysout("performJcodec: \u6267\u884c\u5f02\u5e38 " + e.toString());
        }
        // This is reached after success and after an IOException. Other exceptions skip it and
        // land in the catch in handMsg.
        closeProgressDialog();
    }


    /**
     * Builds one transition frame: stp is the current picture, bgbitmap the next one, sw the
     * effect type and count the frame number from 1 to 15. It returns null when stp is null or sw
     * matches no case, and that null is passed on to encodeImage.
     */
    public Bitmap makeChangBitmap(Bitmap stp, Bitmap bgbitmap, int sw, int count) {
        Bitmap bitmap = null;
        if (null == stp) {
            return null;
        }

        Bitmap fristBitmap = null;
        switch (sw) {
            case 0:
                // Case 0 shrinks the current picture step by step. Count 5 gives 480/1.5 = 320 by
                // 180 and count 10 gives 240 by 135. Count 11 jumps to 480/2.2 = 218 by 122, and
                // count 15 reaches 160 by 90.
                int stepscount = 10;
                if (count <= stepscount) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0 / (1 + 0.1 * count)),
                            (int) (270.0 / (1 + 0.1 * count)), false);
                } else if ((count > stepscount) && (count <= 15)) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0f / (2 + (0.2f) * (count - stepscount))),
                            (int) (270.0f / (2 + (0.2f) * (count - stepscount))), false);
                } else if (count >= 15) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0f / (3 + (1.2f) * (count - 20))),
                            (int) (270.0f / (3 + (1.2f) * (count - 20))), true);
                }

                // The offset is the background size minus the shrunk size, which pins the shrunk
                // picture to the bottom-right corner.
                bitmap = mergeBitmap(bgbitmap, fristBitmap, (bgbitmap.getWidth() * (1.0f) - fristBitmap.getWidth()),
                        (bgbitmap.getHeight() * (1.0f) - fristBitmap.getHeight()));

                break;
            case 1:
                // Case 1 uses the same shrinking steps but keeps the picture at the top-left
                // corner.
                stepscount = 10;
                if (count <= stepscount) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0 / (1 + 0.1 * count)),
                            (int) (270.0 / (1 + 0.1 * count)), false);
                } else if ((count > stepscount) && (count <= 15)) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0f / (2 + (0.2f) * (count - stepscount))),
                            (int) (270.0f / (2 + (0.2f) * (count - stepscount))), false);
                } else if (count >= 15) {
                    fristBitmap = BitmapScale.scaleImage(stp, (int) (480.0f / (3 + (1.2f) * (count - 20))),
                            (int) (270.0f / (3 + (1.2f) * (count - 20))), true);
                }
                bitmap = mergeBitmap(bgbitmap, fristBitmap, (0.0f), (0.0f));
                break;
            case 2:
                // Case 2 fades the current picture out over the next one. Alpha is 100 for counts
                // 1 to 3, then falls by 8 per step from count 4 (count 12 gives 36), and is 20
                // from count 13. Paint alpha runs from 0 to 255, so even 100 is partly
                // see-through.
                int delay = 4;
                if (count < delay) {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, 0.0f, (0.0f), 100);
                } else if (count < (delay + 9)) {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, 0.0f, (0.0f), 100 - ((count - delay) * 8));
                } else {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, (0.0f), (0.0f), 20);
                }
                break;
            case 3:
                // Case 3 fades the picture in. Alpha is 20 for counts 1 to 4, count * 5 - 5 for
                // counts 5 to 9 (20 up to 40), and 100 from count 10.
                delay = 5;
                if (count < delay) {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, 0.0f, (0.0f), 20);
                } else if (count < 10) {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, 0.0f, (0.0f), (count * 5) - 5);
                } else {
                    bitmap = mergeBitmapAlpha(bgbitmap, stp, (0.0f), (0.0f), 100);
                }
                break;
            case 4:
                // Case 4 slides the picture right by 7% of its width per frame. At count 15 the
                // offset is 1.05 widths, past its own width.
                float stepsL = 0.07f;
                bitmap = mergeBitmap(bgbitmap, stp, stp.getWidth() * stepsL * count,
                        0.0f);
                break;
            case 5:
                stepsL = 0.07f;
                // Case 5 slides the picture down the same way, by 7% of its height per frame.
                bitmap = mergeBitmap(bgbitmap, stp, 0.0f, stp.getHeight() * stepsL * count);
                break;
            case 6:
                bitmap = BitmapBlind.Overlay(bgbitmap, stp);
                break;
            case 7:
                bitmap = BitmapBlind.Pintu(stp);
                break;
            case 8:
                // Case 8 rotates by 6 degrees per frame, which is 90 degrees at count 15.
                if (count >= 15) {
                    fristBitmap = BitmapRotating.rotaingImageView(count * 6, stp, true);
                } else {
                    fristBitmap = BitmapRotating.rotaingImageView(count * 6, stp, false);
                }
                bitmap = mergeBitmap(bgbitmap, fristBitmap, (0.0f), (0.0f));
                break;
            case 13:
                if (count <= 5) {
                    bitmap = mergeBitmap(bgbitmap, stp, 0.0f, 0.0f);
                } else {
                    //百叶窗效果
                    fristBitmap = BitmapBlind.Blind(stp, count - 5);

                    //合并
                    bitmap = mergeBitmap(bgbitmap, fristBitmap, 0.0f, 0.0f);
                }
                bitmap = mergeBitmap(bgbitmap, stp, (0.0f), (0.0f));
                break;


        }

        return bitmap;
    }

    /**
     * 合并带有透明度的图片
     *
     * @param firstBitmap
     * @param secondBitmap
     * @param x
     * @param y
     * @param alpha
     * @return
     */
    private Bitmap mergeBitmapAlpha(Bitmap firstBitmap, Bitmap secondBitmap, Float x, Float y, int alpha) {
        // The output takes the size and config of firstBitmap, so any part of secondBitmap outside
        // that area is cut off. firstBitmap is drawn opaque, then secondBitmap at (x, y) with the
        // given Paint alpha.
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, x, y, paint);

        return bitmap;
    }

    /**
     * Uses the same layering as mergeBitmapAlpha, with secondBitmap drawn opaque at (x, y).
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, Float x, Float y) {
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());

        Paint paint = new Paint();
        paint.setAlpha(20);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, x, y, null);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 0-未播放或播放完成 1-准备完成 2-播放中 3-暂停
     */
    int curSatue;//播放器的状态

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("\u8054\u7f51\u767b\u5f55\u51fa\u73b0\u7f51\u7edc\u5f02\u5e38\u9519\u8bef");
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                finishActivity();
                break;
            case 3:
                // Encoding runs off the UI thread, so the progress dialog draws and back still
                // works while the frames are made.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            performJcodec();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any other exception from encoding also sets outUrl to null, so send
                            // refuses to return a result.
                            outUrl = null;
                        }
                        isdoing = false;
                    }
                }).start();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting comes before the indexing start. onStop undoes both in reverse order: it ends
        // the action, then disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the player makes mRunnable return at its null check if it is still
        // queued.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Resetting the state to 0 stops mRunnable from rescheduling itself and makes the next preview
     * click prepare the file again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放完成
        curSatue = 0;
    }

    /**
     * Updates the elapsed label and the seek bar, then posts itself again after a second while the
     * state is 2 and the player is playing. Pausing or completion ends the chain.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (total == 0 || mediaPlayer == null) {
                    return;
                }

                if (curSatue == 2 && mediaPlayer.isPlaying()) {
                    current = mediaPlayer.getCurrentPosition();
                    tvStart.setText(TimeUtil.mill2mmss(current));
                    seekBar.setProgress(current);
                    handler.postDelayed(mRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 准备播放
     *
     * @param mp
     * @param url
     */
    private void previewVideo(final MediaPlayer mp, final String url) {

        // Hides the cover, then resets the player and loads url asynchronously. Playback begins in
        // onPrepared through playOrStop.
        if (mp == null || url == null) {
            return;
        }

        mv_cover.setVisibility(View.GONE);

        // reset returns the player to its idle state, which setDataSource requires when a previous
        // preview is still loaded.
        mp.reset();
        curSatue = 0;
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    curSatue = 1;
                    total = mp.getDuration();
                    current = mp.getCurrentPosition();
                    tvStart.setText(TimeUtil.mill2mmss(current));
                    // The total label shows 4 seconds less than the media duration, so 63000 ms is
                    // shown as 59000 ms.
                    tvTotal.setText(TimeUtil.mill2mmss(total - 4000));
                    seekBar.setMax(total);
                    seekBar.setProgress(current);
                    // curSatue is 1 at this point, so playOrStop takes its start branch.
                    handler.postDelayed(mRunnable, 1000);
                    playOrStop();
                }
            });
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放或停止
     */
    private void playOrStop() {

        if (mediaPlayer == null) {
            return;
        }

        // It pauses only when the state says playing and the player agrees. Otherwise it starts,
        // which covers states 1 and 3.
        if (curSatue == 2 && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setTextBg(false);//设置暂停
            curSatue = 3;
        } else {
            mediaPlayer.start();
            curSatue = 2;
            handler.postDelayed(mRunnable, 1000);
            setTextBg(true);//设置播放
        }

    }

    /**
     * 设置文本框背景图片与内容
     *
     * @param isPlaying
     */
    private void setTextBg(boolean isPlaying) {
        if (isPlaying) {
            // setCompoundDrawables draws using the drawable's bounds, so they are first set to its
            // minimum size. The icon goes in the top slot.
            Drawable drawable_start = getResources().getDrawable(R.mipmap.diy_make_mv_stop);
            drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
            diy_mv_preview.setCompoundDrawables(null, drawable_start, null, null);
            diy_mv_preview.setText("\u6682\u505c");
        } else {
            Drawable drawable_start = getResources().getDrawable(R.mipmap.diy_make_mv_preview);
            drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
            diy_mv_preview.setCompoundDrawables(null, drawable_start, null, null);
            diy_mv_preview.setText("\u9884\u89c8");
        }
    }


    /**
     * Builds the view action passed to both the AppIndex start and end calls.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Image2MV Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    class AccSurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The player gets its display only here, once the surface exists.
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.w("TAG", "surfaceChanged,width=" + width + ",height=" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.w("TAG", "surfaceDestroyed");
        }
    }


}
