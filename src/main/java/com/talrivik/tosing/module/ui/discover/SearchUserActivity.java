/*
 * Runs the user search screen. The screen has a text box that searches as the user types, a search
 * button, and a voice button that fills the box through the iFlytek recognizer. Above the results
 * sits a recommended-user list that the change-batch controls reload. Each request goes through
 * DiscoverNet with an okhttp3 callback, which parses the reply into DiscoverSearch and posts a
 * what code (-1, 1, 2, 3, 4 or 11) to handler. handMsg then updates the views and adapters. The
 * fields curPage, islast, isSearchDetails and nearpersonall are shared by the refresh callbacks,
 * the text watcher and the request methods. Tapping a row opens PersonalActivity for the signed-in
 * user's own id and HisHomeActivity for anyone else.
 */
package com.talrivik.tosing.module.ui.discover;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.ReplaceBlank;
import com.talrivik.tosing.common.utils.Speech2Text;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.DiscoverSearch;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.discover.adapter.NearbyPersonAdapter;
import com.talrivik.tosing.module.ui.discover.adapter.SearchPersonAdapter;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.singermusic.ApkInstaller;
import com.talrivik.tosing.module.ui.singermusic.SingerListActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements View.OnClickListener for the header, search, voice and change-batch controls. It also
 * implements AdapterCommonListener so both SearchPersonAdapter instances can report row actions to
 * click, which does nothing here.
 */
public class SearchUserActivity extends BaseMusicActivity implements View.OnClickListener, AdapterCommonListener<DiscoverSearch.ResultsBean> {
    /**
     * Holds SingerListActivity's simple name, so log lines and the FlowerCollector page start and
     * end events carry that name rather than this class's.
     */
    private static String TAG = SingerListActivity.class.getSimpleName();

    private ImageView bt_back;
    private TextView bt_next_right;
    private LinearLayout chang_search_other,//换一批部分
            ll_no_data;
    private CustomEditText ed_content;
    private ImageView search, voice, iv_chang;
    private TextView tv_chang, no_data;
    /**
     * mListView shows the recommended batch through madapter, and seachListView shows search
     * results through seachadapter. showSearchDetails swaps mListView against refreshLayout.
     */
    private ListView mListView, seachListView;
    private TwinklingRefreshLayout refreshLayout;
    private SearchPersonAdapter madapter;
    private SearchPersonAdapter seachadapter;
    private NearbyPersonAdapter mdapter;
    private DiscoverSearch nearperson;//搜索返回的数据
    /**
     * Holds the first page of the current search, and later pages are appended to it. The
     * seachListView click listener reads rows from it by position, so it has to stay in step with
     * what seachadapter shows.
     */
    private DiscoverSearch nearpersonall;//搜索返回的数据
    private DiscoverSearch recommendperson;//推荐列表显示的数据
    ApkInstaller mInstaller;
    private Toast mToast;

    //讯飞更新UI
    private SpeechRecognizer mIat;// 语音听写对象
    private RecognizerDialog mIatDialog;// 语音听写UI
    /**
     * Cleared in getSearchVoice before each dictation so results from an earlier session are not
     * mixed into the next one.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果
    private SharedPreferences mSharedPreferences; //缓存
    private String mEngineType = "cloud";// 引擎类型
    private int ret = 0; // 函数调用返回值
    /**
     * Copied from the server's isLast flag on each search reply. onLoadMore checks it before
     * asking for another page.
     */
    boolean islast = false;//是否为最后一页
    /**
     * Starts true, so the showSearchDetails call in onCreate shows the recommended list and flips
     * the flag to false.
     */
    private boolean isSearchDetails = true;

    /**
     * Starts at 0 and is set to 1 before any search. Pages are sent to the server as strings, as
     * in curPage + "".
     */
    int curPage = 0;
    /**
     * The search methods overwrite lng and lat from BaseApplication.app. getchangeLotData sends
     * them as they stand, so the first batch requested from onCreate uses these defaults.
     */
    String lng = "120.20000";
    String lat = "30.26667";
    String content = "";

    User user;//当前登陆的用户实体类

    private DiscoverSearch.ResultsBean item = new DiscoverSearch.ResultsBean();

    String responsemsg = null;

    private String[] hotSearch;

