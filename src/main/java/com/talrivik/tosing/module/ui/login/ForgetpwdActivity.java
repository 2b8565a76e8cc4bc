/*
 * Runs the password-reset screen: a phone number, an SMS code and a new password entered twice.
 * Four text watchers each keep one readiness flag and repaint the submit button when its field
 * crosses a minimum length. Tapping the code link validates the phone number, calls
 * LoginNet.api_getSmsCode and, on success, starts a countdown driven by delayed messages that
 * handMsg handles. Tapping the submit button runs an ordered chain of checks and then calls
 * LoginNet.api_forgetpwd, which closes the screen on success or reports the server's message
 * through handMsg. The flag tv_getyzm_boolean is shared between the click handler, both network
 * callbacks and the countdown, so that only one code request runs at a time.
 */
package com.talrivik.tosing.module.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Also serves as the click listener for the back image, the code link and the submit button; the
 * two eye buttons use their own anonymous listeners.
 */
public class ForgetpwdActivity extends BaseActivity  implements View.OnClickListener{


    private CustomEditText et_phone; //用户名
    private CustomEditText et_pwd; //第一次密码
    private CustomEditText et_pwd2; //第二次密码
    private CustomEditText et_yzm; //验证码
    private TextView tv_getyzm; //获取验证码
    private ImageView bt_back; //返回Top
    private ImageView bt_right;
    private ImageButton show_pwd,show_pwd2; //明文显示密码
    /**
     * True means the matching password field is masked; each eye button flips its own flag after
     * switching the transformation.
     */
    private boolean isHidden = true,isHidden2 = true; //标记默认为隐藏状态密码
    private Button chang_done;
    private TextView top_text;
    /**
     * Lazily built in getValidCode and reused there, but the submit path assigns a fresh dialog to
     * this field each time its phone check fails.
     */
    private SingDialog singDialog;
    /**
     * Each of these four flags is true once its field reaches its minimum length (phone 11, code
     * 4, each password 6); only when all four are true does the submit button get the full red
     * background.
     */
    private boolean bl_phone = false;
    private boolean bl_yzm = false;
    private boolean bl_pwd1 = false;
    private boolean blpwd2 = false;
    private RelativeLayout rl_register_phone,rl_register_newpwd;
    /**
     * Carries the server's error text from the reset callback to handMsg case 1, which shows it as
     * a toast.
     */
    String responsemsg = "返回数据为空";
    /**
     * Gate for the code link: a tap is accepted only while this is true, and it is set back to
     * true after a validation failure, a network failure, an error reply or the end of the
     * countdown.
     */
    private boolean tv_getyzm_boolean = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initView();
    }

    /**
     * Binds the views, sets the initial masked and hint state, and registers every listener;
     * onCreate calls it right after setContentView, so the views exist when they are looked up.
     */
    private void initView() {
        et_phone = (CustomEditText) findViewById(R.id.login_phone);
        et_pwd = (CustomEditText) findViewById(R.id.login_pdw1);
        et_pwd2 = (CustomEditText) findViewById(R.id.login_pdw2);
        et_yzm = (CustomEditText) findViewById(R.id.login_checknum);
        tv_getyzm = (TextView) findViewById(R.id.bt_get_check);
        bt_back = (ImageView) findViewById(R.id.back_last);
        bt_right =(ImageView) findViewById(R.id.back_next);
        show_pwd = (ImageButton) findViewById(R.id.button1);
        show_pwd2 = (ImageButton) findViewById(R.id.button2);
        chang_done = (Button) findViewById(R.id.bt_chang_done);
        top_text = (TextView) findViewById(R.id.center_text);

        // Number-only keyboards for the phone and code fields; the password fields keep the
        // layout's input type and are masked just below.
        et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_yzm.setInputType(InputType.TYPE_CLASS_NUMBER);
        show_pwd.setImageResource(R.mipmap.pwd_invisible);
        show_pwd2.setImageResource(R.mipmap.pwd_invisible);
        et_phone.setHint("请输入手机号");
        top_text.setText("找回密码");
        et_yzm.setHint("请输入短信验证码");


        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The right-hand header image has no role on this screen, so it is hidden rather than
        // given a listener.
        bt_right.setVisibility(View.GONE);
        tv_getyzm.setOnClickListener(this);
        bt_back.setOnClickListener(this);

        chang_done.setOnClickListener(this);

        // Switches the first password between plain and masked text and swaps the eye icon to
        // match the new state.
        show_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidden) {
                    //设置EditText文本为可见的
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    show_pwd.setImageResource(R.mipmap.pwd_visible);
                } else{
                    //设置EditText文本为隐藏的
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    show_pwd.setImageResource(R.mipmap.pwd_invisible);
                }
                // Flipped after the branch, so the branch reads the state from before the tap:
                // hidden becomes visible, and the other way round.
                isHidden = !isHidden;
                et_pwd.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd.getText();
                // Only Spannable text can carry a selection, so the caret is moved only in that
                // case.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // Same toggle as above, applied to the confirmation field with its own icon and flag.
        show_pwd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidden2) {
                    //设置EditText文本为可见的
                    et_pwd2.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    show_pwd2.setImageResource(R.mipmap.pwd_visible);
                } else{
                    //设置EditText文本为隐藏的
                    et_pwd2.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    show_pwd2.setImageResource(R.mipmap.pwd_invisible);
                }
                isHidden2= !isHidden2;
                et_pwd2.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd2.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        // Repaints the submit button as the phone text changes; no input is rejected here, since
        // the real checks run on submit.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eleven characters count as a full number; for example, ten digits clears
                // bl_phone and shows the light background.
                if (s.length() >= 11){
                    bl_phone = true;
                }else{
                    bl_phone = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                // Checked after every change, so whichever field completes last turns the button
                // full red.
                if (bl_phone && bl_yzm && bl_pwd1&&blpwd2){
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });

        // Same pattern for the first password with a six-character minimum.
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 6){
                    bl_pwd1 = true;
                }else{
                    bl_pwd1 = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1&&blpwd2){
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });

        // Same pattern for the confirmation password with a six-character minimum.
        et_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 6){
                    blpwd2 = true;
                }else{
                    blpwd2 = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1&&blpwd2){
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });

        et_yzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code of four or more characters counts as ready; for example, entering "123"
                // keeps the button light.
                if (s.length()>=4){
                    bl_yzm =true;
                }else{
                    bl_yzm =false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1&&blpwd2){
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private String   validCode = "1234";
    /**
     * Seconds left in the resend countdown; handMsg counts it down once per second and puts it
     * back to 60 when it hits zero.
     */
    private int count = 60;
    /**
     * Validates the phone number before asking for a code; on every early return it reopens the
     * gate, because onClick has already closed it.
     */
    private void getValidCode(){
        String phone = et_phone.getText().toString().trim();
        // Empty after trimming: the phone field gets focus and selection, and the soft keyboard is
        // toggled so the user can type at once.
        if(phone == null || phone.isEmpty()){
            toast("请填写手机号码");
            et_phone.selectAll();
            et_phone.setFocusable(true);
            et_phone.setFocusableInTouchMode(true);
            et_phone.requestFocus();
            et_phone.findFocus();
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            tv_getyzm_boolean = true;
            return ;
        }
        if (!RegValUtil.isPhoneNumberValid(phone)) {
            String    message1 =  "手机号格式不正确,请您正确填写电话号码！";
            // Built once and kept, so later failed checks here show the same dialog; confirming it
            // refocuses and selects the phone field.
            if (singDialog ==null){
                singDialog = new SingDialog(this, "提示", message1, "确定", new SingDialog.ConfirmDialogHelper() {
                    @Override
                    public void go() {
                        et_phone.selectAll();
                        et_phone.setFocusable(true);
                        et_phone.setFocusableInTouchMode(true);
                        et_phone.requestFocus();
                        et_phone.findFocus();
                    }
                });
            }

            singDialog.show();
            // The dismiss listener is set after show on every failure and toggles the keyboard
            // when the dialog closes.
            singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            tv_getyzm_boolean = true;
            return ;
        }
        AppUtil.getdeviceid(this);
        // Passes the literal "2" as the content argument together with the trimmed phone number.
        handApi_getSmsCode("2",phone);
    }

    private void enableCheckBtn() {
        tv_getyzm.setEnabled(true);
        tv_getyzm.setText("重新发送");
    }

    private void disableCheckBtn() {
        tv_getyzm.setEnabled(false);
    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id; the eye buttons are not handled here because they have their own
        // listeners.
        switch (v.getId()){
            case R.id.back_last: //点击返回按钮
                finishActivity();
                break;
            case R.id.bt_get_check:
                // Closes the gate before any work, so repeated taps are ignored until a failure
                // path or the countdown reopens it.
                if (tv_getyzm_boolean) {
                    tv_getyzm_boolean = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0); // 隐藏键盘
                    getValidCode();
                }
                break;
            case R.id.bt_chang_done://点击重设密码

                        // All four values are trimmed, so surrounding spaces neither count toward
                        // the checks nor reach the server.
                        String phone = et_phone.getText().toString().trim();
                        String yzm = et_yzm.getText().toString().trim();
                        String pwd1 = et_pwd.getText().toString().trim();
                        String pwd2 = et_pwd2.getText().toString().trim();

                        // The checks run in a fixed order and each stops at the first failure:
                        // empty phone, phone format, empty code, RegValUtil.isDigit2isLetter on
                        // the first password, empty passwords, mismatch, then RegValUtil.ispwd
                        // length.
                        if (phone == null || phone.equals("")){
                            toast("请您输入手机号码");
                            et_phone.selectAll();
                            et_phone.setFocusable(true);
                            et_phone.setFocusableInTouchMode(true);
                            et_phone.requestFocus();
                            et_phone.findFocus();
                            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
                            return;
                        }

                        if (!RegValUtil.isPhoneNumberValid(phone)) {
                            String    message1 =  "手机号格式不正确,请您正确填写电话号码！";
                                // Unlike getValidCode, this path always builds a new dialog and
                                // overwrites the shared field with it.
                                singDialog = new SingDialog(this, "提示", message1, "确定", new SingDialog.ConfirmDialogHelper() {
                                    @Override
                                    public void go() {
                                        et_phone.selectAll();
                                        et_phone.setFocusable(true);
                                        et_phone.setFocusableInTouchMode(true);
                                        et_phone.requestFocus();
                                        et_phone.findFocus();
                                    }
                                });
                            singDialog.show();
                            singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            });
                            return;
                        }
                        if (yzm == null || yzm.equals("")){
                            toast("验证码不能为空");
                            et_yzm.selectAll();
                            et_yzm.setFocusable(true);
                            et_yzm.setFocusableInTouchMode(true);
                            et_yzm.requestFocus();
                            et_yzm.findFocus();
                            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(R.id.login_checknum, InputMethodManager.HIDE_NOT_ALWAYS);
                            return;
                        }

                        if (!RegValUtil.isDigit2isLetter(pwd1)) {
                            toast("密码为6--12位数字+字母组合");
                            return;
                        }
                        // Reached only after the first password has passed
                        // RegValUtil.isDigit2isLetter, so in practice this mainly catches an empty
                        // confirmation field.
                        if (pwd1 == null || pwd1.equals("")||pwd2 == null || pwd2.equals("")){
                            toast("密码不能为空");
                            return;
                        }
                        // Compares the trimmed strings, so "abc123" and "abc123 " match, while
                        // "abc123" and "abc124" stop here with a toast.
                        if (!pwd1.equals(pwd2)){
                            toast("两次输入的密码不一致");
                            return;
                        }

                        // The final length rule runs only once both entries are known to be equal.
                        if (!RegValUtil.ispwd(pwd1)) {
                            toast("您输入的密码长度不符");
                            return;
                        }

                        //开始进行密码重置
                        handApi_forgetpwd(phone,pwd1,yzm);
                break;
        }
    }

    /**
     * Sends the reset request; the validCode parameter here is the code the user typed, which
     * hides the field of the same name.
     */
    private void handApi_forgetpwd(String phone, String pwd, String validCode){
        showProgressDialog("正在登录",true);
        String deviceId = ""+AppUtil.getdeviceid(this);
        LoginNet.api_forgetpwd(this, phone, pwd, validCode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // On network failure the progress dialog is closed and the user is told through
                // handler message -1.
                closeProgressDialog();
                // The error is shown through a delayed message handled as case -1 in handMsg.
                handler.sendEmptyMessageDelayed(-1,100);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:"+data);
                // JsonParserFirst.getRetCode reads the result code from the reply; 0 means success
                // and closes the screen with no further message.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0){
                    finishActivity();
                }else {
                    // The message is stored before the message is sent, so handMsg case 1 reads
                    // the server's text, not the default.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1,100);
                }

            }
        });
    }



    /**
     * 获取短信验证码
     * @param content
     * @param mobile
     */
    private void handApi_getSmsCode(String content, final String mobile){
        // Shows the progress dialog while the code request is in flight; both callbacks close it
        // before doing anything else.
        showProgressDialog("正在登录",true);
        LoginNet.api_getSmsCode(this,content,mobile, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // Reopens the gate so the user can try again after a network failure.
                tv_getyzm_boolean = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:"+data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0){
                    // Starts the countdown one second after a successful send; each 101 message
                    // schedules the next until count reaches zero.
                    handler.sendEmptyMessageDelayed(101,1000);
                }else {
                    // On an error reply the gate reopens and the server's message is shown
                    // directly as a toast.
                    tv_getyzm_boolean = true;
                    String meg = JsonParserFirst.getRetMsg(data);
                    toast(meg);
                }

            }
        });
    }


    /**
     * Handles the message codes this class sends: -1 for a failed reset request, 1 for a rejected
     * reset with responsemsg, and 101 for each countdown tick.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
            case 0:
                toast("登录成功");
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast(responsemsg);
                break;
            case 101:
                // Trace from count = 60: the first tick shows "59秒" and the next ticks show 58
                // down to 1; the sixtieth tick reaches 0, resets count to 60 and reopens the link.
                count--;
                // Only at zero is the gate reopened; before that the flag stays false, so taps on
                // the link are ignored while the seconds are shown.
                if(count == 0){
                    count = 60;
                    tv_getyzm.setText("重新发送");
                    tv_getyzm_boolean =true;
                }else{
                    tv_getyzm.setText(count+"秒");
                    handler.sendEmptyMessageDelayed(101, 1000);
                }
                break;
        }

    }

}
