/*
 * Lets the user pick a coin recharge amount and a payment method, and shows the money to pay. The
 * amount comes either from the text field or from six preset buttons; both paths divide it by
 * conversion, set to 10 in initData, to get payment. The submit button checks that a method is
 * chosen and that payment is at least 1. For the balance method it also checks that payment does
 * not exceed balance. It then only shows a toast and clears the inputs, and sends no request.
 */
package com.talrivik.tosing.module.ui.origin;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 个人中心---趣唱---充值
 */
public class RechargeQuChangActivity extends BaseActivity implements View.OnClickListener{

    private ImageView bt_back;  //返回键
    private ImageView bt_right; //右边图片
    private CheckBox check_weixin; //微信
    private CheckBox check_zfb; // 支付宝
    private CheckBox check_balance; //余额
    private CustomEditText recharge_value; //充值金额的文本编辑框
    private TextView payment_value; //支付金额

    private float conversion ;  //趣唱币到人民币的转换关系
    private Button send_all;    //全部提交
    private TextView top_text;
    private TextView right_text;
    private TextView quchang_10;    //快捷键----花
    private TextView quchang_20;    //快捷键----花
    private TextView quchang_30;    //快捷键----花
    private TextView quchang_50;    //快捷键----花
    private TextView quchang_100;    //快捷键----花
    private TextView quchang_200;    //快捷键----花
    /**
     * -1 means no method is chosen; submit refuses any value below 1.
     */
    private int palyType = -1;    // 付款方式 1.微信  2. 支付宝， 3.余额
    /**
     * Money to pay. For example, 100 coins at conversion 10 gives 10.0.
     */
    private float payment = 0;      //支付金额
    private float  quchangbi= 0;     //趣唱币的数量
    private float balance; //余额的大小


    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_recharge_quchang);

        initView();
        initData();
    }

    private void initData() {
        getIntent();
        BaseApplication application= (BaseApplication) getApplicationContext().getApplicationContext();
        BaseApplication.getUser_2();


        //转换比暂定为10
        float fromServiceConversion = 10 ;
        // payment is coins divided by this value, so it must not be 0; with 0, every non-zero
        // amount gives Infinity.
        conversion = fromServiceConversion;
        // 趣唱币数量暂为固定值
        quchangbi = 123;

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        quchang_10 = (TextView) findViewById(R.id.tv_flower_100);
        quchang_20= (TextView) findViewById(R.id.tv_flower_200);
        quchang_30= (TextView) findViewById(R.id.tv_flower_300);
        quchang_50= (TextView) findViewById(R.id.tv_flower_500);
        quchang_100= (TextView) findViewById(R.id.tv_flower_1000);
        quchang_200= (TextView) findViewById(R.id.tv_flower_2000);
        check_weixin= (CheckBox) findViewById(R.id.bt_check_weixin);
        check_zfb= (CheckBox) findViewById(R.id.bt_check_zfb);
        check_balance= (CheckBox) findViewById(R.id.bt_check_balance);
        recharge_value = (CustomEditText) findViewById(R.id.et_recharge_value);
        payment_value= (TextView) findViewById(R.id.tv_payment_value);
        send_all= (Button) findViewById(R.id.bt_send_all);

        top_text.setText("充值");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        check_weixin.setOnClickListener(this);
        check_zfb.setOnClickListener(this);
        check_balance.setOnClickListener(this);
        send_all.setOnClickListener(this);
        quchang_10.setOnClickListener(this);
        quchang_20.setOnClickListener(this);
        quchang_30.setOnClickListener(this);
        quchang_50.setOnClickListener(this);
        quchang_100.setOnClickListener(this);
        quchang_200.setOnClickListener(this);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        recharge_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field skips the calculation, so payment keeps its last value when the
                // text is cleared.
                if (s.length() > 0) {
                    //根据输入计算支付金额
                    try {
                        // Reads the field rather than s and trims spaces. Input such as "abc", or
                        // a number beyond int range, throws; the catch shows the toast and leaves
                        // payment unchanged. Float division keeps fractions, so 25 coins gives
                        // 2.5.
                        int value = Integer.parseInt(recharge_value.getText().toString().trim());
                        payment = value / conversion;
                        payment_value.setText(getString(R.string.money) + payment);
                    } catch (Exception e) {
                        toast("请输入数字");
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;

            // Each preset writes its coin count, from 100 to 2000, and sets payment directly.
            // Setting the text then fires afterTextChanged, which computes the same value again.
            case R.id.tv_flower_100:
                payment = 100 / conversion;
                recharge_value.setText("100");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_200:
                payment = 200 / conversion;
                recharge_value.setText("200");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_300:
                payment = 300 / conversion;
                recharge_value.setText("300");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_500:
                payment = 500 / conversion;
                recharge_value.setText("500");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_1000:
                payment = 1000 / conversion;
                recharge_value.setText("1000");
                payment_value.setText(getString(R.string.money)+payment);
                break;
            case R.id.tv_flower_2000:
                payment = 2000 / conversion;
                recharge_value.setText("2000");
                payment_value.setText(getString(R.string.money)+payment);
                break;

            case R.id.bt_send_all:
                if (palyType < 1) {
                    toast("请选择支付方式");
                    break;
                }
                // A payment of at least 1 means at least 10 coins at the current conversion.
                if (payment >= 1) {
                    if (palyType == 3 && payment > balance) {
                        toast("您的余额不足，请充值。");

                        // payment is reset explicitly here because clearing the text hits the
                        // empty-field case in afterTextChanged, which does not recalculate.
                        recharge_value.setText("");
                        payment = 0;
                        payment_value.setText(getString(R.string.money)+0.0);
                    } else {
                        toast("充值成功！");

                        recharge_value.setText("");
                        payment_value.setText(getString(R.string.money)+0.0);
                    }
                } else {
                    toast("请选选择或者输入您所要充值的额数。最低一元起");
                }

                break;
            /*
            * 付款方式   1.  微信    2. 支付宝     3.  余额
            *
            * */
            case R.id.bt_check_weixin:
                // Each method button only records its code; checkPalyType then syncs all three
                // boxes.
                palyType = 1;
                checkPalyType();
                break;

            case R.id.bt_check_zfb:
                palyType = 2;
                checkPalyType();
                break;

            case R.id.bt_check_balance:
                palyType = 3;
                checkPalyType();
                break;
        }
    }

    /*
       *==================== 付款方式    ====================*/
    public void checkPalyType() {
        // Keeps exactly one box checked for codes 1 to 3 and none for -1. A CheckBox toggles
        // itself before its click listener runs, so tapping the box already selected would uncheck
        // it; setting it again here keeps the selection visible.
        switch (palyType) {
            case -1:
                check_weixin.setChecked(false);
                check_zfb.setChecked(false);
                check_balance.setChecked(false);
                break;
            case 1:
                check_weixin.setChecked(true);
                check_zfb.setChecked(false);
                check_balance.setChecked(false);
                break;
            case 2:
                check_weixin.setChecked(false);
                check_zfb.setChecked(true);
                check_balance.setChecked(false);
                break;
            case 3:
                check_weixin.setChecked(false);
                check_zfb.setChecked(false);
                check_balance.setChecked(true);
                break;
        }
    }


}
