/*
 * Searches the local works database for songs matching typed or spoken text, and lists only those
 * whose media file exists in the works directory. A text change with content, or a tap on either
 * search control, runs intData. intData queries WorksManager, filters by file presence, and
 * through fileExist rebuilds dataList plus parallel name, path, cover and type lists that share
 * indexes with the adapter's list. Row taps and adapter callbacks open LocalMusicPlayer or
 * HomeActivity with that data. Voice input uses the iFlytek recognizer, shown as a dialog or run
 * headless depending on a stored preference, and needs RECORD_AUDIO granted first.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.app.Activity;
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

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ReplaceBlank;
import com.talrivik.tosing.common.utils.Speech2Text;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicPlayer;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.ui.sing.adapter.FriendSelectAdapter;
import com.talrivik.tosing.module.ui.singermusic.SingerListActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is also the adapter's AdapterListListener, so row-button callbacks from
 * FriendSelectAdapter arrive in click().
 */
public class SearchLocalOtherSong extends BaseActivity implements View.OnClickListener, AdapterListListener<List<WorksBean>> {
    private static String TAG = SingerListActivity.class.getSimpleName();
    private String contentstr = "";
    private ImageView bt_back, voice, search;
    private CustomEditText content;
    private TextView next_left;
    private ListView listview;
    private FriendSelectAdapter adapter;
    private List<WorksBean> dataList;
    /**
     * Holds the hits shown in the adapter; after a search with hits, intData leaves it with the
     * same entries in the same order as dataList.
     */
    private List<WorksBean> existDataList = new ArrayList<>();
    private LinearLayout defaultLl;
    int size, leftSize;
    private WorksManager dao;
    /**
     * Ends with the path separator, so the work id plus an extension is appended directly to form
     * a media file path.
     */
    String WORKS_PATH = MyFileUtil.DIR_WORK.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    /**
     * These four lists run parallel to dataList: index i in each describes the same found work, so
     * a row position alone can select a song in LocalMusicPlayer.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    private ArrayList<String> songUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Scratch fields reused by each pass of the filter loop in intData; they hold the last entry
     * examined and carry no meaning between searches.
     */
    WorksBean songDatail;
    String songID;
    String musicType;
    File ycFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_download_song);
        // The recognizer is created before the views; mInitListener is already set here because
        // field initializers run when the activity object is constructed, before onCreate.
        initXunFei();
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
                // An emptied field clears the list instead of searching; an adapter is created if
                // none exists yet, so setDataList can always be called.
                if (s.length() < 1) {
                    //为空就清空数据
                    if (adapter == null) {
                        adapter = new FriendSelectAdapter(SearchLocalOtherSong.this);
                    }
                    adapter.setDataList(null);
                } else {
                    String inputstr = ReplaceBlank.replaceBlankAll(s.toString().trim());
                    // The field is rewritten only when the cleaned string differs in length from
                    // the current text, so once the field holds the cleaned form this branch is
                    // not taken again.
                    if (inputstr.length() != s.length()) {//其中包含空格，把空格去除
                        content.setText(inputstr);
                    }
                    if (existDataList != null)
                        existDataList.clear();//先清除再获取
                    // A full search runs on every change that leaves text in the field, including
                    // text set by the recognizer.
                    intData();
                }
            }
        });
    }

    private void initEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取点击歌曲的相关信息
                WorksBean bean = dataList.get(position);
                // Only the position identifies the song; the player receives the whole parallel
                // lists and the hit list, which line up with the rows because intData copied
                // dataList into existDataList.
                Intent intent = new Intent(SearchLocalOtherSong.this,LocalMusicPlayer.class);
                intent.putExtra("position",position);
                intent.putStringArrayListExtra("nameList", nameList);
                intent.putStringArrayListExtra("songUrlList", songUrlList);
                intent.putStringArrayListExtra("imgUrlList",imgUrlList);
                intent.putStringArrayListExtra("typeList",typeList);
                intent.putExtra("LocalCompose", (java.io.Serializable) existDataList);
                intent.putExtra("tag", 2);
                startActivity(intent);
            }
        });
    }

    private void intData() {
        // Reads the field directly, so a search from btn_search uses whatever text is present,
        // even an empty string.
        contentstr = content.getText().toString();
        existDataList.clear();
        if (dao == null) {
            dao = WorksManager.getWorksManager(this);
        }

        //数据库里的记录不一定都有本地文件，所以和本地文件对照一下
        dataList = dao.fuzzyQuery(contentstr);
        // The code calls size() on the query result, so fuzzyQuery is required to return a list,
        // possibly empty, not null.
        if(dataList.size() > 0) {
            for(int i    = 0; i<dataList.size(); i++){
                songDatail=dataList.get(i);
                songID=songDatail.getWorkId();
                musicType=songDatail.getMusicType();
                // Entries missing an id or type are skipped, and types other than "video" and
                // "audio" leave ycFile null, so those entries are never listed either.
                if(songID != null && musicType != null){
                    ycFile = null;
                    if ("video".equals(musicType)) {
                        // For work id "42", video maps to "<works dir>/42.mp4" and audio to
                        // "<works dir>/42.mp3".
                        ycFile = new File(WORKS_PATH + songID + ".mp4");
                    }
                    if ("audio".equals(musicType)) {
                        ycFile = new File(WORKS_PATH + songID + ".mp3");
                    }


                    if (ycFile != null) {
                        if (ycFile.exists()) {
                            existDataList.add(songDatail);
                        }
                    }
                }
            }
            // Example: if the query returns five works and two of their files exist, size is 2,
            // fileExist rebuilds dataList with those two, and existDataList ends as a copy of that
            // two-entry list.
            size = existDataList.size();
            if (size > 0) {
                // fileExist clears dataList and refills it from existDataList, which works only
                // because they are separate list objects; copying back makes the adapter list and
                // the parallel lists share indexes.
                fileExist(existDataList);
                existDataList.clear();
                existDataList.addAll(dataList);

                // A new adapter is attached for each search with hits and registered with this
                // activity, so click() receives its callbacks.
                adapter = new FriendSelectAdapter(this);
                listview.setAdapter(adapter);
                adapter.setListener(this);
                adapter.setDataList(existDataList);
                defaultLl.setVisibility(View.GONE);
            } else {
                //本地没找到就清空数据
                if (adapter == null) {
                    adapter = new FriendSelectAdapter(this);
                }
                adapter.setDataList(null);
                // No returned work has a local file, so the no-data layout replaces the list.
                defaultLl.setVisibility(View.VISIBLE);
            }
        } else {
            // The query returned nothing; the list is emptied and the no-data layout shown, the
            // same as when no file exists.
            if (adapter == null) {
                adapter = new FriendSelectAdapter(this);
            }
            adapter.setDataList(null);
            defaultLl.setVisibility(View.VISIBLE);
        }
    }

    private void initXunFei() {
        String PREFER_NAME = "com.iflytek.setting";
        // The headless recognizer and the dialog both report readiness through mInitListener;
        // recognition settings are later read from these private preferences.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel();
        // cancel stops any session still running before destroy releases the recognizer.
        mIat.destroy();
    }

    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    /**
     * Insertion-ordered map handed to Speech2Text.printResult with each result; getSearchVoice
     * clears it before every session, so each session starts with it empty.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SharedPreferences mSharedPreferences;
    // 函数调用返回值
    private int ret = 0;
    // 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     **************************************
     * 讯飞的SDK识别语音代码
     **************************************
     */

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A failed init is only reported with its code; the same recognizer objects are still
            // used afterwards.
            if (code != ErrorCode.SUCCESS) {
                toast("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Used only when the dialog preference is off; these callbacks come from mIat directly and
     * mostly report progress as toasts.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            toast("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            toast("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            // isLast is not checked, so each result, partial or final, goes to printResult
            // together with the search field.
            Speech2Text.printResult(results, mIatResults, content);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            toast("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    /**
     * Listener for the dialog path; it handles results the same way as the headless listener but
     * has no begin, end or volume toasts.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            Speech2Text.printResult(results, mIatResults, content);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

    };

    private void getSearchVoice() {
        FlowerCollector.onEvent(SearchLocalOtherSong.this, "iat_recognize");
        // Clearing the field also runs the text watcher's empty branch, so the old hit list is
        // cleared before the spoken query arrives.
        content.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        Speech2Text.setParam(mIat, mSharedPreferences);
        // The dialog is shown unless the stored preference is false; a missing key counts as true.
        boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
        if (isShowDialog) {
            // 显示听写对话框
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            toast(getString(R.string.text_begin));
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            // startListening returns an ErrorCode; only SUCCESS is treated as a started session.
            if (ret != ErrorCode.SUCCESS) {
                toast("听写失败,错误码：" + ret);
            } else {
                toast(getString(R.string.text_begin));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                intData();
                break;
            case R.id.imv_voice:
                // Voice search starts only when RECORD_AUDIO is already granted; otherwise this
                // tap only requests it with request code 1 and does not start listening.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Android M Permission check
                    toast("权限得不到");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    toast("权限得到");
                    getSearchVoice();
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                contentstr = content.getText().toString();
                // Unlike btn_search, this control refuses to search on empty text and shows a
                // prompt instead.
                if (contentstr == null || contentstr.equals("")) {
                    toast("请输入搜索字段");
                } else {
                    intData();
                }
                break;
        }
    }

    /**
     * 对比本地文件和数据库的数据
     */
    public void fileExist(List<WorksBean> works) {
        // Each call starts all five lists empty, then appends to all five together for each
        // existing file, keeping their indexes aligned; works must not be dataList itself, since
        // dataList is cleared first.
        dataList.clear();
        nameList.clear();
        songUrlList.clear();
        imgUrlList.clear();
        typeList.clear();
        for (int i = 0; i < works.size(); i++) {
            WorksBean bean = works.get(i);
            String songId = bean.getWorkId();
            String musicType = bean.getMusicType();
            String name = bean.getSongName();
            String imgUrl = bean.getImgAlbumUrl();
            // Any type other than "audio" is treated as video. For work id "42" this gives "<works
            // dir>/42.mp3" or "<works dir>/42.mp4".
            File file = "audio".equals(musicType) ? new File(WORKS_PATH + songId + ".mp3") : new File(WORKS_PATH + songId + ".mp4");
            // File existence is checked again here, so a file removed after intData's filter is
            // dropped from all five lists at once.
            if (file.exists()) {
                dataList.add(works.get(i));
                // The song URL stored for the player is the local file path built above.
                songUrlList.add(file.toString());
                nameList.add(name);
                imgUrlList.add(imgUrl);
                typeList.add(musicType);
            }
        }

    }

    @Override
    public void click(int opt, int position, List<WorksBean> item) {
        // opt picks the action: 1 opens the player on the whole item list at position, 2 opens the
        // singing screen for one song, and any other value does nothing.
        Bundle bundle= new Bundle();
        ArrayList<String> ids=new ArrayList();
        ArrayList<String> types=new ArrayList();
        ArrayList<String> names=new ArrayList();
        ArrayList<String> singerNames=new ArrayList();

        switch (opt) {
            case 1:
                //点击播放歌曲
                String  id;
                String type;
                String name;
                String singerName;
                // Ids here come from getSongId, whereas file paths in this activity are built from
                // getWorkId.
                for (int i=0;i<item.size();i++){
                    id=item.get(i).getSongId();
                    type=item.get(i).getMusicType();
                    name=item.get(i).getSongName();
                    // Each singer name is an empty string, which keeps the four lists the same
                    // length as item.
                    singerName="";
                    ids.add(id);
                    types.add(type);
                    names.add(name);
                    singerNames.add(singerName);
                }
                Intent intent = new Intent(this, LocalMusicPlayer.class);
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                bundle.putStringArrayList("singerNames", singerNames);
                intent.putExtras(bundle);
                intent.putExtra("position",position);
                intent.putExtra("LocalCompose", (java.io.Serializable) item);
                intent.putExtra("tag", 2);
                startActivity(intent);
                break;
            case 2:
                //点击跳转到K歌界面
                intent = new Intent(this, HomeActivity.class);
                // The intent variable declared in case 1 is still in scope because switch cases
                // share one block; it gets a fresh Intent before use. position must be a valid
                // index into item.
                intent.putExtra("songId",item.get(position).getSongId());
                intent.putExtra("musicType",item.get(position).getMusicType());
                startActivity(intent);
                break;
        }
    }

    /**
     * Required by AdapterListListener; messages are ignored here.
     */
    @Override
    public void handMsg(Message msg) {

    }
}
