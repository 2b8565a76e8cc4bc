/*
 * Binds a phone number to the logged-in account in two requests, both sent only after RegValUtil
 * accepts the trimmed phone field. "Get code" goes through LoginNet.api_getSmsCode with the shared
 * replyOnly callback; "bind" sends the cached user's id with phone, password and code through
 * LoginNet.api_bdPhone. Each callback stores any server message in responsemsg and posts a numeric
 * code to handler, matching the cases of handMsg. A successful bind also replaces the cached user.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 绑定手机：手机号 → 获取验证码 → 填验证码和登录密码 → 绑定。
 * The code is asked for as for a new phone (type "1"). A successful bind answers the updated
 * user, which replaces the cached one, so the profile shows the phone.
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private EditText et_phone, et_code, et_password;
    private TextView tv_get_code;
    private Button bt_bind;
    /**
     * Text shown for code 1; each failing reply overwrites it with the server's retMsg just before
     * posting 1.
     */
    String responsemsg = "返回数据为空";

    @Override
    public void handMsg(Message msg) {
        // 0 means bind succeeded and the screen closes, 1 the server refused (message in
        // responsemsg), 2 the SMS code was sent, -1 the request itself failed.
        switch (msg.what) {
            case 0:
                toast("绑定成功");
                finishActivity();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                toast("验证码已发送");
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        et_phone = (EditText) findViewById(R.id.et_bind_phone);
        et_code = (EditText) findViewById(R.id.et_bind_code);
        et_password = (EditText) findViewById(R.id.et_bind_password);
        tv_get_code = (TextView) findViewById(R.id.tv_bind_get_code);
        bt_bind = (Button) findViewById(R.id.bt_bind_phone);

        top_text.setText(R.string.bind_phone);
        right_text.setVisibility(View.GONE);
        bt_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        bt_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once per click, because both the code request and the bind need the same trimmed
        // phone.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_bind_get_code:
                if (!RegValUtil.isPhoneNumberValid(phone)) {
                    toast("请输入正确的手机号码");
                } else {
                    getSmsCode(phone);
                }
                break;
            case R.id.bt_bind_phone:
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // The phone is checked again at bind time because it may have been edited after
                // the code was sent; code and password then only need to be non-empty.
                if (!RegValUtil.isPhoneNumberValid(phone)) {
                    toast("请输入正确的手机号码");
                } else if (code.length() == 0) {
                    toast("请输入验证码");
                } else if (password.length() == 0) {
                    toast("请输入密码");
                } else {
                    bindPhone(phone, password, code);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used for code requests: retCode 0 posts 2, any other retCode stores the server message and
     * posts 1, and a transport failure posts -1.
     */
    private final Callback replyOnly = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            handler.sendEmptyMessage(-1);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String data = response.body().string();
            if (JsonParserFirst.getRetCode(data) == 0) {
                handler.sendEmptyMessage(2);
            } else {
                responsemsg = JsonParserFirst.getRetMsg(data);
                handler.sendEmptyMessage(1);
            }
        }
    };

    private void getSmsCode(String phone) {
        LoginNet.api_getSmsCode(this, "1", phone, replyOnly);
    }

    /**
     * Needs the cached logged-in user for its id; without one it toasts and sends nothing.
     */
    private void bindPhone(String phone, String password, String code) {
        User user = BaseApplication.getUser_2();
        if (user == null) {
            toast("获取不到信息，请确认是否是登录状态。");
            return;
        }
        // Both callbacks close this dialog, so every outcome of the request dismisses it.
        showProgressDialog("正在提交数据..", true);
        LoginNet.api_bdPhone(this, user.getId(), phone, password, code, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("绑定手机返回结果:" + data);
                // On retCode 0 the reply's "data" object is parsed as the new user; if that gives
                // null, the old cached user stays but success is still posted.
                if (JsonParserFirst.getRetCode(data) == 0) {
                    User updated = User.objectFromData(data, "data");
                    if (updated != null) {
                        ((BaseApplication) getApplicationContext()).setUser(updated);
                        SharedPrefLogin.getInstance().saveUserToLocal(updated);
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}
