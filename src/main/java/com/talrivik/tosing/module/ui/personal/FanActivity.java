/*
 * Shows a user's fan list with paged loading, a text search within those fans, and voice dictation
 * for the search box. PersonalNet callbacks run off the UI thread: they store results in fields
 * (fansBeanList, searchFansList, isFansLast, myFans) and post a message code, and handMsg then
 * binds or appends the stored list to one PersonaAttenAdapter. handMsg also sets searchTag, which
 * tells the load-more callback whether to page the fan list or the search results. The page
 * counters are raised before a load-more request and lowered again if it fails. initXunFei must
 * run before getSearchVoice, because it creates the recognizer, dialog and preferences that
 * dictation uses.
 */
package com.talrivik.tosing.module.ui.personal;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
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
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.MyFans;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonaAttenAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.ui.singermusic.SingerListActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tag is taken from SingerListActivity, so log lines from this screen appear under that
     * class name.
     */
    private static String TAG = SingerListActivity.class.getSimpleName();

    private CustomEditText content;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView voice, search;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private String userId;
    private PersonaAttenAdapter mAdapter;
    /**
     * Page 1 replaces the adapter's data and any later page is appended. fanPage counts the plain
     * fan list and searchFanPage counts search results.
     */
    private int fanPage = 1, searchFanPage = 1;
    /**
     * Read from the intent with a default of 0. When it is 0, clearing the search box does not
     * reload the fan list.
     */
    private int fanNum;
    /**
     * Plain and search paging share this flag, so it reflects whichever response arrived last.
     */
    private boolean isFansLast;

    /**
     * Written on the OkHttp callback thread and read in handMsg once the matching message arrives.
     */
    List<MyFans.ResultsBean> fansBeanList, searchFansList;

    MyFans myFans;
    /**
     * Written on the UI thread and read in the search callback to drop responses for an older
     * query.
     */
    volatile String searchContent;
    /**
     * Starts at 0, so load-more does nothing until a first list has been shown. 1 pages the fan
     * list and 3 pages the search results.
     */
    int searchTag;


    @Override
    public void handMsg(Message msg) {
        // Message codes: -1 is a failure, 3 and 33 are the first and a later fan page, and 4 and
        // 44 are the first and a later search page.
        switch (msg.what) {
            case -1:
                toast("数据获取失败");
                break;
            case 3:
                searchTag = 1;
                // mAdapter is created here, or in case 4 when no fan page has arrived. Cases 33 and
                // 44 reuse it.
                mAdapter = new PersonaAttenAdapter(getApplicationContext());
                mAdapter.setDataList(fansBeanList);
                listView.setAdapter(mAdapter);
                break;
            case 33:
                mAdapter.addDataList(fansBeanList);
                break;
            case 4:
                // From now on load-more pages the search results instead of the fan list.
                searchTag = 3;
                if (mAdapter == null) {
                    mAdapter = new PersonaAttenAdapter(getApplicationContext());
                    listView.setAdapter(mAdapter);
                }
                // setDataList replaces whatever the adapter showed before, whether that was fans
                // or an older search.
                mAdapter.setDataList(searchFansList);
                break;
            case 44:
                mAdapter.addDataList(searchFansList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan);
        // The recognizer is created first. initView must run before initEvent, which attaches
        // listeners to those views. initData sets userId before onResume issues the first request.
        initXunFei();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.back_last);
        tvTitle = (TextView) findViewById(R.id.center_text);
        tvTitle.setText(R.string.my_fans);
        voice = (ImageView) findViewById(R.id.imv_voice);
        search = (ImageView) findViewById(R.id.btn_search);
        content = (CustomEditText) findViewById(R.id.emoji_edit);
        content.setHint(R.string.search_in_fans);


        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.activity_personal_lv);
    }

    private void initData() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        fanNum = intent.getIntExtra("fanNum", 0);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        voice.setOnClickListener(this);
        search.setOnClickListener(this);
        setEditTextListener();
        setRefreshListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fan list is requested on resume only while no list has been shown yet. The response
        // is shown as message 3 or 33, depending on fanPage at that moment.
        if (mAdapter == null) {
            getMyFans(fanPage);
        }
    }

    @Override
    protected void onDestroy() {
        // The recognizer is cancelled and then destroyed, so any dictation still running stops
        // along with the activity.
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
        super.onDestroy();
    }

    /**
     * The page goes to PersonalNet as a string, but the choice between replacing and appending is
     * made from the fanPage field.
     */
    public void getMyFans(int page) {

        PersonalNet.api_MyFans(userId, page + "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This undoes a load-more increment. For example, fanPage 3 fails and drops to 2,
                // so the next load-more asks for page 3 again. Page 1 is never lowered.
                if (fanPage > 1) {
                    fanPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once. Later steps all parse this string.
                String data = response.body().string();
                LogUtils.sysout("我的粉丝数据:" + data);
                // Only return code 0 is handled. Any other code leaves the list unchanged and
                // shows no message; a JSONException shows the failure toast.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        JSONObject dataJson = object.getJSONObject("data");
                        myFans = MyFans.objectFromData(dataJson.toString());

                        isFansLast = myFans.isLast();
                        // The field is swapped for the new page's list, which handMsg then passes
                        // to the adapter.
                        fansBeanList = myFans.getResults();

                        if (fanPage == 1) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(33);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }

                }
            }
        });
    }

    public void getFanSearchData(int page) {
        LogUtils.sysout("搜索字段:"+searchContent);
        // The query is captured so that the response can be compared with the latest
        // searchContent.
        final String query = searchContent;
        PersonalNet.api_FanSearch(userId, page + "", query, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The search page counter is rolled back the same way as fanPage, so a failed page
                // is retried on the next load-more.
                if (searchFanPage > 1) {
                    searchFanPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("我的粉丝数据:" + data);
                // A stale result is dropped without any message. For example, "ab" is sent, the
                // user types "abc", and the reply for "ab" returns here.
                if (!query.equals(searchContent)) {
                    return;
                }
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        JSONObject dataJson = object.getJSONObject("data");
                        myFans = MyFans.objectFromData(dataJson.toString());

                        isFansLast = myFans.isLast();

                        searchFansList = myFans.getResults();

                        if (searchFanPage == 1) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(44);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        });

    }

    private void setEditTextListener() {

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text starts a search and clears the plain fan list held in
                // fansBeanList.
                if (s.length() >= 1) {
                    if (fansBeanList != null) {
                        fansBeanList.clear();
                    }
                    String inputstr = ReplaceBlank.replaceBlankAll(s.toString().trim());
                    // The text is rewritten only when ReplaceBlank changed its length, for example
                    // " a b" (4 characters) becoming "ab" (2). setText re-enters this watcher with
                    // the cleaned text, where the lengths match, so the rewriting stops.
                    if (inputstr.length() != s.length()) {
                        content.setText(inputstr);
                    }

                    // The query is read back from the box after any rewrite, so it is the cleaned
                    // text.
                    searchContent = content.getText().toString().trim();
                    searchFanPage = 1;
                    getFanSearchData(searchFanPage);
                } else {
                    // When the box is emptied, page 1 of the plain fan list is requested again,
                    // but only if the intent reported some fans.
                    if (fanNum > 0) {
                        fanPage = 1;
                        getMyFans(fanPage);
                    }

                }

            }
        });
    }

    /**
     * 下拉上拉刷新及加载
     */
    private void setRefreshListener() {
        // Pull-down is disabled, so only load-more does any work. onRefresh only closes its
        // indicator after 2 seconds.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // Load-more waits 2 seconds, then sends the next page request and closes the
                // indicator at once, without waiting for the response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (searchTag) {
                            case 1:

                                // isFansLast comes from the latest response, so it stops paging
                                // once the server marks the last page.
                                if (isFansLast) {
                                    toast("没有更多的数据了");
                                } else {
                                    fanPage++;
                                    getMyFans(fanPage);
                                }
                                break;
                            case 3:

                                if (isFansLast) {
                                    toast("没有更多的数据了");
                                } else {
                                    searchFanPage++;
                                    getFanSearchData(searchFanPage);
                                }
                                break;
                            default:
                                break;
                        }


                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 列表项点击监听
     */
    private void setListViewListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getApplicationContext(), HisHomeActivity.class);
                intent.putExtra("hisId", fansBeanList.get(i).getId());
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                //搜索
                searchContent = content.getText().toString();
                // This uses the untrimmed text and restarts the search at page 1.
                searchFanPage = 1;
                getFanSearchData(searchFanPage);
                break;
            case R.id.imv_voice:
                //语音
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    toast("权限得不到");

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO}
                            , 1);
                } else {
                    toast("权限得到");
                    getSearchVoice();
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            default:
                break;
        }
    }


    private SpeechRecognizer mIat;// 语音听写对象
    private RecognizerDialog mIatDialog;// 语音听写UI
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the return code of startListening, checked against ErrorCode.SUCCESS.
     */
    private int ret = 0;// 函数调用返回值

    private void initXunFei() {
        // The same preferences are read by Speech2Text.setParam and by the dialog toggle in
        // getSearchVoice.
        String PREFER_NAME = "com.iflytek.setting";
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);

    }


    private void getSearchVoice() {
        // 移动数据分析，收集开始听写事件
        FlowerCollector.onEvent(this, "iat_recognize");
        // setText(null) fires the text watcher with empty text, which reloads fan page 1 when
        // fanNum > 0.
        content.setText(null);// 清空显示内容
        mIatResults.clear();
        // 设置参数
        Speech2Text.setParam(mIat, mSharedPreferences);
        // 显示听写对话框
        boolean isShowDialog = mSharedPreferences.getBoolean(
                getString(R.string.pref_key_iat_show), true);
        if (isShowDialog) {
            mIatDialog.setListener(mRecognizerDialogListener);
            mIatDialog.show();
            toast(getString(R.string.text_begin));
        } else {
            // 不显示听写对话框
            ret = mIat.startListening(mRecognizerListener);
            if (ret != ErrorCode.SUCCESS) {
                toast("听写失败,错误码：" + ret);
            } else {
                toast(getString(R.string.text_begin));
            }
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                toast("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写监听器。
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
            Speech2Text.printResult(results, mIatResults, content);


        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // A toast is shown on every volume callback while the user speaks.
            toast("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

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

}
