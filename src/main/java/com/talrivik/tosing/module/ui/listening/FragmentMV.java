/*
 * Plays a music video on a SurfaceView through a MediaPlayer, with small-screen and full-screen
 * controls, a playlist of video entries only, clarity switching and a download-progress bar. The
 * host MusicPlayActivity and this fragment share state: the activity's playState (1 playing, 2
 * paused, 3 preparing, 0 stopped), position, songId and song metadata. Other parts of the app
 * steer playback through broadcasts caught by Mybroad, and the fragment reports back the same way
 * (ACTION_SUCCESS, ACTION_ERROR, ACTION_MAXTIME, ACTION_NOWTIME, ACTION_COMPLETE). The song
 * request in downloadData and the clarity request in setQuality both pass their results to handMsg
 * as handler messages. handMsg then sets the static path and calls play, which starts the
 * one-second mRunnable timer once the media is prepared.
 */
package com.talrivik.tosing.module.ui.listening;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.view.CustomDrawerLayout;
import com.talrivik.tosing.common.view.FlikerProgressBar;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.listening.adapter.MVListAdapter;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.sing.HomeListener;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the MediaPlayer completion, buffering and error listener and the
 * video-cache listener. The lint suppression covers the constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class FragmentMV extends BaseFragment
        implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnCompletionListener, CacheListener, MediaPlayer.OnErrorListener {
    /**
     * The three choices on the clarity panel are wired to ivScale and the other views in onClick.
     */
    private ImageView ivScale, ivList, ivBack, ivLast, ivNext, ivPlay;
    /**
     * total is the duration in ms read in onPrepared, and onCompletion acts only when it is above
     * 1. quality is the clarity now shown (1 standard, 2 high, 3 super). It starts at 1, so a tap
     * on the standard label is ignored until another clarity has been chosen.
     */
    private int total, quality = 1;
    /**
     * True between surfaceCreated and surfaceDestroyed. While it is false, onCompletion sends no
     * ACTION_COMPLETE broadcast.
     */
    private boolean isCreated;
    /**
     * Set by ACTION_STYLE_VIDEO. On completion, 1 replays the same video, 0 broadcasts
     * ACTION_COMPLETE, and any other value does nothing.
     */
    private int mode;

    public RelativeLayout relative;
    /**
     * The full-screen controller overlay. controllerShow toggles it and message 1 hides it again.
     */
    public RelativeLayout relativeLayout;
    private TextView tvList, tvQuality, sup, hight, normal, tvCurrent, tvTotal, tvName;

    private SeekBar seekBar;
    private SurfaceView surfaceView;
    private ListView listView;
    private MusicPlayActivity activity;
    private SongBean songBean;
    /**
     * Parallel lists: index i of each one describes the same entry. activity.position indexes
     * these full lists, not the video-only mv lists.
     */
    private ArrayList<String> ids, names, types, singerNames;
    private File file;

    /**
     * Last known playback position in ms. handMsg case 0 reads it before play() resets the player,
     * so playback can resume after a clarity change.
     */
    private int progress = 0;
    public String songId;
    public int location;
    /**
     * 1 in full screen, 0 in small screen. It decides whether a tap on the surface toggles this
     * fragment's overlay or the activity's controls.
     */
    public int tag;
    private int num;

    /**
     * Video-only subsets of ids, names and singerNames, rebuilt by setVideoList. A playlist row
     * position indexes these lists.
     */
    ArrayList<String> mvIds = new ArrayList<>();
    ArrayList<String> mvNames = new ArrayList<>();
    ArrayList<String> mvSingers = new ArrayList<>();
    /**
     * The current media source, a local file path or a remote URL. It is static, so every instance
     * of the fragment shares it. Message 2, the clarity callback and FIRST_PLAY_VIDEO set it
     * before play() reads it.
     */
    private static String path;
    /**
     * Created in initViews, then released and set to null in onDestroy. The null checks elsewhere
     * guard against use after that point.
     */
    public MediaPlayer player;


    /**
     * Clarity code sent to the server as a string, "1" to "3". It is assigned before setQuality
     * runs, so that handMsg case 0 knows which label to highlight.
     */
    private String clarity = "0";
    private Context context;
    private Mybroad myBD;
    private DownloadManager dao;
    private CustomDrawerLayout drawerLayout;

    /**
     * Media type sent with the URL requests. Message 2 replaces it with the type of the returned
     * SongBean.
     */
    private String musicType = "video";

    /**
     * 自定义进度条
     **/
    public TextView statueTv;
    public FlikerProgressBar flikerProgressBar;


    /**
     * Video directory path with a trailing separator, built when the fragment is instantiated.
     */
    private String MP4_PATH = MyFileUtil.DIR_VEDIO.getAbsolutePath() + File.separator;

    /**
     * Leaves context, myBD and dao unset and registers no receiver. The methods that broadcast use
     * context.
     */
    public FragmentMV() {
    }

    /**
     * Registers the control receiver as soon as the fragment is built. onDestroy unregisters it
     * through this same context.
     */
    public FragmentMV(Context context) {
        this.context = context;
        activity = (MusicPlayActivity) getActivity();
        myBD = new Mybroad();
        zhuce();
        dao = DownloadManager.getDownloadManager(getActivity());

    }

    /**
     * 网络缓存回调
     */
    private MyService.OnCacheListener onCacheListener;

    /**
     * The listener receives cache percentages from onCacheAvailable and checkCachedState. Its
     * presence also gates the seek bar's secondary-progress update.
     */
    public void setOnCacheListener(MyService.OnCacheListener onCacheListener) {
        this.onCacheListener = onCacheListener;
    }

    private HomeListener mHomeWatcher;


    /**
     * Message codes: -5 means the clarity request failed, -1 the song request failed, 0 the
     * clarity URL arrived, 1 the overlay's hide timer fired, 2 the song data arrived, and 555 the
     * playlist should be rebuilt.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -5:
                toast("服务器或者网络异常异常，请稍后再试");
                activity.closeLoadingDialog();

                break;
            case -1:
                toast("服务器或者网络异常异常，请稍后再试");
                activity.closeLoadingDialog();
                break;
            case 0://切换清晰度后从原进度继续播放，并更新清晰度文字颜色
                if (player != null) {
                    // Capture the position now, because play() resets the player and loses it.
                    progress = player.getCurrentPosition();
                }

                // A null path, or one of six characters or fewer, counts as no resource for this
                // clarity. The old video then keeps playing and the labels stay unchanged.
                if (path == null || path.length() <= 6) {
                    Toast.makeText(getActivity(), "该歌曲没有相应的清晰度资源", Toast.LENGTH_SHORT).show();
                    return;
                }
                play();
                // The seek works because play() prepares the new source synchronously; for
                // example, a switch at 42000 ms resumes the new stream at 42000 ms.
                player.seekTo(progress);
                // The chosen label turns red and the other two white. Updating quality makes a
                // later tap on the same label a no-op.
                if (clarity.equals("3")) {
                    sup.setTextColor(getResources().getColor(R.color.app_oher_red));
                    hight.setTextColor(Color.WHITE);
                    normal.setTextColor(Color.WHITE);
                    tvQuality.setText("超清");
                    quality = 3;
                } else if (clarity.equals("2")) {
                    sup.setTextColor(Color.WHITE);
                    hight.setTextColor(getResources().getColor(R.color.app_oher_red));
                    normal.setTextColor(Color.WHITE);
                    tvQuality.setText("高清");
                    quality = 2;
                } else if (clarity.equals("1")) {
                    sup.setTextColor(Color.WHITE);
                    hight.setTextColor(Color.WHITE);
                    normal.setTextColor(getResources().getColor(R.color.app_oher_red));
                    tvQuality.setText("标清");
                    quality = 1;
                }
                break;
            case 1:
                // Posted by controllerShow 3000 ms after the overlay is shown.
                relativeLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Result of downloadData. A missing SongBean or an empty video URL aborts with the
                // network toast and closes the activity's loading dialog.
                if (songBean == null || songBean.getYcUrl() == null || songBean.getYcUrl().equals("")) {
                    toast("服务器或者网络异常异常，请稍后再试");
                    activity.closeLoadingDialog();
                    return;
                }

                musicType = songBean.getType();
                // Copies the song metadata into the activity's fields so its own views and the
                // lyrics can use them.
                activity.imgAlbumUrl = songBean.getimgAlbumUrl();
                activity.songName = songBean.getname();
                tvName.setText(songBean.getname());
                activity.singerName = songBean.getsingerName();
                activity.imgHead = songBean.getimgHead();
                path = songBean.getYcUrl();
                activity.lrcUrl = songBean.getGcUrl();
                musicType = songBean.getType();

                // Finds the new songId in the full list to keep activity.position in step.
                // TextUtils.equals compares the contents and tolerates null. If no entry matches,
                // position stays as it was.
                for (int i = 0; i < ids.size(); i++) {
                    if (TextUtils.equals(ids.get(i), songId)) {
                        activity.position = i;
                        break;
                    }
                }

                // ACTION_CHANGEMUSIC goes out before play() starts loading the new source.
                changeMusic();
                play();

                break;
            case 555:
                // Posted 500 ms after setIntentData stores the lists.
                setVideoList();

                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_mv;
    }

    /**
     * Besides finding the views, creates the MediaPlayer and points its completion, buffering and
     * error callbacks at this fragment. The surface callback attaches the display once the surface
     * exists.
     */
    @Override
    protected void initViews() {
        activity = (MusicPlayActivity) getActivity();
        drawerLayout = root.findViewById(R.id.full_screen_dl);
        surfaceView = root.findViewById(R.id.fragment_mv_surface);
        relativeLayout = root.findViewById(R.id.fragment_mv_rlFull);
        relative = root.findViewById(R.id.fragment_mv_relative);

        ivScale = root.findViewById(R.id.full_screen_ivScale);

        player = new MediaPlayer();

        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);

        // Keeps the screen awake while this surface is showing.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceViewLis());

        ivList = root.findViewById(R.id.full_screen_ivList);
        ivBack = root.findViewById(R.id.full_screen_ivBack);

        /**自定义进度条*/
        statueTv = root.findViewById(R.id.statue_tv);
        flikerProgressBar = root.findViewById(R.id.flikerProgressBar);


        ivLast = root.findViewById(R.id.full_screen_ivLast);
        ivNext = root.findViewById(R.id.full_screen_ivNext);
        ivPlay = root.findViewById(R.id.full_screen_ivPlay);

        tvQuality = root.findViewById(R.id.full_screen_tvQuality);//现在的清晰度
        llQuality = root.findViewById(R.id.full_screen_llQuality);

        sup = root.findViewById(R.id.full_screen_tvSuper);
        hight = root.findViewById(R.id.full_screen_tvHight);
        normal = root.findViewById(R.id.full_screen_tvNomal);


        tvCurrent = root.findViewById(R.id.full_screen_tvCurrent);
        tvTotal = root.findViewById(R.id.full_screen_tvTotal);
        tvName = root.findViewById(R.id.full_screen_tvTitle);

        seekBar = root.findViewById(R.id.full_screen_sb);

        tvList = root.findViewById(R.id.full_screen_tvList);
        listView = root.findViewById(R.id.full_screen_lv);

    }

    /**
     * The four lists must be parallel and of equal length, because setVideoList and the
     * previous/next loops index them together. The playlist is built later, through message 555,
     * not here.
     */
    public void setIntentData(String musicId, ArrayList<String> ids,
                              ArrayList<String> names, ArrayList<String> types,
                              ArrayList<String> singerNames) {
        this.songId = musicId;
        this.ids = ids;
        this.names = names;
        this.types = types;
        this.singerNames = singerNames;
        handler.sendEmptyMessageDelayed(555, 500);
    }

    @Override
    protected void initEvents() {
        ivScale.setOnClickListener(this);
        ivList.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        /** 自定义进度条*/
        statueTv.setOnClickListener(this);
        flikerProgressBar.setOnClickListener(this);

        ivLast.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlay.setOnClickListener(this);

        tvQuality.setOnClickListener(this);
        llQuality.setOnClickListener(this);

        sup.setOnClickListener(this);
        hight.setOnClickListener(this);
        normal.setOnClickListener(this);

        surfaceView.setOnClickListener(this);


        // The seek bar's max is the duration in ms, so progress maps straight to a player
        // position. The setProgress calls in nowtime come with fromUser false, so they neither
        // seek nor rebroadcast.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    player.seekTo(progress);
                    Intent intent = new Intent();
                    // ACTION_SEEKBAR_FULL carries the new position so that other views can follow
                    // the user's drag.
                    intent.putExtra("seekbar", progress);
                    intent.setAction("ACTION_SEEKBAR_FULL");
                    context.sendBroadcast(intent);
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
        // Starts the home-key watcher, which pauses playback, and wires the playlist rows.
        registerHomeListener();
        //列表点击切换歌曲
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mvIds. The loop maps that id back to its index in the
                // full ids list for activity.position, and activity.downloadData then fetches and
                // plays the entry.
                songId = mvIds.get(position);
                activity.setSongId(songId);
                activity.musicType = "video";
                for (int i = 0; i < ids.size(); i++) {
                    if (ids.get(i) == songId) {
                        activity.position = i;
                        break;
                    }
                }
                //获取数据
                activity.downloadData();

            }
        });

    }

    /**
     * Keeps only the entries typed "video". For example, types [audio, video, video] produce two
     * rows from ids 1 and 2, and the title reads 播放列表（2）. singerNames must be at least as long as
     * names. If ids, names or types is null, the old rows stay but the adapter is still rebuilt.
     */
    public void setVideoList() {
        if (ids != null && names != null && types != null) {
            mvIds.clear();
            mvNames.clear();
            mvSingers.clear();
            for (int i = 0; i < names.size(); i++) {
                if ("video".equals(types.get(i))) {
                    mvIds.add(ids.get(i));
                    mvNames.add(names.get(i));
                    mvSingers.add(singerNames.get(i));
                }
                num = mvNames.size();
                tvList.setText("播放列表（" + num + "）");
            }
        }

        //设置列表适配器
        MVListAdapter adapter = new MVListAdapter(context, mvIds,
                mvNames, mvSingers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * statue 0 shows the red download button, 1 shows the progress bar reset to 0, 2 shows the bar
     * at progress, and 3 shows the white sing button. Any other value changes nothing.
     */
    public void setPracticeBg(int statue, int progress) {
        if (flikerProgressBar == null || flikerProgressBar == null) {
            return;
        }
        switch (statue) {
            case 0:
                flikerProgressBar.setVisibility(View.GONE);
                statueTv.setVisibility(View.VISIBLE);
                statueTv.setText(R.string.download_song);
                statueTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                statueTv.setBackgroundResource(R.drawable.shape_sing_bar_red_bg);
                break;
            case 1:
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.reset();
                flikerProgressBar.setProgress(0);
                statueTv.setVisibility(View.GONE);
                break;

            case 2:
                flikerProgressBar.reset();
                flikerProgressBar.setVisibility(View.VISIBLE);
                flikerProgressBar.setProgress(progress);
                statueTv.setVisibility(View.GONE);
                break;

            case 3:
                flikerProgressBar.setVisibility(View.GONE);
                statueTv.setVisibility(View.VISIBLE);
                statueTv.setText(R.string.sing);
                statueTv.setTextColor(getResources().getColor(R.color.white));
                statueTv.setBackgroundResource(R.drawable.shape_sing_bar_bg);
                break;

        }
    }

    public void setFullScreen() {
        // With tag 1, a tap on the surface toggles this fragment's overlay rather than the
        // activity's controls.
        tag = 1;
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getActivity().getWindow();
        window.setFlags(flag, flag);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    public void setSmallScreeen() {
        tag = 0;
        // Undoes setFullScreen: clears the full-screen flag through the window attributes, drops
        // no-limits layout, returns to portrait and lets the activity restore its own views.
        relativeLayout.setVisibility(View.GONE);

        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setVisibity();

    }

    /**
     * The sliding clarity panel holding the three clarity labels. showQualityWindow animates it.
     */
    private LinearLayout llQuality;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.full_screen_ivLast:
                // A single video shows a toast. Otherwise position steps backward through the full
                // list, wrapping from 0 to the last index, until it lands on a "video" entry; for
                // example, with five entries at position 0 and types[4] a video, it stops at 4.
                if (mvIds.size() == 1) {
                    Toast.makeText(context, "当前只有一首歌", Toast.LENGTH_SHORT).show();

                } else {
                    while (true) {
                        activity.position--;
                        if (activity.position < 0) {
                            activity.position = ids.size() - 1;
                        }
                        if (types.get(activity.position).equals("video")) {
                            break;
                        }
                    }
                    // nextMusic asks the activity to fetch and play the entry at activity.songId.
                    activity.songId = ids.get(activity.position);
                    nextMusic();


                }

                break;
            case R.id.full_screen_ivPlay:
                playOrPause();
                break;
            case R.id.full_screen_ivNext:
                // Same as previous but moving forward, wrapping from the last index to 0; for
                // example, with four entries at position 3 the search resumes at 0.
                if (mvIds.size() == 1) {
                    Toast.makeText(context, "当前只有一首歌", Toast.LENGTH_SHORT).show();

                } else {
                    while (true) {
                        activity.position++;
                        if (activity.position > ids.size() - 1) {
                            activity.position = 0;
                        }
                        if (types.get(activity.position).equals("video")) {
                            break;
                        }
                    }
                    activity.musicType = "video";
                    activity.songId = ids.get(activity.position);
                    nextMusic();


                }

                break;
            // 下载进度条点击
            case R.id.flikerProgressBar:
                activity.cancelDownload();
                break;
            case R.id.statue_tv:
                activity.practiceSongClick();
                break;
            case R.id.full_screen_ivScale:
                setSmallScreeen();
                break;
            case R.id.fragment_mv_surface:
                // In small screen (tag 0) the activity toggles its own controls, and in full
                // screen this fragment's overlay toggles.
                activity = (MusicPlayActivity) getActivity();
                if (tag == 0) {
                    activity.controllerShow();
                } else {
                    controllerShow();
                }
                break;
            case R.id.full_screen_ivBack:
                //结束
                getActivity().finish();
                break;
            case R.id.full_screen_ivList:
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.full_screen_tvQuality:
                showQualityWindow();

                break;
            case R.id.full_screen_tvSuper:
                // Taps on the current clarity are ignored. clarity is stored before the request so
                // that handMsg case 0 can highlight the matching label.
                if (quality != 3) {
                    toast("视频切换中，请稍后");
                    clarity = "3";
                    setQuality(clarity);
                }
                break;
            case R.id.full_screen_tvHight:

                if (quality != 2) {
                    toast("视频切换中，请稍后");
                    clarity = "2";
                    setQuality(clarity);
                }

                break;
            case R.id.full_screen_tvNomal:

                if (quality != 1) {
                    toast("视频切换中，请稍后");
                    clarity = "1";
                    setQuality(clarity);
                }
                break;
        }
    }

    /**
     * 缓冲监听
     *
     * @param mp
     * @param percent
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only logs the buffering percentage. The seek bar's secondary progress comes from
        // onCacheAvailable instead.
        LogUtils.w("TAG1", "缓冲：" + percent);
    }

    /**
     * 监听音乐结束方法
     *
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completions are ignored unless prepare reported a duration above 1 ms. The play icon is
        // reset before the mode decides between replaying and broadcasting.
        if (total > 1) {
            ivPlay.setImageResource(R.drawable.music_play);
            if (mode == 1) {
                play();
            } else if (mode == 0) {
                if (isCreated) {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_COMPLETE");
                    intent.putExtra("isMp3", false);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * 缓存监听
     *
     * @param cacheFile
     * @param url
     * @param percentsAvailable
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        // Scales the cache percentage to the seek bar's ms range; for example, a max of 200000 at
        // 35% gives a secondary progress of 70000. Both the callback and the bar update run only
        // when a cache listener is set.
        LogUtils.w("TAG", "缓冲进度：" + percentsAvailable);
        if (onCacheListener != null) {
            onCacheListener.getCacheProgress(percentsAvailable);
            seekBar.setSecondaryProgress(seekBar.getMax() * percentsAvailable / 100);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled here, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    /**
     * Control receiver. ACTION_ISPLAY_VIDEO toggles play and pause, ACTION_STYLE_VIDEO sets the
     * completion mode, and ACTION_SEEKBAR_VIDEO seeks and stores the position. FIRST_PLAY_VIDEO
     * sets path, keeps the screen on, plays the video and shows the title already stored in the
     * activity.
     */
    class Mybroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ISPLAY_VIDEO")) {
                playOrPause();
            } else if (!intent.getAction().equals("ACTION_NEXT_VIDEO")) {
                if (intent.getAction().equals("ACTION_STYLE_VIDEO")) {
                    mode = intent.getIntExtra("check", 0);
                } else if (intent.getAction().equals("ACTION_SEEKBAR_VIDEO")) {
                    progress = intent.getIntExtra("seekbar", 0);
                    player.seekTo(progress);
                } else if (intent.getAction().equals("FIRST_PLAY_VIDEO")) {
                    path = intent.getStringExtra("ycUrl");
                    PowerManagerUtil.keepScreenOn(getActivity(), true);

                    play();
                    tvName.setText(activity.songName);

                }
            }
        }

    }

    public void zhuce() {
        // These actions are the ones Mybroad can receive, and it responds to four of them.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_ISPLAY_VIDEO");
        mFilter.addAction("ACTION_NEXT_VIDEO");
        mFilter.addAction("ACTION_STYLE_VIDEO");
        mFilter.addAction("ACTION_SEEKBAR_VIDEO");
        mFilter.addAction("FIRST_PLAY_VIDEO");
        mFilter.addAction("ACTION_ALLSONG");

        //注册广播
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
        // reach it. Older releases take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myBD, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(myBD, mFilter);
        }
    }

    /**
     * 广播发送总时长
     */
    public void maxtime() {
        // Broadcasts the duration in ms. onPrepared calls it after start(), when the duration is
        // known.
        Intent intent = new Intent();
        intent.setAction("ACTION_MAXTIME");
        intent.putExtra("maxtime", player.getDuration());
        context.sendBroadcast(intent);
    }

    /**
     * Re-posts itself every 1000 ms. Pausing, stopping, onPause and a home press remove it, and
     * playOrPause and onPrepared post it again.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            nowtime();
            handler.postDelayed(mRunnable, 1000);
        }
    };

    /**
     * 广播发送当前播放时间
     */
    public void nowtime() {
        if (player != null && activity.playState == 1 && player.isPlaying()) {//仅在正在播放时更新
            Intent intent = new Intent();
            intent.setAction("ACTION_NOWTIME");
            // The position is stored in progress as well, so a later clarity switch or log can use
            // it.
            progress = player.getCurrentPosition();
            intent.putExtra("nowtime", progress);
            tvCurrent.setText(TimeUtil.mill2mmss(player.getCurrentPosition()));
            seekBar.setProgress(player.getCurrentPosition());

            if (context != null) {
                context.sendBroadcast(intent);
            }
        }
    }

    public void play() {
        // reset() lets the player take a new source from any state. Files under the app directory
        // are played directly. Other URLs go through the HttpProxyCacheServer, which caches as it
        // streams and reports progress to this fragment.
        LogUtils.sysout("++musicUrl:" + path);
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (path.startsWith(MyFileUtil.getAppDir().toString())) {
                player.setDataSource(path);
            } else {
                checkCachedState(path, getActivity());
                HttpProxyCacheServer proxy = BaseApplication.getProxy(getActivity());
                proxy.registerCacheListener(this, path);
                String proxyUrl = proxy.getProxyUrl(path);
                player.setDataSource(proxyUrl);
            }

            // playState is 3 while preparing, so playOrPause and nowtime do nothing until another
            // part of the app sets it to 1.
            activity.playState = 3;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    total = player.getDuration();
                    // Any duration above 1 ms counts as playable media, and anything else is
                    // reported as ACTION_ERROR.
                    if (total > 1) {

                        int vWidth = player.getVideoWidth();
                        int vHeight = player.getVideoHeight();
                        LogUtils.w("TAG", "vWidth:" + vWidth + ",vHeight:" + vHeight);
                        // The video's own dimensions go to the activity so it can size the view.
                        activity.setVideoHeight(vWidth, vHeight);
                        player.start();
                        ivPlay.setImageResource(R.drawable.full_screen_play);


                        sendBoard("ACTION_SUCCESS");
                        handler.postDelayed(mRunnable, 1000);
                        maxtime();

                        tvTotal.setText("" + TimeUtil.mill2mmss(total));
                        tvCurrent.setText(TimeUtil.mill2mmss(player.getCurrentPosition()));
                        // The seek bar's max is the duration in ms, so seek-bar positions and
                        // player positions are the same number.
                        seekBar.setMax(total);


                    } else {
                        sendBoard("ACTION_ERROR");
                    }

                }
            });
            // Synchronous prepare: it returns only when the source is ready or has thrown.
            player.prepare();

        } catch (IOException e) {
            // An IOException from setDataSource or prepare is reported as ACTION_ERROR.
            e.printStackTrace();
            sendBoard("ACTION_ERROR");
        }
    }


    /**
     * 检查文件是否被缓存过
     *
     * @param url
     * @param mContext
     */
    private void checkCachedState(String url, Context mContext) {
        // Reports 100% only when the whole file is already cached. Partial progress is left to
        // onCacheAvailable.
        HttpProxyCacheServer proxy = BaseApplication.getProxy(mContext);
        boolean fullyCached = proxy.isCached(url);
        if (fullyCached) {
            if (onCacheListener != null) {
                onCacheListener.getCacheProgress(100);
            }
        }
    }

    /**
     * 发送广播
     */
    public void sendBoard(String ACTION) {
        // Sends an action-only broadcast with no extras through the context given at construction.
        Intent intent = new Intent();
        intent.setAction(ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Attaches the player's display when the surface is created. Destroying the surface only
     * clears isCreated and leaves the player as it is.
     */
    private class SurfaceViewLis implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.w("TAG", "surfaceCreated===");
            isCreated = true;
            if (player != null) {
                player.setDisplay(surfaceView.getHolder());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.w("TAG", "surfaceChanged===width:" + width + ",Height:" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isCreated = false;
            LogUtils.w("TAG", "surfaceDestroyed,progress:" + progress);
        }
    }

    private void controllerShow() {
        // Hiding the overlay removes any pending message 1, so an earlier timer cannot hide it
        // again right after it is reshown. Showing it schedules a hide after 3000 ms.
        if (relativeLayout.isShown()) {
            relativeLayout.setVisibility(View.GONE);
            handler.removeMessages(1);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessageDelayed(msg, 3000);
        }
    }

    public void nextMusic() {

        // The activity reads the songId and position the caller has just set.
        activity.downloadData();


    }


    public void changeMusic() {
        // Action-only broadcast telling listeners that the current song is changing.
        Intent intent = new Intent();
        intent.setAction("ACTION_CHANGEMUSIC");
        context.sendBroadcast(intent);
    }

    public void downloadData() {
        // Requests the URL at clarity "0" with the "n" flag. Success posts message 2 with songBean
        // filled in, and a network failure, a nonzero return code or bad JSON all post -1.
        SongUrl.api_SongUrl_Mp3(songId, "0", "n",
                "1", musicType, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.log("TAG", "在线听歌数据,请求失败");
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String allData = response.body().string();
                        int code = JsonParserFirst.getRetCode(allData);
                        if (code == 0) {
                            LogUtils.w("TAG", "在线听歌数据：" + allData);
                            JSONObject data;
                            try {
                                data = new JSONObject(allData).getJSONObject("data");
                                songBean = SongBean.objectFromData(data.toString());
                                handler.sendEmptyMessage(2);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-1);
                            }
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                });
    }


    public void playOrPause() {
        // Switches only between 1 (playing) and 2 (paused). In states 0 and 3, calls do nothing.
        // Each switch updates both the activity's play icon and the full-screen one and stops or
        // restarts the timer.
        if (player != null && activity.playState == 1 && player.isPlaying()) {
            player.pause();
            activity.playState = 2;
            activity.ivPlay.setImageResource(R.drawable.music_play);
            handler.removeCallbacks(mRunnable);
            ivPlay.setImageResource(R.drawable.full_screen_pause);

        } else if (player != null && activity.playState == 2 && !player.isPlaying()) {
            player.start();
            activity.playState = 1;
            activity.ivPlay.setImageResource(R.drawable.music_pause);
            handler.postDelayed(mRunnable, 1000);
            ivPlay.setImageResource(R.drawable.full_screen_play);


        }
    }

    public void stop() {
        // Acts only while playing. State 0 then blocks playOrPause until a new play() runs.
        if (player != null && activity.playState == 1 && player.isPlaying()) {
            player.stop();
            activity.playState = 0;
            handler.removeCallbacks(mRunnable);
        }
    }

    private void showQualityWindow() {
        // Slides the panel by its own height over 500 ms, downward when hiding and upward when
        // showing; for example, a 120 px panel slides from 0 to 120 as it hides.
        int height = llQuality.getHeight();
        if (llQuality.isShown()) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
            translateAnimation.setDuration(500);
            llQuality.startAnimation(translateAnimation);
            llQuality.setVisibility(View.GONE);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0);
            translateAnimation.setDuration(500);
            llQuality.startAnimation(translateAnimation);
            llQuality.setVisibility(View.VISIBLE);
        }
    }

    private void setQuality(final String id) {
        // Hides the panel, then requests the URL at the chosen clarity with the "a" flag. Success
        // stores the new path and posts message 0, and every failure path posts -5.
        llQuality.setVisibility(View.GONE);

        SongUrl.api_SongUrl_Mp3(songId, id, "a",
                "1", musicType, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(-5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String allData = response.body().string();
                        int code = JsonParserFirst.getRetCode(allData);
                        if (code == 0) {

                            LogUtils.w("TAG", "视频品质数据：" + allData);
                            JSONObject data;
                            try {
                                data = new JSONObject(allData).getJSONObject("data");
                                songBean = SongBean.objectFromData(data.toString());
                                path = songBean.getYcUrl();
                                handler.sendEmptyMessage(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-5);
                            }
                        } else {
                            handler.sendEmptyMessage(-5);
                        }

                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        LogUtils.w("TAG", "onPause===path" + path + ",progress" + progress);
        // Pauses exactly as playOrPause does, so leaving the fragment stops playback and the
        // timer.
        if (player != null && activity.playState == 1 && player.isPlaying()) {
            player.pause();
            activity.playState = 2;
            activity.ivPlay.setImageResource(R.drawable.music_play);
            handler.removeCallbacks(mRunnable);
            ivPlay.setImageResource(R.drawable.full_screen_pause);

        }
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.w("TAG", "onStop===path" + path + ",progress" + progress);
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.w("TAG", "onStart===path" + path + ",progress" + progress);
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.w("TAG", "onResume===path" + path + ",progress" + progress);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 注册实例化Watcher
     */
    private void registerHomeListener() {

        // A home press pauses playback the same way onPause does. A long press only logs.
        mHomeWatcher = new HomeListener(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.i("xsl", "0000000000000");

                if (player != null && activity.playState == 1 && player.isPlaying()) {
                    player.pause();
                    activity.playState = 2;
                    activity.ivPlay.setImageResource(R.drawable.music_play);
                    handler.removeCallbacks(mRunnable);
                    ivPlay.setImageResource(R.drawable.full_screen_pause);

                }
            }

            @Override
            public void onHomeLongPressed() {
                Log.i("xsl", "0000000000000");

            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public void onDestroy() {
        // Releases the player and sets it to null, so the null checks elsewhere skip it
        // afterwards. Then it unregisters the receiver through the constructor's context, stops
        // the home watcher, detaches this fragment from the cache proxy and lets the screen sleep
        // again.
        if (player != null) {
            player.release();
            player = null;
        }
        if (myBD != null) {
            context.unregisterReceiver(myBD);
        }

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

        BaseApplication.getProxy(getActivity()).unregisterCacheListener(this);

        PowerManagerUtil.keepScreenOn(getActivity(), false);

        super.onDestroy();
    }
}
