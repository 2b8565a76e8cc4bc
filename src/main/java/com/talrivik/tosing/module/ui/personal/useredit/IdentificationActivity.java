/*
 * Submits the user's real name and ID number. "完成" runs checkInput, which requires a non-empty
 * name and an ID number accepted by RegValUtil.IDCardValidate. realName then sends both through
 * LoginNet.api_realName under the logged-in user's id. The callback posts message 0 and closes the
 * screen on success, posts 1 with the server message as msg.obj on an error code, and posts -1 on
 * network failure.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;
import java.text.ParseException;

import okhttp3.Call;
import okhttp3.Response;

public class IdentificationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;
    private CustomEditText input_name;
    private CustomEditText input_identification;
    private String name;
    private String identification;
    User user;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                toast("提交成功");

                break;
            case 1:
                // Shows the server message carried in obj, or a default text when obj is null or
                // an empty string.
                toast(msg.obj != null && !msg.obj.toString().equals("") ? msg.obj.toString() : "返回数据为空");
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_identification);

        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        input_name = (CustomEditText) findViewById(R.id.et_input_name);
        input_identification = (CustomEditText) findViewById(R.id.et_input_identification);

        top_text.setText("实名认证");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("完成");

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                // Any exception from validation, including ParseException, is only printed, so the
                // user gets no toast in that case.
                try {
                    checkInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are trimmed, so input made only of spaces counts as empty.
     */
    private void checkInput() throws ParseException {
        name = input_name.getText().toString().trim();
        identification = input_identification.getText().toString().trim();
        if (name == null || name.equals("")) {
            toast("请输入您的名称");
        } else {
            if (name == null || name.equals("")) {
                toast("请输入您的名称");
            } else {
                // The request is sent only after IDCardValidate returns true; otherwise the user
                // is asked for a correct ID number.
                if (RegValUtil.IDCardValidate(identification)) {
                    toast("身份证验证成功");
                    realName(name,identification);
                } else {
                    toast("请输入正确的身份证号码");
                }
            }
        }
    }

    /**
     * If getUser_2() returns null, uid stays null after the toast and the request is still sent.
     * The progress dialog is closed in both callbacks.
     */
    public void realName(String name, final String identification) {
        user = new User();
        user = BaseApplication.getUser_2();

        showProgressDialog("正在提交数据..", true);
        String deviceId = "" + AppUtil.getdeviceid(this);
        String uid = null;
        if (user != null) {
            uid = user.getId();
        } else {
            toast("获取不到信息，请确认是否是登录状态。");
        }
        // Effectively-final copy so the anonymous callback can capture it.
        User finalUser = user;
        LoginNet.api_realName(this, uid, name, identification, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                handler.sendEmptyMessageDelayed(-1, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    if (finalUser != null && !finalUser.equals("")) {
                        // The success toast is posted with a one-second delay, and finishActivity
                        // is called right after posting it.
                        handler.sendEmptyMessageDelayed(0, 1000);
                        finishActivity();

                    }
                } else {
                    Object retMsg = JsonParserFirst.getRetMsg(data);
                    // obtainMessage puts the server message in obj, which handMsg case 1 reads.
                    handler.sendMessageDelayed(handler.obtainMessage(1, retMsg), 1000);

                }
            }

        });
    }
}
