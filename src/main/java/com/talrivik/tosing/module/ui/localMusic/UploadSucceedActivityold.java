/*
 * An earlier upload-success screen with the same title bar and one text view per share target.
 * Each tap only shows a toast naming its target. Two entries touch the clipboard: tv_xinlang
 * copies the current clipboard text into its own label, and tv_fuzhi writes a fixed text into the
 * clipboard. back_last closes the screen.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 旧版上传成功页面
 */

public class UploadSucceedActivityold extends BaseActivity implements View.OnClickListener {
    private TextView      weixin_friend, weixin_quan, qq_friend, qq_kj, xinlang, tv_fuzhi, original_all;
    private Button        to_Listener;
    private ImageView     bt_back;
    private ImageView     bt_right;
    private TextView      right_text, top_text;

    /**
     * No message codes are handled, and nothing in this class posts any.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_uploadsucceed_old);

        initView();
    }


    /**
     * Binds the title bar and the share targets and makes this activity their click listener. The
     * title and home icon are set the same way as on the newer screen.
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        to_Listener = (Button) findViewById(R.id.bt_to_Listener);
        weixin_friend = (TextView) findViewById(R.id.tv_weixin_friend);
        weixin_quan = (TextView) findViewById(R.id.tv_weixin_quan);
        qq_friend = (TextView) findViewById(R.id.tv_qq_friend);
        qq_kj = (TextView) findViewById(R.id.tv_qq_kj);
        xinlang = (TextView) findViewById(R.id.tv_xinlang);
        tv_fuzhi = (TextView) findViewById(R.id.tv_fuzhi);
        original_all = (TextView) findViewById(R.id.tv_original_all);

        to_Listener.setOnClickListener(this);
        weixin_friend.setOnClickListener(this);
        weixin_quan.setOnClickListener(this);
        qq_friend.setOnClickListener(this);
        qq_kj.setOnClickListener(this);
        xinlang.setOnClickListener(this);
        tv_fuzhi.setOnClickListener(this);
        original_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        top_text.setText("上传成功");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.back_home);


        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; most cases only show a toast and start no activity.
        switch (v.getId()) {
            case R.id.bt_to_Listener:
                toast("现在去听听");
                break;
            case R.id.tv_original_all:
                toast("原创排行榜");

                break;
            case R.id.tv_weixin_friend:
                toast("weixin_friend");

                break;
            case R.id.tv_weixin_quan:
                toast("weixin_circle");

                break;
            case R.id.tv_qq_friend:
                toast("QQ好友");

                break;
            case R.id.tv_qq_kj:
                toast("qq_zone");

                break;
            case R.id.tv_xinlang:
                toast("新浪");
                ClipboardManager plaster = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 剪贴板为空时 getText() 返回 null
                CharSequence clipText = plaster.getText();
                if (clipText != null) {
                    // The clipboard text is trimmed and replaces the label text of the tapped
                    // view.
                    String content = clipText.toString().trim();
                    xinlang.setText(content);
                }

                break;
            case R.id.tv_fuzhi:
                toast("复制");

                ClipboardManager cmly = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the text-only setText of android.content.ClipboardManager, which replaces
                // any earlier clipboard content.
                cmly.setText("复制的内容");
                break;
            case R.id.back_last:
                finishActivity();

                break;
            case R.id.back_next://首页
                // Only shows a toast; no home screen is opened.
                toast("回到首页");

                break;

        }
    }


}
