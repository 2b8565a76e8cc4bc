/*
 * Drives a password-recovery screen where the user enters an email address, an email verification
 * code and a new password twice. initView binds the views, masks both password fields and attaches
 * text watchers that keep four readiness flags. When all four flags are true, the submit button
 * gets the solid red background, and any field falling below its length switches it back to the
 * light one. Clicks go through onClick: the code button checks the email in getValidCode, and the
 * submit button checks email, then code, then passwords, stopping at the first failure with a
 * toast or a SingDialog.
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
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 找回密码
 */
public class ForgetpwdByemailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initView; et_phone is set up as the email field (email input type and email hint),
     * and et_yzm holds the verification code.
     */
    private CustomEditText et_phone, et_pwd, et_pwd2, et_yzm;//手机号、密码、确认密码、验证码
    private TextView tv_getyzm, top_text;//发送验证码
    private ImageView bt_back, bt_right;//返回按钮
    private Button chang_done;//修改密码完成后进行登录
    /**
     * True means the matching password field is masked, which agrees with the
     * PasswordTransformationMethod that initView sets first; each eye button flips its own flag
     * after every click.
     */
    private boolean isHidden = true, isHidden2 = true;//记录是否显示密码
    /**
     * Written only by the text watchers, each from a minimum length: email at least 11 characters,
     * code at least 4, each password at least 6. They change only the submit button's background;
     * onClick checks the inputs again on its own, so the button reacts to clicks whatever these
     * flags hold.
     */
    private boolean bl_phone = false, bl_yzm = false, bl_pwd1 = false, blpwd2 = false;//记录控件是否满足修改密码的条件
    private ImageButton show_pwd, show_pwd2;
    private RelativeLayout rl_register_phone, rl_register_newpwd;
    private SingDialog singDialog;
    /**
     * Read only by the submit handler, which compares the trimmed code input with it by exact,
     * case-sensitive string equality.
     */
    private String validCode = "1234";
    private int count = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout and would otherwise return null.
        initView();

    }


    /**
     * 初始化view
     */
    private void initView() {

        //输入框
        et_phone = (CustomEditText) findViewById(R.id.login_phone);
        et_pwd = (CustomEditText) findViewById(R.id.login_pdw1);
        et_pwd2 = (CustomEditText) findViewById(R.id.login_pdw2);
        et_yzm = (CustomEditText) findViewById(R.id.login_checknum);

        //按钮、图片、文本框
        tv_getyzm = (TextView) findViewById(R.id.bt_get_check);
        bt_back = (ImageView) findViewById(R.id.back_last);
        bt_right = (ImageView) findViewById(R.id.back_next);
        show_pwd = (ImageButton) findViewById(R.id.button1);
        show_pwd2 = (ImageButton) findViewById(R.id.button2);
        chang_done = (Button) findViewById(R.id.bt_chang_done);
        top_text = (TextView) findViewById(R.id.center_text);

        //设置view属性
        et_phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); //输入类型为邮箱
        et_yzm.setInputType(InputType.TYPE_CLASS_NUMBER);
        show_pwd.setImageResource(R.mipmap.pwd_invisible);
        show_pwd2.setImageResource(R.mipmap.pwd_invisible);
        et_phone.setHint("请输入邮箱");
        top_text.setText("找回密码");
        et_yzm.setHint("请输入邮箱验证码");
        // Both fields start masked, so the initial true values of isHidden and isHidden2 match
        // what is shown.
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//变为密文显示
        et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());//变为密文显示

        // This screen submits with its own button, so the header's forward arrow is removed from
        // the layout rather than just hidden.
        bt_right.setVisibility(View.GONE);  //去掉下一步按钮

        tv_getyzm.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        chang_done.setOnClickListener(this);

        //密码隐藏
        show_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The branch is chosen from the state before the click, and the flag is flipped
                // afterwards so that the next click takes the other branch;
                // HideReturnsTransformationMethod displays the characters as typed.
                if (isHidden) {

                    //设置EditText文本为可见的
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                    show_pwd.setImageResource(R.mipmap.pwd_visible);

                } else {
                    // 设置EditText文本为隐藏的
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                    show_pwd.setImageResource(R.mipmap.pwd_invisible);
                }

                isHidden = !isHidden;
                // Requests a redraw from any thread so the new transformation shows at once.
                et_pwd.postInvalidate();

                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd.getText();
                // Puts the caret after the last character, so for the text "abc123" the selection
                // is set to index 6 and typing continues at the end.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());

                }

            }
        });
        //重复输入密码隐藏
        show_pwd2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same toggle as the first eye button, but with its own flag, so the two fields
                // can be shown or masked independently.
                if (isHidden2) {

                    //设置EditText文本为可见的
                    et_pwd2.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());

                    show_pwd2.setImageResource(R.mipmap.pwd_visible);

                } else {
                    // 设置EditText文本为隐藏的
                    et_pwd2.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    show_pwd2.setImageResource(R.mipmap.pwd_invisible);
                }

                isHidden2 = !isHidden2;
                et_pwd2.postInvalidate();

                // 切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd2.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());

                }

            }
        });
        //判断改变按钮点击时间
        //电话号码
        et_phone.addTextChangedListener(new TextWatcher() {
            //TODO 账号密码格式校验

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 11) {
                    bl_phone = true;

                } else {
                    bl_phone = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                // Checked after every edit, so whichever field becomes ready last turns the button
                // solid red.
                if (bl_phone && bl_yzm && bl_pwd1 && blpwd2) {
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });
        //输入密码
        et_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password of 6 or more characters counts as ready; whether it matches the
                // second field is not checked until submit.
                if (s.length() >= 6) {
                    bl_pwd1 = true;
                } else {
                    bl_pwd1 = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1 && blpwd2) {
                    // The toast is raised on every edit of this field while all four flags stay
                    // true, not just the first time.
                    toast("显示登录按钮");
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });
        //重复密码
        et_pwd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 6-character threshold as the first password field.
                if (s.length() >= 6) {
                    blpwd2 = true;
                } else {
                    blpwd2 = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1 && blpwd2) {
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });
        //验证码
        et_yzm.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four characters make the code ready; longer input still counts as ready here,
                // though submit then compares it exactly with validCode.
                if (s.length() >= 4) {
                    bl_yzm = true;
                } else {
                    bl_yzm = false;
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
                if (bl_phone && bl_yzm && bl_pwd1 && blpwd2) {
                    toast("显示登录按钮");
                    chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
                }
            }
        });
    }

    /**
     * 业务逻辑
     */
    @Override
    public void handMsg(Message msg) {

    }

    /**
     * 获取验证码
     */
    private void getValidCode() {
        // Trimming means input made only of spaces is treated as empty.
        String phoneNum = et_phone.getText().toString().trim();
        if (phoneNum == null || phoneNum.isEmpty()) {
            toast("请填写邮箱");
            // Selects the text, makes the field focusable in touch mode, focuses it and forces the
            // soft keyboard open so the user can type the email at once.
            et_phone.selectAll();
            et_phone.setFocusable(true);
            et_phone.setFocusableInTouchMode(true);
            et_phone.requestFocus();
            et_phone.findFocus();
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);// 显示键盘
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(phoneNum).matches()) {//规则校验
                String message = "邮箱格式不正确,请您正确填写邮箱！";
                /**
                 * 出现警告框，根据需求定制功能
                 */
                    singDialog = new SingDialog(this, "提示", message, "确定",
                            new SingDialog.ConfirmDialogHelper() {
                                @Override
                                public void go() {

                                    et_phone.selectAll();
                                    et_phone.setFocusable(true);
                                    et_phone.setFocusableInTouchMode(true);
                                    et_phone.requestFocus();
                                    et_phone.findFocus();
                                }
                            });
                // The dismiss listener is attached right after show(); when the dialog closes, it
                // asks the input method manager to force the keyboard open again.
                singDialog.show();
                singDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                //弹出键盘
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.SHOW_FORCED);
                            }
                        });
            } else {
                // Reached only for a well-formed address: it reads the device identifier through
                // AppUtil and shows a toast, and the code button's text and enabled state stay as
                // they were.
                AppUtil.getdeviceid(this);//手机唯一标识
                toast("实现网络交互！");
            }
        }
    }


    /**
     * 重置验证码
     */
    private void enableCheckBtn() {
        // Makes the code button clickable again and changes its label to "resend".
        tv_getyzm.setEnabled(true);
        tv_getyzm.setText("重新发送");
    }

    private void disableCheckBtn() {
        // Blocks further taps on the code button until enableCheckBtn runs.
        tv_getyzm.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the code button, the submit button and the
        // back arrow are registered with this listener in initView.
        switch (v.getId()) {
            case R.id.bt_get_check://获取验证码

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, and the failure branches in
                // getValidCode open it again on the email field.
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                //验证电话号码并发送验证码
                getValidCode();
                break;


            case R.id.bt_chang_done://修改完成
                //为空判断
                String num = et_phone.getText().toString().trim();//电话号码
                String yzm = et_yzm.getText().toString().trim();//验证码
                String pwd1 = et_pwd.getText().toString().trim();//输入密码
                String pwd2 = et_pwd2.getText().toString().trim();//重复密码

                // Checks run in the order email, code, passwords; each failure ends with a break
                // that leaves the whole switch, so only the first problem is reported.
                if (num != null && !num.equals("")) {

                    if (!Patterns.EMAIL_ADDRESS.matcher(num).matches()) {
                        String message1 = "邮箱格式不正确,请您正确填写邮箱！";
                        singDialog = new SingDialog(this, "提示", message1, "确定",
                                new SingDialog.ConfirmDialogHelper() {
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
                        singDialog
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        //弹出键盘
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.SHOW_FORCED);
                                    }
                                });
                        // This break sits inside an if but ends the switch case, which stops the
                        // code and password checks from running after an email error.
                        break;
                    }

                } else {
                    toast("请您输入邮箱");
                    et_phone.selectAll();
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                    et_phone.findFocus();

                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.SHOW_FORCED);
                    break;
                }

                if (yzm != null && !yzm.equals("")) {
                    // The comparison is made after trimming, so an input of "12 " is compared as
                    // "12"; any difference, including extra digits, opens the code-error dialog.
                    if (validCode == null || !validCode.equals(yzm)) {
                        String message1 = "验证码错误,请输入正确的验证码！";
                        singDialog = new SingDialog(this, "提示", message1, "确定",
                                new SingDialog.ConfirmDialogHelper() {
                                    @Override
                                    public void go() {
                                        // The code dialog's go() focuses the code field with its
                                        // text selected, and its dismiss listener forces the
                                        // keyboard open again.
                                        et_yzm.selectAll();
                                        et_yzm.setFocusable(true);
                                        et_yzm.setFocusableInTouchMode(true);
                                        et_yzm.requestFocus();
                                        et_yzm.findFocus();
                                    }
                                });
                        singDialog.show();
                        singDialog
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        //弹出键盘
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.toggleSoftInput(R.id.login_checknum, InputMethodManager.SHOW_FORCED);
                                    }
                                });
                        break;
                    }
                } else {
                    // An empty code stops the flow here and focuses the code field with the
                    // keyboard forced open.
                    toast("验证码不能为空");
                    et_yzm.selectAll();
                    et_yzm.setFocusable(true);
                    et_yzm.setFocusableInTouchMode(true);
                    et_yzm.requestFocus();
                    et_yzm.findFocus();
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(R.id.login_checknum, InputMethodManager.SHOW_FORCED);

                    //获取焦点
                    break;
                }

                // Both password fields must be non-empty before they are compared.
                if (pwd1 != null && !pwd1.equals("") && pwd2 != null && !pwd2.equals("")) {

                    // Since the two strings must be equal to get past this check, RegValUtil.ispwd
                    // is applied to pwd1 only.
                    if (!pwd1.equals(pwd2)) {
                        toast("两次输入的密码长度不一致");
                        break;
                    } else {
                        if (!RegValUtil.ispwd(pwd1)) {
                            toast("您输入的密码长度不符");
                            break;
                        } else {
                            // This is the only path that passes every check, and it just shows a
                            // toast before the break below.
                            toast("提交数据");
                            // TODO 输规则校验
                        }
                    }
                } else {
                    toast("密码不能为空");
                    break;
                }

                break;
            // The back arrow closes the screen through finishActivity, which comes from
            // BaseActivity.
            case R.id.back_last://退出会话生命周期
                finishActivity();
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        // Only the superclass behaviour runs; this screen keeps no state that needs saving or
        // restoring on resume.
        super.onResume();

    }


    @Override
    public void onPause() {
        // Only the superclass behaviour runs on pause as well.
        super.onPause();

    }
}
