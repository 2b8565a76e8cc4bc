/*
 * Plays a song through two MediaPlayers, one for the original track and one for the accompaniment,
 * while a MediaRecorder captures the microphone, and shows progress, time and synced lyrics.
 * initViews binds the widgets, initData embeds a PracticeMusicFragment, creates the players and
 * recorder and starts the lyric download, and onStart adds a surface callback that prepares both
 * tracks once the child's surface exists. play() starts whichever player musicTag selects, starts
 * the once-a-second mRunnable and, on its first call, starts recording on a worker thread. The
 * state and musicTag fields are shared by the click handlers, the seek bar and the progress
 * runnable. Lyrics are written to a temp file, parsed into sorted LrcContent entries and handed to
 * the LrcView on the UI thread.
 */
package com.talrivik.tosing.module.ui.recordermusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talrivik.tosing.module.ui.practicesinging.PracticeMusicFragment;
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

@SuppressLint("ValidFragment")
public class RecordNoCameraFragment extends BaseFragment implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Public message codes 0 to 5; handMsg in this class ignores every message.
     */
    public static final int READ_LOC_FAIL = 0;
    public static final int READ_LOC_OK = 1;
    public static final int QUERY_ONLINE = 2;
    public static final int QUERY_ONLINE_OK = 3;
    public static final int QUERY_ONLINE_NULL = 4;
    public static final int QUERY_ONLINE_FAIL = 5;
    /**
     * Local file the downloaded lyrics are written to, named from the current milliseconds on each
     * loadLrcView call.
     */
    File temp;
    /**
     * play() sets this to 1. While it is 0, the camera and drawer buttons respond and the next
     * play() starts a recording.
     */
    public int state;//录制状态，0为准备录制
    public CheckBox accompany;
    /**
     * Output file of the latest startRecord call; repeat deletes it before recording again.
     */
    public File saveFilePath;
    /**
     * Replaced with a new list by each loadLrc call, which runs on the network callback thread.
     */
    public List<LrcContent> lrclists;
    SongBean songBean;
    private Context context;//上下文对象
    private RecorderMusicActivity activity;
    private View view;
    /**
     * Runs mRunnable and posts the recording-failure toast, so both run on the thread that created
     * the fragment.
     */
    private Handler handler = new Handler();//Handler对象
    private String recorderPath;//路径
    private DrawerLayout drawerLayout;
    private FragmentManager manager;
    private FrameLayout music;
    private ImageView back;
    private TextView tvName;
    private TextView tvCurrent;
    private TextView tvTotal;
    private SeekBar seekBar;
    private TextView hand;
    private TextView whistle;
    private TextView cheer;
    private TextView camera;
    private TextView more;
    private LrcView lrcView;

    /**
     * Shared by all three effect players in playVoice and closed after each use.
     */
    private AssetFileDescriptor fileDescriptor;
    private PracticeMusicFragment fragment;

    private MediaPlayer handPlayer;
    private MediaPlayer whistlePlayer;
    private MediaPlayer cheerPlayer;

    private MediaPlayer oriPlayer; // 原唱
    private MediaPlayer accPlayer; // 伴唱

    private String oriUrl;//网络原歌路径
    private String accUrl;//网络伴唱路径
    String lrcUrl;
    String songName;
    String imgBack;
    private MediaRecorder mediaRecorder;
    /**
     * Duration in milliseconds of the player prepared last in setData. While it is 0, mRunnable
     * does nothing.
     */
    private int total;
    private int current;
    private String musicType = "audio";
    /**
     * 0 makes the seek bar, play() and mRunnable drive oriPlayer, 1 makes them drive accPlayer.
     */
    int musicTag = 1;//1为伴唱，0为原唱

    /**
     * The context must be a RecorderMusicActivity, or the cast below throws ClassCastException.
     * musicType is replaced by the song's type, and a type other than "audio" or "video" makes
     * setData hide neither child view.
     */
    public RecordNoCameraFragment(DrawerLayout drawerLayout, Context context, SongBean songBean) {
        this.drawerLayout = drawerLayout;
        this.context = context;
        this.songBean = songBean;//获取到歌曲对象，获取歌曲信息
        this.activity = (RecorderMusicActivity) context;


        this.oriUrl = songBean.getYcUrl();//获取原歌路径
        this.accUrl = songBean.getBzUrl();//获取伴唱路径
        this.lrcUrl = songBean.getGcUrl();//获取歌词路径
        this.songName = songBean.getname();//获取歌名
        this.musicType = songBean.getType();//获取类型 音乐或视频
        this.imgBack = songBean.getimgAlbumUrl();//获取专辑图片
    }



    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_no_camera;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        // 初始化alertDialog
        view = LayoutInflater.from(getActivity()).inflate(R.layout.quchang_alertdialog, null);

        // Binds the widgets from the inflated layout and shows the song name; the click and seek
        // listeners are attached later in initEvents.
        music = (FrameLayout) root.findViewById(R.id.activity_save_fl);
        back = (ImageView) root.findViewById(R.id.activity_save_close);
        tvName = (TextView) root.findViewById(R.id.activity_save_name);
        tvCurrent = (TextView) root.findViewById(R.id.activity_save_tvCurrent);
        tvTotal = (TextView) root.findViewById(R.id.activity_save_tvTotal);
        seekBar = (SeekBar) root.findViewById(R.id.activity_save_playSb);
        hand = (TextView) root.findViewById(R.id.fragment_no_camera_hand);
        whistle = (TextView) root.findViewById(R.id.fragment_no_camera_whistle);
        cheer = (TextView) root.findViewById(R.id.fragment_no_camera_cheer);
        accompany = (CheckBox) root.findViewById(R.id.fragment_no_camera_accompany);
        camera = (TextView) root.findViewById(R.id.fragment_no_camera_camera);
        more = (TextView) root.findViewById(R.id.fragment_no_camera_more);
        lrcView = (LrcView) root.findViewById(R.id.fragment_no_camera_lyric);
        tvName.setText(songName);

    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvents() {
        back.setOnClickListener(this);//退出
        hand.setOnClickListener(this);//拍手
        whistle.setOnClickListener(this);//口哨
        cheer.setOnClickListener(this);//欢呼
        accompany.setOnClickListener(this);//原唱还是伴唱
        camera.setOnClickListener(this);//打开摄像头
        more.setOnClickListener(this);//更多
        // Progress is in milliseconds because setData sets the bar's maximum to the track
        // duration. mRunnable's setProgress calls arrive with fromUser false, so they do not seek
        // the player again.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {//当是用户拖动时
                    LogUtils.w("TAG", "progress" + progress);
                    // Only the active player is moved; the other keeps its old position until the
                    // original/accompaniment switch copies the position over.
                    if (musicTag == 0) {//调整当前所用播放器的进度
                        oriPlayer.seekTo(progress);//进度的调整
                    } else {
                        accPlayer.seekTo(progress);//进度的调整
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//拖动开始的时候回调

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//拖动结束的时候回调

            }
        });
    }

    @Override
    protected void initData() {


        //获取fragment对象
        manager = getChildFragmentManager();
        // Puts the song view (album image or video surface) into the frame; setData and onStart
        // later read its surfaceView, imageView and holder fields.
        FragmentTransaction transaction = manager.beginTransaction();
        fragment = new PracticeMusicFragment();//歌曲的视图展示（音频，取代了播放器的视图展示）
        transaction.replace(R.id.activity_save_fl, fragment);
        transaction.commit();

        // Hands the album image URL to the child fragment.
        Bundle bundle = new Bundle();
        bundle.putString("imgBack", imgBack);
        fragment.setArguments(bundle);//传递数据给fragment

        // The null checks let a repeated initData call reuse existing objects. Only oriPlayer is
        // attached to the lyric view.
        if (oriPlayer == null) {
            oriPlayer = new MediaPlayer();//创建原歌播放器
            lrcView.setMediaPlayer(oriPlayer);
        }
        if (accPlayer == null) {
            accPlayer = new MediaPlayer();//创建伴唱播放器
        }
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();//创建录音器
        }

        //下载并加载歌词
        loadLrcView();


    }

    @Override
    public void onStart() {
        super.onStart();

        // Prepared and completion callbacks are registered, but both handlers in this class are
        // empty.
        oriPlayer.setOnPreparedListener(this);
        accPlayer.setOnPreparedListener(this);
        oriPlayer.setOnCompletionListener(this);
        accPlayer.setOnCompletionListener(this);
        fragment.holder.setKeepScreenOn(true);//当进入该界面时保持屏幕常亮
        fragment.holder.addCallback(new MySurface());
    }

    /**
     * Tracks are prepared only once the surface exists because in video mode setData attaches the
     * player to this holder. Both URLs must be longer than 6 characters. accPlayer is prepared
     * first and oriPlayer second, so total and the seek bar end up using oriPlayer's duration.
     * Both prepare calls block the UI thread.
     */
    class MySurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            if (accUrl.length() > 6 && oriUrl.length() > 6) {
                setData(accPlayer, accUrl);
                setData(oriPlayer, oriUrl);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    public int getPlayState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_save_close://退出
                // The exit prompt appears only while either track is playing. Otherwise the
                // screen closes at once.
                if (oriPlayer.isPlaying() || accPlayer.isPlaying()) {//播放状态时，弹出退出确认对话框
                    backDialog();
                } else {//退出录制界面
                    getActivity().finish();
                }
                break;
            // Each effect button creates its own player on first use. A tap while that sound is
            // still playing is ignored by playVoice.
            case R.id.fragment_no_camera_hand://拍手
                if (handPlayer == null) {
                    handPlayer = new MediaPlayer();
                }
                playVoice(handPlayer, "sound/hand.mp3");
                break;
            case R.id.fragment_no_camera_whistle://口哨
                if (whistlePlayer == null) {
                    whistlePlayer = new MediaPlayer();
                }
                playVoice(whistlePlayer, "sound/whistle.mp3");
                break;
            case R.id.fragment_no_camera_cheer://欢呼
                if (cheerPlayer == null) {
                    cheerPlayer = new MediaPlayer();
                }
                playVoice(cheerPlayer, "sound/cheer.mp3");
                break;
            // Example: with the accompaniment at 42000 ms, checking the box pauses accPlayer,
            // starts oriPlayer and seeks it to 42000, then restarts mRunnable so it reads
            // oriPlayer. If nothing is playing in the checked branch, only musicTag changes. The
            // unchecked branch seeks accPlayer before its isPlaying test, so the position is
            // copied even while paused.
            case R.id.fragment_no_camera_accompany://伴唱原唱转换
                // The position is read from the player that is active before the switch.
                int postion = musicTag == 0 ? oriPlayer.getCurrentPosition() : accPlayer.getCurrentPosition();
                if (accompany.isChecked()) {
                    accompany.setText("home_origin_update");
                    musicTag = 0;
                    if (state != 0) {
                        if (accPlayer.isPlaying()) {
                            accPlayer.pause();
                            oriPlayer.start();
                            oriPlayer.seekTo(postion);
                            handler.removeCallbacks(mRunnable);
                            handler.postDelayed(mRunnable, 1000);
                        }
                    }
                } else {
                    accompany.setText("camera_accompany");
                    musicTag = 1;
                    if (state != 0) {
                        accPlayer.seekTo(postion);
                        if (oriPlayer.isPlaying()) {
                            oriPlayer.pause();
                            accPlayer.start();
                            handler.removeCallbacks(mRunnable);
                            handler.postDelayed(mRunnable, 1000);

                        }
                    }
                }
                break;
            // Camera and drawer open only before playback has started.
            case R.id.fragment_no_camera_camera://摄像头
                if (state == 0) {
                    openCamera();
                }
                break;
            case R.id.fragment_no_camera_more://更多
                if (state == 0) {
                    drawerLayout.openDrawer(Gravity.RIGHT);//更多功能即打开抽屉
                }
                break;
        }
    }

    /**
     * 播放声音
     *
     * @param player
     * @param url
     */
    public void playVoice(MediaPlayer player, String url) {

        // The asset descriptor carries an offset and length because the asset may sit inside a
        // larger file. If the player is already playing, the call only opens and closes the
        // descriptor. The player is reset first so that it can be loaded again after an earlier
        // sound, and prepare blocks until the short clip is ready.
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
     * 打开摄像头
     */
    public void openCamera() {
        // The dialog reuses the single inflated view, and a view can have only one parent, so it
        // is first detached from any earlier dialog. Otherwise adding it again would throw
        // IllegalStateException.
        if (state == 0) {
            FrameLayout parent = (FrameLayout) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            new MyAlertDialog(getActivity(), view).builder().setMsg("“示例”请求打开您的摄像头").setCancelable(false)

                    .setPositiveButton("允许", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accepting sets the activity's tag to 1 and asks the activity to show
                            // its camera fragment.
                            activity.tag = 1;
                            activity.openCameraFragment();
                        }
                    }).setNegativeButton("静止（15S）", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();

        }
    }

    /**
     * dialog关闭
     */
    public void backDialog() {
        // The shared dialog view is detached here for the same reason as in openCamera.
        FrameLayout parent = (FrameLayout) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        new MyAlertDialog(getActivity(), view).builder().setMsg("录制还没结束，确定要退出吗？").setCancelable(false)

                .setPositiveButton("确定", new View.OnClickListener() {
                    // Confirming releases both track players and sets them to null so later null
                    // checks skip them, stops and releases the recorder, cancels the progress
                    // updates and closes the activity.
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
                            stopRecord();
                            mediaRecorder.release();
                        }
                        handler.removeCallbacks(mRunnable);//移除更新任务
                        getActivity().finish();//关闭录制界面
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
     * @param sec 跳过秒数
     */
    public void skipPrelude(int sec) {
        // Seconds to milliseconds, e.g. 10 becomes 10000. Both players are moved.
        oriPlayer.seekTo(sec * 1000);
        // Both players are moved, so switching tracks afterwards finds them at the same point.
        accPlayer.seekTo(sec * 1000);
    }

    /**
     * 播放
     */
    public void play() {
        // On the first call the buffering listener is attached to both players. Later calls only
        // resume the active player.
        if (state == 0) {
            oriPlayer.setOnBufferingUpdateListener(this);
            accPlayer.setOnBufferingUpdateListener(this);
        }
        if (musicTag == 0) {
            oriPlayer.start();
        } else {
            accPlayer.start();
        }
        // The callback is removed before posting, so only one progress chain runs at a time.
        handler.removeCallbacks(mRunnable);
        handler.postDelayed(mRunnable, 1000);//延迟1s
        // Recording starts only on the first call, on its own thread, so prepare does not block
        // the UI. state becomes 1 right after, which stops later calls from starting more
        // recordings.
        if (state == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startRecord();
                }
            }).start();
        }
        state = 1;

    }

    /**
     * 开始录音
     */
    public void startRecord() {
        // reset lets the same recorder be used again. Source, format and encoder must be set in
        // this order, before the output file and before prepare, as MediaRecorder requires.
        mediaRecorder.reset();//恢复到未初始化状态
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        // The file name has one-second resolution, so two starts within the same second write to
        // the same file. createNewFile returns false when the file already exists and does not
        // throw.
        recorderPath = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".amr";
        saveFilePath = new File(MyFileUtil.DIR_RECORDER.toString() + "/" + recorderPath);//建立文件

        mediaRecorder.setOutputFile(saveFilePath.getAbsolutePath());
        try {
            saveFilePath.createNewFile();
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Started from a worker thread, so the toast goes through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 停止播放
     */
    public void stop() {
        // A stopped MediaPlayer must be prepared again before it can start; repeat does this
        // through setData. The progress callback is removed only for a player that was playing,
        // but mRunnable also stops rescheduling itself once neither player is playing.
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

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (mediaRecorder != null) {
            // stop throws when the recording never started, e.g. after prepare failed.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重录
     */
    public void repeat() {
        // Expects a recording to have been started already, because saveFilePath is read. Order:
        // stop recording, delete the old file, prepare both tracks again from position 0, resume
        // playback (state is already 1, so play() starts no second recording) and then record to a
        // new time-stamped file on the calling thread.
        stopRecord();

        if (saveFilePath.exists()) {
            saveFilePath.delete();
        }
        if (accUrl.length() > 6 && oriUrl.length() > 6) {
            setData(accPlayer, accUrl);
            setData(oriPlayer, oriUrl);
        }
        play();
        startRecord();
    }

    /**
     * reset lets the same player take a new source. In audio mode the video surface is hidden. In
     * video mode the album image is hidden and the frames go to the child's holder. prepare blocks
     * until the source, which may be a network URL, is ready. The seek bar maximum is set to the
     * duration, for example 215000 for a 215000 ms track, so progress values are positions in
     * milliseconds.
     */
    public void setData(MediaPlayer mp, String musicUrl) {
        mp.reset();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(musicUrl);
            if ("audio".equals(musicType)) {
                fragment.surfaceView.setVisibility(View.GONE);

            } else if ("video".equals(musicType)) {
                fragment.imageView.setVisibility(View.GONE);
                mp.setDisplay(fragment.holder);
            }

            mp.prepare();
            total = mp.getDuration();
            current = mp.getCurrentPosition();
            tvTotal.setText(TimeUtil.mill2mmss(total));
            tvCurrent.setText(TimeUtil.mill2mmss(current));
            seekBar.setMax(total);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {//设置二级加载进度
        // Turns the buffered percentage into bar units. Example: with a maximum of 200000 and 25
        // percent buffered, the secondary progress is 50000.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    /**
     * Empty because setData prepares synchronously and play() starts the player itself.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    public void loadLrcView() {

        // Runs only when the lyric URL has at least 6 characters; otherwise the lyric view gets no
        // list. The callback runs on an OkHttp worker thread, so parsing happens off the UI
        // thread.
        temp = new File(MyFileUtil.DIR_LRC.toString() + File.separator + System.currentTimeMillis() + ".lrc");
        if (lrcUrl.length() >= 6) {
            NetInterfaceEngine.startDownloadClick(lrcUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("TAG", "在线听歌,歌词请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        //获取字节流，将歌词写入本地文件
                        try (InputStream is = response.body().byteStream();
                             FileOutputStream fos = new FileOutputStream(temp)) {
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // body.
                            while ((len = is.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                        }
                        lrclists = loadLrc(temp);

                        // The fragment may have been detached while the download ran; in that case
                        // getActivity returns null and the parsed lyrics are not shown.
                        Activity act = getActivity();
                        if (act == null) {
                            return;
                        }
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lrcView.setLrcLists(lrclists);
                                // State 0 marks an empty lyric list and 1 a list with entries.
                                lrcView.setLrcState(lrclists.size() == 0 ? 0 : 1);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds a new list, stores it in the field and returns it. Each UTF-8 line is passed to
     * handleOneLine, and the entries are then sorted by time with LrcComparator. If reading fails
     * partway, the lines parsed so far are returned unsorted.
     */
    public List<LrcContent> loadLrc(File file) {
        lrclists = new ArrayList<LrcContent>();
        try (FileInputStream fin = new FileInputStream(file)) {
            InputStreamReader isr = new InputStreamReader(fin, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String s = "";
            while ((s = br.readLine()) != null) {
                LogUtils.w("TAG", s);
                //歌词文本为utf-8格式的，加载时以utf-8格式读取
                handleOneLine(s, lrclists);
            }
            Collections.sort(lrclists, new LrcComparator());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lrclists;
    }

    /**
     * Example: "[00:12.50][01:30.20]Hello" loses its "[" characters and splits on "]" into
     * "00:12.50", "01:30.20" and "Hello". The last part is not a time, so end is 2, and two
     * entries with the text "Hello" are added. "[00:12.50]" alone splits into one part, end equals
     * the length, and the text is empty. Lines whose first part is not a time, such as "[ti:Name]"
     * or blank lines, are skipped.
     */
    private static void handleOneLine(String line, List<LrcContent> lrclists) {
        String[] lrcData = line.replace("[", "").split("]");
        if (!lrcData[0].matches("^\\d{2}:\\d{2}.\\d+$"))
            return;
        int len = lrcData.length;
        int end;
        end = (lrcData[len - 1].matches("^\\d{2}:\\d{2}.\\d+$")) ? len : len - 1;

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

    /**
     * 每秒更新播放进度、录制时间和歌词
     */
    Runnable mRunnable = new Runnable() {
        // Reschedules itself only while the active player is playing, so the chain ends by itself
        // on pause, stop or the end of the track. It also writes the elapsed and total time to the
        // activity's recorderTime view.
        @Override
        public void run() {
            if (total != 0) {
                if (musicTag == 0) {

                    if (oriPlayer != null && oriPlayer.isPlaying()) {
                        current = oriPlayer.getCurrentPosition();
                        tvCurrent.setText(TimeUtil.mill2mmss(current));
                        activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                        updateLrcView(current);
                        seekBar.setProgress(current);
                        handler.postDelayed(mRunnable, 1000);
                    }

                } else if (musicTag == 1) {
                    if (accPlayer != null && accPlayer.isPlaying()) {
                        current = accPlayer.getCurrentPosition();
                        tvCurrent.setText(TimeUtil.mill2mmss(current));
                        activity.recorderTime.setText("录制" + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                        updateLrcView(current);
                        seekBar.setProgress(current);
                        handler.postDelayed(mRunnable, 1000);
                    }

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
        // The lyric view is redrawn only when the current line changes, not on every tick.
        int tempIndex = lrcView.getIndexByLrcTime(currentTime);
        if (tempIndex != lrcView.getIndex()) {
            lrcView.setIndex(tempIndex);
            lrcView.invalidate();
        }
    }

    /**
     * 销毁时及时释放资源
     */
    @Override
    public void onDestroy() {
        // Releases the recorder and all five players that exist, including the effect players,
        // which are released nowhere else in this class.
        super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (oriPlayer != null) {
            oriPlayer.release();
        }
        if (accPlayer != null) {
            accPlayer.release();
        }
        if (handPlayer != null) {
            handPlayer.release();
        }
        if (whistlePlayer != null) {
            whistlePlayer.release();
        }
        if (cheerPlayer != null) {
            cheerPlayer.release();
        }

    }


}
