/*
 * Teaches a song one lyric line at a time: for each line it plays the original vocal with the
 * accompaniment running muted beside it, pauses for a 3‑2‑1 countdown, then replays the same line
 * from the accompaniment with the original muted, and moves on to the next line. The SongDetail
 * passed in the intent supplies the lyric file, the two audio URLs and the cover, and the lyric
 * lines loaded into lrcLists drive every seek and timer through currentLine. Timing runs through
 * handler messages 111 (countdown tick), 10 (switch to accompaniment) and 222 (first play), plus
 * two runnables: teachRunnable ends each phase and mRunnable refreshes progress once a second.
 * musicTag says which phase is audible, and playState (0–3) gates play and pause, so play() does
 * nothing until the original player's onPrepared has moved playState off 0.
 */
package com.talrivik.tosing.module.ui.sing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Blur;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.view.NoMoveSeekbar;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.sing.adapter.TeachLrcAdapter;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentTeach;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 教你练歌界面：逐句播放原唱，倒计时三秒后再播放该句伴唱
 */
public class TeachActivity extends BaseActivity implements View.OnClickListener,MediaPlayer.OnCompletionListener ,AdapterListListener<String>{
    private ImageView blurry_bg,ivBack,ivPlay;//模糊背景图
    private FrameLayout videoFl;
    private RelativeLayout controlRl;
    private TextView tvName,tvCountDown,tvCurrent,tvTotal;
    private FragmentManager manager;
    private FragmentTransaction fragmentTransaction;
    private FragmentTeach fragmentVideo;
    private NoMoveSeekbar seekbar;
    private MediaPlayer accPlayer,oriPlayer;//伴唱播放器，原唱播放器

    /**
     * currentLine indexes lrcLists for the line being taught, totalLine is the list size, and
     * timeDuration is that line's length in milliseconds, end time minus start time.
     */
    private int currentLine=0,totalLine,timeDuration;
    private int current=0; //当前播放的进度
    private String musicType;//音乐类型
    private int total=0;//音乐的总时长
    private int musicTag=0;//标记，目前播放的是原唱还是原伴，0表示原唱，1表示原伴
    private int playState=0;//播放的状态码，0表示音乐还未准备好；1表示音乐准备好了，但是还未开始播放；2表示音乐开始播放了；3表示音乐暂停了

    private SongDetail songDetail;//点歌实体对象
    private String songName;//歌名
    private String singerName;//歌手名
    private String imgcover,imgHead;//歌曲封面
    private String accUrl;//伴唱地址
    private String oriUrl;//原唱地址
    private String lrcUrl;//歌词文件路径
    /**
     * Start time of the first lyric line. Both players seek here when prepared, so playback begins
     * at the first sung line instead of the intro.
     */
    private int firstTime=0;

    private ListView lrcLv;
    private TeachLrcAdapter mAdapter;
    /**
     * Stays null when the song has no lyric path or loading returns null. play() then fails inside
     * its try block and the exception is only printed.
     */
    List<LrcContent> lrcLists;

    /**
     * Shown before it is decremented, so the user sees 3, then 2, then 1.
     */
    private int countNum;//三秒倒计时数字个数

    /**
     * The single surface callback instance that onStart registers on the fragment's SurfaceHolder.
     */
    private final MySurface mySurface=new MySurface();

