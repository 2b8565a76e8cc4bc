/*
 * Shows a screen explaining flowers, with two buttons: one opens DengJiActivity and the other
 * opens FlowerRechargeActivity. onCreate reads the user from BaseApplication, then wires the title
 * bar. It hides the bar's right-side text and icon, so only the back button and the two buttons
 * respond. handMsg maps message codes to a toast, an initData call, or a toast of responsemsg.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.adapter.AccountFlowerAdapter;
import com.talrivik.tosing.module.ui.personal.useredit.DengJiActivity;

public class FlowerInformActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    private TextView delect_bt;
    private TextView delect_bt1;
    private AccountFlowerAdapter madapter;
    User user = null;

    //翻页参数
    private int curPage = 0;
    //请求结果返回的操作
    String responsemsg = "请求数据为空";
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // Message codes: -1 shows a network error, 0 runs initData again, and 1 shows
            // responsemsg.
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
        }
    }

    //初始化的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_myflower_infor);
        //获取用户数据
        BaseApplication bb = (BaseApplication) getApplicationContext().getApplicationContext();
        user = bb.getUser_2();
        //初始化系统控件
        initView();
        //初始化系统数据
        initData();
    }

    //初始化系统数据
    private void initData() {
    }

    //初始化系统控件
    private void initView() {
        //初始化适配器
        madapter = new AccountFlowerAdapter(this);
        //导航栏
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        delect_bt = (TextView) findViewById(R.id.sef_delect_bt);
        delect_bt1 = (TextView) findViewById(R.id.sef_delect_bt1);
        top_text.setText("鲜花使用说明");
        right_text.setText("上传");
        bt_right.setOnClickListener(this);
        // The right text and icon are hidden, so their click listeners cannot fire while they are
        // gone.
        right_text.setVisibility(View.GONE);
        bt_right.setImageResource(R.mipmap.personal_message_top);//设置图标
        bt_right.setVisibility(View.GONE);//隐藏右侧图标
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        delect_bt.setOnClickListener(this);
        delect_bt1.setOnClickListener(this);
    }

    //点击事件的处理方法
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.sef_delect_bt:
                // Each button shows its label as a toast before starting the target screen. This
                // screen stays on the back stack, so pressing back returns here.
                toast("升级赚鲜花");
                Intent intent = new Intent(FlowerInformActivity.this,DengJiActivity.class);
                startActivity(intent);
                break;
            case R.id.sef_delect_bt1:
                toast("鲜花充值");
                Intent in = new Intent(FlowerInformActivity.this,FlowerRechargeActivity.class);
                startActivity(in);
                break;
        }
    }


}
