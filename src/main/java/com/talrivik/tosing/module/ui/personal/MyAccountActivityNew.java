/*
 * Shows the signed-in user's balance and 趣唱币 count, and routes taps to the recharge, withdraw,
 * flower and history screens. onCreate draws the figures from the application's user first, then
 * fires an auto-login request with that user's id. The request callback stores the reply in the
 * application and posts a message code to handler, which arrives in handMsg. Case 0 re-runs
 * initData so the figures redraw from the refreshed user and saves it locally. The fields user,
 * balance and responsemsg are shared between the callback, handMsg and the click handlers.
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
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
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
import okhttp3.Response;

//我的账户
public class MyAccountActivityNew extends BaseMusicActivity implements View.OnClickListener {

    private ImageView bt_back;//返回
    private TextView top_text, right_text;//返回，、提示
    private ImageView bt_right;

    /**
     * Filled by initData from the user's money and qcbsum, and read back by the withdraw and
     * recharge taps.
     */
    private TextView balance_value, quchangbi_value;//余额、趣唱币值
    private LinearLayout my_qcb, my_flower, my_market, my_withdraw, my_recharge;
    private User user;
    /**
     * Alternates the withdraw tap between ApplyWithdrawActivity (when false) and WithdrawActivity
     * (when true), flipping after each launch.
     */
    private boolean isbanding = false;
    private double balance;
    private float quchangbi;
    /**
     * Set by the auto-login callback when the return code is non-zero, then shown by handMsg case
     * 1.
     */
    String responsemsg = null;

    /**
     * Receives the codes posted by handApi_autoLogin: 0 after a successful refresh, 1 for a
     * server-side error message and -1 for a network failure.
     */
    @Override
    public void handMsg(Message msg) {

        switch (msg.what) {
            case 0:
                // initData re-reads getUser_2, so the user saved on the next line is whatever the
                // application now returns.
                initData();
                if (user != null) {
                    //保存登录信息，以便下次免登陆时使用
                    SharedPrefLogin.getInstance().saveUserToLocal(user);
                }
                break;
            case 1:
                toast(responsemsg);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_my_account_new);
        // handApi_autoLogin reads the id from this user, so it must be non-null by the time the
        // request starts.
        user = BaseApplication.getUser_2();
        initView();
        // The figures are drawn from cached data first and redrawn when the login reply arrives.
        initData();


        handApi_autoLogin();

    }

    private void initData() {
        user = BaseApplication.getUser_2();
        // When there is no user, both labels keep their layout text.
        if (user == null || user.equals("")) {

        } else {

            try {
                balance = user.getMoney();
                quchangbi = user.getQcbsum();

                // A double is concatenated as is, so a balance of 12.5 shows as "余额： ￥12.5".
                balance_value.setText("余额： " + "￥" + balance);
                // The cast truncates the fraction, so a qcbsum of 3.9 shows as 3.
                quchangbi_value.setText("趣唱币：" + " " + (int) quchangbi);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                // This second block rewrites the same label using the R.string.quchangbi text,
                // replacing the literal label set just above.
                quchangbi = user.getQcbsum();
                quchangbi_value.setText(getString(R.string.quchangbi) + "："
                        + " " + (int) quchangbi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);


        balance_value = (TextView) findViewById(R.id.tv_balance_value);
        quchangbi_value = (TextView) findViewById(R.id.tv_quchangbi_value);
        my_qcb = (LinearLayout) findViewById(R.id.account_my_qcb);
        my_flower = (LinearLayout) findViewById(R.id.account_my_flower);
        my_market = (LinearLayout) findViewById(R.id.account_my_market);
        my_recharge = (LinearLayout) findViewById(R.id.account_my_recharge);
        my_withdraw = (LinearLayout) findViewById(R.id.account_my_withdraw);

        top_text.setText(R.string.my_account);
        // The text label is hidden and the flower_info_show icon is shown in its place; taps on
        // the icon open QuChangBiInformActivity.
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.flower_info_show);


        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        my_qcb.setOnClickListener(this);
        my_flower.setOnClickListener(this);
        my_market.setOnClickListener(this);
        my_recharge.setOnClickListener(this);
        my_withdraw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            /**
             * 提现
             */
            case R.id.tv_withdraw:
                // The first tap goes to ApplyWithdrawActivity, the next one to WithdrawActivity,
                // and so on in turn.
                if (isbanding) {
                    Intent intent = new Intent(this, WithdrawActivity.class);
                    // The withdraw screens read the balance with getFloatExtra.
                    intent.putExtra("balance", (float) balance);
                    startActivity(intent);
                    isbanding = false;
                } else {
                    Intent intent = new Intent(this, ApplyWithdrawActivity.class);
                    intent.putExtra("balance", (float) balance);
                    startActivity(intent);
                    isbanding = true;
                }
                break;

            /**
             * 充值
             */
            case R.id.tv_recharge:
                Intent intent1 = new Intent(this, RechargeQuChangActivity.class);
                // Unlike the withdraw screens, recharge receives the balance as a double, without
                // the float cast.
                intent1.putExtra("balance", balance);
                startActivity(intent1);
                break;

            /**
             * 我的鲜花
             */
            case R.id.account_my_flower:
                Intent my_fl = new Intent(this, MyFlowerActivity.class);
                startActivity(my_fl);
                break;
            /**
             * 我的销售
             */
            case R.id.account_my_market:
                // The sales and withdraw-history rows only show a toast and do not open a screen.
                toast("我的销售记录");
                break;
            /**
             * 我的充值
             */
            case R.id.account_my_recharge:
                Intent my_re = new Intent(this, MyRechargeDetailedActivity.class);
                startActivity(my_re);
                break;
            /**
             * 我的提现
             */
            case R.id.account_my_withdraw:
                toast("我的提现记录");
                break;
            /**
             * 我的趣唱币
             */
            case R.id.account_my_qcb:
                Intent my_qc = new Intent(this, MyQCBDetailedActivity.class);
                startActivity(my_qc);
                break;

            /**
             * 趣唱币说明
             */
            case R.id.back_next:
                Intent qb_inform = new Intent(this, QuChangBiInformActivity.class);
                startActivity(qb_inform);
                break;
            default:
                break;
        }

    }


    /**
     * 自动登录，并更新 application 中的用户信息
     */
    private void handApi_autoLogin() {
        String uid = user.getId();
        // Each callback path closes this dialog before doing anything else.
        showProgressDialog("请求数据", true);
        LoginNet.api_autoLogin(this, uid, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // The failure is reported through handler as code -1, so the toast is shown by
                // handMsg.
                handler.sendEmptyMessageDelayed(-1, 10L);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                // A return code of 0 means success; any other code takes the error-message path.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // The user object is built from the "data" field of the reply and replaces the
                    // one loaded in onCreate.
                    user = User.objectFromData(data, "data");
                    LogUtils.sysout("登录返回结果:" + user);
                    if (user == null || user.equals("")) {

                    } else {
                        ((BaseApplication) getApplicationContext()).setUser(user);
                        // The application user and login flag are updated before message 0 is
                        // posted, so initData reads the new values.
                        BaseApplication.setIslogined(true);
                        handler.sendEmptyMessageDelayed(0, 100L);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // responsemsg is assigned before the message is posted so that handMsg case 1
                    // has the text to show.
                    handler.sendEmptyMessageDelayed(1, 100L);
                    return;
                }
            }
        });
    }


}
