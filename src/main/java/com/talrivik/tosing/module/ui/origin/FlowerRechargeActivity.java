/*
 * Lets the user spend a balance of 趣唱币 on a chosen number of flowers and tracks the cost as a
 * value in a shared field. onCreate binds the views and shows a default state with a ratio of 1.
 * It then requests the exchange settings, whose answer reaches handMsg as message 2 and re-runs
 * initData with the server's minimum and ratio. A preset tile or a typed amount turns a flower
 * count into payment = flowers / conversion and checks it against the balance. The send button
 * checks the amount against the minimum and the balance, then calls the purchase API. On success
 * that call writes the new counts into the User, and message 11 closes the screen.
 */
package com.talrivik.tosing.module.ui.origin;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Exchange;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own tiles and buttons; the AdapterCommonListener callback
 * click does nothing here.
 */
public class FlowerRechargeActivity extends BaseActivity implements View.OnClickListener,
        AdapterCommonListener<LocalMusic> {

    private TextView top_text; // 顶部工具栏文字内容
    private TextView right_text; // 顶部工具栏右边文字
    private ImageView bt_right; // 顶部工具栏右边以上，图片展示
    private ImageView bt_back; // 返回上一页目
    private List<LocalMusic> singerList = new ArrayList<>();
    private TextView flower_100, flower_200, flower_300, flower_500, flower_1000, flower_2000;
    private CustomEditText recharge_value;
    private TextView payment_value, balance_value;
    private Button send_all;
    User user = null;
    Exchange exchange = null;

    /**
     * payment is the balance cost of the current flower count; the tiles, the text watcher and the
     * send button all read and overwrite it, and it is the amount sent to the server.
     */
    private float payment = 0.00f, quchangbi_balance = 0.00f;
    /**
     * minscore is compared with payment, not with the flower count. conversion is flowers per unit
     * of balance: with conversion 10, 100 flowers gives payment 10.0.
     */
    private float minscore, conversion; // 最小数额，大雨这个数额才可以支付，兑换比
    String responsemsg = null;
    /**
     * Stays -1 until the send button parses the input; a failed parse leaves whatever value it
     * held before.
     */
    int flower_value = -1;
    /**
     * Filled from the purchase response and then copied into the User.
     */
    int qcbsum, xhsum;


    @Override
    public void click(int opt, LocalMusic item) {

    }


    /**
     * Receives the messages that the network callbacks post. Codes 0 and 2 both re-run initData, 1
     * shows a fixed empty-data toast, -1 reports a network error, and 11 closes the screen after a
     * successful purchase.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                initData();
                break;
            case 1:
                // 返回数据错误
                toast("返回数据为空");
                break;
            case 2:
                initData();
                break;
            case 11:
                finishActivity();
                toast("充值成功！");
                // Both fields are reset after finishActivity() has already been called on this
                // screen.
                recharge_value.setText("");
                payment_value.setText("0.0");
                break;

            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    // 第一步: 在内部获取当前activity的布局view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_flower_recharge);

        //获取当前用户信息
        user = BaseApplication.getUser_2();

        // 第二步： 在内部findViewById()
        initView();

        // 第三杯: 数据加载显示
        initData();

        // 第四步: 数据初始化
        getchangeSetData();
    }

    // 数据显示
    private void initData() {
        // Runs once from onCreate before any settings exist, and again on message 2.
        // Float.parseFloat throws NumberFormatException on text that is not numeric.
        if (exchange != null && !exchange.equals("")) {
            //为全局变量赋值，最小支付数额,兑换比
            minscore = Float.parseFloat(exchange.getMinscore());
            conversion = Float.parseFloat(exchange.getValuta());
            // The balance is only refreshed when a user is present; otherwise it keeps its
            // previous value.
            if (user != null && !user.equals("")) {
                quchangbi_balance = user.getQcbsum();
                //设置相关显示文本
                balance_value.setText("趣唱币余额：" + quchangbi_balance);
            }
        } else {
            // With no settings yet, payment equals the flower count, minscore stays 0 and the
            // balance shows 0, so tile clicks made before the reply arrives usually report an
            // insufficient balance.
            conversion = 1f;
            quchangbi_balance = 0.00f;
            //设置相关显示文本
            balance_value.setText("趣唱币余额：" + quchangbi_balance);
        }
    }

    // 第二步： 在内部findViewById()
    private void initView() {
        // 实例化组件对象
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        //鲜花viewId,flower_100,flower_300,flower_500,flower_1000,flower_2000
        flower_100 = (TextView) findViewById(R.id.tv_flower_100);
        flower_200 = (TextView) findViewById(R.id.tv_flower_200);

        flower_300 = (TextView) findViewById(R.id.tv_flower_300);
        flower_500 = (TextView) findViewById(R.id.tv_flower_500);
        flower_1000 = (TextView) findViewById(R.id.tv_flower_1000);
        flower_2000 = (TextView) findViewById(R.id.tv_flower_2000);

        //充值数量，支付金额，趣唱币余额
        recharge_value = (CustomEditText) findViewById(R.id.et_recharge_value);
        payment_value = (TextView) findViewById(R.id.tv_payment_value);
        balance_value = (TextView) findViewById(R.id.tv_balance_value);

        //充值按钮
        send_all = (Button) findViewById(R.id.bt_send_all);

        //点击事件
        flower_100.setOnClickListener(this);
        flower_200.setOnClickListener(this);
        flower_300.setOnClickListener(this);
        flower_500.setOnClickListener(this);
        flower_1000.setOnClickListener(this);
        flower_2000.setOnClickListener(this);
        send_all.setOnClickListener(this);
        //返回
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        top_text.setText("鲜花充值");

        right_text.setVisibility(View.GONE);

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);


        //点击输入框时，将已经选中的背景设置为没选择时的效果
        recharge_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check2changbg(0);
            }
        });

        // afterTextChanged also fires for the setText calls in onClick, so choosing a tile runs
        // this calculation too.
        recharge_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //根据比例计算所需支付趣唱币数额
                if (s.length() > 0) {
                    try {
                        // The text is read again from the field rather than from s. Non-digit text
                        // makes parseInt throw, and the user gets the "enter a number" toast.
                        int value = Integer.parseInt(recharge_value.getText().toString().trim());
                        payment = value / conversion;
                        // Example: conversion 10, balance 20, typing 250 gives payment 25.0, which
                        // is over 20, so the dialog shows. payment_value keeps its old text while
                        // payment still holds 25.0, so the send button repeats the balance check.
                        if (payment <= quchangbi_balance) {
                            payment_value.setText("" + payment);
                        } else {
                            quchangbiInsufficient();
                        }

                    } catch (Exception e) {
                        toast("请输入数字");
                        e.printStackTrace();
                    }
                } else {
                    // Clearing the field, including the clear done by an unaffordable tile, zeroes
                    // payment, so the send button then asks for an amount.
                    payment = 0.00f;
                    payment_value.setText("" + payment);
                }
            }
        });
    }

    // 第四步： 在内部设置点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_flower_100:
                // Each tile computes its cost and either writes its count into the field or shows
                // the dialog and clears everything. The tile is highlighted in both cases.
                // Example: conversion 1, balance 50, tile 100 gives payment 100 > 50, so payment
                // drops to 0.
                payment = 100.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("100");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(100);
                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;
            case R.id.tv_flower_200:
                payment = 200.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("200");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(200);
                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;
            case R.id.tv_flower_300:
                payment = 300.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("300");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(300);
                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;

            case R.id.tv_flower_500:
                payment = 500.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("500");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(500);

                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;
            case R.id.tv_flower_1000:
                payment = 1000.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("1000");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(1000);
                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;
            case R.id.tv_flower_2000:
                payment = 2000.00f / conversion;
                if (payment <= quchangbi_balance) {
                    recharge_value.setText("2000");
                } else {
                    quchangbiInsufficient();
                    recharge_value.setText("");
                    payment = 0.00f;
                }
                check2changbg(2000);

                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                break;
            case R.id.bt_send_all:
                //计算支付数额
                //根据比例计算所需支付趣唱币数额
                payment_value.setText("" + payment);
                try {
                    // A field that does not parse leaves flower_value unchanged, so a stale count
                    // could be sent alongside the payment.
                    flower_value = Integer.parseInt(recharge_value.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The checks run in order: a positive amount, then the minimum, then the balance.
                // Example: minscore 5, conversion 10, 30 flowers gives payment 3.0 < 5, so only
                // the minimum toast appears.
                if (payment > 0.00f) {
                    //判断是否满足最小支付金额，是否超过趣唱币余额
                    if (minscore > payment) {
                        toast("最小数额为：" + minscore);
                    } else {
                        if (payment <= quchangbi_balance) {
                            //调用接口进行鲜花充值
                            getBuyFlower();
                        } else {
                            quchangbiInsufficient();
                        }
                    }
                } else {
                    toast("请选选择或者输入您所要充值的额数。");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Resets all six tiles to the unselected drawable, then highlights the one whose count equals
     * value. Any other value, such as 0, leaves them all unselected.
     */
    public void check2changbg(int value) {
        flower_100.setBackgroundResource(R.drawable.shape_both_red_gff);
        flower_200.setBackgroundResource(R.drawable.shape_both_red_gff);
        flower_300.setBackgroundResource(R.drawable.shape_both_red_gff);
        flower_500.setBackgroundResource(R.drawable.shape_both_red_gff);
        flower_1000.setBackgroundResource(R.drawable.shape_both_red_gff);
        flower_2000.setBackgroundResource(R.drawable.shape_both_red_gff);
        switch (value) {
            case 100:
                flower_100.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 200:
                flower_200.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 300:
                flower_300.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 500:
                flower_500.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 1000:
                flower_1000.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            case 2000:
                flower_2000.setBackgroundResource(R.drawable.shape_both_red_ff);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the insufficient-balance dialog; the button's listener does nothing.
     */
    public void quchangbiInsufficient() {
        new AlertDialog(FlowerRechargeActivity.this).builder()
                .setTitle("温馨提示")
                .setMsg("趣唱币不足,充值功能尚未开通，敬请期待！")
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }


    // 兑换比数据接口
    private void getchangeSetData() {
        //实例化一个网络请求对象
        OriginrNet.api_changeSet(FlowerRechargeActivity.this, "1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 100);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                closeProgressDialog();
                // The body can only be read once, so it is kept in data for both the code check
                // and the parsing.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {

                    // exchange is written on the network thread and read by initData on the UI
                    // thread after message 2 arrives.
                    exchange = Exchange.objectFromData(data, "data");
                    //对exchange进行判空操作
                    if (exchange != null && !exchange.equals("")) {

                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    // The server message is stored, but message 1 shows fixed text instead.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }


    //购买鲜花
    private void getBuyFlower() {
        // Relies on user having been set in onCreate; an empty id stops the purchase with a toast.
        String vipid = user.getId();
        //如果vipid为空，提示用户登录异常，
        if (vipid == null || vipid.equals("")) {
            toast("登录信息出错。");
        } else {
            //实例化一个网络请求对象
            OriginrNet.api_buyXH(FlowerRechargeActivity.this, vipid, "" + flower_value, "" + payment, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    // The failure message is delayed 1000 ms here, against 100 ms in the settings
                    // request.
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
                        //进行数据的解析
                        try {
                            JSONObject obj = new JSONObject(data);
                            // The data field is read as a string and parsed again as its own JSON
                            // object. The counts are strings converted with parseInt, and only
                            // JSONException is caught.
                            JSONObject status = new JSONObject(obj.getString("data"));
                            qcbsum = Integer.parseInt(status.getString("qcbsum"));
                            xhsum = Integer.parseInt(status.getString("xhsum"));
                            //修改用户的两种币的数量
                            user.setQcbsum(qcbsum);
                            user.setXhsum(xhsum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {

                        }
                        // Posted after the try block, so success is reported even when parsing
                        // failed and the User was not updated.
                        handler.sendEmptyMessageDelayed(11, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }

    }
}
