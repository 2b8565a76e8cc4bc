/*
 * Shows a static usage-notes screen with a title bar. onCreate inflates the layout and sets up the
 * views, and onClick acts on two of them: the back arrow closes the screen and the sef_delect_bt1
 * button opens SignActivity.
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
import com.talrivik.tosing.module.ui.personal.SignActivity;
import com.talrivik.tosing.module.ui.personal.adapter.AccountFlowerAdapter;

/**
 * 趣唱币使用说明
 */
public class QuChangBiInformActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back, bt_right;//返回键，新增
    private TextView top_text, right_text, delect_bt1;//标题，右键
    private AccountFlowerAdapter madapter;
    String responsemsg = "请求数据为空";

    @Override
    public void handMsg(Message msg) {
        // Code 0 reruns initData, 1 shows responsemsg and -1 shows a network error toast; all
        // other codes are ignored.
        switch (msg.what) {
            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_quchangbi_infor);
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Both right-hand header views are hidden, so of the listeners set here only the back arrow
     * and sef_delect_bt1 lead to an action in onClick.
     */
    private void initView() {
        madapter = new AccountFlowerAdapter(this);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        delect_bt1 = (TextView) findViewById(R.id.sef_delect_bt1);
        top_text.setText("趣唱币使用说明");
        right_text.setText("上传");
        bt_right.setOnClickListener(this);
        right_text.setVisibility(View.GONE);
        bt_right.setImageResource(R.mipmap.personal_message_top);
        bt_right.setVisibility(View.GONE);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        delect_bt1.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views that have no case here, such as the hidden header views, fall through
        // with no effect.
        switch (view.getId()) {
            case R.id.sef_delect_bt1:
                Intent intent = new Intent(QuChangBiInformActivity.this, SignActivity.class);
                startActivity(intent);
                break;
            case R.id.back_last:
                finishActivity();
                break;
        }
    }
}
