/*
 * Runs the practice-singing screen. onCreate reads the "songId" extra and requests the song
 * through SongUrl. The response's "data" object becomes songBean, and message 2 to the main-thread
 * handler installs NoCameraFragment in the background container. Every click routes through
 * onClick, which sends the action to noCamera or openCameraFragment depending on tag (0 or 1).
 * Part mode opens a popup of lyric rows with two draggable handles whose positions become
 * firstSelect/lastSelect; message 0 recolours the rows and "cut" hands the chosen lines to the
 * fragment's lyric views. The end button and the back key ask for confirmation while the active
 * fragment's state is nonzero.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SongBean;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.musicInfo.LrcContent;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;
import com.talrivik.tosing.module.ui.practicesinging.adapter.PartLyricAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练歌界面
 */
public class PracticeSingingActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RelativeLayout full;//整个布局
    private DrawerLayout drawerLayout;//侧滑栏
    private FrameLayout backgroud;//放摄像头或无摄像头界面的帧布局
    private FrameLayout musicScreen;//放音乐屏的布局
    public TextView recorderTime;//录制的时间
    public TextView tvSrceen;//屏幕显示
    public TextView tvTime;//  时间
    public TextView tvPrelude;//前奏
    public TextView tvCLose;//关闭控制栏
    private TextView repeat;//重唱
    private CheckBox tvStart;//开始
    private TextView tvEnd;//结束
    public LinearLayout linearLayout;//控制栏


    private ImageView back;//关闭侧滑栏
    public RadioButton free;//自由模式
    public RadioButton part;//部分模式
    public RadioButton chorus;//合唱模式
    public RadioButton teach;//教你唱歌
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView toneDown;//音高
    private ImageView toneUp;
    private ImageView speedDown;//变速
    private ImageView speedUp;
    private LinearLayout llSound;//音效布局
    private Spinner spinner;//音效

    private FragmentManager manager;
    private FragmentTransaction fragmentTransaction;
    private FragmentMusicScreen ftMusicScreen;//音乐屏
    private OpenCameraFragment openCameraFragment;//开启摄像头
    private NoCameraFragment noCamera;//不开摄像头

    private RadioGroup radioGroup;
    /**
     * Seconds passed to skipPrelude; stays 10 until message 2 replaces it with the song's prelude
     * value divided by 1000.
     */
    private int time = 10;//前奏的时间

    /**
     * Lets the first press of start reveal the control bar; later presses leave its visibility
     * alone.
     */
    private boolean isFirst = true;
    private View dialog;//弹框

    /**
     * Defaults to 0, so every dispatch goes to noCamera until openCameraFragment switches it.
     */
    public int tag;//判断是带摄像头还是不带摄像头  0--不带摄像头，1--带

    /**
     * Passed to SongUrl.api_SongUrl as the request's type argument.
     */
    String type = "audio";
    String songId;

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper;
     * network and touch code post here to update views and fragments.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 comes from the handle drags and repaints every lyric row by whether its
            // index lies in the selected range.
            if (msg.what == 0) {
                for (int i = 0; i < allCount; i++) {
                    // getChildAt only returns rows that are attached, so this loop needs all
                    // allCount rows laid out; partPractice gives the list its full content height
                    // for that reason.
                    View v = lyric.getChildAt(i);
                    PartLyricAdapter.LyricHolder holder = (PartLyricAdapter.LyricHolder) v.getTag();
                    // Inclusive on both ends: with firstSelect 2 and lastSelect 5, rows 2, 3, 4
                    // and 5 turn red.
                    if (i >= firstSelect && i <= lastSelect) {
                        holder.textView.setTextColor(getResources().getColor(R.color.app_oher_red));
                    } else {
                        holder.textView.setTextColor(Color.WHITE);
                    }
                }
            }
            // Message 2 comes from downloadData once songBean is parsed, so the fragment is built
            // with real song data.
            if (msg.what == 2) {
                openMusicFragment();
                // The value is turned into a string and parsed back; integer division truncates,
                // so 8500 gives a prelude of 8.
                String qz = songBean.getQztime() + "";
                if (qz != null && qz != "") {
                    time = Integer.parseInt(qz) / 1000;
                }
            }
        }
    };
    /**
     * Written on the network callback and read when message 2 builds a fragment; it is null until
     * then.
     */
    public SongBean songBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_sing);
        // The order matters: initData reads the spinner and songId set up by initView, and
        // initEvent attaches listeners to the views it found.
        initView();
        initData();
        initEvent();
    }


    private void initView() {
        // Inflated once without a parent and reused by every confirmation dialog, so each use
        // first detaches it from its previous parent.
        dialog = LayoutInflater.from(PracticeSingingActivity.this).inflate(R.layout.quchang_alertdialog, null);//返回主界面，弹出dialog
        full = (RelativeLayout) findViewById(R.id.record_sing_rl);
        drawerLayout = (DrawerLayout) findViewById(R.id.practice_more_dl);
        //    第一模块
        backgroud = (FrameLayout) findViewById(R.id.practice_sing_backFl);
        musicScreen = (FrameLayout) findViewById(R.id.practice_sing_music_screen);
        recorderTime = (TextView) findViewById(R.id.practice_sing_recorderTime);
        tvSrceen = (TextView) findViewById(R.id.practice_sing_tvSrceen);
        tvTime = (TextView) findViewById(R.id.practice_sing_time);
        tvPrelude = (TextView) findViewById(R.id.practice_sing_prelude);
        // Sets only the underline flag on the paint; a second call with Paint.UNDERLINE_TEXT_FLAG
        // would be needed to keep other flags.
        tvPrelude.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        tvPrelude.getPaint().setAntiAlias(true);
        //    第二模块
        tvCLose = (TextView) findViewById(R.id.practice_sing_tvClose);
        repeat = (TextView) findViewById(R.id.activity_practice_repeat);
        tvStart = (CheckBox) findViewById(R.id.activity_practice_start);
        tvEnd = (TextView) findViewById(R.id.activity_practice_end);

        linearLayout = (LinearLayout) findViewById(R.id.practice_sing_ll);

        //右边侧滑栏布局
        radioGroup = (RadioGroup) findViewById(R.id.practice_more_rg1);
        back = (ImageView) findViewById(R.id.practice_more_ivBack);    //第一模块
        free = (RadioButton) findViewById(R.id.practice_more_free);     //自由模式
        // Checked before initEvent registers the group listener, so onCheckedChanged does not run
        // here; the first indicator images come from the layout.
        free.setChecked(true);
        part = (RadioButton) findViewById(R.id.practice_more_part);
        chorus = (RadioButton) findViewById(R.id.practice_more_chorus);
        teach = (RadioButton) findViewById(R.id.practice_more_teach);


        iv1 = (ImageView) findViewById(R.id.practice_more_iv1);         //第二模块
        iv2 = (ImageView) findViewById(R.id.practice_more_iv2);
        iv3 = (ImageView) findViewById(R.id.practice_more_iv3);
        iv4 = (ImageView) findViewById(R.id.practice_more_iv4);

        toneDown = (ImageView) findViewById(R.id.practice_more_tone_down);      //第三模块
        toneUp = (ImageView) findViewById(R.id.practice_more_tone_up);
        speedDown = (ImageView) findViewById(R.id.practice_more_speed_down);
        speedUp = (ImageView) findViewById(R.id.practice_more_speed_up);
        llSound = (LinearLayout) findViewById(R.id.practice_more_llSound); //音效
        spinner = (Spinner) findViewById(R.id.practice_more_spinner);

        // May be null when the launching intent omits the extra; initData then skips the download.
        songId = getIntent().getStringExtra("songId");
    }

    /**
     * Fills the sound-effect spinner with five fixed presets, then starts the song request.
     */
    private void initData() {
        manager = getSupportFragmentManager();

        List<String> spinnerList = new ArrayList<>();
        spinnerList.add("原声");
        spinnerList.add("录音棚");
        spinnerList.add("KTV");
        spinnerList.add("音乐厅");
        spinnerList.add("演唱会");
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_settings, spinnerList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Without a songId no fragment is ever created, and the guard at the top of onClick then
        // ignores most controls.
        if (songId != null) {
            downloadData();
        } else {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Responses with a nonzero ret code, failed requests and JSON errors are only logged, so the
     * screen stays without a fragment in those cases.
     */
    public void downloadData() {
        SongUrl.api_SongUrl(songId, "0", "y", "1", type, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("TAG", "在线听歌数据,请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string; it is consumed here and cannot be read
                // again.
                String allData = response.body().string();//数据
                int code = JsonParserFirst.getRetCode(allData);
                if (code == 0) {
                    LogUtils.w("TAG", "在线听歌数据：" + allData);
                    try {
                        JSONObject objData = new JSONObject(allData);
                        JSONObject obj = objData.getJSONObject("data");
                        // The callback only parses and posts message 2, leaving the fragment swap
                        // to the handler's thread.
                        songBean = SongBean.objectFromData(obj.toString());
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 开启摄像头
     */
    public void openCameraFragment() {
        // Replaces whatever fragment is in the background container with a new camera fragment
        // built on the current songBean.
        FragmentTransaction ft = manager.beginTransaction();
        openCameraFragment = new OpenCameraFragment(drawerLayout, PracticeSingingActivity.this, songBean);
        ft.replace(R.id.practice_sing_backFl, openCameraFragment);
        // From here on onClick and onKeyDown dispatch to openCameraFragment.
        tag = 1;
        PracticeSingingActivity.this.getWindow();
        ft.commit();
    }

    /**
     * 关闭摄像头
     */
    public void openMusicFragment() {
        // Called from the handler after an asynchronous response, which can arrive after the
        // activity has saved its state; commitAllowingStateLoss avoids the IllegalStateException
        // that commit would throw then.
        FragmentTransaction ft = manager.beginTransaction();
        noCamera = new NoCameraFragment(drawerLayout, PracticeSingingActivity.this, songBean);
        ft.replace(R.id.practice_sing_backFl, noCamera);
        tag = 0;
        ft.commitAllowingStateLoss();
    }

    private void initEvent() {
        tvSrceen.setOnClickListener(this);
        tvPrelude.setOnClickListener(this);
        tvCLose.setOnClickListener(this);
        repeat.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);

        back.setOnClickListener(this);       //第一模块
        free.setOnClickListener(this);
        part.setOnClickListener(this);
        chorus.setOnClickListener(this);
        teach.setOnClickListener(this);
        toneDown.setOnClickListener(this);
        toneUp.setOnClickListener(this);
        speedDown.setOnClickListener(this);    //第二模块
        speedUp.setOnClickListener(this);
        llSound.setOnClickListener(this);
        // Mode buttons get both listeners: onClick changes fragment behaviour and onCheckedChanged
        // moves the indicator image.
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Until the no-camera fragment exists, only the music-screen toggle, close-bar and
        // drawer-back controls work; any other click is dropped and start is unchecked so it does
        // not look active.
        if (tag == 0 && noCamera == null && view != tvSrceen && view != tvCLose && view != back) {
            tvStart.setChecked(false);
            return;
        }
        switch (view.getId()) {
            case R.id.practice_sing_tvSrceen:     //第一模块--屏幕
                // Toggles the music screen: hiding removes the fragment added earlier, and showing
                // always builds a new FragmentMusicScreen.
                if (musicScreen.isShown()) {
                    musicScreen.setVisibility(View.GONE);
                    // fragmentTransaction is non-null only after this method has shown the screen
                    // once, so ftMusicScreen is then set; a screen visible from the layout is only
                    // hidden.
                    if (fragmentTransaction != null) {
                        fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.remove(ftMusicScreen);
                        fragmentTransaction.commit();
                    }
                    tvSrceen.setText("开音乐屏");
                } else {
                    musicScreen.setVisibility(View.VISIBLE);
                    fragmentTransaction = manager.beginTransaction();
                    ftMusicScreen = new FragmentMusicScreen(PracticeSingingActivity.this);
                    fragmentTransaction.replace(R.id.practice_sing_music_screen, ftMusicScreen);
                    fragmentTransaction.commit();
                    tvSrceen.setText("关音乐屏");
                }
                break;
            case R.id.practice_sing_prelude:   //第一模块-前奏
                //执行方法，前奏
                if (tag == 0) {     //无摄像头
                    // Passes the current prelude seconds to the active fragment and hides the
                    // control bar.
                    noCamera.skipPrelude(time);
                    linearLayout.setVisibility(View.GONE);
                } else if (tag == 1) {//有摄像头
                    openCameraFragment.skipPrelude(time);
                    linearLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.practice_sing_tvClose:    //第一模块  关闭控制栏
                linearLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_practice_repeat:  //第二模块--重唱
                if (tag == 0) {
                    // Restarts only when the fragment's state is nonzero, then checks start so the
                    // button matches the playing state.
                    if (noCamera.state != 0) {
                        noCamera.repeat();
                        tvStart.setChecked(true);
                    }
                } else if (tag == 1) {
                    if (openCameraFragment.state != 0) {
                        openCameraFragment.repeat();
                        tvStart.setChecked(true);
                    }
                }
                break;
            case R.id.activity_practice_start:  //开始
                // Once singing starts the drawer cannot be swiped open; the no-camera end
                // confirmation unlocks it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (tag == 0) {
                    // A CheckBox toggles before its click listener runs, so isChecked here is the
                    // new state: checked means play, unchecked means pause.
                    if (tvStart.isChecked()) {
                        if (part.isChecked()) {
                            // Both indices stay 0 until a handle is dragged, so part mode without
                            // a selection passes 0 and 0.
                            noCamera.playPart(firstSelect, lastSelect);
                        } else if (teach.isChecked()) {
                            noCamera.playTeach();
                        } else {
                            noCamera.play();
                        }
                    } else {
                        // In the no-camera branch every mode pauses the same way.
                        if (part.isChecked()) {
                            noCamera.pause();
                        } else if (teach.isChecked()) {
                            noCamera.pause();
                        } else {
                            noCamera.pause();
                        }
                    }
                } else if (tag == 1) {
                    if (tvStart.isChecked()) {
                        if (part.isChecked()) {
                            openCameraFragment.playPart(firstSelect, lastSelect);
                        } else {
                            openCameraFragment.play();
                        }
                    } else {
                        openCameraFragment.pause();
                    }
                }
                // Shows the control bar on the first start press only.
                if (isFirst) {
                    linearLayout.setVisibility(View.VISIBLE);
                    isFirst = false;
                }
                break;
            case R.id.activity_practice_end:    //第二模块--结束
                if (tag == 0) {
                    // The confirmation appears only while getPlayState is nonzero; otherwise the
                    // press does nothing.
                    if (noCamera.getPlayState() != 0) {
                        // A View can have only one parent, so the reused dialog view is detached
                        // before MyAlertDialog attaches it again.
                        FrameLayout parent = (FrameLayout) dialog.getParent();
                        if (parent != null) {
                            parent.removeView(dialog);
                        }
                        new MyAlertDialog(PracticeSingingActivity.this, dialog).builder().setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                        Intent intent = new Intent(PracticeSingingActivity.this, SavePracticeActivity.class);
                                        // Stops before reading saveFilePath so the recording is
                                        // finished when SavePracticeActivity receives its path;
                                        // musicType 0 marks the audio-only recording.
                                        noCamera.stop();
                                        tvStart.setChecked(false);
                                        // getAbsolutePath already returns a String, so toString
                                        // adds nothing.
                                        String url = noCamera.saveFilePath.getAbsolutePath().toString();
                                        intent.putExtra("recordUrl", url);
                                        intent.putExtra("musicType", 0);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                } else {
                    // The camera branch checks state rather than getPlayState and passes videoPath
                    // with musicType 1.
                    if (openCameraFragment.state != 0) {
                        FrameLayout parent = (FrameLayout) dialog.getParent();
                        if (parent != null) {
                            parent.removeView(dialog);
                        }
                        new MyAlertDialog(PracticeSingingActivity.this, dialog).builder().setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PracticeSingingActivity.this, SavePracticeActivity.class);
                                        // end() runs before videoPath is read, in the same order
                                        // as the no-camera branch.
                                        openCameraFragment.end();
                                        tvStart.setChecked(false);
                                        String url = openCameraFragment.videoPath.getAbsolutePath().toString();
                                        intent.putExtra("recordUrl", url);
                                        intent.putExtra("musicType", 1);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
                break;
            case R.id.practice_more_ivBack:   //第一模块--关闭侧滑栏
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.practice_more_free:    //第二模块--自由
                setAccClickable();
                break;
            case R.id.practice_more_part:    //部分
                setAccClickable();
                partPractice();
                break;
            case R.id.practice_more_chorus:   //合唱
                if (tag == 0) {
                    // Chorus forces the accompaniment toggle on and disables it; free, part and
                    // teach re-enable it through setAccClickable or directly.
                    noCamera.accompany.setClickable(false);
                    noCamera.accompany.setChecked(true);
                    noCamera.accompany.setText("home_origin_update");
                } else {
                    openCameraFragment.accompany.setClickable(false);
                    openCameraFragment.accompany.setChecked(true);
                    openCameraFragment.accompany.setText("home_origin_update");
                }
                break;
            case R.id.practice_more_teach:   //教你唱歌
                if (tag == 0) {
                    noCamera.accompany.setClickable(true);
                } else {
                    // Teach is refused while the camera fragment is active: the mode reverts to
                    // free and the indicator images are set back by hand.
                    Toast.makeText(this, "该模式下不支持教你唱歌", Toast.LENGTH_SHORT).show();
                    openCameraFragment.accompany.setClickable(true);
                    teach.setChecked(false);
                    iv4.setVisibility(View.INVISIBLE);
                    free.setChecked(true);
                    iv1.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Undoes the lock that chorus places on the active fragment's accompaniment toggle.
     */
    public void setAccClickable() {
        if (tag == 0) {
            noCamera.accompany.setClickable(true);
        } else {
            openCameraFragment.accompany.setClickable(true);
        }
    }

    /**
     * The two drag handles in the part popup: start marks the first lyric line and end the last.
     */
    ImageView start;
    ImageView end;
    /**
     * Raw screen coordinates of the last accepted touch for each handle, reset after every
     * accepted move so each offset is incremental.
     */
    int startX;
    int startY;
    int endX;
    int endY;
    List<LrcContent> list;
    ListAdapter listAdapter;

    WrapListView lyric;
    /**
     * Row indices into the lyric list, read by message 0, by part playback and by cut.
     */
    public int firstSelect;    //第一条选中
    public int lastSelect;  //最后一条选中
    public int allCount; //总数
    /**
     * Height of the last measured row, used as the height of every row when pixel positions become
     * indices.
     */
    public int itemHeight;
    /**
     * begin and over are the pixel centres of the start and end handles; first is the list's top
     * edge they are measured from.
     */
    public int begin;  //歌词的开始位置
    public int over;   //歌词结束的位置
    public int first;  //第一行
    int xl;
    int yl;
    PartLyricAdapter adapter;

    /**
     * Opens a full-screen popup listing the song's lyric lines for choosing a part range.
     */
    public void partPractice() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.popupwindow_part, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.popupwindow_part_rl);
        //关闭
        ImageView close = (ImageView) view.findViewById(R.id.practice_setting_close);
        start = (ImageView) view.findViewById(R.id.popupwindow_part_start);
        end = (ImageView) view.findViewById(R.id.popupwindow_part_end);
        lyric = (WrapListView) view.findViewById(R.id.popupwindow_part_lyric);
        TextView cut = (TextView) view.findViewById(R.id.popupwindow_part_cut);
        ScrollView sv = (ScrollView) view.findViewById(R.id.popupwindow_part_sv);
        ViewGroup.LayoutParams parmas = relativeLayout.getLayoutParams();
        // Fixes the popup's top block at 100dp, the same figure as the start handle's upper drag
        // limit.
        parmas.height = DisplayUtil.dip2px(this, 100);
        relativeLayout.setLayoutParams(parmas);

        // Lyrics are loaded only from the no-camera fragment; in camera mode list keeps any
        // earlier value.
        if (tag == 0) {
            list = noCamera.loadLrc(noCamera.temp);
        }
        // A null list ends the method before any popup is shown.
        if (list == null) {
            return;
        }
        // The adapter shows only each line's text; list keeps the full LrcContent entries that cut
        // copies from.
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            LrcContent lrcContent = list.get(i);
            String str = lrcContent.getLrcStr();
            strings.add(str);
        }

        adapter = new PartLyricAdapter(this, strings);
        lyric.setAdapter(adapter);

        listAdapter = lyric.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            allCount = listAdapter.getCount();//统计解析到多少条歌词
            // measure(0, 0) measures each row with unspecified width and height, giving its
            // natural height without a parent layout pass.
            for (int i = 0; i < allCount; i++) {
                View listItem = listAdapter.getView(i, null, lyric);
                listItem.measure(0, 0);// 计算子项View 的宽高
                // Overwritten on every pass, so it ends as the last row's height.
                itemHeight = listItem.getMeasuredHeight();
                totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
            }

            // Dividers sit between rows, so there are count minus one: 20 rows of 60px with a 2px
            // divider give 1200 + 38 = 1238px.
            int heig = lyric.getDividerHeight() * (listAdapter.getCount() - 1);// listview中item之间的分隔线border
            // item间边框的高度，数量为item的个数减1
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lyric.getLayoutParams();
            // The list gets its full content height so the surrounding ScrollView does the
            // scrolling and every row is attached as a child.
            params1.height = totalHeight + heig;
            lyric.setLayoutParams(params1);

            adapter.notifyDataSetChanged();


            // 创建一个PopuWidow对象
            final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 显示窗口
            window.showAtLocation(full, Gravity.CENTER, 0, 50);
            // Closing discards the popup without changing the lyric views; only cut applies a
            // selection.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            // 拖动
            start.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the ScrollView and other ancestors from taking the gesture while a
                    // handle is dragged.
                    start.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            LogUtils.w("TAG", "手指按下");
                            // A drag starts by recording the raw finger position that the first
                            // move is measured from.
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            LogUtils.w("TAG", "手指离开屏幕");
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            LogUtils.w("TAG", "手指移动");
                            int[] location = new int[2];
                            // The cut button's screen position sets the lower drag limit and is
                            // re-read on every move.
                            cut.getLocationOnScreen(location);
                            xl = location[0];
                            yl = location[1];

                            LogUtils.w("TAG", "x:" + xl + ",y:" + yl);
                            // A move is accepted only while the finger is between 100dp from the
                            // screen top and 65dp above the cut button, and only after a row
                            // height is known, which also keeps the later divisions from dividing
                            // by zero.
                            if (itemHeight > 0 && moveY >= DisplayUtil.dip2px(getApplicationContext(), 100) && moveY <= yl - DisplayUtil.dip2px(getApplicationContext(), 65)) {
                                //计算偏移量
                                int offX = moveX - startX;
                                int offY = moveY - startY;
                                //获取自身的左上右下
                                int l = start.getLeft();
                                int r = start.getRight();
                                int t = start.getTop();
                                int b = start.getBottom();
                                // If the start handle's new bottom would pass the end handle's
                                // top, the end handle is pushed to 20px below it so the range
                                // stays ordered.
                                if (b + offY > end.getTop()) {
                                    end.layout(end.getLeft(), b + offY + 20, end.getRight(), end.getHeight() + b + offY + 20);
                                }
                                //让自身的上下，动态改变
                                start.layout(l, t + offY, r, b + offY);
                                // begin is the start handle's new vertical centre: with its bottom
                                // at 200 and height 60, begin is 170.
                                begin = b + offY - start.getHeight() / 2;
                                over = end.getTop() + end.getHeight() / 2;
                                first = lyric.getTop();
                                // Indices come from distance below the list's top divided by row
                                // height: with first 40 and itemHeight 60, begin 170 gives row 2
                                // and over 400 gives row 6.
                                firstSelect = (begin - first) / itemHeight;
                                lastSelect = (over - first) / itemHeight;

                                // lastSelect is capped at allCount - 1, the last lyric row.
                                if (lastSelect > allCount - 1) {
                                    lastSelect = allCount - 1;
                                }
                                LogUtils.w("TAG", "allCount:" + allCount + "," + "歌词长度：" + list.size());
                                // Repaints the rows on the handler rather than inside the touch
                                // callback.
                                handler.sendEmptyMessage(0);

                                // Resetting the reference point makes the next move relative to
                                // this one; rejected moves keep the old point.
                                startX = (int) event.getRawX();
                                startY = (int) event.getRawY();
                            }
                            break;
                        }
                    }
                    return true;
                }
            });
            end.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    end.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            LogUtils.w("TAG", "手指按下");
                            endX = (int) event.getRawX();
                            endY = (int) event.getRawY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            LogUtils.w("TAG", "手指离开屏幕");
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            LogUtils.w("TAG", "手指移动");
                            int[] location = new int[2];
                            cut.getLocationOnScreen(location);
                            xl = location[0];
                            yl = location[1];


                            // The end handle's drag band is 125dp from the top down to 30dp above
                            // the cut button, and the same row-height check applies.
                            if (itemHeight > 0 && moveY >= DisplayUtil.dip2px(getApplicationContext(), 125) && moveY <= yl - DisplayUtil.dip2px(getApplicationContext(), 30)) {
                                //计算偏移量
                                int offX = moveX - endX;
                                int offY = moveY - endY;
                                //获取自身的左上右下
                                int l = end.getLeft();
                                int r = end.getRight();
                                int t = end.getTop();
                                int b = end.getBottom();
                                // Mirrors the start handle: an end handle moving above the start
                                // handle's bottom pushes the start handle to end 20px above it.
                                if (t + offY < start.getBottom()) {
                                    start.layout(start.getLeft(), t + offY - start.getHeight() - 20, start.getRight(), t + offY - 20);
                                }
                                //让自身的上下，动态改变
                                end.layout(l, t + offY, r, b + offY);
                                // begin is read from the start handle's current bottom, which the
                                // push above may have just moved.
                                begin = start.getBottom() - start.getHeight() / 2;
                                // over uses the computed new top rather than end.getTop().
                                over = t + offY + end.getHeight() / 2;
                                first = lyric.getTop();
                                // Same division as the start handle, again capped so lastSelect
                                // never passes the last row.
                                firstSelect = (begin - first) / itemHeight;
                                lastSelect = (over - first) / itemHeight;
                                if (lastSelect > allCount - 1) {
                                    lastSelect = allCount - 1;
                                }
                                handler.sendEmptyMessage(0);
                                // Moves the reference point only after an accepted move, as the
                                // start handle does.
                                endX = (int) event.getRawX();
                                endY = (int) event.getRawY();
                            }
                            break;
                        }
                    }
                    return true;
                }
            });

            cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<LrcContent> last = new ArrayList<>();
                    // Copies rows firstSelect to lastSelect inclusive; when firstSelect is above
                    // lastSelect the copy stays empty.
                    for (int i = firstSelect; i <= lastSelect; i++) {
                        last.add(list.get(i));
                    }
                    if (tag == 0) {

                        // Both lyric views get the same sublist, and each gets state 0 when it is
                        // empty and 1 otherwise.
                        noCamera.lrcView.setLrcLists(last);
                        noCamera.accLrc.setLrcLists(last);
                        if (last.size() == 0) {
                            noCamera.lrcView.setLrcState(0);
                        } else {
                            noCamera.lrcView.setLrcState(1);
                        }
                        if (last.size() == 0) {
                            noCamera.accLrc.setLrcState(0);
                        } else {
                            noCamera.accLrc.setLrcState(1);
                        }
                    } else {
                        // The camera fragment gets the same sublist and states, with accLrc set
                        // before lrcView.
                        openCameraFragment.accLrc.setLrcLists(last);
                        openCameraFragment.lrcView.setLrcLists(last);

                        if (last.size() == 0) {
                            openCameraFragment.accLrc.setLrcState(0);
                        } else {
                            openCameraFragment.accLrc.setLrcState(1);
                        }

                        if (last.size() == 0) {
                            openCameraFragment.lrcView.setLrcState(0);
                        } else {
                            openCameraFragment.lrcView.setLrcState(1);
                        }
                    }
                    // The popup closes only after the lyric views are updated.
                    window.dismiss();
                }
            });
        }

    }

    /**
     * 侧滑栏中 RadioButton的状态改变
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows the indicator image beside the checked mode and hides the other three.
        switch (checkedId) {
            case R.id.practice_more_free:
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                break;
            case R.id.practice_more_part:
                iv1.setVisibility(View.INVISIBLE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                break;
            case R.id.practice_more_chorus:
                iv1.setVisibility(View.INVISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.VISIBLE);
                iv4.setVisibility(View.INVISIBLE);
                break;
            case R.id.practice_more_teach:
                iv1.setVisibility(View.INVISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                iv4.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys and every handled back press return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tag == 0) {
                // Before the song data arrives there is nothing to stop, so back keeps its default
                // behaviour.
                if (noCamera == null) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    //播放
                    if (noCamera.state != 0) {
                        // Same detach-and-reuse of the dialog view as the end button.
                        FrameLayout parent = (FrameLayout) dialog.getParent();
                        if (parent != null) {
                            parent.removeView(dialog);
                        }
                        new MyAlertDialog(PracticeSingingActivity.this, dialog).builder().setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming closes an open drawer first; the singing is
                                        // stopped and the screen finished only when the drawer is
                                        // already closed.
                                        if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                                            drawerLayout.closeDrawer(Gravity.RIGHT);
                                        } else {
                                            noCamera.stop();
                                            finish();
                                        }
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        // With nothing playing, back closes an open drawer, otherwise finishes the
                        // activity.
                        if (drawerLayout.isDrawerOpen(findViewById(R.id.activity_practice_rl))) {
                            drawerLayout.closeDrawer(Gravity.RIGHT);
                        } else {
                            finish();
                        }
                    }
                }
            } else {
                // The camera branch follows the same steps, stopping with end() instead of stop().
                if (openCameraFragment.state != 0) {
                    FrameLayout parent = (FrameLayout) dialog.getParent();
                    if (parent != null) {
                        parent.removeView(dialog);
                    }
                    new MyAlertDialog(PracticeSingingActivity.this, dialog).builder().setMsg("这首歌还没有唱完，确定要停止练歌吗？")
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The drawer check comes before end() here too, so confirming
                                    // with the drawer open only closes it.
                                    if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                                        drawerLayout.closeDrawer(Gravity.RIGHT);
                                    } else {
                                        openCameraFragment.end();
                                        finish();
                                    }
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    if (drawerLayout.isDrawerOpen(findViewById(R.id.activity_practice_rl))) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        finish();
                    }
                }
            }
        }
        // Returning false reports the key as not consumed to the framework.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Adds no cleanup of its own; the fragments and the handler are left to the framework.
        super.onDestroy();
    }
}
