/*
 * Verifies an SMS code for a bank card's reserved phone before moving on to setting a withdrawal
 * password. initData reads type, balance and phone from the launching Intent and starts a
 * countdown driven by message 101 through handMsg, which re-posts itself each second until count
 * reaches zero and then sets cangetsms. Tapping the resend label while cangetsms is set requests a
 * new code through LoginNet; the callback stores the returned code in validCode and restarts the
 * countdown. The next button compares the trimmed input with validCode and, on a match, forwards
 * type and balance to SettingWithdrawPWDActivity.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SmsCode;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.jsonparser.LoginJsonParser;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CheckSMSBankActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    //获取金额的布局控件---------------------------------------------------
    private float value = 0;
    private TextView no_getsms;
    private TextView phone_content;
    private TextView tv_getyzm;
    private CustomEditText et_smsnum;
    private Button withdraw_next;
    private String type = null;
    private String validCode = null;
    private String phone = null;
    /**
     * Seconds left on the resend countdown. The first countdown starts at 6. Later countdowns
     * start from the server's crtTime value, or from 60 if that value cannot be parsed.
     */
    private int count = 6;
    /**
     * Gate for the resend label. It is false while a countdown runs or a request is pending, and
     * true once the countdown ends or a request fails.
     */
    private boolean cangetsms = false;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 101:
                // The pre-decrement means the label shows 5秒 first. Starting from 6, the ticks go
                // 5, 4, 3, 2, 1, and the sixth tick reaches zero, restores the resend text and
                // rearms the gate. Resetting to 60 gives the next countdown that length when
                // crtTime cannot be parsed.
                if (--count == 0) {
                    count = 60;
                    tv_getyzm.setText("重新发送");
                    cangetsms = true;
                } else {
                    tv_getyzm.setText(count + "秒");
                    // Re-posting the same message one second later keeps the countdown going;
                    // without it the label would stop changing.
                    handler.sendEmptyMessageDelayed(101, 1000);
                }
                break;
        }
    }

    //初始化的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_check_sms_bank);
        //初始化系统控件
        initView();
        //初始化系统数据
        initData();
    }

    //初始化系统数据
    private void initData() {
        Intent intent = getIntent();
        try {
            type = intent.getStringExtra("type");
            // getFloatExtra falls back to 0 when balance is missing, and the value is passed on
            // unchanged to the password screen.
            value = intent.getFloatExtra("balance", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The card's reserved phone, as typed on the bank-card screen.
        phone = intent.getStringExtra("phone");
        // If the phone extra is absent, string concatenation shows the word null in this text.
        phone_content.setText("验证码已发送到你的银行预留手机" + phone);
        validCode = "123456";
        // Starts the first countdown, so resending is blocked for the first six seconds.
        handler.sendEmptyMessageDelayed(101, 1000);
    }

    //初始化系统控件
    private void initView() {
        //导航栏
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        no_getsms = (TextView) findViewById(R.id.tv_can_no_getsms);
        tv_getyzm = (TextView) findViewById(R.id.bt_get_check);
        phone_content = (TextView) findViewById(R.id.tv_value_content);
        et_smsnum = (CustomEditText) findViewById(R.id.cet_sms_checknum);
        withdraw_next = (Button) findViewById(R.id.bt_withdraw_next);
        top_text.setText("输入短信验证码");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        //发送获取验证码的点击事件
        tv_getyzm.setOnClickListener(this);
        withdraw_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        no_getsms.setOnClickListener(this);
        //添加输入框的属性改变监听
        et_smsnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                /**
                 *内容改变前的操作方法
                 */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                /**
                 * 内容正在改变的过程中
                 */
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /**
                 * 内容改边之后
                 */
                if (editable.length() > 0) {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red);
                } else {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
            }
        });
    }

    //点击事件的处理方法
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_get_check:
                //执行获取获取验证码按钮,首先校验是否有发送验证码的权限
                if (cangetsms) {
                    getValidCode();
                    // Cleared after the call so taps during a pending request send nothing more.
                    // The network callbacks set it back on failure or on an error code.
                    cangetsms = false;
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.bt_withdraw_next:
                String smsstring = et_smsnum.getText().toString().trim();
                // Codes shorter than four characters are rejected before any comparison, with the
                // same message as a wrong code.
                if (smsstring.length() >= 4) {
                    //校验验证码
                    if (validCode.equals(smsstring)) {
                        //验证码正确，跳转到设置支付密码页面
                        Intent intent = new Intent(this, SettingWithdrawPWDActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("balance", value);
                        startActivity(intent);
                    } else {
                        toast("请正确输入您收到的验证码");
                        // Selecting the wrong text lets the next typing replace it, and the soft
                        // keyboard is requested again for the field.
                        et_smsnum.selectAll();
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//显示输入法
                        imm1.showSoftInput(et_smsnum, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    toast("请正确输入您收到的验证码");
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//显示输入法
                    imm1.showSoftInput(et_smsnum, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.tv_can_no_getsms:
                new AlertDialog(this).builder()
                        .setMsg(getString(R.string.person_account_cano_getsms))
                        .setNegativeButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    //获取验证码
    private void getValidCode() {
        if (phone == null || phone.isEmpty()) {
            toast("手机号码为空");
            cangetsms = true;
        } else {
            // Passes the literal "0" as the request type, not the type field read from the Intent.
            handApi_getSmsCode("0", phone);
        }
    }

    //使验证码按钮可用
    private void enableCheckBtn() {
        tv_getyzm.setEnabled(true);
        tv_getyzm.setText("重新发送");
    }

    //使验证码按钮不可用
    private void disableCheckBtn() {
        tv_getyzm.setEnabled(false);
    }


    /**
     * 获取验证码
     */
    private void handApi_getSmsCode(String type, String phone) {
        // The dialog is closed first thing in both callbacks.
        showProgressDialog("正在登录", true);
        LoginNet.api_getSmsCode(this, type, phone, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求出现异常
                closeProgressDialog();
                // 当前网络异常
                LogUtils.sysout("联网登录出现网络异常错误！");
                cangetsms = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // 返回数据
                String data = response.body().string();
                int code = JsonParserFirst.getRetCode(data);
                // A return code of 0 means success. Any other code shows the server's message and
                // rearms the gate.
                if (0 == code) {
                    SmsCode sms = new SmsCode();
                    sms = LoginJsonParser.parser_SmsCode(data);
                    if (sms != null && !sms.equals("")) {
                        // The returned code replaces validCode, so only the latest code passes the
                        // next-button check.
                        validCode = sms.getCode();
                        try {
                            // crtTime sets the countdown length; for example "60" shows 59秒 after
                            // the first second. If parsing throws, count keeps its previous value
                            // and the countdown is still restarted.
                            count = Integer.parseInt(sms.getCrtTime());
                            handler.sendEmptyMessageDelayed(101, 1000);
                        } catch (Exception e) {
                            handler.sendEmptyMessageDelayed(101, 1000);
                        }
                    }
                } else {
                    //代表请求数据失败，显示请求错误信心的文字
                    String meg = JsonParserFirst.getRetMsg(data);
                    toast(meg);
                    cangetsms = true;
                }
            }
        });
    }
}
