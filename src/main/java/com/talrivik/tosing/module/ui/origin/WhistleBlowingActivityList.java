/*
 * Runs a screen for filing a report against an item. On creation it reads the target ids and the
 * reporter name from the launching Intent, builds the views and requests the list of report
 * categories for the adapter. A click that the adapter reports with option 1 opens the right-hand
 * drawer, where free text can be typed. Either send button passes the trimmed text and the
 * adapter's current selection to the report request. The network callbacks post a numeric code
 * through the inherited handler, and handMsg then shows toasts, fills the adapter or finishes the
 * screen. Both requests share responsemsg, which holds either the default success text or the last
 * server message.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.entry.WhistleBlowing;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.adapter.WhistleBlowingAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WhistleBlowingActivityList extends BaseActivity implements View.OnClickListener, AdapterCommonListener<WhistleBlowing> {
    /**
     * Holds the category rows; setdata reads its current selection, and handMsg code 2 refills it
     * with mlist.
     */
    private WhistleBlowingAdapter madapter;
    WrapListView whistle_blowing_list;
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private CustomEditText content;
    private TextView show_count;
    private DrawerLayout drawerLayout;
    private RelativeLayout one;
    private Button send_all;
    private Button send_other_content;
    private String ycId;//	文件id
    private String ycVipId;//文件ycvipid
    private String name;//举报人
    String[] alldata = {"色情", "暴力", "欺诈", "反动", "广告", "其他"};
    int checknum = 0;//判断编辑状态
    int textcount = 0;//记录编辑框中的字数
    /**
     * Toast text for codes 0 and 1. Either request overwrites it with the server's message on a
     * nonzero return code, and nothing resets it afterwards.
     */
    String responsemsg = "举报成功";
    /**
     * The category callback writes this before it posts code 2, and handMsg reads it when that
     * code arrives.
     */
    List<WhistleBlowing> mlist;

    @Override
    public void handMsg(Message msg) {
        // Codes: -1 is a network failure; 0 is a successful report, shown as a toast before the
        // screen closes; 1 is a toast with responsemsg; 2 loads the fetched categories into the
        // adapter.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                toast(responsemsg);
                // Only code 0, which the report request posts on success, closes the screen; a
                // failed category fetch or a failed report leaves it open.
                finishActivity();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                madapter.setDataList(mlist);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_blowing_list);
        Intent intent = getIntent();
        // These three extras go unchanged into sendWhistleBlowingData; each is null when the
        // launching Intent lacks it.
        ycId = intent.getStringExtra("id");
        ycVipId = intent.getStringExtra("ycVipId");
        name = intent.getStringExtra("name");
        // initView must run before the fetch, because handMsg code 2 calls madapter, and madapter
        // is only created in initView.
        initView();
        getWhistleBlowingData();
    }

    private void initData() {

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        send_all = (Button) findViewById(R.id.bt_send_all);
        content = (CustomEditText) findViewById(R.id.edit_centent);
        show_count = (TextView) findViewById(R.id.tv_show_count);
        send_other_content = (Button) findViewById(R.id.bt_send_other_content);
        whistle_blowing_list = (WrapListView) findViewById(R.id.lv_whistle_blowing);

        one = (RelativeLayout) findViewById(R.id.rl_one);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_whistle_blowing);
        // Locked closed, so no swipe can open the drawer; click opens it in code when the adapter
        // reports option 1.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        madapter = new WhistleBlowingAdapter(this);
        madapter.setListener(this);
        whistle_blowing_list.setAdapter(madapter);

        send_other_content.setOnClickListener(this);
        one.setOnClickListener(this);
        send_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        top_text.setText(R.string.whistle_blowing);
        right_text.setVisibility(View.GONE);

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                //获取输入的字数
                int leng = s.length();
                // Shows the current length against 200, so 15 characters read "15/200"; the
                // listener only displays the number and does not cut the text.
                show_count.setText(leng + "/200");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.bt_send_all:
                // This button sends whatever text is present, an empty string included; only the
                // category selection is checked, in setdata.
                String contentStr1 = content.getText().toString().trim();
                setdata(contentStr1);
                break;
            case R.id.rl_one:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.bt_send_other_content:
                String contentStr = content.getText().toString().trim();
                // The trimmed text must be longer than two characters: "ab" gives the prompt
                // toast, while "abc" is sent.
                if (contentStr.length() > 2) {
                    setdata(contentStr);
                    // The drawer closes right after setdata, even when setdata refused because no
                    // category was selected.
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    toast("请输入举报的内容。");
                }
                break;
        }
    }

    private void setdata(String content) {
        String select = madapter.getSelectData();
        // An empty selection string means no category is chosen, so nothing is sent.
        if (select.length() > 0) {
            sendWhistleBlowingData(content, select);
        } else {
            toast("请选择举报的内容。");
        }
    }

    public void getWhistleBlowingData() {
        showProgressDialog("正在请求数据..", true);

        OriginrNet.api_getWhistleBlowingData(this, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The failure code is posted 1000 ms later, while the response paths below use 100
                // ms.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The response body can be read only once, so it is kept in data and then parsed
                // for both code and message.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // A return code of 0 means success. Any other code takes the server's message into
                // responsemsg, which code 1 then shows.
                if (code == 0) {
                    mlist = WhistleBlowing.arrayWhistleBlowingFromData(data, "data");
                    if (mlist != null && !mlist.equals("")) {
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    User user;

    public void sendWhistleBlowingData(String remark, String type) {
        user = new User();
        // The User just built is replaced by the application's stored user; when that is null, no
        // request is made and the login check below runs.
        user = BaseApplication.getUser_2();
        if (user != null) {

            String uid = user.getId();
            showProgressDialog("正在请求数据..", true);
            // Sends the reporter uid, the target ids from the Intent, the typed remark and the
            // selected category string as the type.
            OriginrNet.api_sendWhistleBlowingData(this, uid, ycId, remark, type, ycVipId, name, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        // Success posts code 0, which shows the default text and closes the
                        // screen.
                        handler.sendEmptyMessageDelayed(0, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        } else
            LoginedDialog.loginedcheck(this);
    }

    @Override
    public void click(int opt, WhistleBlowing item) {
        if (opt == 1) {
            // Only option 1 opens the drawer; any other option from the adapter is ignored.
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }


}
