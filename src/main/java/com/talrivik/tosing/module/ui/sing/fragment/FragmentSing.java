/*
 * Runs the home singing screen. It loads an audio-song carousel and a paged hot-song list over
 * HTTP, falls back to a cached response body when a request fails, and hands the parsed lists to
 * handMsg through handler messages 3, 12 and 13. When a downloaded song is chosen, it builds the
 * original, accompaniment, .lrc and .krc paths from the singer and song name. It then loads the
 * original into oriPlayer and the accompaniment into accPlayer, starts both, and uses musicTag (0
 * original, 1 accompaniment) to pick which one is audible. Shared state lives partly in
 * BaseApplication (state 0 stopped, 1 playing, 2 paused; mode; isRecord), and self-reposting
 * Runnables on the handler read it each second to refresh time labels, lyrics and the score
 * screen. Record mode adds an ExtAudioRecorder and FragmentMusicScreen scoring and ends in
 * SavePracticeActivity, while reset() and stop() return the screen to the carousel.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.sunflower.FlowerCollector;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.PowerManagerUtil;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.HomeLrcView;
import com.talrivik.tosing.common.view.Indicator;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.ThreeButtonAlertDialog;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseMusicFragment;
import com.talrivik.tosing.module.constance.IPracticeMode;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.musicInfo.LrcUtil;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.ExtAudioRecorder;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.IDownloadTable;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.practicesinging.FragmentMusicScreen;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.ui.practicesinging.adapter.PartLyricAdapter;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;
import com.talrivik.tosing.module.ui.search.SearchActivity;
import com.talrivik.tosing.module.ui.sing.ChooseActivity;
import com.talrivik.tosing.module.ui.sing.DownloadSongActivity;
import com.talrivik.tosing.module.ui.sing.HomeListener;
import com.talrivik.tosing.module.ui.sing.ISetMode;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.ui.sing.TeachActivity;
import com.talrivik.tosing.module.ui.sing.TeachMp3Activity;
import com.talrivik.tosing.module.ui.sing.adapter.HotSongAdapter;
import com.talrivik.tosing.module.ui.sing.adapter.VideoPagerAdapter;
import com.talrivik.tosing.module.ui.sing.net.HomeSingNet;
import com.talrivik.tosing.module.ui.sing.window.PracticeModeWindow;
import com.talrivik.tosing.module.ui.sing.window.SingToneWindow;
import com.talrivik.tosing.module.ui.sing.window.ToneTuneWindow;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */
public class FragmentSing extends BaseMusicFragment implements View.OnClickListener,MediaPlayer.OnCompletionListener,IPracticeMode,IDownloadTable,ISetMode,ISetProgress{

