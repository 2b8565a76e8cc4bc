/*
 * Withdrawal screen that shows the balance passed in as the "balance" extra and lets the user type
 * an amount or fill in the whole balance. On confirm it checks the amount against that balance
 * before opening WithdrawDialog. The dialog callbacks do not navigate directly; they post delayed
 * messages 102 and 103 through handler. handMsg turns 102 into the details screen and 103 into
 * BindingBankCardActivity with type "forget" and the balance. initView must run before initData
 * because initData writes into value_content.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Context;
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
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private TextView value_content, selelct_all;
    private ImageView bank_image, other_bank;
    private CustomEditText withdraw_value;
    private Button withdraw_next;
    private TextView bank_name;
    //余额
    private float value = 0;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 102:
                Intent intent = new Intent(this, WithdrawDetailsActivity.class);
                startActivity(intent);
                break;
            case 103:
                intent = new Intent(this, BindingBankCardActivity.class);
                // Forwards the balance under the same key it arrived with.
                intent.putExtra("type", "forget");
                intent.putExtra("balance", value);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_balance_withdraw);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            // Stays 0 when the extra is absent; then any positive amount fails the balance check
            // in onClick.
            value = intent.getFloatExtra("balance", 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Concatenation prints the float as Java renders it, so 100.5f gives 可提现金额100.5元 and a
        // missing extra gives 0.0.
        value_content.setText("可提现金额" + value + "元");
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        value_content = (TextView) findViewById(R.id.tv_value_content);
        selelct_all = (TextView) findViewById(R.id.tv_selelct_all);
        withdraw_value = (CustomEditText) findViewById(R.id.et_withdraw_value);
        withdraw_next = (Button) findViewById(R.id.bt_withdraw_next);
        bank_name = (TextView) findViewById(R.id.iv_bank_name);
        bank_image = (ImageView) findViewById(R.id.iv_bank_image);
        other_bank = (ImageView) findViewById(R.id.iv_other_bank);


        top_text.setText("余额提现");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        other_bank.setOnClickListener(this);
        selelct_all.setOnClickListener(this);
        withdraw_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        withdraw_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even non-numeric, switches to the solid button background,
                // and clearing the field restores the light one. The amount itself is checked only
                // on click.
                if (s.length() > 0) {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red);
                } else {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red_light);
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
            case R.id.tv_selelct_all:
                // Copies the balance as text, e.g. "100.5". Float.parseFloat turns this back into
                // exactly the balance, so it passes the <= check.
                withdraw_value.setText(value + "");
                break;
            case R.id.bt_withdraw_next:
                String valuestring = withdraw_value.getText().toString().trim();
                if (valuestring.length() > 0) {
                    float changvalur = 0;
                    try {
                        // A string that is not a number leaves changvalur at 0, so "abc" is
                        // reported the same way as "0".
                        changvalur = Float.parseFloat(valuestring);
                    } catch (Exception e) {

                    }
                    // With a balance of 100.5, "50" opens the dialog and "200" is rejected as too
                    // large. "-5" and "0" fall to the enter-an-amount branch.
                    if (changvalur > 0) {
                        if (changvalur <= value) {
                            WithdrawDialog dialog = new WithdrawDialog(WithdrawActivity.this, R.style.WithdrawDialog);
                            dialog.show();
                            dialog.setForgetPwdButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Posts 103 after one second instead of navigating here;
                                    // handMsg then opens the bank-card screen.
                                    handler.sendEmptyMessageDelayed(103, 1000);
                                }
                            });

                            dialog.setInputPwd(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    toast("输入密码成功");
                                    // Any pending 102 is dropped before reposting, so only the
                                    // last change within one second opens the details screen. For
                                    // example, edits at 0, 300 and 600 ms yield a single 102 at
                                    // 1600 ms, while the toast still shows on every change.
                                    handler.removeMessages(102);
                                    handler.sendEmptyMessageDelayed(102, 1000);
                                }
                            });
                        } else {
                            toast("输入的金额大于可提现的金额。");
                            // Selecting the whole entry lets the next keystrokes replace the
                            // rejected amount.
                            withdraw_value.selectAll();
                            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm1.hideSoftInputFromWindow(withdraw_value.getWindowToken(), 0);
                        }

                    } else {
                        toast("请输入你需要提现的金额");
                        // Sets the light background, the same state the text watcher gives an
                        // empty field.
                        withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red_light);

                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(withdraw_value.getWindowToken(), 0);
                    }
                } else {
                    toast("请输入你需要提现的金额");
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red_light);

                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(withdraw_value.getWindowToken(), 0);
                }
                break;
            case R.id.iv_other_bank:
                toast("其他的银行");
                break;
        }
    }
}
