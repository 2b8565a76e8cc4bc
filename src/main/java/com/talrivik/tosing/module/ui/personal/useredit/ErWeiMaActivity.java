/*
 * Shows the logged-in user's card under a title bar whose back arrow closes the screen. It shows
 * the avatar, the name, the quchang_num label followed by the user's id, and the user's url as
 * plain text. Every field is filled once in onCreate from BaseApplication.getUser_2().
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 我的二维码名片：头像、昵称、趣唱号和我的主页链接（没有二维码库可用，链接以文字显示）。
 */
public class ErWeiMaActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_erweima);
        ImageView back = (ImageView) findViewById(R.id.back_last);
        TextView title = (TextView) findViewById(R.id.center_text);
        CircleImageView head = (CircleImageView) findViewById(R.id.iv_erweima_head);
        TextView name = (TextView) findViewById(R.id.tv_erweima_name);
        TextView myId = (TextView) findViewById(R.id.tv_erweima_id);
        TextView link = (TextView) findViewById(R.id.tv_erweima_link);
        title.setText(R.string.my_erweima);
        back.setOnClickListener(this);

        // Without a cached user the fields keep their layout defaults and a toast explains why;
        // the back arrow is already wired, so the screen can still be left.
        User user = BaseApplication.getUser_2();
        if (user == null) {
            toast("登录信息为空，请确认是否是登录状态。");
            return;
        }
        // Loads the avatar from its url, passing default_icon as the fallback drawable.
        ImageLoader.getImageViewLoad(head, user.getImgHeadUrl(), R.drawable.default_icon);
        name.setText(user.getName());
        myId.setText(getString(R.string.quchang_num) + user.getMyId());
        link.setText(user.getUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            default:
                break;
        }
    }
}
