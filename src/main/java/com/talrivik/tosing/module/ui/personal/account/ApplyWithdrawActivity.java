/*
 * Lets the user enter an amount to withdraw, capped by the balance passed in the launching intent,
 * and forwards it to BindingBankCardActivity. initData reads the balance after initView has bound
 * the views, so the label can show it. The text watcher only recolours the next button, and
 * onClick does the actual checks. Empty text, unparsable text and amounts above the balance each
 * stop with a toast, while a valid amount opens the next screen with the typed text and the
 * balance.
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

public class ApplyWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    private CustomEditText withdraw_value;
    private TextView selelct_all;
    private TextView value_content;
    private Button withdraw_next;
    /**
     * Available balance, read from the "balance" extra. It stays 0 when the extra is absent, and
     * then only amounts of 0 or below pass the check in onClick.
     */
    private float value = 0;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_apply_withdraw);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            value = intent.getFloatExtra("balance", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Concatenation uses Float.toString, so a balance of 100 shows as "100.0" and 12.5 shows
        // as "12.5".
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

        top_text.setText("申请提现");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        selelct_all.setOnClickListener(this);
        withdraw_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        // Only swaps the button background between the bright and light drawables. The button
        // stays clickable either way, so onClick repeats the empty check itself.
        withdraw_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red);
                } else {
                    withdraw_next.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_selelct_all:
                // Fills the field with the balance in Float.toString form, e.g. "100.0".
                // Float.parseFloat reads that back as the same value, so it passes the <= check in
                // the next branch.
                withdraw_value.setText("" + value);
                break;
            case R.id.bt_withdraw_next:
                // Trimmed so that input made only of spaces counts as empty.
                String valuestring = withdraw_value.getText().toString().trim();
                if (valuestring.length() > 0) {
                    //判断输入的金额是否合法：是否超过最大值
                    float changvalur = 0;
                    try {
                        changvalur = Float.parseFloat(valuestring);
                    } catch (Exception e) {
                        toast("请输入你需要提现的金额");
                        // This break leaves the switch, so text such as "abc" or "." shows the
                        // toast and goes no further.
                        break;
                    }
                    // An amount equal to the balance is allowed: with a balance of 50.0, "50"
                    // passes and "50.01" is refused.
                    if (changvalur <= value) {
                        Intent intent = new Intent(ApplyWithdrawActivity.this, BindingBankCardActivity.class);
                        // The extra carries the trimmed text as typed, not the parsed float, so
                        // "050" is forwarded as "050".
                        intent.putExtra("showsearch", valuestring);
                        intent.putExtra("balance", value);
                        startActivity(intent);
                    } else {
                        toast("输入的金额大于可提现的金额。");
                        // Selecting the whole amount lets the next keystroke replace it, and the
                        // keyboard is requested so the user can retype at once.
                        withdraw_value.selectAll();
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.showSoftInput(withdraw_value, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    toast("请输入你需要提现的金额");
                    // The keyboard is requested for the amount field so the user can type straight
                    // after the toast.
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.showSoftInput(withdraw_value, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

        }
    }
}
