/*
 * Shows the user's balance and coin total, opens the withdraw, recharge, flower and record
 * screens, and refreshes the user with an auto-login call when opened. onCreate fills the views
 * from the cached BaseApplication user, then calls handApi_autoLogin. On return code 0, its
 * callback stores the new user in BaseApplication and posts message 0, whose handler redraws the
 * values and saves the user locally. Any other code posts message 1 with the server's message, and
 * a network failure posts message -1.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.personal.account.ApplyWithdrawActivity;
import com.talrivik.tosing.module.ui.personal.account.MyFlowerActivity;
import com.talrivik.tosing.module.ui.personal.account.MyQCBDetailedActivity;
import com.talrivik.tosing.module.ui.personal.account.MyRechargeDetailedActivity;
import com.talrivik.tosing.module.ui.personal.account.QuChangBiInformActivity;
import com.talrivik.tosing.module.ui.personal.account.RechargeQuChangActivity;
import com.talrivik.tosing.module.ui.personal.account.WithdrawActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的账户
 */

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;


    private TextView withdraw;
    private TextView withdraw_info;
    private TextView recharge;
    private TextView recharge_info;
    private TextView balance_value;
    private TextView quchangbi_value;
    //我的鲜花
    private LinearLayout my_flower;
    //我的销售记录
    private LinearLayout my_market;
    //我的充值记录
    private LinearLayout my_recharge;
    //我的提现记录
    private LinearLayout my_withdraw;

    private ImageView notie_show;
    //余额
    private double balance;
    private float quchangbi;
    /**
     * Flips on each withdraw tap. The first tap after creation opens ApplyWithdrawActivity, the
     * next opens WithdrawActivity, and so on.
     */
    private boolean isbanding = false;
    /**
     * Set on the callback thread before message 1 is posted, then shown by handMsg.
     */
    String responsemsg = null;

    @Override
    public void handMsg(Message msg) {

        switch (msg.what) {
            case 0:
                // Values are redrawn from BaseApplication.getUser_2 rather than from the user
                // field.
                initData();
                //获取登陆成功之后返回的user数据updateDB
                if (user != null) {
                    // Saves the user that the auto-login callback parsed.
                    SharedPrefLogin.getInstance().saveUserToLocal(user);
                }

                break;
            case -1: //网络异常错误
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast(responsemsg);
                break;

            default:
                break;


        }

    }

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_my_account);
        // user must be set here because handApi_autoLogin reads its id. initView must come before
        // initData, which writes into the views.
        user = BaseApplication.getUser_2();
        initView();
        initData();
        handApi_autoLogin();
    }

    private void initData() {
        user = BaseApplication.getUser_2();
        // The second test compares a User object with a String.
        if (user != null && !user.equals("")) {
            try {
                balance = user.getMoney();
                quchangbi = user.getQcbsum();

                // For example, a balance of 12.5 shows as "余额： ￥12.5", and a quchangbi of 3 shows
                // as "趣唱币： 3.0" because the field is a float.
                balance_value.setText("余额： ￥" + balance);
                quchangbi_value.setText("趣唱币： " + quchangbi);

            } catch (Exception e) {
                // If any getter throws, the labels keep their previous text.
                e.printStackTrace();
            }

        }


    }

    private void initView() {
        //back
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);

        //back_next
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        //提现
        withdraw = (TextView) findViewById(R.id.tv_withdraw);
        withdraw_info = (TextView) findViewById(R.id.tv_withdraw_info);
        //充值
        recharge = (TextView) findViewById(R.id.tv_recharge);
        recharge_info = (TextView) findViewById(R.id.tv_recharge_info);


        balance_value = (TextView) findViewById(R.id.tv_balance_value);
        quchangbi_value = (TextView) findViewById(R.id.tv_quchangbi_value);


        my_flower = (LinearLayout) findViewById(R.id.account_my_flower);
        my_market = (LinearLayout) findViewById(R.id.account_my_market);
        my_recharge = (LinearLayout) findViewById(R.id.account_my_recharge);
        my_withdraw = (LinearLayout) findViewById(R.id.account_my_withdraw);

        notie_show = (ImageView) findViewById(R.id.im_notie_show);
        top_text.setText("我的账户");
        // The right-hand text is hidden and still gets a click listener, but onClick has no case
        // for its id, so a tap does nothing.
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        withdraw.setOnClickListener(this);
        withdraw_info.setOnClickListener(this);
        recharge.setOnClickListener(this);
        recharge_info.setOnClickListener(this);

        notie_show.setOnClickListener(this);
        my_flower.setOnClickListener(this);
        my_market.setOnClickListener(this);
        my_recharge.setOnClickListener(this);
        my_withdraw.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_withdraw:
                if (isbanding) {
                    Intent intent = new Intent(MyAccountActivity.this, WithdrawActivity.class);
                    // The balance goes as a double extra under "balance", the same key used for
                    // the recharge screen.
                    intent.putExtra("balance", balance);
                    startActivity(intent);
                    isbanding = false;
                } else {
                    Intent intent = new Intent(MyAccountActivity.this, ApplyWithdrawActivity.class);
                    intent.putExtra("balance", balance);
                    startActivity(intent);
                    isbanding = true;
                }
                break;
            case R.id.tv_recharge:
                Intent intent_recone = new Intent(MyAccountActivity.this, RechargeQuChangActivity.class);
                intent_recone.putExtra("balance", balance);
                startActivity(intent_recone);
                break;
            case R.id.tv_recharge_info:

                Intent intent = new Intent(MyAccountActivity.this, MyQCBDetailedActivity.class);
                startActivity(intent);
                break;
            case R.id.im_notie_show:
                //趣唱比通知
                Intent quchang_bi = new Intent(MyAccountActivity.this, QuChangBiInformActivity.class);
                startActivity(quchang_bi);
                break;
            case R.id.account_my_flower:
                //我的鲜花
                Intent intent_my_flower = new Intent(MyAccountActivity.this, MyFlowerActivity.class);
                startActivity(intent_my_flower);

                break;
            case R.id.account_my_market:
                //我的销售记录
                toast("我的销售记录");
                break;
            case R.id.account_my_recharge:
                //我的充值记录
                Intent intent_my_recharge_detailed = new Intent(MyAccountActivity.this, MyRechargeDetailedActivity.class);
                startActivity(intent_my_recharge_detailed);
                break;
            case R.id.account_my_withdraw:
                //我的提现记录
                toast("我的提现记录");
                break;
        }
    }

    /*****************************************************
     * 自动登录接口
     ****************************************************/
    private void handApi_autoLogin() {

        // Relies on the cached user from onCreate. The server call refreshes it.
        String uid = user.getId();
        showProgressDialog("请求数据", true);
        LoginNet.api_autoLogin(this, uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // The progress dialog is closed before the short delayed message. The same happens
                // in onResponse.
                handler.sendEmptyMessageDelayed(-1, 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // The user is parsed from the "data" key. If that gives null, no message is
                    // posted and the screen keeps its cached values.
                    user = User.objectFromData(data, "data");
                    LogUtils.sysout("登录返回结果:" + user);
                    if (user != null && !user.equals("")) {
                        ((BaseApplication) getApplicationContext()).setUser(user);
                        // The application's user and its logged-in flag are updated before message
                        // 0 triggers the redraw.
                        BaseApplication.setIslogined(true);

                        handler.sendEmptyMessageDelayed(0, 100);
                    }

                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }

        });
    }

}
