/*
 * Shows a daily check-in screen: on creation it reads the current user's id, requests check-in
 * info from the server, and lets the user check in either for a fixed reward or for a random
 * "fortune" reward. The OkHttp callbacks run off the UI, so they only store parsed values in
 * fields (mSignIn, count, balance, continueDay, responsemsg) and post a message code on handler,
 * and handMsg's cases, which match those codes, update the views. The isSigned flag is shared by
 * onClick and the check-in callbacks, so that only one check-in request is sent until a failure
 * clears it. initView has to run before initEvent and before any reply reaches handMsg, since both
 * touch the views it assigns.
 */
package com.talrivik.tosing.module.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SignIn;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.account.MyQCBDetailedActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTop;
    private ImageView ivBack;
    private TextView fix, fortune, function, day, money, record;
    private ImageView drawerBack;
    private DrawerLayout drawerLayout;
    private TextView allCount;
    /**
     * Reward from the last check-in reply (qcbnum); handMsg case 5 picks a fortune message from
     * it.
     */
    private int count;
    /**
     * Coin total: first taken from mSignIn in showData, then overwritten by each successful
     * check-in reply (qcbsum).
     */
    private int balance;
    private SimpleDateFormat sdf;
    TextView signRule;
    TextView fixDesc;
    TextView fortuneDesc;
    /**
     * Consecutive-day count, as the string sent in the reply's lxday field; it is shown only when
     * non-empty.
     */
    private String continueDay;

    User user;

    /**
     * Stays empty if reading the user throws, and then getSignData shows a toast instead of
     * sending a request.
     */
    String uid = "";
    /**
     * Holds the server's message whenever a reply carries a non-zero return code.
     */
    String responsemsg = null;


    @Override
    public void handMsg(Message msg) {
        // Codes: -1 info request failed, -2 check-in failed or its reply could not be parsed, 0
        // info loaded, 1 empty data or error code, 4 fixed check-in done, 5 fortune check-in done.
        switch (msg.what) {
            case -1:
                //网络连接异常
                toast("联网登录出现网络异常错误");
                break;
            case -2:
                //服务器异常
                fortune.setClickable(true);
                fix.setClickable(true);
                toast("服务器异常，请稍后再试");
                break;
            case 0:
                showData();
                break;
            case 1:
                //请求数据为空

                toast("返回数据为空");
                break;
            case 4:
                toast("签到成功，奖励5个币");
                // The previous day count is kept when the reply carries none.
                if (continueDay != null && !continueDay.equals("")) {
                    day.setText(continueDay);
                }
                money.setText(balance + "");
                fix.setText("今日已签到");
                fix.setBackgroundResource(R.drawable.shape_sign_gray_bg);
                fortune.setBackgroundResource(R.drawable.shape_sign_gray_bg);
                // Records the check-in on the shared user object, using the same "0" value that
                // showData reads as "already checked in".
                User user = BaseApplication.getUser_2();
                user.setIsqd("0");
                break;
            case 5:
                User user2 = BaseApplication.getUser_2();
                user2.setIsqd("0");
                fortune.setClickable(false);
                fix.setClickable(false);
                toast("签到成功，奖励" + count + "个币");
                if (continueDay != null && !continueDay.equals("")) {
                    day.setText(continueDay);
                }
                money.setText(balance + "");
                fix.setBackgroundResource(R.drawable.shape_sign_gray_bg);
                String reault;
                // The reward is sorted into five bands: above 7, 5 to 7, 1 to 4, -2 to 0, and -3
                // or below. For example, count 6 takes the second branch and count -3 falls
                // through to the last.
                if (count > 7) {

                    reault = "今天手气很好，可以去买彩票了";
                } else if (count > 4) {

                    reault = "今天手气不错，可以去买彩票了";

                } else if (count > 0) {
                    reault = "今天手气一般";
                } else if (count > -3) {
                    reault = "今天手气不好，明天再试试吧";
                } else {
                    reault = "今天手气很糟，明天再试试吧";
                }
                fortune.setText(reault);
                fortune.setBackgroundResource(R.drawable.shape_sign_gray_bg);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // The views are looked up first because initEvent attaches listeners to them and
        // initData's reply updates them.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.sign_dl);
        ivBack = (ImageView) findViewById(R.id.back_last);
        tvTop = (TextView) findViewById(R.id.center_text);
        tvTop.setText("签到");
        fix = (TextView) findViewById(R.id.sign_fix);
        fortune = (TextView) findViewById(R.id.sign_fortune);
        function = (TextView) findViewById(R.id.sign_function_money);
        day = (TextView) findViewById(R.id.sign_day);
        money = (TextView) findViewById(R.id.sign_money);
        record = (TextView) findViewById(R.id.sign_record);
        drawerBack = (ImageView) findViewById(R.id.sign_drawer_back);
        allCount = (TextView) findViewById(R.id.sign_drawer_allCount);
        fixDesc = (TextView) findViewById(R.id.sign_fix_desc);
        fortuneDesc = (TextView) findViewById(R.id.fortune_sign_desc);
        signRule = (TextView) findViewById(R.id.sign_rule);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        fix.setOnClickListener(this);
        fortune.setOnClickListener(this);
        function.setOnClickListener(this);
        record.setOnClickListener(this);
        drawerBack.setOnClickListener(this);
    }

    private void initData() {
        getSignData();
    }

    /**
     * Copies the check-in info into the views. It runs only for code 0, which is posted after
     * mSignIn has been parsed as non-null.
     */
    private void showData() {
        balance = mSignIn.getQcbsum();
        money.setText(balance + "");
        // The server marks "already checked in" with "0". Both buttons are then greyed and
        // disabled, and isSigned stops onClick from sending another request.
        if ("0".equals(mSignIn.getIsqd())) {//表示已签到
            isSigned = true;
            fix.setBackgroundResource(R.drawable.shape_sign_gray_bg);
            fix.setText("今日已签到");
            fortune.setBackgroundResource(R.drawable.shape_sign_gray_bg);

            fix.setClickable(false);
            fortune.setClickable(false);
        } else {
            isSigned = false;
            fix.setClickable(true);
            fortune.setClickable(true);
        }
        // Each text replaces the layout's default only when the server sends a non-empty value.
        if (mSignIn.getShouqi() != null && !"".equals(mSignIn.getShouqi())) {
            fortuneDesc.setText(mSignIn.getShouqi());
        }
        if (mSignIn.getEveryday() != null && !"".equals(mSignIn.getEveryday())) {
            fixDesc.setText(mSignIn.getEveryday());
        }
        if (mSignIn.getLxday() != null && !"".equals(mSignIn.getLxday())) {
            day.setText(mSignIn.getLxday());
        }
        if (mSignIn.getRule() != null && !"".equals(mSignIn.getRule())) {
            signRule.setText(mSignIn.getRule());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finish();
                break;
            case R.id.sign_record:
                Intent intent = new Intent(SignActivity.this, MyQCBDetailedActivity.class);//曲畅币交易记录
                startActivity(intent);
                break;
            case R.id.sign_fix:
                // isSigned is set as soon as the request is sent, so a second tap while it is
                // pending does nothing. The failure paths clear it again.
                if (!isSigned) {
                    signFixed();
                    isSigned = true;
                }
                break;
            case R.id.sign_fortune:
                if (!isSigned) {
                    signFortune();
                    isSigned = true;
                }
                break;
            case R.id.sign_function_money:
                // An info dialog whose confirm button only dismisses it; a touch outside also
                // closes it.
                final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
                dialog.setContentView(R.layout.dialog_function_quchangbi);
                dialog.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
                break;
            case R.id.sign_drawer_back:
                // Closes the drawer anchored at the right edge.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
    }

    boolean isSigned;


    /**
     * Sends the fixed-reward check-in for uid. On success it stores reward, balance and streak and
     * posts 4. On a network error, a parse error or an error code it resets isSigned and posts -2
     * or 1.
     */
    public void signFixed() {//签到
        PersonalNet.api_Sign_fixed(uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                isSigned = false;
                handler.sendEmptyMessage(-2);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read into data once, and both the return code and the error message
                // are parsed from that string.
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    try {
                        // Reads the nested data object. A missing key throws JSONException, which
                        // is handled like a server error (-2).
                        JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("data");
                        count = jsonObject.getInt("qcbnum");
                        balance = jsonObject.getInt("qcbsum");
                        continueDay = jsonObject.getString("lxday");
                        if (mSignIn != null && "0".equals(mSignIn.getIsqd())) {//表示签到
                            isSigned = true;
                        }
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSigned = false;
                        handler.sendEmptyMessage(-2);
                    }
                } else {
                    isSigned = false;
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // Posted after 100 ms; handMsg case 1 shows its fixed empty-data toast.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }


    /**
     * Same flow as signFixed against the fortune endpoint, but it posts 5, so handMsg shows the
     * random reward and the matching fortune text.
     */
    public void signFortune() {//手气签到
        PersonalNet.api_Sign_fortune(uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isSigned = false;
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessage(-2);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("data");

                        count = jsonObject.getInt("qcbnum");
                        balance = jsonObject.getInt("qcbsum");
                        continueDay = jsonObject.getString("lxday");
                        if (mSignIn != null && "0".equals(mSignIn.getIsqd())) {//表示签到
                            isSigned = true;
                        }
                        handler.sendEmptyMessage(5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSigned = false;
                        handler.sendEmptyMessage(-2);
                    }
                } else {
                    isSigned = false;
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    public void updateMoney(int count) {

    }

    SignIn mSignIn;

    /**
     * Reads uid from the application's user, then fetches the check-in info. A parsed SignIn posts
     * 0 (which leads to showData), while an error code or a null parse result posts 1.
     */
    private void getSignData() {
        // If reading the user throws, uid keeps its empty default and the branch below shows a
        // toast instead of sending a request.
        try {
            user = BaseApplication.getUser_2();
            uid = user.getId();
        } catch (Exception e) {
            e.printStackTrace();

        }

        if ("".equals(uid)) {
            toast("登录异常");

        } else {
            PersonalNet.api_qdInfo(this, uid, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    // The failure toast is posted after a 1000 ms delay.
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();//隐藏掉对话框


                    String data = response.body().string();
                    LogUtils.sysout("返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);

                    if (code == 0) {
                        mSignIn = SignIn.objectFromData(data, "data");
                        // objectFromData can yield null, and that case is reported as empty data.
                        if (mSignIn != null && !mSignIn.equals("")) {
                            handler.sendEmptyMessageDelayed(0, 100);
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
    }
}
