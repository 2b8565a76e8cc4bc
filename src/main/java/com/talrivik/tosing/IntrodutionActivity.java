/*
 * Shows the introduction layout and waits for its start button; the click stores the flag, opens
 * HomeActivity, then finishes this screen so Back from the home screen does not lead here again.
 */
package com.talrivik.tosing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 首次启动的介绍页：点“开始”后记下 isFirst=false，再进入首页。
 */
public class IntrodutionActivity extends BaseActivity {

    /**
     * The BaseActivity message hook is left empty because this screen handles no messages.
     */
    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introdution);
        findViewById(R.id.introdution_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes in the background; the flag goes under key "isFirst" in a
                // preferences file of the same name, before the home screen starts.
                getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).apply();
                startActivity(new Intent(IntrodutionActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