    /**
     * Used as the page name for the statistics calls in onResume and onPause, so both calls report
     * the same page.
     */
    private static final String TAG = FragmentSing.class.getSimpleName();
    private RelativeLayout all_rl;
    private LinearLayout topLl;
    private ViewPager viewPager;
    private Indicator indicator;
    private LinearLayout bottomLl,llPrelude;
    WrapListView lyric;
    private FrameLayout musicScreen,videoFl;
    private TextView tvName, tvDuration;
    public TextView tvPrelude, tvCLose, tvTime;
    private ImageView switchIv, firstIv, secondIv, thirdIv, forthIv, fifthIv, sixthIv,arrow,ivReset,ivFull,redDot;
    private Intent intent;
    private FragmentManager manager;
    private  FragmentTransaction fragmentTransaction;
    private ToneTuneWindow window;
    /**
     * startRecordTime is subtracted from the playback position to get elapsed recording time.
     * endRecordTime is the position handed to SavePracticeActivity. totalTime is the length of the
     * selected lyric part in part practice. preludeTime is the intro length in milliseconds,
     * parsed from the song's qzTime field.
     */
    private int startRecordTime,endRecordTime,totalTime,preludeTime;
    private int rankPercent;
    private FragmentVideo fragmentVideo;
    private FragmentMusicScreen ftMusicScreen;
    private PopupWindow partWindow;
    ImageView start,end;
    private TextView ivSelected;
    /**
     * Playback speed shared by both players. The ToneTuneWindow callbacks step it by 0.1 and stop
     * raising it at 2.0 and lowering it at 0.5.
     */
    private float curSpeed = 1.0f;
    private RelativeLayout searchRl,recordLl;
    private LinearLayout hotLl,nameLl;
    private HomeLrcView lrcView;
    /**
     * Every local song file is looked up as directory prefix + singer + "-" + song + extension. A
     * song is treated as playable only when the matching files exist under these prefixes.
     */
    private final String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    private final String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    private final String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    private final String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    private final String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    private final String cacheDir = MyFileUtil.DIR_RECORDER.toString() + File.separator;
    /**
     * The current song's files. practiceSong and practiceOtherSong set the first four;
     * setRecordMode sets recordFile, which parameterPass later sends to the save page.
     */
    private File ycFile,bzFile,lrcFile,krcFile,recordFile;
    private TextView name;
    private HotSongAdapter hotSongAdapter;
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * downloadStatue holds the status of the song being checked: 0 not downloaded and not queued,
     * 1 waiting in DownloadAllService, 3 all files present and marked complete in the database.
     * listSize is the row offset for the keys of an appended page.
     */
    private int downloadStatue,listSize;
    /**
     * Set false by setFullScreen and true by setSmallScreeen. The orientation listener and the
     * record dialogs read it to decide whether the screen must be put back to portrait.
     */
    private boolean isPortrait = true;
    private OrientationEventListener orientationEventListener;
    private SongDetail songDetail;
    /**
     * True while the bottom panel shows practice buttons, false while it shows record buttons.
     * updateBottomButton is the only place that writes it, so the icons and this flag change
     * together.
     */
    private boolean isPracticeMode = true;
    /**
     * Set by setIntentData when another page asks for a song. AccSurface.surfaceCreated checks it
     * and starts that song once the video surface exists.
     */
    public boolean isFromOtherPage;
    /**
     * Selects which of the two synchronized players is audible: 0 is the original vocal and 1 is
     * the accompaniment. It starts at 1. The chorus mode and the teaching loop force it to 0.
     */
    private int musicTag = 1;
    private HomeListener mHomeWatcher;
    private List<HotSong> beanList;
    private SurfaceView surfaceView;
    private View dialog;
    private IntentFilter mFilter;
    private MusicReceiver musicReceiver;
    /**
     * downloadPosition carries the tapped row from the permission request (code 5) to
     * permissionSuccess. sTime is the start time in milliseconds of the lyric part being
     * practised.
     */
    private int downloadPosition,sTime;
    /**
     * Both players load the same song, one with the original file and one with the accompaniment,
     * and are started together. Switching between them only changes volumes, so the two stay at
     * the same position.
     */
    private MediaPlayer oriPlayer,accPlayer;
    /**
     * current is the last position read from the audible player in ms, and total is that player's
     * duration. currentLine and totalLine index lrcLists in the teaching loop, and timeDuration is
     * the current line's length. krcCurrent is the last position pushed to the score screen, and
     * sWidth is the panel slide distance.
     */
    private int current,total,location,firstTime,currentLine,totalLine,timeDuration,totalScore,krcCurrent,sWidth,lastPracticeMode;
    /**
     * Video frame size read from the accompaniment player when it is prepared. When both are above
     * zero they set the surface size here and in onConfigurationChanged.
     */
    private int vWidth,vHeight;
    private int playedNum;//播放次数
    private String singerName, songName,musicType,songId,imgHead,imgcover;
    private AccSurface accSurface;
    /**
     * Drive the carousel's automatic page turn. The timer thread writes index, and a UI-thread
     * Runnable reads it afterwards.
     */
    private Timer timer;
    private TimerTask task;
    private int index;
    private VideoPagerAdapter pagerAdapte;
    /**
     * Carousel pages. initPage adds a copy of the last page at the front and a copy of the first
     * page at the end, so the pager can wrap around without a visible jump.
     */
    private LinkedList<FragmentVideo1> fragmentList = new LinkedList<>();
    /**
     * Maps a hot-list row position to its download status (0, 1 or 3) and is handed to the
     * adapter, which draws each row's download button from it.
     */
    private Map<Integer,Integer> isDownloadList = new HashMap<>();
    /**
     * Five parallel lists appended in the order songs arrive from each page. startDownload and the
     * practice-song click handler read them by row position.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    private ArrayList<String> imgCoverList = new ArrayList<>();
    /**
     * Mirrors the hot-list rows. It is replaced on page 1 and extended on later pages, and
     * listenMusic receives it when a row is tapped.
     */
    private List<HotSong> allSongList = new ArrayList<>();
    /**
     * Audio-only songs from the top data. It backs the carousel, the indicator count and the name
     * label under the pager.
     */
    private List<HotSong>  mp3List = new ArrayList<>();
    /**
     * Metadata of the carousel songs. Each listenMusic call passes these four lists to
     * MusicPlayActivity, whichever song list was tapped.
     */
    private ArrayList<String> pagerIds = new ArrayList<>();
    private ArrayList<String> pagerTypes = new ArrayList<>();
    private ArrayList<String> pagerNames = new ArrayList<>();
    private ArrayList<String> pagerSingerNames = new ArrayList<>();
    /**
     * 1-based page number of the hot list. isLast mirrors the server's "last" flag and stops
     * load-more from asking for another page.
     */
    private int page = 1;
    private boolean isLast;
    /**
     * Written by the network callbacks and read by handMsg cases 12 and 13. The handler message is
     * sent only after the assignment, so the handler reads a complete list.
     */
    private List<HotSong> refreshList;
    private DownloadManager dao;
    /**
     * Created on first use in getAudioRecorder and released and set to null in stopAudioRecorder,
     * so each recording gets a fresh prepare and start.
     */
    ExtAudioRecorder extAudioRecorder = null;
    /**
     * Progress tick for whole-song practice. updateTime reposts this same Runnable while the song
     * plays, so the loop ends by itself once playback stops. The total != 0 check skips the tick
     * before any duration has been read.
     */
    Runnable mRunnable = new Runnable() {

        public void run() {
            if (total != 0) {
                if (musicTag == 0) {
                    updateTime(oriPlayer,mRunnable);
                } else if (musicTag == 1) {
                    updateTime(accPlayer,mRunnable);
                }
            }
        }
    };
    /**
     * Progress tick while recording. It runs once a second and reposts itself only while the
     * audible player is playing.
     */
    Runnable recordRunnable = new Runnable() {

        public void run() {
            // Ends the loop when the audible player is not playing. Nothing reposts it until
            // play() or setRecordMode posts it again.
            if (musicTag == 0 ? oriPlayer.isPlaying() : accPlayer.isPlaying()) {
                if (musicTag == 0) {
                    current = oriPlayer.getCurrentPosition();
                } else {
                    current = accPlayer.getCurrentPosition();
                }
                // Modes 0 and 2 record the whole song. Modes 1 and 4 are part practice and are
                // measured against the selected lyric range.
                if (BaseApplication.mode == 0 || BaseApplication.mode == 2 ) {
                    // Elapsed recording time is the position minus startRecordTime. For example,
                    // with a start of 0 and a position of 65000 ms, the label shows 65 seconds
                    // against the song's total.
                    int recordTime = current - startRecordTime;
                    String time = "录制" + TimeUtil.mill2mmss(recordTime) + "/" + TimeUtil.mill2mmss(total);
                    tvDuration.setText(time);
                    if (fragmentVideo != null) {
                        fragmentVideo.showTime(time, current);
                    }
                    LogUtils.w("TAG", "开始录制的时间~：" + (current - startRecordTime));
                } else if(BaseApplication.mode == 1||BaseApplication.mode == 4) {
                    //部分录歌
                    if (current >= lrcLists.get(lastSelect).getEndLrcTime()) {
                        if(BaseApplication.isRecord){
                            totalScore = ftMusicScreen.stopExtAudioRecorder(0);
                            // The score is divided by the line count plus one. For example, 3000
                            // points over 29 lines gives 3000 / 30 = 100.
                            rankPercent = totalScore / (lrcLists.size() + 1);
                            stop();
                            new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("歌曲总得分" + totalScore + ",恭喜您击败全国" + rankPercent + "%的用户").setCancelable(false).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    endRecordTime = lrcLists.get(lastSelect).getEndLrcTime();
                                    mHomeWatcher.stopWatch();
                                    intent = new Intent(getActivity(), SavePracticeActivity.class);
                                    // The saved range starts at the first selected line's start
                                    // time and ends at the position reached, so the save page gets
                                    // exactly the recorded part.
                                    parameterPass(lrcLists.get(firstSelect).getLrcTime(), current);
                                    reset();
                                    getActivity().startActivity(intent);
                                }
                            }).show();
                        }else {
                            // Without a recording the part loops: playPart reloads both players
                            // and seeks back to the first selected line.
                            playPart(firstSelect, lastSelect);
                        }
                    }else {
                        int recordTime= current-startRecordTime;
                        LogUtils.w("TAG","当前播放时间："+current+",片段开始时间："+sTime+",开始录制时间"+startRecordTime);
                        String time = "录制" + TimeUtil.mill2mmss(recordTime) + "/" + TimeUtil.mill2mmss(totalTime);
                        tvDuration.setText(time);
                        if (fragmentVideo != null) {
                            fragmentVideo.showTime(time, current);
                        }
                    }
                }
                // 歌词滚动
                updateLrcView(lrcView,current);
                // Reposting here, and only while playing, means a pause ends this loop. play()
                // posts it again on resume.
                handler.postDelayed(recordRunnable, 1000);
            }
        }
    };
    /**
     * Teaching loop, one lyric line at a time. In the original phase (musicTag 0) it pauses both
     * players and, three seconds later, message 10 replays the same line with the accompaniment.
     * The accompaniment phase ends here in the else branch with a dialog that either repeats the
     * line or moves to the next one.
     */
    Runnable teachRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0) {
                oriPlayer.pause();
                accPlayer.pause();
                // handMsg case 10 runs after three seconds. It seeks the accompaniment to the line
                // start, makes it audible and sets musicTag to 1.
                handler.sendEmptyMessageDelayed(10, 3000);
            }else {
                accPlayer.pause();
                // Restores the original's volume so the next original-voice phase is heard.
                oriPlayer.setVolume(1.0f,1.0f);
                // Ends any recording made during the accompaniment phase before the dialog is
                // shown.
                stopAudioRecorder();
                int lineScore = 0;
                if (lineScore < 40){
                    // The same inflated dialog view is reused for each dialog. It must be removed
                    // from its previous parent before MyAlertDialog adds it again, because Android
                    // rejects adding a view that already has a parent.
                    FrameLayout parent = (FrameLayout) dialog.getParent();
                    if (parent != null) {
                        parent.removeView(dialog);
                    }
                    new MyAlertDialog(getActivity(), dialog).builder().setMsg("你的这一句得分只有" + lineScore + "分哟，40分才是合格哦~").setCancelable(false).setPositiveButton("再练一次", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Repeating the line recomputes its length from the lyric times, for
                            // example 12000 to 15500 gives 3500 ms. Both players are restarted at
                            // the line start with the accompaniment muted, and the loop is
                            // scheduled to fire after that length.
                            timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                            LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                            accPlayer.setVolume(0.0f,0.0f);
                            accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                            oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                            accPlayer.start();
                            oriPlayer.start();
                            musicTag = 0;
                            handler.postDelayed(teachRunnable,timeDuration);
                            if("audio".equals(musicType)){
                                updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                            }
                            thirdIv.setImageResource(R.drawable.sing_origin);
                        }
                    }).setNegativeButton("跳过这一句", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Only advances while there is another line after the current one;
                            // on the last line it stays there and plays that line again.
                            if (currentLine<totalLine-1){
                                currentLine++;
                                timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                                LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                                accPlayer.setVolume(0.0f,0.0f);
                                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                                accPlayer.start();
                                oriPlayer.start();
                                musicTag = 0;
                                handler.postDelayed(teachRunnable,timeDuration);
                                if("audio".equals(musicType)){
                                updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                                }
                                thirdIv.setImageResource(R.drawable.sing_origin);
                            }else {
                                currentLine=totalLine-1;
                                timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                                LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                                accPlayer.setVolume(0.0f,0.0f);
                                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                                accPlayer.start();
                                oriPlayer.start();
                                musicTag = 0;
                                handler.postDelayed(teachRunnable,timeDuration);
                                if("audio".equals(musicType)){
                                    updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                                }
                                thirdIv.setImageResource(R.drawable.sing_origin);
                            }
                        }
                    }).show();
                }else {
                    if (currentLine<totalLine-1){
                        currentLine++;
                        timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                        LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                        accPlayer.setVolume(0.0f,0.0f);
                        accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                        oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                        accPlayer.start();
                        oriPlayer.start();
                        musicTag = 0;
                        handler.postDelayed(teachRunnable, timeDuration);
                        if("audio".equals(musicType)){
                            updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                        }
                        thirdIv.setImageResource(R.drawable.sing_origin);
                    }else{
                        currentLine=totalLine-1;
                        timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                        LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                        accPlayer.setVolume(0.0f,0.0f);
                        accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                        oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                        accPlayer.start();
                        oriPlayer.start();
                        musicTag = 0;
                        handler.postDelayed(teachRunnable, timeDuration);
                        thirdIv.setImageResource(R.drawable.sing_origin);
                        if("audio".equals(musicType)){
                            updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                        }
                    }
                }
            }
        }
    };
    /**
     * Pushes the audible player's position into the score screen every second. If that player is
     * not playing, the last value is pushed again. It reposts itself unconditionally, so only
     * removeCallbacks in stop, setRecordMode, playPart or onDestroy ends it.
     */
    Runnable krcRunnable = new Runnable() {

        public void run() {
            if (musicTag == 0) {
                if (oriPlayer!=null){
                    if (oriPlayer.isPlaying()){
                        krcCurrent=oriPlayer.getCurrentPosition();
                    }
                }
            }else {
                if (accPlayer!=null){
                    if (accPlayer.isPlaying()){
                        krcCurrent = accPlayer.getCurrentPosition();
                    }
                }
            }
            if (ftMusicScreen!=null) {
                ftMusicScreen.setKrcProgress(krcCurrent);
            }
            handler.postDelayed(krcRunnable, 1000);
        }
    };
    /**
     * Part-practice version of mRunnable. updateTime reposts it while playing and returns early
     * without reposting when no part has been cut yet.
     */
    Runnable partRunnable = new Runnable() {
        @Override
        public void run() {
            if (musicTag == 0){
                updateTime(oriPlayer,partRunnable);
            }else {
                updateTime(accPlayer,partRunnable);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sing;
    }

    @Override
    protected void initViews() {
        registerReceiver();
        registerHomeListener();
        manager = getActivity().getSupportFragmentManager();
        ftMusicScreen = new FragmentMusicScreen(getActivity());
        videoFl = root.findViewById(R.id.home_video_fl);
        dao = DownloadManager.getDownloadManager(getActivity());
        dialog = LayoutInflater.from(getActivity()).inflate(R.layout.quchang_alertdialog,null);
        all_rl = root.findViewById(R.id.all_rl);
        //有关选歌 一开始的布局
        ivSelected=root.findViewById(R.id.has_selected_song);

        //有关歌曲存在的布局
        topLl=root.findViewById(R.id.home_top_ll);
        searchRl=root.findViewById(R.id.choose_top_rl);
        viewPager = root.findViewById(R.id.homeactivity_sing_vp);
        indicator = root.findViewById(R.id.homeactivity_indicator);
        recordLl=root.findViewById(R.id.home_start_end_ll);
        hotLl=root.findViewById(R.id.home_recommend_ll);
        switchIv = root.findViewById(R.id.switch_iv);
        firstIv = root.findViewById(R.id.home_first);
        secondIv = root.findViewById(R.id.home_second);
        thirdIv = root.findViewById(R.id.home_third);
        forthIv = root.findViewById(R.id.home_forth);
        fifthIv = root.findViewById(R.id.home_fifth);
        sixthIv = root.findViewById(R.id.home_sixth);
        arrow = root.findViewById(R.id.homeactivity_arrow);
        listView = root.findViewById(R.id.home_hot_list);
        refreshLayout = root.findViewById(R.id.twinklingRefreshLayout);
        nameLl=root.findViewById(R.id.song_ll);
        name = root.findViewById(R.id.home_name);
        tvDuration = root.findViewById(R.id.home_duration);

        bottomLl = root.findViewById(R.id.home_ll);
        llPrelude = root.findViewById(R.id.prelude_ll);
        tvPrelude = root.findViewById(R.id.skip_prelude);
        tvTime = root.findViewById(R.id.prelude_time);
        tvCLose = root.findViewById(R.id.prelude_tvClose);

        //有关弹奏音乐的布局
        musicScreen = root.findViewById(R.id.fragment_music_screen);

        redDot = root.findViewById(R.id.red_dot);
        lrcView = root.findViewById(R.id.home_mp3_lrcView);
        ivReset = root.findViewById(R.id.home_reset);
        ivFull=  root.findViewById(R.id.home_full_iv);
        tvName = root.findViewById(R.id.home_song_singer);

        // Local width shadows the field. The video frame gets two thirds of the width and the
        // carousel 9/16. For example, a 1080 px screen gives 720 px and 607 px.
        int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFl.getLayoutParams();
        params.height = sWidth * 2 / 3;
        videoFl.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) nameLl.getLayoutParams();
        // The name row is collapsed to zero height until a song is loaded. modifyViews and
        // setIntentData give it 25 dp.
        params1.height = DisplayUtil.dip2px(getActivity(), 0);
        nameLl.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params2.height = sWidth * 9 / 16;
        viewPager.setLayoutParams(params2);

        if (oriPlayer == null) {
            oriPlayer = new MediaPlayer();
        }
        if (accPlayer == null) {
            accPlayer = new MediaPlayer();
        }
        if (accSurface == null) {
            accSurface = new AccSurface();
        }

        // Both players share one completion listener. onCompletion tells them apart by comparing
        // the player with accPlayer.
        oriPlayer.setOnCompletionListener(this);
        accPlayer.setOnCompletionListener(this);

        //开启弹奏页面
        fragmentTransaction = manager.beginTransaction();
        // The score screen is attached now but kept hidden. The fifth button in record mode
        // toggles its visibility later.
        fragmentTransaction.replace(R.id.fragment_music_screen, ftMusicScreen);
        fragmentTransaction.commit();
        musicScreen.setVisibility(View.GONE);

        //开启视频的fragment
        fragmentVideo = new FragmentVideo();
        fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.home_video_fl, fragmentVideo);
        fragmentTransaction.commit();
    }



    @Override
    public int setId() {
        return R.id.top_choose_floating;
    }

    @Override
    protected void initEvents() {
        switchIv.setOnClickListener(this);
        searchRl.setOnClickListener(this);
        ivSelected.setOnClickListener(this);
        root.findViewById(R.id.choose_song_tv).setOnClickListener(this);
        ivReset.setOnClickListener(this);
        ivFull.setOnClickListener(this);
        firstIv.setOnClickListener(this);
        secondIv.setOnClickListener(this);
        thirdIv.setOnClickListener(this);
        forthIv.setOnClickListener(this);
        fifthIv.setOnClickListener(this);
        sixthIv.setOnClickListener(this);
        videoFl.setOnClickListener(this);
        arrow.setOnClickListener(this);
        tvPrelude.setOnClickListener(this);
        tvCLose.setOnClickListener(this);
        //防止其他view滑动影响到歌曲界面
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking the list's vertical drags. Returning false still
                // lets the list handle the touch itself.
                listView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        //歌单listview中 item点击，跳转至播放音乐界面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // While recording, a three-choice dialog appears. Abandon discards the recording
                // and opens the song. Save sends the recording to SavePracticeActivity. Continue
                // does nothing and recording goes on.
                if (BaseApplication.isRecord) {
                    final int score = ftMusicScreen.getAll_score();
                    final ThreeButtonAlertDialog myDialog = new ThreeButtonAlertDialog(getActivity()).builder();
                    myDialog.setTitle(getString(R.string.notice)).setMsg(getString(R.string.song_total_score)+score+"!"+getString(R.string.stop_record_notice)).setCancelable(true).setPositiveButton(getString(R.string.abandon_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                            //播放点击音乐
                            listenMusic(allSongList, position);
                        }
                    }).setNeutralButton(getString(R.string.save_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHomeWatcher.stopWatch();
                            intent = new Intent(getActivity(), SavePracticeActivity.class);
                            if (musicTag == 0) {
                                endRecordTime = oriPlayer.getCurrentPosition();
                            } else {
                                endRecordTime = accPlayer.getCurrentPosition();
                            }
                            // The saved range runs from 0 to the audible player's current
                            // position.
                            parameterPass(0, endRecordTime);
                            reset();
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.continue_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    isFromOtherPage = false;
                    listenMusic(allSongList, position);
                }
            }
        });
        //ViewPager滑动循环，滑动到至左则跳转至最后一个view,滑动至右则跳转至第一个view
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With N audio songs the adapter has N + 2 pages, and the real songs sit at 1..N.
                // For example, with N = 3, page 0 jumps to page 3 and page 4 jumps to page 1, and
                // the indicator shows position minus one. This runs only when there is more than
                // one song.
                if (mp3List.size() > 1) {
                    location = position - 1;
                    if (position < 1) {//首位之前，跳转到末尾（N）
                        position = mp3List.size();
                        viewPager.setCurrentItem(position, false);
                        indicator.setIndex(position - 1);
                    } else if (position > mp3List.size()) { //末位之后，跳转到首位（1）
                        position = 1;
                        viewPager.setCurrentItem(position, false);
                        indicator.setIndex(position - 1);
                    } else {
                        indicator.setIndex(position - 1);
                    }
                    tvName.setText(mp3List.get(position - 1).getName() + "--" + mp3List.get(position - 1).getSingerName());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        fragmentVideo.setiControlListener(new FragmentVideo.IControlListener() {
            @Override
            public void hideOrShowControl() {
                // In landscape, taps toggle FragmentVideo's own controls. In portrait they toggle
                // the reset and full-screen icons, and message 11 hides them again after three
                // seconds unless they are hidden first.
                if (!isPortrait){
                    fragmentVideo.hideOrShowControl();
                }else {
                    if (ivFull.isShown()){
                        ivFull.setVisibility(View.GONE);
                        ivReset.setVisibility(View.GONE);
                        handler.removeMessages(11);
                    }else {
                        ivFull.setVisibility(View.VISIBLE);
                        ivReset.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(11,3000);
                    }
                }

            }

            @Override
            public void back() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void controlIv1() {
                // First full-screen button. In practice mode it restarts the song. In record mode
                // it asks for storage and microphone permissions, and a grant (code 4) starts
                // recording.
                if (isPracticeMode) {
                    startRepeat();
                    if (fragmentVideo!=null){
                        fragmentVideo.updateButton2(2);
                    }
                }else {
                    if (BaseApplication.isRecord){
                        toast(getString(R.string.no_pause_notice));
                    }else {
                       fragmentVideo.updateFullScreenButton(2,4);
                        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"},4);
                    }
                }
            }

            @Override
            public void controlIv2() {
                // Second full-screen button. While recording it opens the stop dialog. Otherwise
                // it pauses a playing song, resumes a paused one, or asks for storage permission
                // (code 3) to start one.
                if (BaseApplication.isRecord) {
                    stopRecord();
                } else {
                    if (BaseApplication.state == 1 && accPlayer.isPlaying()) {
                        pause();
                        if (fragmentVideo!=null){
                            fragmentVideo.updateButton2(3);
                        }
                    } else {
                        if (BaseApplication.state==2){
                            play();
                            if (fragmentVideo!=null){
                                fragmentVideo.updateButton2(2);
                            }
                        }else {
                        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 3);
                            if (fragmentVideo!=null){
                                fragmentVideo.updateButton2(2);
                            }
                        }
                    }
                }
            }

            @Override
            public void switchAccompany() {
                switchSingAccompany();
            }

            @Override
            public void exitFullScreen() {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


        });
        //监听屏幕旋转
        orientationEventListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Angles within 30 degrees of 0 or 180 count as portrait and 90–120 or 240–300 as
                // landscape. Angles between these bands change nothing.
                if ((orientation >= 0 && orientation <= 30) || (orientation >= 330) || (orientation >= 150 && orientation <= 210)) {//设置竖屏
                    // Control goes back to the sensor only once the device is held the way the
                    // screen is already drawn. The listener then turns itself off until
                    // setOrientationEnabled(true) turns it on again.
                    if (isPortrait) {
                        // Control goes back to the sensor only once the device is held the way the
                        // screen is already drawn. The listener then turns itself off until
                        // setOrientationEnabled(true) turns it on again.
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                } else if (((orientation >= 90 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {//设置横屏
                    if (!isPortrait) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationEventListener.disable();
                    }
                }
            }
        };


        // Pull-down refresh is off; only load-more at the bottom is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The request starts after a two-second delay. finishLoadmore is called in the
                // same Runnable, before the response arrives. page is raised first and onFailure
                // lowers it again, so a failed page is requested again next time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLast) {
                            toast(getString(R.string.no_more_data));
                        } else {
                            page++;
                            getHotListData("" + page);
                        }
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void initData() {
        // Both requests run independently. Their results arrive in handMsg as messages 3 and 12,
        // in whichever order they finish.
        getTopData();
        getHotListData(""+page);
    }

    @Override
    public void handMsg(Message msg) {
        // Message codes: -1 load failure, 12 first hot-list page, 13 next page, 3 carousel data, 0
        // repaint part-lyric colours, 11 hide overlay icons, 10 accompaniment phase of the
        // teaching loop.
        switch (msg.what){
            case -1:
                toast(getString(R.string.get_data_fail));
                break;
            case 12:
                // The first page replaces the adapter and allSongList, and its download statuses
                // are keyed from row 0.
                if (refreshList != null && refreshList.size() > 0) {
                    hotSongAdapter = new HotSongAdapter(refreshList, getActivity());
                    listView.setAdapter(hotSongAdapter);
                    getHotDownloadStatue(refreshList,0);
                    setPracticeSongListener();
                    allSongList.clear();
                    allSongList.addAll(refreshList);
                }
                break;
            case 13:
                // Appended pages are keyed after the rows already shown. For example, with 20 rows
                // present, a new page of 20 gets status keys 20 to 39.
                if (refreshList != null && refreshList.size() > 0) {
                    listSize = hotSongAdapter.getListSize();
                    hotSongAdapter.addDataList(refreshList);
                    getHotDownloadStatue(refreshList,listSize);
                    setPracticeSongListener();
                    if (allSongList!=null){
                    allSongList.addAll(refreshList);
                    }
                }
                break;
            case 3:
                // Builds the pages, then the indicator and click listeners, then starts the
                // automatic page turn. Each step needs the data from the previous one.
                if (beanList != null) {
                    initViewPagerData();
                    initPage();
                    startTimer();
                }
                break;
            case 0:
                // Colours the rows between the two drag handles red and all other rows white.
                // Child view i is treated as row i; partPractice sizes the list to the total
                // height of all rows.
                for (int i = 0; i < allCount; i++) {
                    View view = lyric.getChildAt(i);
                    PartLyricAdapter.LyricHolder holder = (PartLyricAdapter.LyricHolder) view.getTag();
                    if (i >= preFisrtSelect && i <= preLastSelect) {
                        holder.textView.setTextColor(getResources().getColor(R.color.app_oher_red));
                    } else {
                        holder.textView.setTextColor(Color.WHITE);
                    }
                }
                break;
            case 666:
                accPlayer.pause();
                break;
            case 11:
                ivReset.setVisibility(View.GONE);
                ivFull.setVisibility(View.GONE);
                break;
            case 10:
                // Accompaniment phase of the teaching loop: the same line is replayed from its
                // start with the accompaniment audible and musicTag set to 1.
                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                accPlayer.start();
                accPlayer.setVolume(1.0f,1.0f);
                musicTag=1;
                thirdIv.setImageResource(R.drawable.sing_accompany);
                // teachRunnable is posted again only when the line is not the last. On the final
                // line the loop stops after this replay.
                if (currentLine<totalLine-1){
                    timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                    LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                handler.postDelayed(teachRunnable,timeDuration);
                tvDuration.setVisibility(View.VISIBLE);
                current = accPlayer.getCurrentPosition();
                tvDuration.setText(getString(R.string.record) + TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total));
                    // Seconds left in the intro, using integer division. For example, an intro of
                    // 15000 ms at position 9500 ms gives 5, shown as "5s". Zero or less hides the
                    // banner.
                    int preTime = (preludeTime-current)/1000;
                    if (preTime<=0){
                        llPrelude.setVisibility(View.GONE);
                    }else{
                        tvTime.setText(preTime+"s");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the carousel songs. The callback sets beanList and sends message 3, so views are
     * changed only in handMsg.
     */
    public void getTopData(){
        HomeSingNet.api_HomeSing(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the error toast is queued first. Then the last successful response
                // body is read from preferences and, if it parses, the carousel is built from it.
                handler.sendEmptyMessage(-1);
                String data = SharedPrefManager.getInstance().getCacheApiindexmusic();
                if (data!=null&&!"".equals(data)) {
                    try {
                        JSONArray array = new JSONObject(data).getJSONArray("data");
                        beanList = HotSong.arrayHotSongFromData(array.toString());
                        handler.sendEmptyMessage(3);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.w("TAG","主页数据："+data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        // The raw body is cached before parsing whenever the return code is 0.
                        // That body is the fallback for the failure branches.
                        SharedPrefManager.getInstance().cacheApiindexmusic(data);
                        JSONArray array = new JSONObject(data).getJSONArray("data");
                        beanList = HotSong.arrayHotSongFromData(array.toString());
                        handler.sendEmptyMessage(3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    handler.sendEmptyMessage(-1);
                    String data1 = SharedPrefManager.getInstance().getCacheApiindexmusic();
                    if (data1!=null&&!"".equals(data1)) {
                        try {
                            JSONArray array = new JSONObject(data1).getJSONArray("data");
                            beanList = HotSong.arrayHotSongFromData(array.toString());
                            handler.sendEmptyMessage(3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * pager is the page number as text. Only page "1" is cached and used as a fallback, so later
     * pages have no offline copy.
     */
    public void getHotListData(final String pager) {
        HomeSingNet.api_Home_Hot_Song(pager, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("热听推荐数据请求失败");
                handler.sendEmptyMessage(-1);
                // A failed later page lowers page again, so the next load-more requests the same
                // page.
                if (!pager.equals("1")) {
                    page--;
                }
                if (pager.equals("1")) {
                    String data = SharedPrefManager.getInstance().getCacheApiHotmusic();
                    if (data != null && !"".equals(data)) {
                        try {
                            JSONObject jsonData = new JSONObject(data).getJSONObject("data");
                            JSONArray results = jsonData.getJSONArray("results");
                            isLast = jsonData.getBoolean("last");
                            refreshList = HotSong.arrayHotSongFromData(results.toString());
                            handler.sendEmptyMessage(12);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("热听推荐数据:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        // Only the first page is cached, so the fallback shows page 1 alone.
                        if (pager.equals("1")) SharedPrefManager.getInstance().CacheApiHotmusic(data);
                        JSONObject jsonData = new JSONObject(data).getJSONObject("data");
                        JSONArray results = jsonData.getJSONArray("results");
                        isLast = jsonData.getBoolean("last");
                        refreshList = HotSong.arrayHotSongFromData(results.toString());
                        // Page 1 uses message 12, which rebuilds the list. Any other page uses
                        // message 13, which appends to it.
                        if (pager.equals("1")) {
                            handler.sendEmptyMessage(12);
                        } else {
                            handler.sendEmptyMessage(13);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }

            }
        });
    }

    /**
     * Keeps only audio songs from beanList and creates one carousel page per song. A song enters
     * the four pager lists only when its id, type, name and singer are all non-null.
     */
    public void initViewPagerData(){
        mp3List.clear();
        for (int i=0;i<beanList.size();i++){
            if("audio".equals(beanList.get(i).getType())){
                mp3List.add(beanList.get(i));
            }
        }
        if (mp3List.size() > 0) {
            for(int i=0;i<mp3List.size();i++){
                final HotSong homeBean = mp3List.get(i);
                if (homeBean!=null){
                   FragmentVideo1 video1 = new FragmentVideo1();
                    video1.setImgUrl(homeBean.getImgAlbumUrl());
                    fragmentList.add(video1);

                    String songId = homeBean.getId();
                    String musicType = homeBean.getType();
                    String songName = homeBean.getName();
                    String singerName = homeBean.getSingerName();
                    if (songId!=null&&musicType!=null&&songName!=null&&singerName!=null){
                        pagerIds.add(songId);
                        pagerTypes.add(musicType);
                        pagerNames.add(songName);
                        pagerSingerNames.add(singerName);
                    }

                }

            }
        }
    }

    /**
     * A song gets status 3 when its .lrc, original, accompaniment and .krc files exist and the
     * download table marks it complete. Otherwise it gets 1 if DownloadAllService has it waiting,
     * and 0 if not. Each song is also appended to the five parallel lists, even when one of its
     * fields is null.
     */
    public void getHotDownloadStatue(List<HotSong> songList,int listSize){
        if (songList!=null&&songList.size()>0){
            for (int i=0;i<songList.size();i++){
                final HotSong homeBean =songList.get(i);
                if (homeBean!=null){
                    //判断是否下载完成
                    String songId = homeBean.getId();
                    String musicType = homeBean.getType();
                    String songName = homeBean.getName();
                    String singerName = homeBean.getSingerName();
                    String imgCover=homeBean.getImgAlbumUrl();
                    ids.add(songId);
                    types.add(musicType);
                    names.add(songName);
                    singerNames.add(singerName);
                    imgCoverList.add(imgCover);
                    // Reset for each song, so a song with a null field is stored as 0 instead of
                    // inheriting the previous song's status.
                    downloadStatue = 0;
                    if (songId!=null&&musicType!=null&&songName!=null&&singerName!=null){
                        File ycFile = null,bzFile = null;
                        if ("video".equals(musicType)) {
                            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
                        } else if ("audio".equals(musicType)) {
                            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                        }
                        File lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                        File krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
                        // ycFile and bzFile stay null for a type that is neither video nor audio,
                        // so such a song can reach status 1 or 0 but never 3.
                        if(lrcFile.exists()&&(ycFile!=null)&&(bzFile!=null)&&ycFile.exists()&&bzFile.exists()&&krcFile.exists()){
                            boolean isAllDownload = dao.isAllDownload(songId,musicType);
                            if (isAllDownload){
                                downloadStatue = 3;
                            }else {
                                if (DownloadAllService.isWaiting(songId,musicType)){
                                    downloadStatue = 1;
                                }else {
                                    downloadStatue = 0;
                                }
                            }
                        }else {
                            if (DownloadAllService.isWaiting(songId,musicType)){
                                downloadStatue = 1;
                            }else {
                                downloadStatue = 0;
                            }
                        }
                    }

                    // The key is the row position in the whole list: the index within this page
                    // plus the rows already shown.
                    isDownloadList.put(i+listSize,downloadStatue);

                }

                }
            if (hotSongAdapter!=null){
                hotSongAdapter.setIsDownloadList(isDownloadList);
            }

        }
    }

    /**
     * Recomputes statuses with the same rule over the adapter's full list, keyed from row 0.
     * onResume calls it so downloads finished while the screen was hidden show up. Songs with a
     * null field are skipped and keep their earlier entry.
     */
    public void refreshDownloadStatue(List<HotSong> songList){
        if (songList!=null&&songList.size()>0){
            for (int i=0;i<songList.size();i++){
                final HotSong homeBean =songList.get(i);
                if (homeBean!=null){
                    String songId = homeBean.getId();
                    String musicType = homeBean.getType();
                    String songName = homeBean.getName();
                    String singerName = homeBean.getSingerName();
                    if (songId!=null&&musicType!=null&&songName!=null&&singerName!=null){

                        //判断是否下载完成

                        File ycFile = null,bzFile = null;
                        if ("video".equals(musicType)) {
                            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
                        } else if ("audio".equals(musicType)) {
                            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                        }
                        File lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                        File krcFile = new File(krcDir + singerName + "-" + songName + ".krc");
                        if(lrcFile.exists()&&(ycFile!=null)&&(bzFile!=null)&&ycFile.exists()&&bzFile.exists()&&krcFile.exists()){
                            boolean isAllDownload = dao.isAllDownload(songId,musicType);
                            if (isAllDownload){
                                downloadStatue = 3;
                            }else {
                                if (DownloadAllService.isWaiting(songId,musicType)){
                                    downloadStatue = 1;
                                }else {
                                    downloadStatue = 0;
                                }
                            }
                        }else {
                            if (DownloadAllService.isWaiting(songId,musicType)){
                                downloadStatue = 1;
                            }else {
                                downloadStatue = 0;
                            }
                        }
                        isDownloadList.put(i,downloadStatue);
                    }
                }

            }
            if (isDownloadList!=null&&hotSongAdapter!=null){
                hotSongAdapter.setIsDownloadList(isDownloadList);
            }
        }
    }

    /**
     * The indicator counts only real songs. Each page's click opens mp3List at its real index. A
     * copy of the last page goes in front and a copy of the first at the end, so songs A, B, C
     * give pages C', A, B, C, A', starting at item 1.
     */
    public void initPage(){
        if(mp3List!=null&&mp3List.size()>0) {
            indicator.setCount(mp3List.size());
            indicator.setPadding(DisplayUtil.dip2px(getActivity(), 8));
            indicator.setRadius(DisplayUtil.dip2px(getActivity(), 4));
            for (int i=0;i<fragmentList.size();i++){
                final int position = i;
                fragmentList.get(i).setiOnItemClickListener(i, new FragmentVideo1.IOnItemClickListener() {
                    @Override
                    public void onItemClick() {
                        listenMusic(mp3List, position);
                    }
                });
            }

            FragmentVideo1 fragmentVideo1 = new FragmentVideo1();
            // Each copy takes its image and click listener from the page it duplicates, so tapping
            // a copy opens the same song.
            fragmentVideo1.setImgUrl(fragmentList.get(fragmentList.size()-1).getImgUrl());
            fragmentVideo1.setiOnItemClickListener(fragmentList.size()-1,fragmentList.get(fragmentList.size()-1).getiOnItemClickListener());
             //最后一个点击事件

            FragmentVideo1 fragmentVideoN = new FragmentVideo1();
            fragmentVideoN.setImgUrl(fragmentList.get(0).getImgUrl());
            fragmentVideoN.setiOnItemClickListener(0,fragmentList.get(0).getiOnItemClickListener());
             //第一个点击事件

            fragmentList.addFirst(fragmentVideo1);
            fragmentList.addLast(fragmentVideoN);

            pagerAdapte = new VideoPagerAdapter(getChildFragmentManager(),fragmentList);
            viewPager.setAdapter(pagerAdapte);
            viewPager.getChildCount();
            viewPager.setCurrentItem(1);

            tvName.setText(mp3List.get(0).getName() + "--" + mp3List.get(0).getSingerName());
            // State 0 tells the play and record controls that no song is loaded yet.
            BaseApplication.state = 0;
        }
    }
    //播放音乐
    private void listenMusic(List<HotSong> songList,int position) {
        //试听跳转到新的播放音乐的界面
        intent = new Intent(getActivity(),MusicPlayActivity.class);
        // The full song list travels as a Serializable extra together with the carousel's metadata
        // lists and the tapped position.
        intent.putExtra("songList", (Serializable) songList);
        intent.putStringArrayListExtra("ids",pagerIds);
        intent.putStringArrayListExtra("types",pagerTypes);
        intent.putStringArrayListExtra("names",pagerNames);
        intent.putStringArrayListExtra("singerNames",pagerSingerNames);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    //注册音乐的广播接收器
    public void registerReceiver(){
        // The receiver gets this fragment as its ISetProgress. setDownloadProgress, setFinishImg
        // and setOnException then forward download events from the three registered actions to the
        // adapter.
        musicReceiver=new MusicReceiver();
        musicReceiver.setiSetProgress(this);

        mFilter=new IntentFilter();
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        getActivity().registerReceiver(musicReceiver,mFilter);
    }

    //注销音乐的广播接受器
    public void unRegisterReceiver(){
        if (musicReceiver!=null) {
            getActivity().unregisterReceiver(musicReceiver);
        }
    }

    //开启定时器
    private void startTimer(){
        // Creates only the timer or task that is missing, so repeated calls schedule one task. The
        // first turn comes after one second and later turns every three seconds.
        if (timer==null){
            timer = new Timer();
        }
        if (task==null){
            task= new TimerTask() {
                @Override
                public void run() {
                    if (pagerAdapte!= null && viewPager!= null && indicator!=null) {
                        int count = pagerAdapte.getCount();
                        if (count>2) {
                            index = viewPager.getCurrentItem();
                            // The count includes the two copy pages, so there are count - 2 real
                            // ones. For example, with count 5 the current item 1 becomes 2, 2
                            // becomes 3 and 3 becomes 1, so the automatic turn never lands on a
                            // copy.
                            index = index % (count - 2) + 1;
                            // The TimerTask runs on the Timer's own thread, so the pager and
                            // indicator are changed on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem(index, true);
                                    indicator.setIndex(index-1);
                                }
                            });
                        }
                    }
                }

            };
            timer.schedule(task,1000,3000);
        }
    }
    //停止定时器
    public void stopTimer(){
        if(task!=null){
            task.cancel();
            task=null;
        }
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    /**
     * Disabling also locks the activity to portrait. Enabling only starts the listener, and the
     * listener hands control back to the sensor.
     */
    public void setOrientationEnabled(boolean enabled){
        if (orientationEventListener!=null) {
            if (!enabled) {
                orientationEventListener.disable();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                orientationEventListener.enable();
            }
        }

    }

    /**
     * tag comes from the row's button. 0 asks for storage permission and then downloads (code 5).
     * 1 removes a waiting download. 2 marks the row failed and sets the global stop flag. 3 loads
     * the song's details and asks for the camera (code 2).
     */
    public void setPracticeSongListener(){
        hotSongAdapter.setiPracticeSongClick(new HotSongAdapter.IPracticeSongClick() {
            @Override
            public void practiceSongClick(final int position, int tag) {
                switch (tag) {
                    case 0:
                        downloadPosition = position;
                        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"}, 5);
                        break;
                    case 1:
                        DownloadAllService.removeWaitingDownload(ids.get(position), types.get(position));
                        if (hotSongAdapter!=null) {
                            hotSongAdapter.cancelWaiting(position, ids.get(position), types.get(position));
                        }
                        break;
                    case 2:
                        BaseApplication.isStop = true;
                        if (hotSongAdapter!=null) {
                            hotSongAdapter.setOnError(position, ids.get(position), types.get(position));
                        }
                        break;
                    case 3:
                        try {
                            final HotSong mHotSong = hotSongAdapter.getBeanList().get(position);
                            // songDetail is loaded before the permission request, because
                            // permissionSuccess case 2 passes it to OpenCameraActivity.
                            songDetail = dao.selectSong(mHotSong.getId(), mHotSong.getType());

                            requestPermission(new String[]{"android.permission.CAMERA"}, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Confirms a download when not on Wi-Fi. isNoticeOnce is stored only when the user confirms;
     * with state 2, a stored 1 makes permissionSuccess start later downloads without asking.
     */
    private void netNotice(final int position, final int isNoticeOnce) {
        // The shared dialog view must leave its old parent before MyAlertDialog attaches it again.
        FrameLayout parent = (FrameLayout) dialog.getParent();
        if (parent != null) {
            parent.removeView(dialog);
        }
        new MyAlertDialog(getActivity(), dialog).builder().setMsg(getString(R.string.wifiDisconnected_notice)).setCancelable(false).setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.isNoticeOnce = isNoticeOnce;
                startDownload(position);
            }
        }).setNegativeButton(getString(R.string.cancel2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Called by another page that wants this song opened. It only prepares the views and sets mode
     * 0 and state 0. Playback of a video song starts in AccSurface.surfaceCreated, which sees
     * isFromOtherPage and calls practiceOtherSong. A non-null isRepeat switches the buttons to
     * record mode.
     */
    public void setIntentData(String downloadSongId,String downloadtype,String isRepeat){
        isFromOtherPage=true;
        songId=downloadSongId;
        musicType=downloadtype;
        if (isRepeat!=null){
            updateBottomButton(false);
            if (fragmentVideo!= null){
                fragmentVideo.updateButton1(4);
                fragmentVideo.updateButton2(1);
            }

        }

        BaseApplication.state = 0;
        BaseApplication.mode = 0;
        if (!videoFl.isShown()){
            videoFl.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) nameLl.getLayoutParams();
            params1.height = DisplayUtil.dip2px(getActivity(), 25);
            nameLl.setLayoutParams(params1);
        }
        if (fragmentVideo!=null&&"video".equals(musicType)){
            fragmentVideo.hideOrShowSurface(false);
        }
    }

    /**
     * Loads the song's details from the download table and builds its four file paths. It
     * continues only if the table marks the song complete and all four files exist. It then
     * broadcasts a stop, switches the views to the song, shows the control panel, and starts
     * playback according to BaseApplication.mode.
     */
    public void practiceOtherSong(String otherSongId,String otherType){
        songId = otherSongId;
        musicType = otherType;

        songDetail = dao.selectSong(songId,musicType);
        singerName = songDetail.getSingerName();
        songName = songDetail.getSongName();
        imgcover =songDetail.getImgAlbumUrl();
        imgHead=songDetail.getImgHead();
        playedNum= songDetail.getNum();//播放次数
        String qzTime = songDetail.getQzTime();
        if (qzTime!=null&&!qzTime.equals("")){
            // preludeTime keeps its previous value when qzTime is null or empty.
            preludeTime = Integer.parseInt(qzTime);
        }

        if ("video".equals(musicType)) {
            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
        } else if ("audio".equals(musicType)) {
            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
        }
        lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
        krcFile=  new File(krcDir +singerName+"-"+ songName+".krc");
        boolean isAllDownload = dao.isAllDownload(otherSongId,otherType);
        if (isAllDownload && ycFile!=null&&bzFile!=null&&lrcFile!=null&&krcFile!=null &&lrcFile.exists() && ycFile.exists() && bzFile.exists()&&krcFile.exists() ) {
            stopOtherSong();
            modifyViews();
            // Passing false slides the panel in and shows it.
            setControlPanel(false);

            switch (BaseApplication.mode){
                case 0:
                    // In mode 0, practice mode starts playing at once, while record mode only
                    // prepares the players so that recording can start on request.
                    if (isPracticeMode){
                        freePractice();
                    }else {
                        prepareSong();}
                    break;
                case 2:
                    freePractice();
                    break;
                case 4:
                    partPractice();
                    break;
                default:
                    break;
            }
        }else {
            toast("文件不存在");
        }

    }

    /**
     * Starts a hot-list row's song from the parallel lists at that position. mode is set to 0
     * first, so the switch below takes the free-practice branch.
     */
    private void practiceSong(int position){
        BaseApplication.mode = 0;
        isFromOtherPage = false;
        songId = ids.get(position);
        musicType= types.get(position);
        singerName =singerNames.get(position);
        songName = names.get(position);

        songDetail = dao.selectSong(songId,musicType);
        imgcover =songDetail.getImgAlbumUrl();
        imgHead=songDetail.getImgHead();
        playedNum= songDetail.getNum();//播放次数
        String qzTime = songDetail.getQzTime();
        if (qzTime!=null&&!qzTime.equals("")){
            preludeTime = Integer.parseInt(qzTime);
        }

        if ("video".equals(musicType)) {
            ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
            bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
        } else if ("audio".equals(musicType)) {
            ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
            bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
        }
        lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
        krcFile =  new File(krcDir + singerName + "-" + songName + ".krc");
        if ( ycFile!=null&&bzFile!=null &&lrcFile.exists() && ycFile.exists() && bzFile.exists()&&krcFile.exists() ) {
            stopOtherSong();
            modifyViews();
            // Passes the panel's current visibility, so setControlPanel hides a shown panel and
            // shows a hidden one.
            setControlPanel(bottomLl.isShown());
            switch (BaseApplication.mode){
                case 0:
                    freePractice();
                    break;
                case 2:
                    freePractice();
                    break;
                case 4:
                    partPractice();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Broadcasts ACTION_STOP to any receiver listening for it before this screen starts its own
     * playback.
     */
    private void stopOtherSong() {
        Intent stopIntent = new Intent();
        stopIntent.setAction("ACTION_STOP");
        getActivity().sendBroadcast(stopIntent);
    }

    /**
     * Switches the screen from carousel to song view. It shows the video frame and 25 dp name row,
     * stops the automatic page turn, hides the carousel and loads the lyric lines, which part
     * practice and the teaching loop index.
     */
    private void modifyViews() {
        if (!videoFl.isShown()){
            videoFl.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) nameLl.getLayoutParams();
            params1.height = DisplayUtil.dip2px(getActivity(), 25);
            nameLl.setLayoutParams(params1);
        }
        if (fragmentVideo!=null&&"video".equals(musicType)){
            fragmentVideo.hideOrShowSurface(false);
        }
        name.setText(songName+"--"+singerName);
        tvTime.setText(preludeTime/1000+"s");
        tvDuration.setVisibility(View.VISIBLE);
        stopTimer();
        viewPager.setVisibility(View.GONE);
        tvName.setText("");
        tvName.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);

        lrcLists= LrcUtil.loadLrc(lrcFile);
        if("audio".equals(musicType)){
            lrcView.setLrcLists(lrcLists);
            // Lyric state 0 is used when the file yields no lines and 1 otherwise. Only audio
            // songs feed the scrolling lyric view.
            lrcView.setLrcState(lrcLists.size()==0?0:1);
        }

    }

    /**
     * Record-mode preparation. Both players are reset and loaded but left still. The audible
     * original is started and paused again, and total is read from whichever player is audible;
     * initRecord then prepares the score screen.
     */
    private void prepareSong() {
        if (ycFile!=null&&ycFile.exists()) {
            oriPlayer.reset();
            accPlayer.reset();
            current = 0;

            try {
                oriPlayer.setDataSource(ycFile.toString());
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (musicTag == 1) {
                            oriPlayer.setVolume(0f, 0f);
                        } else {
                            oriPlayer.setVolume(1f, 1f);
                            oriPlayer.start();
                            oriPlayer.pause();
                            total =oriPlayer.getDuration();
                            initRecord();
                        }

                    }
                });
              // The original is prepared before the accompaniment is given its source. Any failure
              // in either lands in the catch, which shows a toast and resets the screen.
              oriPlayer.prepare();

                accPlayer.setDataSource(bzFile.toString());
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The video size is taken from the accompaniment player. It fixes the
                        // surface at screen width with the video's aspect ratio, for example 1080
                        // px wide and 1280x720 video give 607 px high.
                        vWidth = mp.getVideoWidth();
                        vHeight = mp.getVideoHeight();
                        LogUtils.w("TAG", "vWidth:" + vWidth + ",vHeight:" + vHeight);

                        int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
                        if (vHeight > 0 && vWidth > 0) {
                            int paramsvHeight = sWidth * vHeight / vWidth;
                            if (fragmentVideo != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentVideo.surfaceView.getLayoutParams();
                                params.height = paramsvHeight;
                                params.width = sWidth;
                                fragmentVideo.surfaceView.setLayoutParams(params);

                            }
                        }
                        if (musicTag == 0) {
                            accPlayer.setVolume(0f, 0f);
                        } else {
                            total = accPlayer.getDuration();
                            initRecord();

                        }
                        // Both branches move the accompaniment to 1000 ms once it is prepared.
                        accPlayer.seekTo(1000);
                    }
                });
               accPlayer.prepare();

                // The screen stays on and rotation is allowed while a song is loaded. reset and
                // onPause turn the screen-on flag off again.
                PowerManagerUtil.keepScreenOn(getActivity(), true);
                setOrientationEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                toast("歌曲资源不存在或已删除，请重新下载");
                reset();
            }
        }else {
            toast("歌曲资源不存在或已删除，请重新下载");
            reset();
        }
    }

    /**
     * Cancels any practice progress loop before recording starts, hides the intro banner, switches
     * to record buttons in record mode, and gives the score screen the .krc path.
     */
    private void initRecord() {
        handler.removeCallbacks(mRunnable);
        handler.removeCallbacks(partRunnable);
        llPrelude.setVisibility(View.GONE);
       if (! isPracticeMode){
           updateBottomButton(false);
       }
        if (ftMusicScreen!=null&&krcFile!=null){
            ftMusicScreen.setKrcfile(krcFile.toString());
        }
    }

    //自由练习
    private void freePractice(){
        // Plays the whole song from the start. Both players are reset, loaded and started. Only
        // the audible one's prepared callback sets state 1, reads total and calls setRecordMode,
        // so the progress loop is started once.
        if (ycFile!=null&&ycFile.exists()) {
            oriPlayer.reset();
            accPlayer.reset();
            current = 0;

            try {
                oriPlayer.setDataSource(ycFile.toString());
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (musicTag == 1) {
                            oriPlayer.setVolume(0f, 0f);
                            // The muted original is still started so both players advance together
                            // and a switch is instant.
                            oriPlayer.start();
                        } else {
                            oriPlayer.setVolume(1f, 1f);
                            oriPlayer.start();
                            BaseApplication.state = 1;
                            total =oriPlayer.getDuration();
                            LogUtils.w("TAG","原唱总时长:"+total);

                            // setRecordMode runs after total is read, so the first time label
                            // already shows the duration.
                            setRecordMode();
                        }

                    }
                });
                oriPlayer.prepare();

                accPlayer.setDataSource(bzFile.toString());
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        vWidth = mp.getVideoWidth();
                        vHeight = mp.getVideoHeight();
                        LogUtils.w("TAG", "vWidth:" + vWidth + ",vHeight:" + vHeight);

                        int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
                        if (vHeight > 0 && vWidth > 0) {
                            int paramsvHeight = sWidth * vHeight / vWidth;
                            if (fragmentVideo != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentVideo.surfaceView.getLayoutParams();
                                params.height = paramsvHeight;
                                params.width = sWidth;
                                fragmentVideo.surfaceView.setLayoutParams(params);

                            }
                        }
                        if (musicTag == 0) {
                            accPlayer.setVolume(0f, 0f);
                            accPlayer.start();
                        } else {
                            accPlayer.start();
                            BaseApplication.state = 1;

                            total = accPlayer.getDuration();
                            LogUtils.w("TAG","伴奏总时长:"+total);

                        setRecordMode();
                        }
                    }
                });
                accPlayer.prepare();

                PowerManagerUtil.keepScreenOn(getActivity(), true);
                setOrientationEnabled(true);

                long time = System.currentTimeMillis();
                // Each start writes a history row with the current time, the song's cover and head
                // images and its stored play count.
                PlayedHistory history = new PlayedHistory(songId,songName,singerName,musicType,time,imgHead,playedNum,null,imgcover);
                HistoryDBManager.getHistoryManager().insert(history);
            } catch (Exception e) {
                e.printStackTrace();
                toast("歌曲资源不存在或已删除，请重新下载");
                reset();
            }
        }else {
            toast("歌曲资源不存在或已删除，请重新下载");
            reset();
        }
    }

    /**
     * Restarts the score-screen loop after 100 ms. In record mode it starts recording to
     * source.wav, sets isRecord and starts recordRunnable. In practice mode it shows the intro
     * countdown, sets the practice icons and starts mRunnable.
     */
    private void setRecordMode() {
        handler.removeCallbacks(krcRunnable);
        handler.postDelayed(krcRunnable,100);
        if (!isPracticeMode) {
            // The file name is the same for every recording, so each new recording writes over the
            // previous one.
            recordFile = new File(cacheDir + "source.wav");
            getAudioRecorder(recordFile.toString());
            BaseApplication.isRecord = true;

            // Removes the practice progress loops so only recordRunnable updates the time label
            // while recording.
            handler.removeCallbacks(mRunnable);
            handler.removeCallbacks(partRunnable);

            int recordTime = 0;
            String time = "录制" + TimeUtil.mill2mmss(recordTime) + "/" + TimeUtil.mill2mmss(total);
            tvDuration.setText(time);
            redDot.setVisibility(View.VISIBLE);

            llPrelude.setVisibility(View.GONE);
            handler.postDelayed(recordRunnable, 1000);
            firstIv.setImageResource(R.drawable.sing_pause_practice);
            secondIv.setImageResource(R.drawable.sing_end_record_red);
            forthIv.setImageResource(R.drawable.selector_home_camera);
            if (ftMusicScreen!=null&&krcFile!=null){
                ftMusicScreen.setKrcfile(krcFile.toString());
            }
        } else {
            // current is 0 right after freePractice, so the banner starts at the full intro
            // length. For example, 12000 ms shows "12s".
            if (preludeTime>current){
                llPrelude.setVisibility(View.VISIBLE);
                tvTime.setText((preludeTime-current)/1000+"s");
            }else {
                llPrelude.setVisibility(View.GONE);
            }
            firstIv.setImageResource(R.drawable.sing_pause_practice);
            secondIv.setImageResource(R.drawable.sing_end_practice);
            forthIv.setImageResource(R.drawable.selector_home_repeat);
            // The fifth icon shows mode 0 as free practice, 1 as part practice and any other mode
            // as chorus.
            if (BaseApplication.mode==0) {
                fifthIv.setImageResource(R.drawable.sing_free_practice);
            }else if (BaseApplication.mode==1){
                fifthIv.setImageResource(R.drawable.sing_part_practice);
            }else {
                fifthIv.setImageResource(R.drawable.sing_chorus_practice);
            }
            sixthIv.setImageResource(R.drawable.sing_modify_tone);
            handler.postDelayed(mRunnable, 1000);
        }
    }

        /**
         * Marks the row as waiting, then starts DownloadAllService with ACTION_START. The service
         * receives a ParameterBean built from the parallel lists at that row, including the cover
         * image.
         */
        public void startDownload(int position){
            hotSongAdapter.setWaitDownload(position,ids.get(position),types.get(position));
            toast("《"+names.get(position)+"》"+getString(R.string.download_msg));
            Intent intent = new Intent(getActivity(), DownloadAllService.class);//服务
            ParameterBean parameterBean = new ParameterBean(ids.get(position), types.get(position),names.get(position),singerNames.get(position), position);//参数
            parameterBean.setImgCover(imgCoverList.get(position));//添加歌曲封面参数
            Bundle bundle = new Bundle();//将参数传给服务
            bundle.putSerializable("parameterBean",parameterBean);
            intent.putExtras(bundle);
            intent.setAction("ACTION_START");
            getActivity().startService(intent);
        }
    @Override
    public void onStart() {
        super.onStart();
        // The surface callback is added in each onStart. AccSurface then attaches the
        // accompaniment player once the surface exists.
        surfaceView = fragmentVideo.getSurfaceView();
        surfaceView.setKeepScreenOn(true);
        // Push-buffer surfaces are set only before Honeycomb; later versions set this type by
        // themselves.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceView.getHolder().addCallback(accSurface);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_top_rl://搜索
                // While recording, leaving for search offers to abandon, save or continue, as the
                // other navigation buttons do.
                if (BaseApplication.isRecord) {
                    final ThreeButtonAlertDialog myDialog = new ThreeButtonAlertDialog(getActivity()).builder();
                    myDialog.setTitle(getString(R.string.notice)).setMsg(getString(R.string.stop_record_notice)).setCancelable(true).setPositiveButton(getString(R.string.abandon_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                            Intent intent1 = new Intent(getActivity(), SearchActivity.class);
                            startActivity(intent1);
                        }
                    }).setNeutralButton(getString(R.string.save_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHomeWatcher.stopWatch();
                            intent = new Intent(getActivity(), SavePracticeActivity.class);
                            if (musicTag == 0) {
                                endRecordTime = oriPlayer.getCurrentPosition();
                            } else {
                                endRecordTime = accPlayer.getCurrentPosition();
                            }
                            parameterPass(0, endRecordTime);
                            reset();
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.continue_record), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    isFromOtherPage = false;
                    intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.choose_song_tv://点歌
                isFromOtherPage = false;
                intent = new Intent(getActivity(), ChooseActivity.class);
                startActivity(intent);
                break;
            case R.id.skip_prelude:
                // Jumps to three seconds before the vocals start; see skipPrelude.
                skipPrelude(preludeTime);
                break;
            case R.id.prelude_tvClose:
                llPrelude.setVisibility(View.GONE);
                break;
            case R.id.has_selected_song:
                if (BaseApplication.isRecord) {
                    new ThreeButtonAlertDialog(getActivity()).builder().setTitle("提示").setMsg("这首歌还没有录完，确定要停止录歌吗？").setCancelable(true).setPositiveButton("放弃录歌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                            intent = new Intent(getActivity(), DownloadSongActivity.class);
                            startActivity(intent);
                        }
                    }).setNeutralButton("保存录歌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHomeWatcher.stopWatch();
                            intent = new Intent(getActivity(), SavePracticeActivity.class);
                            if (musicTag == 0) {
                                endRecordTime = oriPlayer.getCurrentPosition();
                            } else {
                                endRecordTime = accPlayer.getCurrentPosition();
                            }
                            parameterPass(0, endRecordTime);
                            reset();
                            startActivity(intent);
                        }
                    }).setNegativeButton("继续录歌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    isFromOtherPage = false;
                    intent = new Intent(getActivity(), DownloadSongActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.home_reset: //重置
                if (BaseApplication.isRecord) {
                    final ThreeButtonAlertDialog myDialog5 = new ThreeButtonAlertDialog(getActivity()).builder();
                    myDialog5.setTitle("提示").setMsg("这首歌还没有录完，确定要停止录歌吗？").setCancelable(true).setPositiveButton("立即重置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset();
                        }
                    }).setNeutralButton("保存录歌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHomeWatcher.stopWatch();
                            intent = new Intent(getActivity(), SavePracticeActivity.class);
                            if (musicTag == 0) {
                                endRecordTime = oriPlayer.getCurrentPosition();
                            } else {
                                endRecordTime = accPlayer.getCurrentPosition();
                            }
                            parameterPass(0, endRecordTime);
                            reset();
                            startActivity(intent);
                        }
                    }).setNegativeButton("继续录歌", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    reset();
                }
                break;
            case R.id.home_full_iv://全屏
               // Only requests landscape. onConfigurationChanged then resizes the layout and
               // video.
               getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.switch_iv://模式切换

                // From record mode the panel switches to practice, asking first if a recording is
                // running. From practice mode, stop() ends playback before the record buttons
                // appear.
                if (!isPracticeMode) {
                    if (BaseApplication.isRecord) {
                        int score = ftMusicScreen.getAll_score();
                        final ThreeButtonAlertDialog myDialog = new ThreeButtonAlertDialog(getActivity()).builder();
                        myDialog.setTitle("提示").setMsg("歌曲总得分" + score + "! 这首歌还没有录完，确定要停止录歌吗？").setCancelable(true).setPositiveButton("放弃录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reset();
                            }
                        }).setNeutralButton("保存录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveRecord();
                            }
                        }).setNegativeButton("继续录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    } else {
                        updateBottomButton(true);
                        if (fragmentVideo != null) {
                            fragmentVideo.updateButton1(4);
                            fragmentVideo.updateButton2(1);
                        }
                    }
                }
                else {
                        stop();//重置录歌的基本信息
                        updateBottomButton(false);
                    llPrelude.setVisibility(View.GONE);
                }
                break;
            case R.id.home_first://暂停播放

                // In practice mode the first button resumes a paused song (state 2), pauses a
                // playing one (state 1), or asks for storage permission so that code 3 starts free
                // practice (state 0). In record mode it asks for storage and microphone
                // permissions, and code 4 starts recording.
                if (isPracticeMode) {
                    if (BaseApplication.state == 2) {
                        play();
                    } else if (BaseApplication.state == 1) {
                        pause();
                    } else if (BaseApplication.state==0){
                        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"}, 3);
                    }
                } else {
                    if (BaseApplication.isRecord) {
                        toast("录歌时不支持暂停");
                    } else {
                        requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"}, 4);
                    }
                }
                break;
            case R.id.home_second:
                // In practice mode this stops the song. In record mode it opens the stop dialog,
                // and only while recording.
                if (isPracticeMode) {
                    stop();
                    firstIv.setImageResource(R.drawable.sing_start_practice);
                } else {
                    if (BaseApplication.isRecord) {
                        stopRecord();
                    }
                }
                break;
            case R.id.home_third:
                switchSingAccompany();
                break;
            case R.id.home_forth://重复
                if (isPracticeMode) {
                    startRepeat();
                } else {
                    openCamera();
                }
                break;
            case R.id.home_fifth://练习模式
                // In practice mode it opens the practice-mode window, whose choice comes back
                // through setPracticeMode. In record mode it shows or hides the score screen.
                if (isPracticeMode) {
                    if (BaseApplication.isRecord) {
                        final ThreeButtonAlertDialog myDialog4 = new ThreeButtonAlertDialog(getActivity()).builder();
                        myDialog4.setTitle("提示").setMsg("这首歌还没有录完，确定要停止录歌吗？").setCancelable(true).setPositiveButton("放弃录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reset();
                                PracticeModeWindow practiceModeWindow = new PracticeModeWindow(getActivity());
                                practiceModeWindow.setiSetMode(FragmentSing.this);
                                practiceModeWindow.showModeWindow(switchIv);
                            }
                        }).setNeutralButton("保存录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHomeWatcher.stopWatch();
                                intent = new Intent(getActivity(), SavePracticeActivity.class);
                                if (musicTag == 0) {
                                    endRecordTime = oriPlayer.getCurrentPosition();
                                } else {
                                    endRecordTime = accPlayer.getCurrentPosition();
                                }
                                parameterPass(0, endRecordTime);
                                reset();
                                startActivity(intent);
                            }
                        }).setNegativeButton("继续录歌", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        PracticeModeWindow practiceModeWindow = new PracticeModeWindow(getActivity());
                        practiceModeWindow.setiSetMode(this);
                        practiceModeWindow.showModeWindow(forthIv);

                    }
                } else {
                    //点击打开歌词本
                    if (musicScreen.isShown()) {
                        ftMusicScreen.setFireWorksShow(false);
                        musicScreen.setVisibility(View.GONE);
                        if(fragmentTransaction!=null) {
                            fragmentTransaction.remove(ftMusicScreen);
                        }
                    } else {
                        ftMusicScreen.setFireWorksShow(true);
                        musicScreen.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.home_sixth:
                if (isPracticeMode) {
                    // The window and its speed callbacks are created once and reused. Each time it
                    // opens, the current speed is written into it.
                    if (window == null) {
                        window = new ToneTuneWindow(getActivity(), new ToneTuneWindow.ISetPlaySpeed() {
                            @Override
                            public void speedUp(final float speed) {//加快
                                if (curSpeed >= 2.0f) {
                                    toast("已经是最大播放速度");
                                } else {
                                    // The speed steps by 0.1 through tenths. For example, 1.1 * 10
                                    // + 1 = 12, divided by 10 gives 1.2. The text is cut to three
                                    // characters, so a float result such as 1.2000001 is shown as
                                    // 1.2.
                                    curSpeed = (curSpeed * 10 + 1) / 10;
                                    setPlaybackSpeed(curSpeed);
                                    String speedText="" + curSpeed;
                                    window.setSpeedNum(speedText.substring(0,3));
                                }
                            }

                            @Override
                            public void speedDown(final float speed) {//减慢
                                if (curSpeed <= 0.5f) {
                                    toast("已经是最小播放速度");
                                } else {
                                    curSpeed = (curSpeed * 10 - 1) / 10;
                                    setPlaybackSpeed(curSpeed);
                                    String speedText="" + curSpeed;
                                    window.setSpeedNum(speedText.substring(0,3));
                                }
                            }
                        });
                    }
                    window.showPopupWindow(sixthIv);
                    String speedText="" + curSpeed;
                    window.setSpeedNum(speedText.substring(0,3));
                }
                else {
                    SingToneWindow singToneWindow = new SingToneWindow(getActivity());
                    singToneWindow.showPopupWindow(sixthIv);
                }
                break;

            case R.id.homeactivity_arrow:
                // Refreshes the slide distance before the panel animates.
                sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
                setControlPanel(bottomLl.isShown());
                break;
            default:
                break;
        }
    }

    /**
     * true slides the panel out to the right by the screen width and hides it; false slides it in
     * from the right and shows it. Visibility changes at once, while the 500 ms animation runs on
     * the view.
     */
    private void setControlPanel(boolean isShown) {
        arrow.setVisibility(View.VISIBLE);
        if (isShown) {
            arrow.setImageResource(R.drawable.sing_left_arrow);
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, sWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            translateAnimation.setDuration(500);
            bottomLl.startAnimation(translateAnimation);
            bottomLl.setVisibility(View.GONE);
        } else {
            arrow.setImageResource(R.drawable.sing_right_arrow);
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, sWidth, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            translateAnimation.setDuration(500);
            bottomLl.startAnimation(translateAnimation);
            bottomLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //判断当前是否横屏
        super.onConfigurationChanged(newConfig);
        // In landscape the video is scaled by the smaller of its width and height ratios to the
        // screen, so it covers the screen. For example, 640x480 on 1920x1080 gives ratios 0.333
        // and 0.444, so it is scaled to 1920x1440.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();//设置全屏显示
            if (vWidth > 0 && vHeight > 0) {
                int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
                int sHeight = SuperPlayerUtils.getScreenHeight(getActivity());
                float wRatio = (float)vWidth / (float)sWidth;
                float hRatio = (float)vHeight / (float)sHeight;
                float ratio = Math.min(wRatio, hRatio);
                int paramsWidth =  (int) Math.ceil((float) vWidth / ratio);
                int paramsvHeight =  (int) Math.ceil((float) vHeight / ratio);
                LogUtils.w("TAG", "ratio:" + ratio + "paramsWidth:" + paramsWidth + ",paramsvHeight" + paramsvHeight);
                if (fragmentVideo != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentVideo.surfaceView.getLayoutParams();
                    params.height = paramsvHeight;
                    params.width = paramsWidth;
                    fragmentVideo.surfaceView.setLayoutParams(params);

                }
            }
        } else {
            if (fragmentVideo!=null){
                fragmentVideo.control.setVisibility(View.GONE);
            }
            // In portrait the surface returns to screen width with the video's aspect ratio, and
            // the full-screen controls are hidden.
            setSmallScreeen();//设置竖屏
            if (vWidth > 0 && vHeight > 0) {
                int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
                int paramsvHeight = sWidth * vHeight / vWidth;
                if (fragmentVideo != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentVideo.surfaceView.getLayoutParams();
                    params.height = paramsvHeight;
                    params.width = sWidth;
                    fragmentVideo.surfaceView.setLayoutParams(params);

                }
            }
        }
    }

    /**
     * Hides everything except the video frame for full screen. show() brings the same views back.
     */
    public void hide() {
        topLl.setVisibility(View.GONE);
        nameLl.setVisibility(View.GONE);
        musicScreen.setVisibility(View.GONE);
        ftMusicScreen.setFireWorksShow(false);
        bottomLl.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        recordLl.setVisibility(View.GONE);
        hotLl.setVisibility(View.GONE);
    }

    public void show() {
        topLl.setVisibility(View.VISIBLE);
        nameLl.setVisibility(View.VISIBLE);
        recordLl.setVisibility(View.VISIBLE);
        hotLl.setVisibility(View.VISIBLE);
        // The control panel and arrow return only while a song is loaded (state not 0).
        if (BaseApplication.state!=0) {
            bottomLl.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.sing_right_arrow);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the portrait views and the status bar, then sets FragmentVideo's buttons and time
     * label to the current play or record state and stretches the video frame to the screen.
     */
    public void setFullScreen() {
        isPortrait = false;
        IsFullScreen(true);
        hide();
        if (fragmentVideo!=null){
                fragmentVideo.hideOrShowControl();
            if (isPracticeMode) {
                String time=TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                if (BaseApplication.state==1){
                    fragmentVideo.updateFullScreenButton(4, 2);
                    fragmentVideo.showTime(time, current);
                }else if (BaseApplication.state==2){
                    fragmentVideo.updateFullScreenButton(4, 3);
                    fragmentVideo.showTime(time, current);
                }else {
                    fragmentVideo.updateFullScreenButton(4, 1);
                    fragmentVideo.showTime("", current);
                }
            }else {
                String time ="录制"+ TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                if (BaseApplication.isRecord){fragmentVideo.updateFullScreenButton(2, 4);
                    fragmentVideo.showTime(time, current);
                }else {
                fragmentVideo.updateFullScreenButton(1, 5);
                    fragmentVideo.showTime("", current);
                }
            }
            fragmentVideo.setTvSongName(songName);
        }

        if (ivFull.isShown()){
            ivFull.setVisibility(View.GONE);
            ivReset.setVisibility(View.GONE);
            handler.removeMessages(11);
        }
        int sWidth = SuperPlayerUtils.getScreenWidth(getActivity());
        int sHeight = SuperPlayerUtils.getScreenHeight(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFl.getLayoutParams();
        params.width = sWidth;
        params.height = sHeight;
        videoFl.setLayoutParams(params);
    }

    /**
     * Restores the status bar and portrait views and sizes the video frame to two thirds of the
     * screen width.
     */
    public void setSmallScreeen() {
        isPortrait = true;
        IsFullScreen(false);
        show();
        int screenWidth = SuperPlayerUtils.getScreenWidth(getActivity());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFl.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth * 2 / 3;
        videoFl.setLayoutParams(params);
    }

    /**
     * FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend beyond
     * the screen decorations. Both are cleared again when leaving full screen.
     */
    private void IsFullScreen(boolean fullScreen) {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        //全屏时隐藏状态栏
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    /**
     * Only volumes are swapped. Both players keep running, so switching keeps the position and
     * also updates the full-screen button.
     */
    public void switchSingAccompany() {
        if (musicTag == 0) {
            accPlayer.setVolume(1f, 1f);
            oriPlayer.setVolume(0f, 0f);
            musicTag = 1;
            thirdIv.setImageResource(R.drawable.sing_accompany);
            if (fragmentVideo != null) {
                fragmentVideo.updateButton3(1);
            }
        } else {
            accPlayer.setVolume(0f, 0f);
            oriPlayer.setVolume(1f, 1f);
            musicTag = 0;
            thirdIv.setImageResource(R.drawable.sing_origin);
            if (fragmentVideo != null) {
                fragmentVideo.updateButton3(2);
            }
        }
    }

    /**
     * Returns to the carousel. It hides the song views, stops playback through stop(), moves the
     * pager to item 1 and restarts its automatic turn, clears the score screen, restores the
     * practice buttons and releases the screen-on flag.
     */
    public void reset() {
        videoFl.setVisibility(View.GONE);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) nameLl.getLayoutParams();
        params1.height = DisplayUtil.dip2px(getActivity(), 0);
        nameLl.setLayoutParams(params1);
        llPrelude.setVisibility(View.GONE);
        lrcView.setVisibility(View.GONE);
        indicator.setVisibility(View.VISIBLE);
        handler.removeMessages(11);
        ivFull.setVisibility(View.GONE);
        ivReset.setVisibility(View.GONE);
        songId =null;
        musicType = null;
        stop();
        name.setText("");
        location = 0;
        viewPager.setVisibility(View.VISIBLE);
        // Item 1 is the first real song, because item 0 is the copy of the last one.
        viewPager.setCurrentItem(1);
        if (mp3List!=null&&mp3List.size()>0) {
           tvName.setVisibility(View.VISIBLE);
           tvName.setText(mp3List.get(location).getName() + "--" + mp3List.get(location).getSingerName());
        }
        startTimer();
        ftMusicScreen.setResetMusicScreen();

        //构造显示全部内容
        if (fragmentVideo != null) {
            fragmentVideo.hideOrShowSurface(true);
        }

        if (musicScreen.isShown()) {
            musicScreen.setVisibility(View.GONE);
            if(fragmentTransaction!=null) {
                fragmentTransaction.remove(ftMusicScreen);
            }
        }
        isFromOtherPage = false;
        updateBottomButton(true);

        bottomLl.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        PowerManagerUtil.keepScreenOn(getActivity(), false);

    }


    /**
     * Saves the range from 0 to the audible player's position. The Home listener is stopped first,
     * and reset runs before the save page opens.
     */
    public void saveRecord(){
        mHomeWatcher.stopWatch();
        intent = new Intent(getActivity(), SavePracticeActivity.class);
        if (musicTag == 0) {
            endRecordTime = oriPlayer.getCurrentPosition();
        } else {
            endRecordTime = accPlayer.getCurrentPosition();
        }
        parameterPass(0,endRecordTime);
        reset();
        startActivity(intent);
    }

    public int getScore(){
        return ftMusicScreen.getAll_score();
    }

    /**
     * Sets the six button icons and isPracticeMode together, so the icons always match the mode
     * that onClick reads.
     */
    public void updateBottomButton(boolean isPracticeMode1){
        if (isPracticeMode1){
            switchIv.setImageResource(R.mipmap.home_practice);
            firstIv.setImageResource(R.drawable.sing_start_practice);
            secondIv.setImageResource(R.drawable.sing_end_practice);
            forthIv.setImageResource(R.drawable.selector_home_repeat);
            fifthIv.setImageResource(R.drawable.sing_practice_mode);
            sixthIv.setImageResource(R.drawable.sing_modify_tone);
            isPracticeMode=true;
        }else {
            switchIv.setImageResource(R.drawable.home_record);
            firstIv.setImageResource(R.drawable.sing_start_record);
            secondIv.setImageResource(R.drawable.sing_end_practice);
            forthIv.setImageResource(R.drawable.selector_home_camera);
            fifthIv.setImageResource(R.drawable.selector_home_remark);
            sixthIv.setImageResource(R.drawable.selector_record_tone);
            isPracticeMode=false;
        }
    }

    /**
     * Restarts the loaded song in its current mode: free practice for modes 0 and 2, the selected
     * part for mode 1. Other modes do nothing, and nothing happens when no song is loaded.
     */
    public void  startRepeat() {
       if (BaseApplication.state!=0){
           ftMusicScreen.setinitMusicScreen();
           ftMusicScreen.setKrcfile(krcFile.toString());
            switch (BaseApplication.mode){
                case 0:
                    freePractice();
                    break;
                case 1:
                    playPart(firstSelect, lastSelect);
                    break;
                case 2:
                    freePractice();
                    break;
            }
        }

    }


    /**
     * 录音必要参数传递
     * @param startReordTime
     * @param endRecordTime
     */
    private void parameterPass(int startReordTime,int endRecordTime){
            // Extras are added only when a recording, an accompaniment file and a song id exist.
            // Otherwise the save page opens without them.
            if (recordFile!=null&&bzFile!=null&&songId!=null) {
                intent.putExtra("recordUrl", recordFile.toString());//录音文件地址
                Bundle bundle =new Bundle();
                bundle.putSerializable("songDetail",songDetail);
                intent.putExtras(bundle);
                intent.putExtra("recordType", "audio");
                intent.putExtra("startReordTime", startReordTime);
                intent.putExtra("endReordTime", endRecordTime);
                intent.putExtra("TotalTime", total);
            }
    }

    /**
     * Tags from the practice-mode window: 0 free, 1 part, 2 chorus, 3 teaching, which opens
     * TeachMp3Activity (TeachActivity for a video song).
     */
    @Override
    public void setPracticeMode(int tag) {
        // tag 0 free, 1 part, 2 chorus and 3 teaching, which opens TeachMp3Activity (TeachActivity
        // for a video song). Choices 0 to 2 clear the score screen first if a song is loaded and
        // then play from the start.
        switch (tag) {
            case 0://自由练习
                fifthIv.setImageResource(R.drawable.sing_free_practice);
                BaseApplication.mode = 0;
                thirdIv.setClickable(true);
                    if (BaseApplication.state != 0) {
                        ftMusicScreen.setinitMusicScreen();
                        freePractice();
                    } else {
                        freePractice();
                    }
                break;
            case 1://部分练习
                lastPracticeMode = BaseApplication.mode;
                // Mode 4 marks a part selection in progress. The previous mode is kept so that
                // closing the selection popup can restore it.
                BaseApplication.mode = 4;
                if (BaseApplication.state != 0) {
                    ftMusicScreen.setinitMusicScreen();
                    partPractice();
                } else {
                    partPractice();
                }
                break;
            case 2://合唱练习
                fifthIv.setImageResource(R.drawable.sing_chorus_practice);
                thirdIv.setImageResource(R.drawable.sing_origin);
                BaseApplication.mode = 2;
                // Chorus forces the original to be audible and disables the switch button, so
                // musicTag stays 0 for the whole song.
                musicTag=0;
                thirdIv.setClickable(false);
                if (BaseApplication.state != 0) {
                    ftMusicScreen.setinitMusicScreen();
                    freePractice();
                } else {
                    freePractice();
                }
                break;
            case 3://教你练歌
                Intent intent = new Intent(getActivity(), "video".equals(musicType) ? TeachActivity.class : TeachMp3Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("songDetail", songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setDownloadProgress(int position, int percent,String songId,String musicType) {
        // Download callbacks arrive through the receiver. Each one forwards row position and song
        // identity to the adapter, and is skipped if the list has not been built yet.
        if (hotSongAdapter!=null) {
            hotSongAdapter.setDownloadProgress(position, percent, songId, musicType);
        }
    }

    @Override
    public void setFinishImg(int position,String songId,String musicType) {
        if (hotSongAdapter!=null) {
            hotSongAdapter.setFinishImg(position, songId, musicType);
        }
    }

    @Override
    public void setOnException(int position,String songId,String musicType) {
        if (hotSongAdapter!=null) {
            hotSongAdapter.setOnError(position, songId, musicType);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Both players report completion here. While recording, the score is read, the rank is
        // clamped to 30..90 and recording stops; only the accompaniment's completion opens the
        // result dialog, so it appears once.
        endRecordTime = total;
        if (BaseApplication.isRecord) {
            totalScore = ftMusicScreen.stopExtAudioRecorder(0);
            rankPercent = totalScore / (lrcLists.size() + 1);
            // For example, 2400 points over 19 lines gives 2400 / 20 = 120, which shows 90. 500
            // points gives 25, which shows 30.
            if (rankPercent > 100){
                rankPercent=90;
            }else if (rankPercent<30){
                rankPercent=30;
            }
            stopAudioRecorder();
            if (mp == accPlayer) {
                new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("歌曲总得分" + totalScore + ",恭喜您击败全国" + rankPercent + "%的用户").setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(getActivity(), SavePracticeActivity.class);
                        mHomeWatcher.stopWatch();
                        endRecordTime = total;
                        parameterPass(0, total);
                        reset();
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }
        } else {
            // Without recording, part mode loops the part and any other mode restarts the whole
            // song.
            if (BaseApplication.mode == 1) {
                playPart(firstSelect, lastSelect);
            } else {
                freePractice();
            }
        }

    }

    /**
     * 按行更新歌词
     *
     * @param view
     * @param current
     */
    void updateLrcView(HomeLrcView view, int current) {
        // Redraws only when the position moves into another lyric line.
        int tempIndex = view.getIndexByLrcTime(current);
        if (tempIndex != view.getIndex()) {
            view.setIndex(tempIndex);
            view.invalidate();
        }
    }

    /**
     * Creates the recorder on first use, points it at the file and starts it. It then hands it to
     * the score screen with the audible player's position, so scoring lines up with the song.
     */
    public void getAudioRecorder(String recordFile) {
        if (extAudioRecorder == null) {
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
        }
        extAudioRecorder.setOutputFile(recordFile);
        extAudioRecorder.prepare();
        extAudioRecorder.start();
        try {
            if (musicTag == 0) {
                ftMusicScreen.setExtAudioRecorder(extAudioRecorder, oriPlayer.getCurrentPosition());
            } else {
                ftMusicScreen.setExtAudioRecorder(extAudioRecorder, accPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops and releases the recorder and clears the field. Exceptions are caught so the callers'
     * remaining cleanup still runs.
     */
    public void stopAudioRecorder() {
        try {
            if (extAudioRecorder != null) {
                    extAudioRecorder.stop();
                    extAudioRecorder.release();
                    extAudioRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips only intros longer than three seconds, to three seconds before the vocals. For
     * example, 15000 ms seeks both players to 12000.
     */
    public void skipPrelude(final int sec) {
        if (sec>3000){
            int seekTime = sec-3000;
            oriPlayer.seekTo(seekTime);
            accPlayer.seekTo(seekTime);
            llPrelude.setVisibility(View.GONE);
            // The one-shot listener removes itself and resumes playback only if the song was
            // playing.
            accPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    accPlayer.setOnSeekCompleteListener(null);
                    if (BaseApplication.state==1){
                        play();
                    }
                }
            });
        }
    }

    /**
     * Resumes both players with volumes set by musicTag. In mode 3 it instead replays the current
     * lyric line from its start with the original and restarts the teaching loop. It then sets
     * state 1 and posts the progress loop that matches isRecord.
     */
    public void play() {
        if (musicTag == 0) {
            if (BaseApplication.mode!=3) {
            oriPlayer.setVolume(1.0f,1.0f);
            accPlayer.setVolume(0.0f,0.0f);
            oriPlayer.start();
            accPlayer.start();}else {
                oriPlayer.setVolume(1.0f,1.0f);
                accPlayer.setVolume(0.0f,0.0f);
                timeDuration = lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                oriPlayer.start();
                accPlayer.start();
                LogUtils.w("Time","重新播放时间："+timeDuration+",currentLine"+currentLine);
                handler.postDelayed(teachRunnable,timeDuration);
            }
        } else if (musicTag == 1) {
            if (BaseApplication.mode!=3) {
            oriPlayer.setVolume(0.0f,0.0f);
            accPlayer.setVolume(1.0f,1.0f);
            oriPlayer.start();
            accPlayer.start();}
            else {
                oriPlayer.setVolume(1.0f,1.0f);
                accPlayer.setVolume(0.0f,0.0f);
                timeDuration = lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                oriPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                accPlayer.seekTo(lrcLists.get(currentLine).getLrcTime());
                oriPlayer.start();
                accPlayer.start();
                LogUtils.w("Time","重新播放时间："+timeDuration+",currentLine"+currentLine);
                handler.postDelayed(teachRunnable,timeDuration);
                // The teaching loop always continues in its original-voice phase, so musicTag goes
                // back to 0.
                musicTag = 0;
            }
        }
        ftMusicScreen.restartRecorder();
        BaseApplication.state = 1;
        firstIv.setImageResource(R.drawable.sing_pause_practice);
        if (BaseApplication.isRecord) {
            handler.postDelayed(recordRunnable, 1000);
        } else {
            handler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Shared progress tick for practice. It acts and reposts only while state is 1 and the given
     * player plays, so pausing or stopping ends the loop. Modes 0 and 2 show position against
     * total; modes 1 and 4 track the selected part.
     */
    public void updateTime(MediaPlayer mediaPlayer, Runnable runnable) {
        if (mediaPlayer!=null&&BaseApplication.state == 1 && mediaPlayer.isPlaying()) {
            current = mediaPlayer.getCurrentPosition();
            if (BaseApplication.mode==0||BaseApplication.mode==2) {
                String time = TimeUtil.mill2mmss(current) + "/" + TimeUtil.mill2mmss(total);
                tvDuration.setText(time);
                if (fragmentVideo != null) {
                    fragmentVideo.showTime(time, current);
                }
            } else if(BaseApplication.mode==1||BaseApplication.mode==4) {
                if (lastPracticeMode != 1) {
                    // Until a part has been cut (lastPracticeMode 1), the part branch returns
                    // without reposting, so the loop ends.
                    return;
                }
                //部分练歌
                if (current >= lrcLists.get(lastSelect).getEndLrcTime()) {
                    if (BaseApplication.isRecord) {
                        totalScore = ftMusicScreen.stopExtAudioRecorder(0);
                        rankPercent = totalScore / (lrcLists.size() + 1);
                        stop();
                        new AlertDialog(getActivity()).builder().setTitle("提示").setMsg("歌曲总得分" + totalScore + ",恭喜您击败全国" + rankPercent + "%的用户").setCancelable(false).setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endRecordTime = lrcLists.get(lastSelect).getEndLrcTime();
                                mHomeWatcher.stopWatch();
                                intent = new Intent(getActivity(), SavePracticeActivity.class);
                                parameterPass(lrcLists.get(firstSelect).getLrcTime(), current);
                                reset();
                                getActivity().startActivity(intent);
                            }
                        }).show();
                    } else {
                        playPart(firstSelect, lastSelect);
                    }
                } else {
                    // Time is shown relative to the part. For example, a part from 30000 to 50000
                    // ms at position 42000 shows 12 s of 20 s.
                    int time1 = current - sTime;
                   LogUtils.w("TAG", "当前播放时间：" + current + ",片段开始时间：" + sTime);
                    String time = TimeUtil.mill2mmss(time1) + "/" + TimeUtil.mill2mmss(totalTime);
                    tvDuration.setText(time);
                    if (fragmentVideo != null) {
                        fragmentVideo.showTime(time, current);
                    }
                }
            }
            // 歌词滚动
            updateLrcView(lrcView, current);
            //显示前奏倒计时
            int preTime = (preludeTime-current)/1000;
            if (preTime<=0){
                llPrelude.setVisibility(View.GONE);
            }else{
                tvTime.setText(preTime+"s");
            }

            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Plays the lyric lines from start to end inclusive. Both players are reset, reloaded and
     * seeked to the first line's start. totalTime is the part length, for example 50000 - 30000 =
     * 20000 ms. The audible player's callback sets state 1 and starts partRunnable.
     */
    public void playPart(int start, int end) {
        if (fragmentVideo!=null){
            fragmentVideo.hideOrShowSurface(false);
        }
        sTime = lrcLists.get(start).getLrcTime();
        int eTime = lrcLists.get(end).getEndLrcTime();

        totalTime = eTime - sTime;
        accPlayer.reset();
        oriPlayer.reset();
        try {
                accPlayer.setDataSource(bzFile.toString());
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        vWidth = mp.getVideoWidth();
                        vHeight = mp.getVideoHeight();
                        LogUtils.w("TAG", "vWidth:" + vWidth + ",vHeight:" + vHeight);

                        if (musicTag == 0) {
                            accPlayer.setVolume(0f, 0f);
                            accPlayer.seekTo(sTime);
                            accPlayer.start();
                        } else {
                            accPlayer.setVolume(1f, 1f);
                            accPlayer.seekTo(sTime);
                            accPlayer.start();
                            BaseApplication.state = 1;
                            total = accPlayer.getDuration();
                            LogUtils.w("TAG","片段练歌当前进度：:"+sTime);
                            current = accPlayer.getCurrentPosition();
                            firstIv.setImageResource(R.drawable.sing_pause_practice);
                            tvDuration.setText(TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(totalTime));
                            updateLrcView(lrcView, current);
                            tvDuration.setVisibility(View.VISIBLE);
                            llPrelude.setVisibility(View.GONE);

                            handler.postDelayed(partRunnable, 1000);
                        }

                    }
                });
                accPlayer.prepare();

                oriPlayer.setDataSource(ycFile.toString());
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (musicTag == 1) {
                            oriPlayer.setVolume(0f, 0f);
                            oriPlayer.seekTo(sTime);
                            oriPlayer.start();
                        } else {
                            oriPlayer.setVolume(1f, 1f);
                            oriPlayer.seekTo(sTime);
                            oriPlayer.start();
                            BaseApplication.state = 1;
                            total = oriPlayer.getDuration();
                            current = oriPlayer.getCurrentPosition();
                            LogUtils.w("TAG","没有摄像头页面总时长:"+total);

                            firstIv.setImageResource(R.drawable.sing_pause_practice);
                            tvDuration.setText(TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(totalTime));
                            updateLrcView(lrcView, current);
                            tvDuration.setVisibility(View.VISIBLE);
                            //前奏时间变短时的处理
                            if (preludeTime>sTime){
                                llPrelude.setVisibility(View.VISIBLE);
                            }else {
                                llPrelude.setVisibility(View.GONE);
                            }
                            handler.postDelayed(partRunnable, 1000);
                        }
                    }
                });
                oriPlayer.prepare();


                // Restarts the score-screen loop for the newly loaded players.
                handler.removeCallbacks(krcRunnable);
                handler.postDelayed(krcRunnable, 100);
                setOrientationEnabled(true);

                long time = System.currentTimeMillis();
                PlayedHistory history = new PlayedHistory(songId, songName, singerName, musicType, time, imgHead, playedNum, null, imgcover);
                HistoryDBManager.getHistoryManager().insert(history);

        } catch (Exception e) {
            e.printStackTrace();
            toast("歌曲资源不存在或已删除，请重新下载");
            reset();
        }
    }

    /**
     * Starts the teaching loop at the first lyric line with the original audible and the
     * accompaniment muted. teachRunnable is scheduled for that line's length. A file with no lyric
     * lines only sends the error message.
     */
    public void playTeach() {
        lrcLists = LrcUtil.loadLrc(lrcFile);
        if(lrcLists.size()>0) {
            firstTime = lrcLists.get(0).getLrcTime();
            totalLine = lrcLists.size();
            currentLine = 0;

            accPlayer.reset();
            oriPlayer.reset();
            try {
                accPlayer.setDataSource(bzFile.toString());
                accPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        accPlayer.setVolume(0f, 0f);
                        accPlayer.seekTo(firstTime);
                        accPlayer.start();
                        LogUtils.w("Time","教你练歌开始时间:"+firstTime);
                    }
                });
                accPlayer.prepare();

                oriPlayer.setDataSource(ycFile.toString());
                oriPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        oriPlayer.seekTo(firstTime);
                        oriPlayer.start();
                        oriPlayer.setVolume(1f, 1f);
                        BaseApplication.state = 1;
                        musicTag = 0;
                        total = oriPlayer.getDuration();
                        tvDuration.setText(TimeUtil.mill2mmss(0) + "/" + TimeUtil.mill2mmss(totalTime));
                        timeDuration =lrcLists.get(currentLine).getEndLrcTime()-lrcLists.get(currentLine).getLrcTime();
                        LogUtils.w("Time","时间："+timeDuration+",currentLine"+currentLine);
                        handler.postDelayed(teachRunnable, timeDuration);
                        updateLrcView(lrcView,oriPlayer.getCurrentPosition());
                        firstIv.setImageResource(R.drawable.sing_pause_practice);
                        thirdIv.setImageResource(R.drawable.sing_origin);

                    }
                });
                oriPlayer.prepare();

                long time = System.currentTimeMillis();
                PlayedHistory history = new PlayedHistory(songId, songName, singerName, musicType, time, imgHead, playedNum, null, imgcover);
                HistoryDBManager.getHistoryManager().insert(history);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            handler.sendEmptyMessage(-1);
        }
    }

    public void startRecord() {
        freePractice();
    }

    /**
     * Offers abandon, save or continue. Abandon stops playback and returns to the record buttons.
     * Save refuses recordings under 15000 ms. Both leave full screen before acting.
     */
    public void stopRecord() {
        final int score = ftMusicScreen.getAll_score();
        new ThreeButtonAlertDialog(getActivity()).builder().setTitle("提示").setMsg("歌曲总得分" + score + "! 这首歌还没有录完，确定要停止录歌吗？").setCancelable(true).setPositiveButton("放弃录歌", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPortrait) {
                   getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                stop();
                if (fragmentVideo!= null){
                    fragmentVideo.updateButton1(1);
                    fragmentVideo.updateButton2(5);
                }

                ftMusicScreen.setResetMusicScreen();

                if (musicScreen.isShown()) {
                    musicScreen.setVisibility(View.GONE);
                    if(fragmentTransaction!=null) {
                        fragmentTransaction.remove(ftMusicScreen);
                    }
                }
                updateBottomButton(false);
            }
        }).setNeutralButton("保存录歌", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is refreshed each second by the progress loops, so it holds the position
                // reached at the last tick.
                if (current<15000){
                    toast("录制时间过短");
                }else {
                    if (!isPortrait) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    mHomeWatcher.stopWatch();
                    intent = new Intent(getActivity(), SavePracticeActivity.class);
                    if (musicTag == 0) {
                        endRecordTime = oriPlayer.getCurrentPosition();
                    } else {
                        endRecordTime = accPlayer.getCurrentPosition();
                    }
                    parameterPass(0, endRecordTime);
                    reset();
                    startActivity(intent);
                }

            }
        }).setNegativeButton("继续录歌", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Acts only while playing (state 1). It pauses both players, removes the practice loop, the
     * teaching step and any pending message 10, stops the score screen's recorder and sets state
     * 2. recordRunnable ends by itself at its next tick because the player no longer plays.
     */
    public void pause() {
        if (oriPlayer!=null&&accPlayer!=null) {

            if (BaseApplication.state == 1) {
                if (oriPlayer.isPlaying()) {
                    oriPlayer.pause();
                    handler.removeCallbacks(mRunnable);
                    handler.removeMessages(10);
                }
                if (accPlayer.isPlaying()) {
                    accPlayer.pause();
                    handler.removeCallbacks(mRunnable);
                    handler.removeMessages(10);
                }
                handler.removeCallbacks(teachRunnable);
                handler.removeMessages(10);
                ftMusicScreen.stopRecorder();
                firstIv.setImageResource(R.drawable.sing_continue_practice);
                BaseApplication.state = 2;
            }
        }
    }

    /**
     * Gives the score screen each playing player's final position, stops the players and the
     * recorder, removes every loop, and resets state, isRecord and mode. It then disables rotation
     * and resets both players to idle.
     */
    public void stop() {
        if (accPlayer!=null&&BaseApplication.state==1){
        if (accPlayer.isPlaying()){
                ftMusicScreen.stopExtAudioRecorder(accPlayer.getCurrentPosition());
                accPlayer.stop();}
        }
        if (oriPlayer!=null&&BaseApplication.state==1) {
            if (oriPlayer.isPlaying()) {
                ftMusicScreen.stopExtAudioRecorder(oriPlayer.getCurrentPosition());
                oriPlayer.stop();
            }
        }
        current =0;
        stopAudioRecorder();
        if (BaseApplication.isRecord){
            handler.removeCallbacks(recordRunnable);
       }
        handler.removeCallbacks(mRunnable);
        handler.removeCallbacks(teachRunnable);
        handler.removeCallbacks(krcRunnable);
        handler.removeMessages(10);

        BaseApplication.state = 0;
        BaseApplication.isRecord = false;
        BaseApplication.mode = 0;
        redDot.setVisibility(View.INVISIBLE);
        tvDuration.setText("");
       setOrientationEnabled(false);
        // After reset the players have no data source. Each start path sets one again before
        // preparing.
        accPlayer.reset();
        oriPlayer.reset();
    }

    /**
     * Sets the speed on both players (Android 6.0 and later) while a song is loaded. Setting a
     * speed starts a paused player, so a paused song is paused again.
     */
    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BaseApplication.state != 0) {
            oriPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            accPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (BaseApplication.state == 2) {
                oriPlayer.pause();
                accPlayer.pause();
            }
        }
    }

    /**
     * Acts only for non-audio songs. It attaches the accompaniment player to the new surface. If
     * another page requested a song and nothing is loaded yet, it starts that song; otherwise it
     * seeks both players back to the last known position after the surface is recreated.
     */
    class AccSurface implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            //Video显示画面
            if (!"audio".equals(musicType)) {
                accPlayer.setDisplay(surfaceView.getHolder());
                if (isFromOtherPage&&BaseApplication.state==0){
                practiceOtherSong(songId,musicType);
                } else {
                    if (current > 0) {
                        oriPlayer.seekTo(current);
                        accPlayer.seekTo(current);
                    }
                }
            }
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
    /**
     * If a song is loaded, the user must first confirm stopping it. The camera permission (code 2)
     * then opens OpenCameraActivity with songDetail.
     */
    public void openCamera() {
        if (BaseApplication.state != 0) {
            FrameLayout parent = (FrameLayout) dialog.getParent();
            if (parent != null) {
                parent.removeView(dialog);
            }
            MyAlertDialog my = new MyAlertDialog(getActivity(), dialog).builder();
            if (BaseApplication.isRecord) {
                my.setMsg("这首歌还没有录完，确定要停止录歌吗？");
            } else {
                my.setMsg("这首歌还没有练完，确定要停止练歌吗？");
            }
            my.setCancelable(false).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stop();
                    requestPermission(new String[]{"android.permission.CAMERA"},  2);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();

        } else {
            requestPermission(new String[]{"android.permission.CAMERA"},  2);
        }
    }

        /**
         * Opens a full-screen popup listing every lyric line, with two draggable handles that mark
         * the first and last line of the part. The cut button plays that part.
         */
        public void partPractice(){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.popupwindow_part,null);

            RelativeLayout relativeLayout = view.findViewById(R.id.popupwindow_part_rl);
            ImageView close = view.findViewById(R.id.practice_setting_close);

            start = view.findViewById(R.id.popupwindow_part_start);
            end = view.findViewById(R.id.popupwindow_part_end);
            lyric = view.findViewById(R.id.popupwindow_part_lyric);
            final TextView cut = view.findViewById(R.id.popupwindow_part_cut);

            ViewGroup.LayoutParams parmas = relativeLayout.getLayoutParams();
            parmas.height = DisplayUtil.dip2px(getActivity(), 100);
            relativeLayout.setLayoutParams(parmas);
            lrcLists = LrcUtil.loadLrc(lrcFile);
        List<String> lyricList = new ArrayList<>();
        for (int i = 0; i < lrcLists.size(); i++) {
            LrcContent content = lrcLists.get(i);
            String lyric = content.getLrcStr();
            lyricList.add(lyric);
        }
         adapter = new PartLyricAdapter(getActivity(),lyricList);
            lyric.setAdapter(adapter);

         listAdapter = lyric.getAdapter();
        if (listAdapter != null) {
            allCount = listAdapter.getCount();
            // The list is sized to fit all rows. For example, 30 rows of 40 px with 1 px dividers
            // give 1200 + 29 = 1229 px, so every row has a view for handMsg case 0 to colour.
            int totalHeight = 0;
            for (int i = 0; i < allCount; i++) {
                View listItem = listAdapter.getView(i, null, lyric);
                // measure(0, 0) measures each row at its natural size. itemHeight keeps the last
                // row's height and is used below as the height of every row.
                listItem.measure(0, 0);
              itemHeight =  listItem.getMeasuredHeight();
                totalHeight += listItem.getMeasuredHeight();


            }

            int paddingSum = lyric.getDividerHeight() * (listAdapter.getCount() - 1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyric.getLayoutParams();
            params.height = totalHeight + paddingSum;
            lyric.setLayoutParams(params);
            adapter.notifyDataSetChanged();

            partWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            partWindow.showAtLocation(all_rl, Gravity.CENTER,0,50);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without cutting restores the mode saved when part practice was
                    // chosen.
                    BaseApplication.mode = lastPracticeMode;
                    partWindow.dismiss();
                }
            });

            start.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keeps the list from taking the drag while a handle moves.
                    start.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            LogUtils.w("TAG","手指按下");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            LogUtils.w("TAG","手指移动:"+y);
                            int[] location = new int[2];
                            cut.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
                            xl = location[0];
                            yl = location[1];
                            LogUtils.w("TAG","x:"+xl+",y:"+yl);
                            // The start handle moves only while the finger is between 100 dp from
                            // the top and 65 dp above the cut button. It moves by the distance
                            // since the last event and pushes the end handle 20 px below it if
                            // they would overlap.
                            if (y>= DisplayUtil.dip2px(getActivity(),100)&&y<=yl-DisplayUtil.dip2px(getActivity(),65)){
                                int dy = y - startY;
                                int l = start.getLeft();
                                int r = start.getRight();
                                int t = start.getTop();
                                int b = start.getBottom();
                              if (b+dy>end.getTop()){
                                    end.layout(end.getLeft(),b+dy+20,end.getRight(),end.getHeight()+b+dy+20);
                                }
                                start.layout(l, t + dy, r, b + dy);
                                // Each handle's center marks its line, e.g. begin 260, list top
                                // 100 and 40 px rows give line 4. Both indexes are clamped to
                                // the final line.
                                begin = (b+dy)-  start.getHeight()/2;
                                over = end.getTop() +  end.getHeight()/2;

                                first=lyric.getTop();
                                // Math.max guards the division against a row height of zero.
                                preFisrtSelect =( begin-first)/ Math.max(itemHeight, 1);
                                preLastSelect=(( over-first)/ Math.max(itemHeight, 1));
                                if (preLastSelect>allCount-1){
                                    preLastSelect=allCount-1;
                                }
                                if (preFisrtSelect>allCount-1){
                                    preFisrtSelect=allCount-1;
                                }
                                LogUtils.w("TAG","allCount:"+allCount+",歌词长度："+lrcLists.size());
                                handler.sendEmptyMessage(0);

                                // The touch point becomes the new baseline, so the next move is
                                // measured from here.
                                startX = (int) event.getRawX();
                                startY = (int) event.getRawY();
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            LogUtils.w("TAG","手指离开屏幕");
                            break;
                        default:
                            break;
                    }
                    return true;

                }
            });

            end.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    end.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            endX = (int) event.getRawX();
                            endY = (int) event.getRawY();
                            LogUtils.w("TAG","手指按下");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            LogUtils.w("TAG","手指移动");
                            int[] location = new int[2];
                            cut.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
                            xl = location[0];
                            yl = location[1];
                            // The end handle moves only between 125 dp from the top and 30 dp
                            // above the cut button. It pushes the start handle 20 px above it if
                            // they would overlap.
                            if (y>= DisplayUtil.dip2px(getActivity(),125)&&y<=yl-DisplayUtil.dip2px(getActivity(),30)) {
                                int dy = y - endY;
                                int l = end.getLeft();
                                int r = end.getRight();
                                int t = end.getTop();
                                int b = end.getBottom();
                                 if (t+dy<start.getBottom()){
                                     start.layout(start.getLeft(),t+dy-start.getHeight()-20,start.getRight(),t+dy-20);
                                 }
                                end.layout(l, t + dy, r, b + dy);
                                begin =start.getBottom()-  start.getHeight()/2;
                                over = (t + dy) +  end.getHeight()/2;
                                 first=lyric.getTop();
                                preFisrtSelect =( begin-first)/ Math.max(itemHeight, 1);
                                preLastSelect=(( over-first)/ Math.max(itemHeight, 1));
                                if (preLastSelect>allCount-1){
                                    preLastSelect=allCount-1;

                                }
                                if (preFisrtSelect>allCount-1){
                                    preFisrtSelect=allCount-1;
                                }
                              handler.sendEmptyMessage(0);
                                endX = (int) event.getRawX();
                                endY = (int) event.getRawY();
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            LogUtils.w("TAG","手指离开屏幕");
                            break;
                        default:
                            break;
                    }
                    return true;

                }
            });

                cut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lastPracticeMode 1 enables the part logic in updateTime. Mode 1 is then
                        // set and the selection is copied from the drag values.
                        lastPracticeMode=1;
                        indicator.setVisibility(View.GONE);
                        if("audio".equals(musicType)) {
                            lrcView.setVisibility(View.VISIBLE);
                        }else if ("video".equals(musicType)){
                            videoFl.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) nameLl.getLayoutParams();
                            params1.height = DisplayUtil.dip2px(getActivity(), 25);
                            nameLl.setLayoutParams(params1);
                            lrcView.setVisibility(View.GONE);
                        }
                        fifthIv.setImageResource(R.drawable.sing_part_practice);
                        BaseApplication.mode = 1;

                        thirdIv.setClickable(true);

                        List<LrcContent> newLyric = new ArrayList<>();

                        firstSelect =preFisrtSelect;
                        lastSelect=preLastSelect;
                        LogUtils.w("TAG","preFisrtSelect:"+preFisrtSelect+",preLastSelect:"+preLastSelect);
                        // The range is inclusive. A first index above the last gives an empty
                        // list, which the lyric view shows as state 0.
                        for (int index=firstSelect;index<=lastSelect;index++) {
                            newLyric.add(lrcLists.get(index));
                        }
                        lrcView.setLrcLists(newLyric);
                        lrcView.setLrcState(newLyric.size()==0?0:1);

                        playPart(firstSelect, lastSelect);
                        partWindow.dismiss();
                    }
                });


        }

    }
    /**
     * Raw touch coordinates of each handle's last event, and the cut button's screen position.
     */
    int endX,endY,startX,startY,xl,yl;
    /**
     * Vertical centers of the start and end handles in the popup's coordinates.
     */
    public int over,begin;
    PartLyricAdapter adapter;
    ListAdapter listAdapter;
    /**
     * Lines of the current .lrc file. modifyViews, partPractice and playTeach load it again, and
     * currentLine, firstSelect and lastSelect index into it.
     */
    List<LrcContent> lrcLists;
    /**
     * allCount is the row count of the part list, itemHeight the row height used for index maths,
     * and first the list's top edge.
     */
    public int allCount,itemHeight,first;

    /**
     * Selection while dragging. handMsg case 0 colours rows from it, and the cut button copies it
     * to firstSelect and lastSelect.
     */
    int preFisrtSelect;

    int preLastSelect;

    public int firstSelect,lastSelect;

        @Override
        public void onResume() {
            //页面统计
            FlowerCollector.onResume(getActivity());
            FlowerCollector.onPageStart(TAG);
            // Watching is restarted here because the save paths stop it before opening
            // SavePracticeActivity.
            mHomeWatcher.startWatch();



            if (hotSongAdapter!=null) {
                // Re-reads download statuses so files finished while the screen was away show as
                // downloaded.
                refreshDownloadStatue(hotSongAdapter.getBeanList());
            }

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            super.onResume();
        }


        @Override
        public void onPause() {

            //页面统计
            FlowerCollector.onPageEnd(TAG);
            FlowerCollector.onPause(getActivity());
            PowerManagerUtil.keepScreenOn(getActivity(), false);

            // Leaving the screen pauses a playing song (state 1 becomes 2) and releases the
            // screen-on flag.
            pause();
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the timer and score loop and releases both players before unregistering
            // listeners. setOrientationEnabled then locks portrait if the listener exists.
            stopTimer();
            handler.removeCallbacks(krcRunnable);
            if (accPlayer != null) {
                accPlayer.release();
                accPlayer = null;
            }
            if (oriPlayer != null) {
                oriPlayer.release();
                oriPlayer = null;
            }
            PowerManagerUtil.keepScreenOn(getActivity(), false);
            mHomeWatcher.stopWatch();

            unRegisterReceiver();

            setOrientationEnabled(false);
        }

        @Override
        public void permissionSuccess(int request_code_permission) {
            super.permissionSuccess(request_code_permission);
            // Request codes: 2 opens the camera page with songDetail, 3 starts free practice, 4
            // starts recording, 5 starts a download after a network check. In that check, states 0
            // and 1 always ask, state 2 asks until confirmed once, states 3 and 4 download
            // directly, and state 5 reports no network.
            switch (request_code_permission){
                case 2:
                    Intent intent =new Intent(getActivity(), OpenCameraActivity.class);
                    isFromOtherPage = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("songDetail", songDetail);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 3:
                    freePractice();
                    break;
                case 4:
                    startRecord();
                    break;
                case 5:
                    switch (BaseApplication.wifiState) {
                        case 0:
                        case 1:
                            netNotice(downloadPosition, 0);
                            break;
                        case 2:
                            if (BaseApplication.isNoticeOnce != 1) {
                                netNotice(downloadPosition, 1);
                            } else {
                                startDownload(downloadPosition);
                            }
                            break;
                        case 3:
                        case 4:
                            startDownload(downloadPosition);
                            break;
                        case 5:
                            toast(getString(R.string.no_net));
                            break;
                        default:
                            break;
                    }

                    break;
                    default:
                        break;

            }

        }


    private void startCamera() {
    }


       //注册HOME键的处理广播
    private void registerHomeListener(){
        mHomeWatcher=new HomeListener(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.i("devlog","0000000000000");
                reset();
            }

            @Override
            public void onHomeLongPressed() {
                Log.i("devlog","0000000000000");
            }
        });
        mHomeWatcher.startWatch();
    }

}
