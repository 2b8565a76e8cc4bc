/*
 * Shows the installed app's name, version name and version code under a title bar whose back arrow
 * closes the screen. The version is read once in onCreate from the package manager's entry for
 * this app's own package.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 版本信息：显示安装包的版本名和版本号
 */
public class VersionInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text;
    private TextView version_name;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_version_info);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        version_name = (TextView) findViewById(R.id.tv_version_name);
        top_text.setText("版本信息");
        bt_back.setOnClickListener(this);
        // getPackageInfo declares a checked NameNotFoundException; any exception here only prints
        // its trace and leaves the version line as the layout set it.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Version name 2.1 with code 7 gives the app name followed by " V2.1（7）", with
            // full-width brackets around the code.
            version_name.setText(getString(R.string.app_name) + " V" + info.versionName + "（" + info.versionCode + "）");
        } catch (Exception e) {
            e.printStackTrace();
        }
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
