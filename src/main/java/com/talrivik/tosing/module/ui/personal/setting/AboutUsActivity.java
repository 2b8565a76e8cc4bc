/*
 * Shows the static About Us screen: onCreate inflates its layout, titles the shared title bar and
 * makes the back arrow close the screen, and handMsg ignores every message.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_about_us);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        top_text.setText("关于我们");
        bt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is given this listener, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
        }
    }
}
