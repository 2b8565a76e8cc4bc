/*
 * Lets the user pick one of three Wi-Fi reminder options shown as check boxes and saves the pick.
 * onCreate ticks a box from the "wifi" intent extra, then loads the stored Setting. Clicking a box
 * ticks only that box, writes its number into the Setting and into BaseApplication.wifiState, and
 * posts message 0. handMsg then saves the Setting locally and closes the screen.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

/**
 * wifi提醒
 */
public class WifiWarnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView bt_back;
    /**
     * 下一步
     */
    private ImageView bt_right;
    /**
     * 标题文字
     */
    private TextView top_text;
    /**
     * 单选按钮
     */
    private CheckBox checkBox1, checkBox2, checkBox3;
    /**
     * Stored settings loaded in getLocaldata; after onCreate this is not null, since a new Setting
     * replaces a missing or unreadable one.
     */
    private Setting mSetting;
    /**
     * Option passed in through the "wifi" extra; a missing extra gives 0.
     */
    private int type = -1;
    /**
     * 下一步文字
     */
    private TextView right_text;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                // mSetting is set in getLocaldata, so the save happens whenever this message
                // arrives after onCreate.
                if (mSetting != null) {
                    SharedPrefLogin.getInstance().saveSettingToLocal(mSetting);
                }
                finishActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_wifi_warn);
        type = getIntent().getIntExtra("wifi", 0);
        // initView has to run before initData, because checkOne uses the check boxes that initView
        // assigns.
        initView();
        initData();
        getLocaldata();
    }
    /**
     * A thrown exception and a null result both end with a new Setting, so the click handlers can
     * call setWifi without a null check.
     */
    public void getLocaldata(){
        try {
            mSetting = SharedPrefLogin.getInstance().getSettingFromLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mSetting==null){
            LogUtils.sysout("mSetting="+mSetting);
            mSetting = new Setting();
        }
    }
    /**
     * Values -1, 0 and 1 all tick the first box; a value outside -1 to 3 ticks none.
     */
    private void initData() {
        switch (type) {
            case -1:
                checkOne(1);
                break;
            case 0:
                checkOne(1);
                break;
            case 1:
                checkOne(1);
                break;
            case 2:
                checkOne(2);
                break;
            case 3:
                checkOne(3);
                break;
        }
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        checkBox1 = (CheckBox) findViewById(R.id.cb_check1);
        checkBox2 = (CheckBox) findViewById(R.id.cb_check2);
        checkBox3 = (CheckBox) findViewById(R.id.cb_check3);

        top_text.setText(R.string.wifi_notice);
        right_text.setVisibility(View.GONE);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        checkBox3.setOnClickListener(this);
    }

    /**
     * Makes the three boxes act as a single choice: the chosen one is checked and the other two
     * cleared. A number other than 1, 2 or 3 changes nothing.
     */
    public void checkOne(int type) {
        switch (type) {
            case 1:
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                break;
            case 2:
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                break;
            case 3:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            // Each box runs the same steps: tick it, record its number in mSetting and wifiState,
            // and post message 0, which saves mSetting and finishes after 100 ms.
            case R.id.cb_check1:
                checkOne(1);
                handler.sendEmptyMessageDelayed(0, 100);
                mSetting.setWifi(1);
                set(1);
                break;
            case R.id.cb_check2:
                checkOne(2);
                mSetting.setWifi(2);
                set(2);
                handler.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.cb_check3:
                checkOne(3);
                mSetting.setWifi(3);
                set(3);
                handler.sendEmptyMessageDelayed(0, 100);
                break;

        }
    }

    /**
     * Copies the pick into BaseApplication.wifiState only when that state already holds 0 to 3;
     * any other state, such as -1, is left as it is.
     */
    private void set(int tag) {
        switch (BaseApplication.wifiState) {
            case 0:
            case 1:
            case 2:
            case 3:
                BaseApplication.wifiState = tag;
                break;
        }
    }
}
