/*
 * Edits the logged-in user's signature. onCreate turns a missing extra or the not_set label into
 * an empty starting text and keeps it in signature for comparison. The save text in the title bar
 * drives onClick, which closes, refuses or calls saveSignature. saveSignature sends the text
 * through LoginNet.api_updateInfo, and its callback posts codes that match the cases of handMsg.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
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
 * 修改个性签名。 Extra "signatur": the signature as PersonalInfoEdot shows it (its not-set label
 * when there is none, which starts the box empty). Saving an unchanged text just closes; an empty
 * one is refused; a new one goes to the server and the user it answers replaces the cached one.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private CustomEditText et_signature;
    private String signature;
    /**
     * Text shown for code 1; each failing reply overwrites it with the server's retMsg just before
     * posting 1.
     */
    String responsemsg = "返回数据为空";

    @Override
    public void handMsg(Message msg) {
        // 0 means saved and the screen closes, 1 the server refused, -1 the request itself failed.
        switch (msg.what) {
            case 0:
                toast("修改成功");
                finishActivity();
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
        setContentView(R.layout.activity_personal_signature);
        signature = getIntent().getStringExtra("signatur");
        // Because it is compared with the not_set string, a signature whose text equals that label
        // also starts as an empty box.
        if (signature == null || signature.equals(getString(R.string.not_set))) {
            signature = "";
        }
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        et_signature = (CustomEditText) findViewById(R.id.et_input_signature);

        top_text.setText(R.string.personal_signature);
        // The right-hand title text serves as the save button here.
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(R.string.save);
        et_signature.setText(signature);
        et_signature.setSelection(et_signature.getText().length());

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                String text = et_signature.getText().toString().trim();
                // This check comes first, so an unchanged text sends no request; a box that
                // started empty and is saved empty closes instead of toasting.
                if (text.equals(signature)) {
                    finishActivity();
                } else if (text.length() == 0) {
                    toast("个性签名不能为空");
                } else {
                    saveSignature(text);
                }
                break;
            default:
                break;
        }
    }

    private void saveSignature(String text) {
        User user = BaseApplication.getUser_2();
        if (user == null) {
            toast("获取不到信息，请确认是否是登录状态。");
            return;
        }
        // Both callbacks close this dialog, so every outcome dismisses it.
        showProgressDialog("正在提交数据..", true);
        // Only the fourth text argument carries the new signature; every other field is sent as an
        // empty string.
        LoginNet.api_updateInfo(this, user.getId(), "", "", "", text, "", "", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("修改签名返回结果:" + data);
                if (JsonParserFirst.getRetCode(data) == 0) {
                    // On retCode 0 the reply's "data" object replaces the cached user in memory
                    // and in SharedPrefLogin; a null parse keeps the old user but still posts
                    // success.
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
