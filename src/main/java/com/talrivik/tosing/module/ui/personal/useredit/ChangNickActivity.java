/*
 * Lets the user edit their nickname. onCreate reads the current name from the intent extra "nick"
 * and shows it selected in the edit field. On save, checkNick normalises the input, compares it
 * with that original and sets ischang; a changed name goes to LoginNet.api_updateInfo with the
 * logged-in user's id. The OkHttp callbacks do not touch views: they post message codes to handler
 * (-1 network failure, 1 server error), and handMsg turns those codes into toasts.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class ChangNickActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the Log.e call in onCreate when reading the intent extra fails.
     */
    String TAG = "ChangNickActivity";
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;

    private CustomEditText et_nick;
    /**
     * Output of checkNick (trimmed, CR/LF removed); this is what changNick submits.
     */
    private String newnick;
    /**
     * Baseline for change detection; if the "nick" extra is absent it stays null, so any non-empty
     * input counts as a change.
     */
    private String nick;

    // -1: 未修改, 0: 昵称为空, 1: 昵称已修改
    private int ischang = -1;
    /**
     * Fallback text for message 1, overwritten with the server's message when
     * JsonParserFirst.getRetMsg succeeds.
     */
    String responsemsg = "不能使用非法字符";

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                toast("修改成功");
                break;
            case 1:
                toast(responsemsg);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_nick_edit);
        Intent intent = getIntent();
        try {
            // A missing extra yields null rather than throwing; the catch only logs, and the
            // screen still opens with an empty field.
            nick = intent.getStringExtra("nick");

        } catch (Exception e) {
            Log.e(TAG, "intent.getStringExtra");
        }
        initView();
        initData();
    }


    private void initData() {
        et_nick.setText(nick);
        // Selecting the whole prefilled name means the first keystroke replaces it instead of
        // appending.
        et_nick.selectAll();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        et_nick = (CustomEditText) findViewById(R.id.et_input_nick);

        top_text.setText(R.string.modify_nickname);
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(R.string.save);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                // Back closes the screen whatever checkNick reports; nothing is submitted from
                // here.
                checkNick();
                if (ischang == 1) {
                    finishActivity();
                } else {
                    finishActivity();
                }
                break;
            // Save has three outcomes: unchanged just closes, empty stays open with a toast, and
            // changed submits the user's own sex, with birthday and remark as empty strings.
            case R.id.back_next_left:
                checkNick();
                switch (ischang) {
                    case -1:
                        finishActivity();
                        break;
                    case 0:
                        toast("你的昵称不能为空。");
                        break;
                    case 1:
                        toast("提交数据，修改昵称");
                        // The user's stored sex "2" is mapped to "女" and anything else to "男",
                        // which changNick maps back to "2" and "1".
                        changNick(newnick, "2".equals(BaseApplication.getUser_2().getSex()) ? "女" : "男", "", "");
                        break;
                }


                break;
        }
    }

    /**
     * Removes every \r and \n, including those inside the text; other whitespace stays. Example:
     * "ab\r\ncd" gives "abcd". A null input gives "".
     */
    public String replaceBlank(String str) {

        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Trims first and then strips line breaks, so " To\nm " becomes "Tom". Equal to nick gives -1
     * and different gives 1. An empty result gives 0 even when it differs, because the length
     * check runs last.
     */
    public void checkNick() {
        String edcontentStr = et_nick.getText().toString().trim();
        newnick = replaceBlank(edcontentStr);

        if (newnick != null) {
            if (!newnick.equals(nick)) {
                ischang = 1;
            } else {
                ischang = -1;
            }
            if (newnick.length() == 0) {
                ischang = 0;
            }
        } else {
            ischang = 0;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The sex argument is reduced to "2" for "女" and to "1" for anything else, including null. The
     * progress dialog opened here is closed in both callbacks.
     */
    public void changNick(String nick,String sex, String birthd, String remark) {
        User user = new User();
        user = BaseApplication.getUser_2();

        showProgressDialog("正在提交数据..", true);
        String deviceId = "" + AppUtil.getdeviceid(this);
        int sexstr = 1;

        if (sex != null && sex.equals("女")) {
            sexstr = 2;
        }
        String uid = null;
        if (user != null) {
            uid = user.getId();
        } else {
            // Only a toast; uid stays null and the request below is still issued.
            toast("获取不到信息，请确认是否是登录状态。");
        }
        // Effectively-final copy so the anonymous callback can capture it.
        User finalUser = user;
        LoginNet.api_updateInfo(this, uid, nick, sexstr + "", birthd, remark, "", "", "",new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                handler.sendEmptyMessageDelayed(-1, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The response body can be read only once, so it is kept in data for both parsing
                // calls.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                // A return code of 0 is treated as success; every other code goes to the error
                // toast.
                if (code == 0) {
                    if (finalUser != null && !finalUser.equals("")) {
                        // Updates the in-memory User from BaseApplication.getUser_2() so later
                        // reads see the new name without a refetch.
                        finalUser.setName(nick);
                        finishActivity();
                    }
                } else {
                    try {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(1, 1000);

                }
            }

        });

    }

}