    @Override
    public void handMsg(Message msg) {
        // Each case matches a what code that the request callbacks below post to handler. Handling
        // them here keeps all view changes off the okhttp thread.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;

            case 0:
                toast("成功");
                break;

            case 1://返回数据为空
                toast("返回数据为空");
                // An empty first page, or a failed reply code, replaces both the recommended list
                // and the refreshable results with the no-data panel.
                ll_no_data.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;


            case 2://搜索的结果不为空
                // Replaces the result rows with the first page. The callback has already stored
                // the same object in nearpersonall.
                seachadapter.setDataList(((DiscoverSearch) msg.obj).getResults());
                break;

            case 3:// 列表页码数大于1
                // Appends only the newly fetched page to the adapter. nearpersonall was already
                // extended with the same rows in the callback, so row positions still line up with
                // the click listener.
                seachadapter.addDataList(((DiscoverSearch) msg.obj).getResults());
                break;

            case 4://推荐内容不为空
                recommendperson = (DiscoverSearch) msg.obj;
                madapter.setDataList(recommendperson.getResults());
                madapter.notifyDataSetChanged();
                break;

            case 11:
                // Posted only by the live search in getSearchDataItem when it finds nothing. It
                // empties the recommended list instead of showing the no-data panel.
                madapter.setDataList(null);
                break;

        }
    }

    //初始化语音请求lisener
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A code of 0 means the recognizer initialised. Any other code is shown to the user.
            if (code != 0) {
                toast("初始化失败，错误码：" + code);
            }
        }
    };

    // 听写监听器
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            toast("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            toast("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            // ed_content is passed so the recognized text can be written into the search box.
            Speech2Text.printResult(results, mIatResults, ed_content);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Fires repeatedly while the user speaks, so a toast is raised for every volume
            // change.
            toast("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Speech2Text.printResult(results, mIatResults, ed_content);
        }

        @Override
        public void onError(SpeechError error) {
            toast(error.getPlainDescription(true));
        }

    };

    //oncreat方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_search_user);
        //初始化讯飞
        initXunFei();
        //初始化控件
        initView();
        // Must run after initView, because showSearchDetails and getchangeLotData use the views
        // and madapter bound there. Handler code 4 also needs madapter to exist.
        showSearchDetails();
        getchangeLotData();

        mInstaller = new ApkInstaller(this);

    }


    /**
     * 初始化语音识别配置
     */
    private void initXunFei() {
        String PREFER_NAME = "com.iflytek.setting";

        // mIat is created here and released in onDestroy with cancel and destroy. mInitListener
        // reports the init code for both mIat and the dialog.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);//语音识别实例化
        // 初始化听写Dialog
        mIatDialog = new RecognizerDialog(this, mInitListener);
        // Speech2Text.setParam and the show-dialog flag in getSearchVoice both read from these
        // preferences.
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);// 缓存
    }

    /**
     * 初始化UI
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        bt_next_right = (TextView) findViewById(R.id.back_next_left);
        chang_search_other = (LinearLayout) findViewById(R.id.ll_chang_search_other);
        voice = (ImageView) findViewById(R.id.imv_voice);
        search = (ImageView) findViewById(R.id.btn_search);
        ed_content = (CustomEditText) findViewById(R.id.emoji_edit);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data_show);
        no_data = (TextView) findViewById(R.id.no_data_show);
        iv_chang = (ImageView) findViewById(R.id.iv_chang_other);
        tv_chang = (TextView) findViewById(R.id.tv_chang_other);
        mListView = (ListView) findViewById(R.id.xl_user_list);
        seachListView = (ListView) findViewById(R.id.list_seach);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);


        ed_content.setHint("用户昵称 / 趣唱号");


        madapter = new SearchPersonAdapter(this);
        madapter.setListener(this);
        mListView.setAdapter(madapter);

        seachadapter = new SearchPersonAdapter(this);
        seachadapter.setListener(this);
        seachListView.setAdapter(seachadapter);


        seachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Intent intent;

                // user is set by the request methods from BaseApplication.getUser_2. Because
                // onCreate calls getchangeLotData, it is assigned before any row can be tapped. It
                // stays null when nobody is signed in, and then every row opens HisHomeActivity.
                if (user != null && user.getId().equals(nearpersonall.getResults().get(position).getId())) {
                    intent = new Intent(SearchUserActivity.this, PersonalActivity.class);
                } else {
                    intent = new Intent(SearchUserActivity.this, HisHomeActivity.class);
                    intent.putExtra("hisId", nearpersonall.getResults().get(position).getId());
                }

                startActivity(intent);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Intent intent;

                // Reads the row from recommendperson, the list that madapter shows.
                if (user != null && user.getId().equals(recommendperson.getResults().get(position).getId())) {
                    intent = new Intent(SearchUserActivity.this, PersonalActivity.class);
                } else {
                    intent = new Intent(SearchUserActivity.this, HisHomeActivity.class);
                    intent.putExtra("hisId", recommendperson.getResults().get(position).getId());
                }

                startActivity(intent);
            }
        });


        bt_next_right.setVisibility(View.INVISIBLE);

        iv_chang.setOnClickListener(this);
        tv_chang.setOnClickListener(this);
        search.setOnClickListener(this);
        voice.setOnClickListener(this);
        bt_back.setOnClickListener(this);


        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits 2000 ms, then reloads page 1 of the current box text and closes the
                // pull-down indicator.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getSearchUserData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {//请求新的网络数据
                        // The page number is advanced before islast is checked. A failed page
                        // request steps it back in getSearchUserData's onFailure; for example,
                        // page 3 fails and curPage returns to 2.
                        curPage++;
                        if (!islast) {
                            getSearchUserData();
                            refreshLayout.finishLoadmore();
                        } else {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });


        ed_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text is cleaned with ReplaceBlank. If the cleaned text is shorter,
                // it is written back and the cursor moved to the end. Writing the text back fires
                // this watcher again. On that nested pass the lengths match, so the rewrite stops
                // there instead of looping, and getSearchDataItem then runs for the current text.
                if (s.length() >= 1) {
                    String inputstr = ReplaceBlank.replaceBlankAll(s.toString());
                    if (inputstr.length() != s.length()) {
                        ed_content.setText(inputstr);
                        ed_content.setSelection(inputstr.length());
                    }
                    LogUtils.sysout("输入框内容改变" + inputstr);
                    getSearchDataItem();

                } else {
                    // Setting the flag to false first forces showSearchDetails into its second
                    // branch. That branch hides the recommended list and shows refreshLayout.
                    isSearchDetails = false;
                    showSearchDetails();
                }
            }
        });
    }




    /**
     * 根据输入框的变化实时改变页面
     */
    public void showSearchDetails() {
        // Acts as a toggle: each call flips isSearchDetails, so the branch taken depends on
        // earlier calls. Callers that need the results view set the flag to false just before
        // calling.
        if (isSearchDetails) {
            mListView.setVisibility(View.VISIBLE);
            isSearchDetails = false;
            refreshLayout.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            isSearchDetails = true;
            refreshLayout.setVisibility(View.VISIBLE);
            ll_no_data.setVisibility(View.GONE);
        }
    }

    //获取搜索数据
    private void getSearchData() {
        chang_search_other.setVisibility(View.GONE);//隐藏换一批
        content = ed_content.getText().toString().trim();
        // trim turns a box of only spaces into an empty string, which is rejected with a prompt
        // instead of being sent.
        if (content == null || content.equals("")) {
            toast("请输入需要搜索的内容。");
        } else {
            // A search from the button always starts again at page 1.
            curPage = 1;
            getSearchUserData();
        }
    }

    /**
     * 调用讯飞语音识别技术将语音转文字
     */
    private void getSearchVoice() {
        // Records the start-of-dictation event for FlowerCollector's analytics before any
        // recognizer work starts.
        FlowerCollector.onEvent(this, "iat_recognize");
        // 移动数据分析，收集开始听写事件
        ed_content.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        Speech2Text.setParam(mIat, mSharedPreferences);

        // 显示听写对话框
        boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
        if (isShowDialog) {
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
        switch (v.getId()) {
            case R.id.btn_search:
                getSearchData();//获取搜索数据
                isSearchDetails = false;
                showSearchDetails();
                break;
            case R.id.imv_voice:
                toast("点击了科大讯飞录音");

                // When RECORD_AUDIO is not held, only the permission request (request code 1) is
                // made. Dictation starts only on a tap made while the permission is held.
                if (ContextCompat.checkSelfPermission(SearchUserActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    toast("权限得不到");
                    ActivityCompat.requestPermissions(SearchUserActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else {
                    toast("权限得到");
                    //调用讯飞语音识别技术转语音
                    getSearchVoice();
                }
                break;
            case R.id.iv_chang_other:
                //换一批
                getchangeLotData();
                break;
            case R.id.tv_chang_other:
                //换一批
                getchangeLotData();
                break;


            case R.id.back_last:
                finishActivity();
                break;

            case R.id.back_next:
                Intent intent = new Intent(SearchUserActivity.this, HomeActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时释放连接
        mIat.cancel();
        mIat.destroy();
    }

    @Override
    protected void onResume() {
        // 移动数据统计分析
        FlowerCollector.onResume(SearchUserActivity.this);
        FlowerCollector.onPageStart(TAG);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 移动数据统计分析
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(SearchUserActivity.this);
        super.onPause();
    }

    @Override
    public void click(int opt, DiscoverSearch.ResultsBean item) {

    }


    /**
     * 搜索请求
     */
    public void getSearchUserData() {

        // Reloads the signed-in user on every request. The new User is replaced at once by
        // getUser_2, and uid is sent as an empty string when nobody is signed in.
        user = new User();
        user = BaseApplication.getUser_2();
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }

        content = ed_content.getText().toString().trim();
        lng = BaseApplication.app.mLongitude;
        lat = BaseApplication.app.mLatitude;

        // The dialog is closed in both okhttp callbacks, so it does not outlive the request.
        showProgressDialog("正在请求数据..", true);

        DiscoverNet.api_findUsers(this, uid, content, curPage + "", lng, lat, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                // Only pages after the first are rolled back, so curPage never drops below 1 on
                // failure.
                if (curPage > 1) {
                    curPage--;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                closeProgressDialog();//关闭提示框
                // okhttp3 callbacks run on a background thread, which is why every view change
                // below is posted to handler rather than made here.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    nearperson = DiscoverSearch.objectFromData(data, "data");
                    if (nearperson == null || nearperson.equals("")) {
                        // A missing or empty result is reported only for the first page. On a
                        // later page it is dropped, and the rows already shown stay.
                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    } else {
                        islast = nearperson.isLast() ? true : false;
                        // Traced: for curPage 1 with total 5, code 2 replaces the list and
                        // nearpersonall points at this page. For curPage 3, the rows are appended
                        // to nearpersonall and code 3 adds them to the adapter.
                        if (curPage < 2) {
                            if (nearperson.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(2, nearperson), 100);
                                nearpersonall = nearperson;
                            }

                        } else {//否则就是添加新的数据，并更新ui
                            try {
                                // An exception here is only logged, and message 3 is not posted.
                                nearpersonall.getResults().addAll(nearperson.getResults());
                                handler.sendMessageDelayed(handler.obtainMessage(3, nearperson), 100);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // A reply code other than 0 shows the no-data panel only for the first page.
                    // For later pages, responsemsg is stored and nothing is shown.
                    if (curPage < 2) {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        });
    }

    /**
     * 在EditText中实时搜索
     */
    public void getSearchDataItem() {

        user = new User();
        user = BaseApplication.getUser_2();
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }

        content = ed_content.getText().toString().trim();
        lng = BaseApplication.app.mLongitude;
        lat = BaseApplication.app.mLatitude;

        // Always asks for page "1" and resets curPage, so a later load-more continues from page 2
        // of the typed text. Unlike getSearchUserData it opens no progress dialog.
        curPage = 1;

        DiscoverNet.api_findUsers(this, uid, content, "1", lng, lat, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                closeProgressDialog();//关闭提示框
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    nearperson = DiscoverSearch.objectFromData(data, "data");
                    if (nearperson == null || nearperson.equals("")) {
                        if (curPage < 2) {
                            // An empty live-search result clears the recommended list (code 11)
                            // instead of showing the no-data panel.
                            handler.sendEmptyMessageDelayed(11, 100);
                        }
                    } else {
                        islast = nearperson.isLast() ? true : false;
                        if (curPage < 2) {
                            if (nearperson.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(11, 100);
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(2, nearperson), 100);
                                nearpersonall = nearperson;
                            }

                        } else {//否则就是添加新的数据，并更新ui
                            // Reached only if another path raised curPage above 1 while this
                            // page-1 request was in flight. Code 3 is posted here even when
                            // appending to nearpersonall throws.
                            try {
                                nearpersonall.getResults().addAll(nearperson.getResults());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            handler.sendMessageDelayed(handler.obtainMessage(3, nearperson), 100);
                        }
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // Unlike getSearchUserData, a reply code other than 0 shows the no-data panel
                    // whatever the page.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }


    /**
     * 换一批的请求
     */
    public void getchangeLotData() {

        user = new User();
        user = BaseApplication.getUser_2();
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }

        showProgressDialog("正在请求数据..", true);

        // Sends lng and lat as currently held, whether the defaults or the location copied in by
        // the last search.
        DiscoverNet.api_changeLot(this, uid, lng, lat, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                closeProgressDialog();//关闭提示框
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    nearperson = DiscoverSearch.objectFromData(data, "data");
                    if (nearperson == null || nearperson.equals("")) {

                            // An empty batch posts code 1, which hides mListView and refreshLayout
                            // and shows the no-data panel.
                            handler.sendEmptyMessageDelayed(1, 100);

                    } else {
                            // Code 4 stores the batch in recommendperson before filling madapter,
                            // because the mListView click listener reads rows from that field.
                            handler.sendMessageDelayed(handler.obtainMessage(4, nearperson), 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }



}
