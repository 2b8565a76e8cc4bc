/*
 * Withdrawal confirmation screen that fills its three detail TextViews with fixed strings in
 * initData. Its "完成" action opens MyAccountActivityNew and closes this screen. The "balance" extra
 * is read into value but is not used for display. initView runs first because initData writes into
 * the views it binds.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.MyAccountActivityNew;

public class WithdrawDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private TextView withdraw_value, tv_withdraw_bank, withdraw_id;
    //余额

    private float value = 0;
    private String amount_text, bank_text, id_text;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_withdraw_details);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            value = intent.getFloatExtra("balance", 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        amount_text = "123.12";
        bank_text = "示例银行-储蓄卡（8888）";
        id_text = "442011609192316664919";

        // Appends the currency unit to the amount string, giving "123.12元".
        withdraw_value.setText(amount_text + "元");
        tv_withdraw_bank.setText(bank_text);
        withdraw_id.setText(id_text);

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        withdraw_value = (TextView) findViewById(R.id.tv_withdraw_value);
        tv_withdraw_bank = (TextView) findViewById(R.id.tv_withdraw_bank);
        withdraw_id = (TextView) findViewById(R.id.tv_withdraw_id);


        top_text.setText("提现详情");
        // Here right_text is shown and acts as the finish button, unlike the two earlier screens.
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("完成");
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on bt_right reach this switch but match no case.
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                toast("完成");
                // Starts the account screen first and then finishes this one, so the user lands on
                // the account page.
                Intent intent = new Intent(this, MyAccountActivityNew.class);
                startActivity(intent);
                finishActivity();
                break;
        }
    }
}
