/*
 * Screen for replying to one comment. onCreate reads the comment's extras, initView sets up the
 * title bar and a character counter, initData shows the comment, and the send button calls
 * sendReply. sendReply posts through OriginrNet.api_comment. Its okhttp callback stores the server
 * message in responsemsg and sends a what-code through handler, and handMsg maps that code to a
 * toast, closing the screen on success.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 回复评论：上方是被回复的评论（extras yc_id 评论id、yc_imagerurl、yc_name、yc_times、yc_content），
 * 下方输入回复内容（最多100字），发送成功后关闭，回复列表回到前台时重新加载。
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown when the avatar URL is null or empty; it is also passed to ImageLoader along with the
     * URL.
     */
    private int ImageOnFail = R.drawable.default_icon;
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private CircleImageView showimager;
    private TextView user_name;
    private TextView times;
    private BQMMMessageText content;
    private EditText ed_content;
    private TextView show_count;

    private String yc_id;
    private String yc_imagerurl;
    private String yc_name;
    private String yc_times;
    private String yc_content;
    /**
     * Written on the okhttp thread before the message is sent and read in handMsg; it stays null
     * until the first response arrives.
     */
    String responsemsg = null;

    /**
     * -1 网络异常，0 回复成功（提示后关闭），1 服务器拒绝（提示原因）
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                // Code -1 comes only from onFailure, so responsemsg is not used because no body
                // arrived.
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                toast(responsemsg);
                finishActivity();
                break;
            case 1:
                toast(responsemsg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_reply);
        Intent intent = getIntent();
        yc_id = intent.getStringExtra("yc_id");
        yc_imagerurl = intent.getStringExtra("yc_imagerurl");
        yc_name = intent.getStringExtra("yc_name");
        yc_times = intent.getStringExtra("yc_times");
        yc_content = intent.getStringExtra("yc_content");
        initView();
        initData();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        // The title bar's right-hand text view is made visible and used as the send button;
        // onClick switches on its id.
        right_text = (TextView) findViewById(R.id.back_next_left);
        showimager = (CircleImageView) findViewById(R.id.showimager);
        user_name = (TextView) findViewById(R.id.tv_name);
        times = (TextView) findViewById(R.id.tv_times);
        content = (BQMMMessageText) findViewById(R.id.tv_content);
        ed_content = (EditText) findViewById(R.id.edit_centent);
        show_count = (TextView) findViewById(R.id.tv_show_count);

        top_text.setText("回复");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("发送");
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);

        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length over 100; for example, 37 characters shows
                // "37/100". The watcher only displays the count and does not cut the text.
                show_count.setText(s.length() + "/100");
            }
        });
    }

    /**
     * 被回复的评论
     */
    private void initData() {
        user_name.setText(yc_name);
        // The raw time extra is formatted by DateUtil.getQuChangData before it is shown.
        times.setText(DateUtil.getQuChangData(yc_times));
        // The view is not focusable, so the read-only comment cannot take focus away from the
        // reply field.
        content.setFocusable(false);
        BQMMUtil.showTextContent(content, yc_content);
        // Both null and empty URLs fall back to the default icon without starting a load.
        if (yc_imagerurl != null && !yc_imagerurl.equals("")) {
            ImageLoader.getImageViewLoad(showimager, yc_imagerurl, ImageOnFail);
        } else {
            showimager.setImageResource(ImageOnFail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                // The text is trimmed first, so input made only of whitespace counts as empty and
                // sendReply rejects it.
                sendReply(ed_content.getText().toString().trim());
                break;
        }
    }

    /**
     * 回复也走评论接口：id 是评论的 id 时服务器把它记为这条评论的回复。
     */
    private void sendReply(String replyStr) {
        if (replyStr.equals("")) {
            toast("请输入回复内容");
            return;
        }
        User user = BaseApplication.getUser_2();
        if (user == null) {
            // Not logged in: the login dialog is shown and nothing is sent.
            LoginedDialog.loginedcheck(this);
            return;
        }
        // The dialog opens before the request, and both callbacks close it.
        showProgressDialog("正在发送..", true);
        OriginrNet.api_comment(this, yc_id, user.getId(), "", replyStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed before the body is read, so the dialog goes away even if reading the body
                // throws.
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("回复返回结果:" + data);
                // The message is stored for both outcomes: it is the success text on code 0 and
                // the reason on any other code.
                responsemsg = JsonParserFirst.getRetMsg(data);
                if (JsonParserFirst.getRetCode(data) == 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}
