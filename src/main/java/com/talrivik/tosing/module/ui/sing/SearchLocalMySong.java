/*
 * Searches the locally stored compositions by a typed or spoken keyword and lists only the entries
 * whose media file still exists on disk. From that list it opens a player or an upload screen.
 * Each text change in the edit field runs intData, which queries ComposeManager, filters by file
 * existence, rebuilds the adapter and fills four parallel lists through getalldataintent. A list
 * item click hands those lists and existDataList to LocalMusicPlayer. Voice input uses the iFlytek
 * recognizer, which is created in onCreate and destroyed in onDestroy; its results go to
 * Speech2Text.printResult along with the edit field. The upload action from an adapter row goes
 * through click, which turns away recordings shorter than 60 seconds.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.ReplaceBlank;
import com.talrivik.tosing.common.utils.Speech2Text;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalCommitActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicPlayer;
import com.talrivik.tosing.module.ui.localMusic.adapter.MyProAdapter;
import com.talrivik.tosing.module.ui.singermusic.SingerListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地搜索
 */
public class SearchLocalMySong extends BaseActivity implements View.OnClickListener,
        AdapterCommonListener<LocalCompose> {
    /**
     * Log lines from this screen are tagged with SingerListActivity's simple name, not this
     * class's name.
     */
    private static String TAG = SingerListActivity.class.getSimpleName();
    private String contentstr = "";
    private ImageView bt_back;
    private TextView next_left;
    private ImageView voice;
    private ImageView search;
    private CustomEditText content;
    private ListView listview;
    private ComposeManager dao;
    private List<LocalCompose> dataList;
    /**
     * Current results whose files exist. The same list object is cleared and refilled on each
     * search and is handed to the adapter and to the player, so its order defines what the
     * positions mean.
     */
    private List<LocalCompose> existDataList = new ArrayList<LocalCompose>();
    private MyProAdapter adapter;
    private LinearLayout defaultLl;

    /**
     * Four parallel lists: index i of each one describes entry i of existDataList. They are
     * rebuilt together in getalldataintent.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> songUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> typeList = new ArrayList<>();

    int leftSize;

    @Override
    public void handMsg(Message message) {

    }

    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    // 开始听写的返回码
    private int ret = 0;
    private boolean isSearchDetails = true;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_download_song);
        initXunFei();
        // The text watcher registered in initView can call intData, which needs listview and
        // defaultLl, so every view must be looked up before any text arrives.
        initView();
        initEvent();

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        voice = (ImageView) findViewById(R.id.imv_voice);
        search = (ImageView) findViewById(R.id.btn_search);
        content = (CustomEditText) findViewById(R.id.emoji_edit);
        next_left = (TextView) findViewById(R.id.back_next_left);
        listview = (ListView) findViewById(R.id.xl_singer_list);
        defaultLl = (LinearLayout) findViewById(R.id.ll_no_data_show);

        next_left.setText("搜索");

        bt_back.setOnClickListener(this);
        voice.setOnClickListener(this);
        search.setOnClickListener(this);
        next_left.setOnClickListener(this);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty input is replaced by ReplaceBlank.replaceBlankAll of its trimmed
                // text, but only when that changes the length. Calling setText re-enters this
                // watcher with the new text, so intData runs in the nested call and again here,
                // both reading the cleaned field.
                if (s.length() >= 1) {
                    String inputstr = ReplaceBlank.replaceBlankAll(s.toString().trim());
                    if (inputstr.length() != s.length()) {
                        content.setText(inputstr);   //去除空白字符
                    }
                    if (existDataList != null) {
                        existDataList.clear();
                    }
                    intData();
                } else {
                    // When the field is emptied, the adapter's data is set to null and the no-data
                    // view keeps whatever visibility it had.
                    if (adapter == null) {
                        adapter = new MyProAdapter(getApplicationContext());
                    }
                    adapter.setDataList(null);

                }
            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // Here pos indexes both the parallel lists and existDataList, which were last
                // filled by intData, so the player receives matching data. The cast works because
                // existDataList is an ArrayList.
                Bundle bundle = new Bundle();
                Intent intent = new Intent(SearchLocalMySong.this, LocalMusicPlayer.class);
                intent.putExtra("position", pos);
                intent.putStringArrayListExtra("nameList", nameList);
                intent.putStringArrayListExtra("songUrlList", songUrlList);
                intent.putStringArrayListExtra("imgUrlList", imgUrlList);
                intent.putStringArrayListExtra("typeList", typeList);
                bundle.putSerializable("LocalCompose", (java.io.Serializable) existDataList);
                intent.putExtra("tag", 1);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    /**
     * Rebuilds the parallel lists from existDataList. A compose type of "0" maps to "audio" and
     * any other value maps to "video", so types "0" and "2" give ["audio","video"]. The type must
     * be non-null, because equals is called on it.
     */
    public void getalldataintent() {
        // 列表与当前搜索结果一一对应，先清掉上一次的数据
        songUrlList.clear();
        nameList.clear();
        imgUrlList.clear();
        typeList.clear();
        if (existDataList.size() > 0) {
            for (int i = 0; i < existDataList.size(); i++) {
                LocalCompose localsingersong_item = existDataList.get(i);
                String name = localsingersong_item.getCompose_name();
                String img_url = localsingersong_item.getCompose_image();
                String song_url = localsingersong_item.getCompose_file();
                String formatType = localsingersong_item.getCompose_type();
                String s = "audio";
                if (formatType.equals("0")) {
                    s = "audio";
                } else {
                    s = "video";
                }
                //添加数据
                songUrlList.add(song_url);
                nameList.add(name);
                imgUrlList.add(img_url);
                typeList.add(s);
                localsingersong_item.getIsUpload();
            }
        }
    }

    private void initEvent() {
    }

    /**
     * Reads the trimmed field text, runs a fuzzy database query and keeps only the rows whose file
     * exists. For example, three matches with one deleted file give two entries, two-element
     * parallel lists and a freshly attached adapter. When nothing is left, the adapter is cleared
     * and the no-data view is shown.
     */
    private void intData() {
        contentstr = content.getText().toString().trim();
        existDataList.clear();
        if (dao == null) {
            dao = ComposeManager.getComposeManager(this);
        }
        // The query result must be non-null, because size() is called on it directly.
        dataList = dao.fuzzyQuery(contentstr);
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                songDatail = dataList.get(i);
                // The compose file path must be non-null, because the File constructor throws on
                // null.
                ycFile = new File(songDatail.getCompose_file());
                if (ycFile.exists()) {
                    existDataList.add(songDatail);
                }
            }
            size = existDataList.size();
            if (size > 0) {
                // The parallel lists are built only after filtering, so their indices line up with
                // the rows the adapter displays.
                getalldataintent();
                adapter = new MyProAdapter(this);
                listview.setAdapter(adapter);
                adapter.setListener(this);
                adapter.setDataList(existDataList);
                defaultLl.setVisibility(View.GONE);
            } else {
                if (adapter == null) {
                    adapter = new MyProAdapter(getApplicationContext());
                }
                adapter.setDataList(null);
                defaultLl.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter == null) {
                adapter = new MyProAdapter(getApplicationContext());
            }
            adapter.setDataList(null);
            defaultLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The recognizer and the dialog share one init listener. The "com.iflytek.setting" preferences
     * are read later by Speech2Text.setParam and for the flag that decides whether the dialog is
     * shown.
     */
    private void initXunFei() {
        String PREFER_NAME = "com.iflytek.setting";
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel();
        mIat.destroy();
    }

    /**
     * 语音输入搜索内容
     */
    private void getSearchVoice() {
        // 移动数据分析，收集开始听写事件
        FlowerCollector.onEvent(SearchLocalMySong.this, "iat_recognize");
        // Clearing the field fires the text watcher with empty text, which empties the list before
        // dictation starts. The results map is also emptied so that printResult starts this
        // session from an empty map.
        content.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        Speech2Text.setParam(mIat, mSharedPreferences);
        // 根据设置决定是否显示听写对话框
        boolean isShowDialog = mSharedPreferences.getBoolean(
                getString(R.string.pref_key_iat_show), true);
        // The dialog is shown unless the preference is explicitly false. Otherwise startListening
        // runs without UI, and any non-zero return value is shown as an error code.
        if (isShowDialog) {
            // 显示听写对话框
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            toast(getString(R.string.text_begin));
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            if (ret != 0) {
                toast("听写失败,错误码：" + ret);
            } else {
                toast(getString(R.string.text_begin));
            }
        }


    }

    @Override
    public void onClick(View v) {
        // The search button runs intData whatever the field holds, while the "搜索" text checks that
        // the raw text is not empty. Whitespace-only text passes that check, but intData trims it,
        // so the search runs with "".
        switch (v.getId()) {
            case R.id.btn_search:
                intData();
                break;
            case R.id.imv_voice:
                //动态申请录音权限
                if (ContextCompat.checkSelfPermission(SearchLocalMySong.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    toast("权限得不到");
                    // Request code 1 asks for the microphone permission. Dictation starts only in
                    // the branch where the permission is already granted.
                    ActivityCompat.requestPermissions(SearchLocalMySong.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);
                } else {
                    toast("权限得到");
                    getSearchVoice();  //语音搜索
                }
                break;
            case R.id.back_last:
                this.finishActivity();
                break;
            case R.id.back_next_left:
                contentstr = content.getText().toString();
                if ((contentstr != null) && (!contentstr.equals(""))) {
                    intData();
                } else {
                    toast("请输入搜索字段");
                }
                break;
        }
    }

    /**
     * Shared by the recognizer and the dialog. A non-zero init code is logged and shown to the
     * user.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                // 如果初始化失败，返回错误码到错误码文档查看具体原因
                toast("初始化失败，错误码：" + code);
            }
        }
    };


    // 用来保存文件路径
    File ycFile;
    /**
     * ycFile, songDatail and size are scratch fields that intData overwrites; afterwards they hold
     * the last entry it examined and the filtered count.
     */
    LocalCompose songDatail;
    int size;

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        //该回调接口方法在开始录音时调用
        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            toast("开始说话");
        }

        @Override
        // 识别出错时调用
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

        @Override
        //结束录音时调用
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            toast("结束说话");
        }

        @Override
        //音量改变时调用
        public void onVolumeChanged(int volume, byte[] data) {
            // A toast appears on every volume change, and the length of the raw audio buffer is
            // logged.
            toast("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is passed on without checking isLast, and printResult receives
            // the shared results map together with the edit field.
            Log.d(TAG, results.getResultString());
            Speech2Text.printResult(results, mIatResults, content);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            // The dialog path feeds results through the same printResult call as the listener
            // without the dialog.
            Speech2Text.printResult(results, mIatResults, content);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

    };

    /**
     * Option 1 uploads the item. Compose_finish is read as milliseconds and integer-divided by
     * 1000: "45000" gives 45 and is rejected, "59999" gives 59 and is rejected, and "60000" gives
     * 60 and is allowed. A value of "0", or text that fails to parse, leaves 0 and is allowed, and
     * a null or empty value skips the check entirely.
     */
    @Override
    public void click(int opt, LocalCompose item) {
        switch (opt) {
            case 1://直接上传
                String times = item.getCompose_finish();
                Long longtime = Long.valueOf(0);
                LogUtils.sysout("录制时间：" + times);
                if (times != null && !times.equals("")) {
                    try {
                        Long iten = Long.parseLong(times);
                        if (iten != 0) {
                            longtime = iten / 1000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.sysout("您的作品时长   =" + longtime);
                    if (longtime < 60 && longtime != 0) {
                        toast("您的作品时长没有超过60秒，请重新录制长一点。");
                        return;
                    }
                }
                // The single selected item is passed under the "LocalCompose" key, the same key
                // that the player intent uses for the whole list.
                Intent intent = new Intent(this, LocalCommitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("LocalCompose", item);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            default:
                break;
        }
    }
}
