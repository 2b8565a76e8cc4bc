/*
 * Lets the user enter a six-character withdrawal password twice and, when both entries match,
 * opens WithdrawActivity. It passes along the balance it received. onCreate binds the views in
 * initView before initData reads the launch extras, because initData writes the title into
 * top_text and needs that view bound. The balance is only carried through: it arrives as the
 * "balance" extra and leaves under the same key.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.PasswordInputView;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 提现密码界面
 */
public class SettingWithdrawPWDActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private PasswordInputView pwd_one, pwd_two;
    private Button withdraw_next;
    //余额
    private float value = 0;
    /**
     * Read from the "type" extra. Only "bindingbank" selects the set-password title; null or any
     * other value keeps the reset title.
     */
    private String type = null;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_setting_withdraw_pwd);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            type = intent.getStringExtra("type");
            // A missing extra yields 0.0f, which is then forwarded unchanged to the withdraw
            // screen.
            value = intent.getFloatExtra("balance", 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(type!=null&&type.equals("bindingbank")){
            top_text.setText("设置提现密码");
        }else{
            top_text.setText("重置提现密码");
        }
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        pwd_one = (PasswordInputView) findViewById(R.id.passwordInputView_one);
        pwd_two = (PasswordInputView) findViewById(R.id.passwordInputView_two);
        withdraw_next = (Button) findViewById(R.id.bt_withdraw_next);


        // Default title, which initData replaces when type is "bindingbank".
        top_text.setText("重置提现密码");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        withdraw_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the next button have cases; clicks on right_text or bt_right
        // reach here and do nothing.
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.bt_withdraw_next:
                String pwd1 = pwd_one.getText().toString().trim();
                String pwd2 = pwd_two.getText().toString().trim();
                // Length is checked after trimming, so " 123456 " counts as six while "12345"
                // stops here with the first-entry message. Both length checks run before the
                // comparison, so entries of different lengths get a length message rather than the
                // passwords-differ message.
                if (pwd1.length() != 6) {
                    toast("请确认第一次密码是否输入错误");
                    return;
                }
                if (pwd2.length() != 6) {
                    toast("请确认第二次密码是否输入错误");
                    return;
                }
                if (pwd1.equals(pwd2)) {
                    toast("密码设置成功");
                    Intent intent = new Intent(this, WithdrawActivity.class);
                    intent.putExtra("balance", value);
                    startActivity(intent);
                } else {
                    toast("两次密码不同");
                }
                break;


        }


    }

}