    /**
     * 刷新进度
     */
    Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            // Reads the position from whichever player musicTag marks as audible. The runnable
            // reschedules itself only while playState is 2 and that player is playing, so pausing
            // or a finished track ends the loop.
            if(musicTag==0){
                if(oriPlayer!=null&&playState==2&&oriPlayer.isPlaying()){
                    current=oriPlayer.getCurrentPosition();
                    tvCurrent.setText(TimeUtil.mill2mmss(current));//播放时间
                    seekbar.setProgress(current);
                    handler.postDelayed(mRunnable,1000);
                }

            }else{
                if(accPlayer!=null&&playState==2&&accPlayer.isPlaying()){
                    current=accPlayer.getCurrentPosition();
                    tvCurrent.setText(TimeUtil.mill2mmss(current));//播放时间
                    seekbar.setProgress(current);
                    handler.postDelayed(mRunnable,1000);
                }
            }


        }
    };
    /**
     * Fires when the current line's duration has elapsed. In the original phase (musicTag 0) it
     * stops both players and starts the countdown. In the accompaniment phase it advances to the
     * next line and replays it through play().
     */
    Runnable teachRunnable=new Runnable() {
        @Override
        public void run() {
            if(musicTag==0){//播放原唱
                oriPlayer.pause();//暂停原唱
                accPlayer.pause();
                // Countdown timing: 111 runs at 0 ms and shows 3, at 1000 ms it shows 2, at 2000
                // ms it shows 1, and countNum then reaches 0 so no further tick is sent. Message
                // 10 at 3000 ms starts the accompaniment.
                countNum=3;//每句暂停三秒
                tvCountDown.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(111);
                handler.sendEmptyMessageDelayed(10,3000);//三秒后播放伴唱
            }else{
                accPlayer.pause();//暂停伴唱
                oriPlayer.setVolume(1.0f,1.0f);
                // On the last line nothing is replayed. In practice switchToAccompay never posts
                // this runnable for the last line, so this branch only runs for earlier lines.
                if(currentLine<totalLine-1){
                    currentLine=currentLine+1;//重新播放下一句
                    play();
                }

            }
        }
    };

    /**
     * 切换到播放伴唱
     */
    private void switchToAccompay() {
        // The accompaniment has already moved past the start of the line during the muted original
        // phase, so it seeks back to that line's start before it becomes audible.
        tvCountDown.setVisibility(View.GONE);
        accPlayer.setVolume(1.0f,1.0f);
        oriPlayer.setVolume(0,0);//把原唱给静音
        accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());//快进到某句歌词
        accPlayer.start();//开始播放伴唱

        // Switching musicTag to 1 makes both mRunnable and teachRunnable follow their
        // accompaniment branches.
        musicTag=1;
        playState=2;
        handler.postDelayed(mRunnable,1000);
        // For the last line no timer is posted. The accompaniment plays on until it completes, and
        // onCompletion then resets the state.
        if(currentLine<totalLine-1){//如果当前还未是最后一句歌词
            // Example: a line from 12000 to 15500 ms gives timeDuration 3500, so teachRunnable
            // fires 3.5 s after the accompaniment starts.
            timeDuration=lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
            LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
            handler.postDelayed(teachRunnable,timeDuration);//根据时间延迟播放下一句歌词
        }
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
            case 10:
                switchToAccompay();
                break;
            case 111:
                // Each tick shows the current number and reschedules itself while numbers remain.
                tvCountDown.setText(""+countNum);
                countNum--;
                if(countNum>0){
                    handler.sendEmptyMessageDelayed(111,1000);
                }
                break;
            case 222:
                // Posted 100 ms after the first tap on play, once both players have been prepared.
                play();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach);
        // initView must run before initData, because getIntentData uses lrcLv, tvName and
        // blurry_bg. initData must run before initEvent, because initData creates accPlayer.
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        blurry_bg=(ImageView) findViewById(R.id.blurry_bg);

        controlRl=(RelativeLayout) findViewById(R.id.teach_rl);//控制区
        videoFl=(FrameLayout) findViewById(R.id.teach_fl);//播放区域

        ivBack=(ImageView) findViewById(R.id.teach_backIv);
        tvName=(TextView) findViewById(R.id.teach_tvName);

        tvCurrent=(TextView) findViewById(R.id.current_tv);
        tvTotal=(TextView) findViewById(R.id.total_tv);
        tvCountDown=(TextView) findViewById(R.id.teach_count_down_tv);
        seekbar=(NoMoveSeekbar) findViewById(R.id.teach_sb);
        ivPlay=(ImageView) findViewById(R.id.teach_playIv);
        lrcLv=(ListView) findViewById(R.id.teach_lv);
    }

    private void initData() {
        if(oriPlayer==null){
            oriPlayer=new MediaPlayer();
        }
        if(accPlayer==null){
            accPlayer=new MediaPlayer();
        }

        //把fragment层和activity层相关联
        fragmentVideo=new FragmentTeach();
        manager=getSupportFragmentManager();
        //开启事务
        fragmentTransaction=manager.beginTransaction();
        fragmentTransaction.replace(R.id.teach_fl,fragmentVideo);
        //提交事务
        fragmentTransaction.commit();

        getIntentData();
    }


    /**
     * 获取数据
     */
    private void getIntentData() {
        // If the extra is missing, every song field stays null and nothing is loaded or bound.
        songDetail= (SongDetail) getIntent().getSerializableExtra("songDetail");
        if(songDetail!=null){
            musicType=songDetail.getType();
            songName=songDetail.getSongName();
            singerName=songDetail.getSingerName();
            imgcover=songDetail.getImgAlbumUrl();
            imgHead=songDetail.getImgHead();
            lrcUrl=songDetail.getLrcPath();
            accUrl=songDetail.getAccPath();
            oriUrl=songDetail.getOriPath();
            if(lrcUrl!=null){
                lrcLists=LrcUtil.loadLrc(new File(lrcUrl));
                if(lrcLists!=null&&lrcLists.size()>0){
                    mAdapter=new TeachLrcAdapter(lrcLists,this);
                    mAdapter.setListener(this);
                    lrcLv.setAdapter(mAdapter);
                    // currentLine is still 0 here, so timeDuration is the length of the first
                    // line.
                    firstTime=lrcLists.get(0).getLrcTime();
                    totalLine=lrcLists.size();
                    timeDuration=lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();//时间差
                }
            }

            //绑定歌曲名
            tvName.setText(songName);

            //设置歌曲封面，并模糊处理
            if (imgcover != null && !imgcover.equals("")) {
                LogUtils.w("TAG", "imgAlbumUrl:" + imgcover + "---hashCode:" + imgcover.hashCode());
                // Any cover string containing "http" is loaded from the network; anything else is
                // decoded as a local file path.
                if (RegValUtil.containsString(imgcover, "http")) {//如果为网络图片，就加载
                    getBitmapByImageLoader(imgcover);
                } else {
                    // decodeFile returns null for an unreadable file, in which case doBlurnew
                    // falls back to the default drawable.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgcover);
                    doBlurnew(blurry_bg, bitmap);
                }
            }
        }
    }
    /**
     * 加载网络封面并设置模糊图
     */
    private void getBitmapByImageLoader(String imgAlbumUrl) {
        // Strings of six characters or fewer are ignored, so the background keeps whatever it
        // showed before.
        if (imgAlbumUrl == null || imgAlbumUrl.length() <= 6) {
            return;
        }
        ImageLoader.getDiskCache(imgAlbumUrl);
        // displayImage sets the plain image first. The listener then replaces it with a blurred
        // copy, and on failure or cancellation it uses the blurred default drawable.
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
     * Shrinks the bitmap by a factor of 20 before blurring with radius 8, so the blur works on few
     * pixels: a 1000×800 cover becomes 50×40. Posting to the view applies the result through the
     * view's message queue, which also covers calls from image-loader callbacks.
     */
    private void doBlurnew(final ImageView iv, Bitmap bitmap) {
        final int scaleRatio = 20;//图片缩放比例
        final int blurRadius = 8;//模糊程度
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.tv_mv);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaleRatio, bitmap.getHeight() / scaleRatio, false);
        final Bitmap blurBitmap = Blur.fastblur(this, scaledBitmap, blurRadius);//进行模糊处理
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


    private void initEvent() {
        // Tapping the video area toggles the song title.
        videoFl.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        // Only the accompaniment player has a completion listener, so the end of the original
        // track does not reset the state.
        accPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teach_fl:
                if (tvName.isShown()) {
                    tvName.setVisibility(View.GONE);
                } else {
                    tvName.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.teach_backIv:
                finishActivity();
                break;
            case R.id.teach_playIv://播放或暂停，
                // The first tap prepares both players synchronously and then posts 222. play()
                // acts only if the original player's onPrepared has moved playState to 1 by then,
                // which requires a positive duration.
                if(playState==0){//第一次进入，开始播放伴奏
                    prepareAcc(accUrl);
                    prepareOrigin(oriUrl);
                    handler.sendEmptyMessageDelayed(222,100);
                }else if(playState==1||playState==3){//如果处于播放暂停状态，那么就开始播放
                    play();
                }else{
                    pause();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Option 3 is a tap on a lyric. It is ignored until playback has started (state 2 or 3).
     */
    @Override
    public void click(int opt, int position, String item) {
        switch (opt){
            case 3://歌词点击
                if(playState!=0&&playState!=1){
                    currentLine=position;
                    // Clears the pending countdown ticks, accompaniment switch and line timer of
                    // the old line, so they cannot fire over the newly chosen line.
                    handler.removeMessages(111);
                    handler.removeMessages(10);
                    handler.removeCallbacks(teachRunnable);
                    play();//重新播放歌词
                }

                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        fragmentVideo.getSurfaceHolder().setKeepScreenOn(true);// 保持屏幕长亮
        // Before Honeycomb, a surface used for video playback needs the push-buffers type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            fragmentVideo.getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        fragmentVideo.getSurfaceHolder().addCallback(mySurface);

    }

    class MySurface implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only the accompaniment player is given the display, so its video is shown while the
            // original contributes audio.
            accPlayer.setDisplay(fragmentVideo.getSurfaceHolder());//设置伴唱显示窗口
            // A positive current means playback has already happened and the surface is being
            // recreated, so both players seek to the last progress instead of being prepared
            // again. On first launch both are prepared as soon as the surface exists.
            if(current>0){
                oriPlayer.seekTo(current);//从当前位置开始播放
                accPlayer.seekTo(current);
            }else{
                prepareAcc(accUrl);
                prepareOrigin(oriUrl);
            }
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

    /**
     * 准备伴唱播放器
     */
    private void prepareAcc(String url) {
        if (url==null||url.length() <= 6) {
            return;
        }

        try {
            // reset returns the player to the idle state, which setDataSource requires, so
            // preparing again on a reused player does not throw.
            accPlayer.reset();
            accPlayer.setDataSource(url);
            accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The accompaniment starts muted at the first lyric line and becomes audible
                    // only in switchToAccompay.
                    accPlayer.setVolume(0,0);
                    accPlayer.seekTo(firstTime);
                    LogUtils.w("Time","教你练歌开始时间:"+firstTime);
                }
            });
            // prepare blocks until the source is ready; only IOException is caught here.
            accPlayer.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
   准备原唱播放器
   */
    private void prepareOrigin(String url) {
        if (url==null||url.length() <= 6) {
            return;
        }
        try {
            oriPlayer.reset();
            oriPlayer.setDataSource(url);
            //准备播放
            oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    oriPlayer.setVolume(1,1);
                    accPlayer.seekTo(firstTime);

                    // The duration sets the seekbar maximum and the total-time label. Only a
                    // positive duration moves playState to 1, so a source with no known duration
                    // leaves play() inactive.
                    total = oriPlayer.getDuration();
                    if (total > 0) {
                        int vHeight = oriPlayer.getVideoHeight();//视频的高度
                        int vWidth = oriPlayer.getVideoWidth();
                        setParameter(vHeight, vWidth);//根据视频的宽高适配播放界面的高度

                        String str = TimeUtil.mill2mmss(total);
                        LogUtils.w("TAG", "str:" + str);
                        tvTotal.setText(str);//绑定总时间
                        seekbar.setMax(total);//进度条最大值为总时长
                        playState=1;//取消准备中
                    }


                }
            });
            oriPlayer.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置播放界面的宽高比
     *
     * @param vHeight 视频高度
     * @param vWidth 视频宽度
     */
    private void setParameter(int vHeight, int vWidth) {
        // Audio-only or unknown sizes report 0 and leave the layout unchanged.
        if (vHeight <= 0 || vWidth <= 0) return;
        //获取屏幕宽度
        int sWidth = SuperPlayerUtils.getScreenWidth(this);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoFl.getLayoutParams();
        //按视频比例计算播放区域高度
        params1.height = sWidth * vHeight / vWidth;
        videoFl.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) controlRl.getLayoutParams();
        //按视频比例计算控制界面高度
        params2.height = sWidth * vHeight / vWidth;
        // The control area gets the same height so it matches the video area.
        controlRl.setLayoutParams(params2);
    }

    /**
     * 播放当前音乐
     */
    private void play() {
        // In state 0 the players are not prepared, so the call does nothing.
        if(playState!=0){//如果不是第一次进入播放界面上
            tvCountDown.setVisibility(View.GONE);
            // Both players start together from the line's start, with only the original audible,
            // so the accompaniment stays aligned for the later seek.
            oriPlayer.setVolume(1,1);
            accPlayer.setVolume(0,0);
            //播放新的一句歌词
            try {
                timeDuration=lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                oriPlayer.start();
                accPlayer.start();
                LogUtils.w("Time","重新播放时间："+timeDuration+",currentLine"+currentLine);
                // Ends the original phase after the line's length, e.g. 3500 ms for a line from
                // 12000 to 15500 ms.
                handler.postDelayed(teachRunnable,timeDuration);
                musicTag = 0;
                playState=2;
                ivPlay.setImageResource(R.drawable.teach_pause);
                updateLrc();
                handler.postDelayed(mRunnable,1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据当前行，更新歌词
     */
    private void updateLrc() {


        // The adapter is null when no lyrics were loaded.
        if(mAdapter!=null){
            mAdapter.setCurrentLine(currentLine);//根据当前行来更新歌词
        }

        // Posted so the selection runs after the list has laid out. The header count is added so
        // that the row matches the lyric index.
        lrcLv.post(new Runnable() {
            @Override
            public void run() {
                lrcLv.requestFocusFromTouch();
                lrcLv.setSelection(lrcLv.getHeaderViewsCount() + currentLine);//设置刷新的位置
            }
        });
        LogUtils.w("TAG", "currentLine:"+currentLine);
    }

    /**
     * 暂停播放
     */
    private void pause() {

        // Only a playing state is paused; calls in any other state are ignored.
        if(playState==2){//处于播放状态,就暂停播放
            accPlayer.pause();
            oriPlayer.pause();
            playState=3;//此时是暂停状态
            // With the line timer removed, a later play() restarts the interrupted line from its
            // beginning.
            handler.removeCallbacks(teachRunnable);//暂停播放过后，不再播放下一句歌词

            handler.removeCallbacks(mRunnable);
            handler.removeMessages(10);//此时不再倒计时3秒了
            handler.removeMessages(111);//此时不再倒计时3秒了，也不刷新进度
            ivPlay.setImageResource(R.drawable.teach_play);
        }

    }


    private void stop(){

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With playState back at 0, the next tap on play prepares both players again and starts
        // from the first line.
        if(musicTag==1){//如果是播放伴唱完结后，重置为初始状态
            playState=0;
            currentLine=0;
            musicTag=0;
            ivPlay.setImageResource(R.drawable.teach_play);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and cancels every pending line and countdown timer.
        pause();
    }


    @Override
    protected void onDestroy() {
        // Both players are released and nulled so their native resources are freed when the screen
        // closes.
        super.onDestroy();
        if(accPlayer!=null){
            accPlayer.release();
            accPlayer=null;
        }
        if(oriPlayer!=null){
            oriPlayer.release();
            oriPlayer=null;
        }
        PowerManagerUtil.keepScreenOn(this, false);//退出播放界面时，恢复屏幕正常息屏状态
    }
}
