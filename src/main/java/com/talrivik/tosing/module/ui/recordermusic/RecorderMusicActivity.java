/*
 * Runs a singing-practice screen. It reads a song id from the launching intent and requests the
 * song's data through SongUrl. On success it parses the "data" object into a SongBean and posts
 * message 2 to a main-thread Handler, which installs the no-camera recording fragment in the
 * background frame. The start button works off the state of whichever fragment tag selects: state
 * 0 starts playback, and state 1 asks for confirmation, stops the fragment and opens
 * SaveRecordActivity with its output path. The back key uses the same state check before
 * finishing, and the drawer's tone and speed counters stay within -5 to 5.
 */
package com.talrivik.tosing.module.ui.recordermusic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.practicesinging.FragmentMusicScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练歌房（操作中心）
 */

public class RecorderMusicActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvSrceen, repeat, start, tvTone, tvSpeed;
    private CheckBox magic;
    private DrawerLayout drawerLayout;
    private RelativeLayout full;
    private RecordNoCameraFragment noCameraFragment;
    private RecordOpenCameraFragment openCameraFragment;
    private FragmentTransaction fragmentTransaction;
    private FrameLayout backgroud;
    private FrameLayout musicScreen;
    private FragmentMusicScreen ftMusicScreen;
    private FragmentManager manager;
    private ImageView back;
    private ImageView toneDown, toneUp, speedDown, speedUp;
    /**
     * Both counters start at the int default of 0 and are moved one step per click in onClick,
     * which stops them at -5 and 5; they are only written to tvTone and tvSpeed.
     */
    private int toneNum, speedNum;
    private Spinner spinner;
    /**
     * Set by openMusicFragment and openCameraFragment; onClick and onKeyDown read it to decide
     * whose state field drives the start button and the back key.
     */
    public int tag;//记录打开摄像头和不打开摄像头  0:未打开  1：打开
    public TextView recorderTime;
    /**
     * Inflated once in initView and reused by every confirmation dialog, so each use first
     * detaches it from the parent a previous dialog gave it, because a View can have only one
     * parent.
     */
    private View dialog;
    private LinearLayout llSound;
    /**
     * Passed unchanged as the media-type argument of the SongUrl request.
     */
    String type = "audio";
    /**
     * Holds the SongBean's qz time converted from milliseconds to whole seconds by the handler.
     */
    int time;
    SongBean songBean;
    String songId;
    /**
     * Built during construction on the main thread, so messages sent from the OkHttp callback
     * thread are handled on the UI thread, where fragment transactions and view changes must run;
     * only what == 2 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // songBean was assigned on the network thread before this message was sent, so
                    // the fragment created here receives the parsed song.
                    openMusicFragment();
                    String qz = "" + songBean.getQztime();
                    if (qz != null && qz != "") {
                        // Integer division truncates, e.g. a qz time of 12500 gives 12.
                        time = Integer.parseInt(qz) / 1000;
                    }
                    break;
            }
        }
    };


    /**
     * Empty; this activity routes its own messages through the handler field instead.
     */
    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView looks up views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_music);
        // initView has to run before initData, because initData uses the spinner and the songId
        // that initView fills in.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // Inflated without a parent, so it stays detached until a MyAlertDialog places it.
        dialog = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);
        full = (RelativeLayout) findViewById(R.id.record_sing_rl);
        backgroud = (FrameLayout) findViewById(R.id.record_sing_backFl);
        musicScreen = (FrameLayout) findViewById(R.id.record_sing_music_screen);
        tvSrceen = (TextView) findViewById(R.id.record_sing_tvSrceen);
        recorderTime = (TextView) findViewById(R.id.record_sing_recordTime);
        repeat = (TextView) findViewById(R.id.activity_record_repeat);
        start = (TextView) findViewById(R.id.activity_record_start);
        magic = (CheckBox) findViewById(R.id.activity_record_magic);
        drawerLayout = (DrawerLayout) findViewById(R.id.record_more_dl);
        back = (ImageView) findViewById(R.id.record_more_ivBack);
        toneDown = (ImageView) findViewById(R.id.record_more_tone_down);
        toneUp = (ImageView) findViewById(R.id.record_more_tone_up);
        speedDown = (ImageView) findViewById(R.id.record_more_speed_down);
        speedUp = (ImageView) findViewById(R.id.record_more_speed_up);
        tvTone = (TextView) findViewById(R.id.record_more_tone_num);
        tvSpeed = (TextView) findViewById(R.id.record_more_speed_num);
        spinner = (Spinner) findViewById(R.id.record_more_spinner);
        // Null when the caller passed no "songId" extra; initData checks for this.
        songId = getIntent().getStringExtra("songId");
    }

    private void initData() {
        manager = getSupportFragmentManager();

        // Five fixed labels. Collapsed items use spinner_item_settings and the open list uses the
        // platform simple_spinner_dropdown_item layout.
        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("原声");
        spinnerList.add("录音棚");
        spinnerList.add("KTV");
        spinnerList.add("音乐厅");
        spinnerList.add("演唱会");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_settings, spinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Without a song id no request is made and no fragment is installed, so tag stays 0 with
        // noCameraFragment null; the start and repeat handlers check for that null.
        if (songId != null) {
            downloadData();
        } else {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Every clickable control shares one listener, and onClick tells them apart by view id.
     */
    private void initEvent() {
        tvSrceen.setOnClickListener(this);
        repeat.setOnClickListener(this);
        start.setOnClickListener(this);
        magic.setOnClickListener(this);
        back.setOnClickListener(this);
        toneDown.setOnClickListener(this);
        toneUp.setOnClickListener(this);
        speedDown.setOnClickListener(this);
        speedUp.setOnClickListener(this);
    }

    /**
     * 歌曲播放地址
     */
    public void downloadData() {
        // OkHttp runs this callback on a background thread, so it must not touch views and hands
        // its result to the handler instead.
        SongUrl.api_SongUrl(songId, "0", "y", "1", type, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged: no fragment is opened and the user sees
                // nothing.
                LogUtils.log("TAG", "在线听歌数据,请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string; an OkHttp body can be consumed only once.
                String allData = response.body().string();
                // Only return code 0 counts as success; any other code is dropped without a
                // message.
                int code = JsonParserFirst.getRetCode(allData);
                if (0 == code) {
                    LogUtils.w("TAG", "在线听歌数据：" + allData);
                    try {
                        JSONObject object = new JSONObject(allData);
                        JSONObject dataObject = object.getJSONObject("data");
                        // Written before sendEmptyMessage, so the handler sees the new bean when
                        // it runs.
                        songBean = SongBean.objectFromData(dataObject.toString());
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Swaps the background frame to the camera fragment and sets tag to 1. If a no-camera fragment
     * existed, its lyric lists are handed over so both views show the same lyrics.
     */
    public void openCameraFragment() {
        fragmentTransaction = manager.beginTransaction();
        openCameraFragment = new RecordOpenCameraFragment(drawerLayout, this, songBean);
        fragmentTransaction.replace(R.id.record_sing_backFl, openCameraFragment);
        tag = 1;
        fragmentTransaction.commit();
        if(noCameraFragment!=null){
            // commit only schedules the transaction, so the lyrics are set on the fragment object
            // before its view exists.
            openCameraFragment.setLrcLists(noCameraFragment.lrclists);
        }
    }

    public void openMusicFragment() {
        fragmentTransaction = manager.beginTransaction();
        // A new fragment is created each time, replacing whatever the background frame held.
        noCameraFragment = new RecordNoCameraFragment(drawerLayout, this, songBean);
        fragmentTransaction.replace(R.id.record_sing_backFl, noCameraFragment);
        tag = 0;
        // This runs from a network response that may arrive after the activity's state was saved;
        // commitAllowingStateLoss avoids the IllegalStateException that commit would throw then.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_sing_tvSrceen: // 开关音乐屏
                // isShown is true only when the frame and all its ancestors are visible.
                if (musicScreen.isShown()) {
                    musicScreen.setVisibility(View.GONE);
                    if (ftMusicScreen != null)
                        manager.beginTransaction().remove(ftMusicScreen).commit();
                    tvSrceen.setText("开音乐屏");
                } else {
                    musicScreen.setVisibility(View.VISIBLE);
                    fragmentTransaction = manager.beginTransaction();
                    ftMusicScreen = new FragmentMusicScreen(this);
                    fragmentTransaction.replace(R.id.record_sing_music_screen, ftMusicScreen);
                    fragmentTransaction.commit();
                    tvSrceen.setText("关音乐屏");
                }
                break;
            case R.id.activity_record_magic:
                if (magic.isChecked()) {
                }
                break;
            case R.id.activity_record_start: // 开始录音
                // Keeps the side drawer shut while recording; only the confirm button in the stop
                // dialog unlocks it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                //播放录音
                if (tag == 0 && noCameraFragment != null) {
                    // State 0 starts playback; state 1 asks whether to stop. Any other value makes
                    // the click do nothing except lock the drawer.
                    if (noCameraFragment.state == 0) {
                        recorderTime.setVisibility(View.VISIBLE);
                        noCameraFragment.play();
                        start.setText("结束录音");

                        Drawable drawable = getResources().getDrawable(R.drawable.stop_music);
                        // setCompoundDrawables draws with the drawable's own bounds, unlike the
                        // WithIntrinsicBounds variant, so without setBounds the icon would have
                        // zero size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        start.setCompoundDrawables(null, drawable, null, null);
                    } else if (noCameraFragment.state == 1) {
                        // Detaches the shared dialog view from the FrameLayout a previous dialog
                        // put it in, so it can be added again.
                        FrameLayout parent = (FrameLayout) dialog.getParent();
                        if (parent != null) {
                            parent.removeView(dialog);
                        }
                        // With setCancelable(false) only the two buttons close the dialog.
                        new MyAlertDialog(RecorderMusicActivity.this, dialog)
                                .builder()
                                .setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Confirming restores the drawer and the start button's
                                        // label and icon before handing off to the save screen.
                                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                        start.setText(R.string.home_record_update);
                                        Drawable drawable = getResources().getDrawable(R.drawable.practice_song_start);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        start.setCompoundDrawables(null, drawable, null, null);

                                        Intent intent = new Intent(RecorderMusicActivity.this,
                                                SaveRecordActivity.class);
                                        // Stops the fragment first, then passes the absolute path
                                        // of its saveFilePath under "recordUrl".
                                        noCameraFragment.stop();

                                        String url = noCameraFragment.saveFilePath
                                                .getAbsolutePath().toString();
                                        intent.putExtra("recordUrl", url);
                                        // musicType matches tag: 0 here for the no-camera
                                        // recording, 1 in the camera branch.
                                        intent.putExtra("musicType", 0);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new OnClickListener() {
                            // Cancel leaves the recording running and the drawer locked.
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                } else if (tag == 1) {
                    // Mirrors the no-camera branch, but reads the camera fragment's state and, on
                    // confirm, its videoPath.
                    if (openCameraFragment.state == 0) {
                        recorderTime.setVisibility(View.VISIBLE);
                        openCameraFragment.play();
                        start.setText("结束录音");
                        Drawable drawable = getResources().getDrawable(R.drawable.stop_music);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        start.setCompoundDrawables(null, drawable, null, null);
                    } else if (openCameraFragment.state == 1) {
                        FrameLayout parent = (FrameLayout) dialog.getParent();
                        if (parent != null) {
                            parent.removeView(dialog);
                        }
                        new MyAlertDialog(RecorderMusicActivity.this, dialog)
                                .builder()
                                .setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                        start.setText(R.string.home_record_update);
                                        Drawable drawable = getResources().getDrawable(R.drawable.practice_song_start);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        start.setCompoundDrawables(null, drawable, null, null);

                                        Intent intent = new Intent(RecorderMusicActivity.this,
                                                SaveRecordActivity.class);
                                        // As in the no-camera branch, stop runs before the output
                                        // path is read and SaveRecordActivity is opened.
                                        openCameraFragment.stop();
                                        String url = openCameraFragment.videoPath
                                                .getAbsolutePath().toString();
                                        intent.putExtra("recordUrl", url);
                                        intent.putExtra("musicType", 1);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }
                break;
            case R.id.activity_record_repeat: // 从头再来
                if (tag == 0 && noCameraFragment != null) {
                    // Restarting is left to the fragment; the activity keeps the button label and
                    // icon as they are.
                    noCameraFragment.repeat();
                } else if (tag == 1) {

                }
                break;
            case R.id.record_more_ivBack://关闭右侧侧拉菜单
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.record_more_tone_down://降调
                // Comparing to the edge keeps the value in range when starting from 0: at -5
                // further presses are ignored, and one press from -4 gives -5.
                if (toneNum != -5) {
                    toneNum--;
                    tvTone.setText("" + toneNum);
                }
                break;
            case R.id.record_more_tone_up://升调
                // Same guard at the top edge: one press from 4 gives 5, and at 5 further presses
                // are ignored.
                if (toneNum != 5) {
                    toneNum++;
                    tvTone.setText("" + toneNum);
                }
                break;
            case R.id.record_more_speed_down://减速
                // Speed uses the same -5 to 5 bounds as tone, one step per click.
                if (speedNum != -5) {
                    speedNum--;
                    tvSpeed.setText("" + speedNum);
                }
                break;
            case R.id.record_more_speed_up://加速
                if (speedNum != 5) {
                    speedNum++;
                    tvSpeed.setText("" + speedNum);
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation while a recording is active, otherwise closes the drawer
        // first and only then the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tag == 0) {
                // Any non-zero state counts as active here, while the start button acts only on 1.
                if (noCameraFragment != null && noCameraFragment.state != 0) {
                    FrameLayout parent = (FrameLayout) dialog.getParent();
                    if (parent != null) {
                        parent.removeView(dialog);
                    }
                    new MyAlertDialog(RecorderMusicActivity.this, dialog)
                            .builder()
                            .setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                            .setCancelable(false)
                            .setPositiveButton("确定", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Child 1 of the DrawerLayout is taken to be the drawer panel;
                                    // confirming while it is open only closes the drawer and
                                    // leaves the recording running.
                                    if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                                        drawerLayout.closeDrawer(Gravity.RIGHT);
                                    } else {
                                        noCameraFragment.stop();
                                        // The fragment is stopped before the activity finishes.
                                        finish();
                                    }
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    finish();
                }
            } else {

                // The camera branch reads openCameraFragment.state directly, with no null check
                // before it.
                if (openCameraFragment.state != 0) {
                    FrameLayout parent = (FrameLayout) dialog.getParent();
                    if (parent != null) {
                        parent.removeView(dialog);
                    }
                    new MyAlertDialog(RecorderMusicActivity.this, dialog)
                            .builder()
                            .setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                            .setCancelable(false)
                            .setPositiveButton("确定", new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                                        drawerLayout.closeDrawer(Gravity.RIGHT);
                                    } else {
                                        openCameraFragment.stop();
                                        finish();
                                    }
                                }
                            }).setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                } else if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    finish();
                }
            }
        }
        // Returns false for every key and never calls super.onKeyDown, so the activity closes only
        // through the finish calls above.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops any queued message 2 so no fragment transaction runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
