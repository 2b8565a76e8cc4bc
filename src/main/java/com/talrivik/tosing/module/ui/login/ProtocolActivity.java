/*
 * Shows the registration agreement under the login_protocol_title string, with the back button as
 * its only action.
 */
package com.talrivik.tosing.module.ui.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 注册协议
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    /**
     * No handler messages are used on this page.
     */
    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement text comes entirely from the activity_protocol layout; nothing is loaded
        // here.
        setContentView(R.layout.activity_protocol);
        ImageView bt_back = (ImageView) findViewById(R.id.back_last);
        TextView top_text = (TextView) findViewById(R.id.center_text);
        top_text.setText(R.string.login_protocol_title);
        bt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
        }
    }
}
