/*
 * Login screen that checks a phone number and password on the device, sends them to the server,
 * then fetches the user's personal settings before closing. Clicks go to onClick, which validates
 * the input in a fixed order and calls handApi_login only when every check passes. The two network
 * callbacks never show toasts or close the screen themselves. Instead they post message codes
 * through the inherited handler, and handMsg acts on those codes. The fields user, personset and
 * responsemsg carry each response over to handMsg and to getPersonSetData, so the login call must
 * finish before the settings call can start.
 */
package com.talrivik.tosing.module.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.ViewUtil;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.PersonSet;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar views: the back arrow, the centre title, and a right-hand button that initView
     * hides.
     */
    private ImageView bt_back;
    private TextView top_text;
    private ImageView bt_right;


    private ImageButton show_pwd;//密码可见不可见
    private CustomEditText et_phone;//手机
    private CustomEditText et_pwd;//密码
    private TextView forget_pwd_show;//忘记密码
    private Button bt_login;//登录
    private SingDialog singDialog;

    /**
     * True while the password is masked; it matches the masked mode and the invisible-eye icon
     * that initView sets at start-up, and each tap on show_pwd flips it.
     */
    private boolean isHidden = true;//显示隐藏密码标识符

    /**
     * Filled from the submitted phone and password only after the server accepts the login.
     */
    private String login_phone = null;
    private String login_pwd = null;


    /**
     * Set from the login response in handApi_login; handMsg case 0 saves it, and getPersonSetData
     * reads its id.
     */
    private User user = null;//用户信息类
    private PersonSet personset=null;
    /**
     * Server error text saved before code 1 is posted so handMsg can toast it; the settings
     * request also writes it on failure, but code 2 does not show it.
     */
    String responsemsg = null;  //登录的响应信息
    @Override
    public void handMsg(Message msg) {
        // Codes: -1 means the login request failed on the network; 0 means login succeeded; 1
        // means the server rejected the login; 2 means the settings request has ended, whatever
        // its result.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            // The screen does not close here; it closes only when the settings request posts code
            // 2, so an empty user id leaves the screen open.
            case 0://保存当前用户信息，为了自动登录，
                if (user != null) {
                    SharedPrefLogin.getInstance().saveUserToLocal(user);
                    LogUtils.sysout("保存user数据，为了自动登录");
                }
                getPersonSetData();

                break;
            case 1://返回数据的时候，服务器返回错误
                toast(responsemsg);
                // Code 2 arrives after a successful settings fetch, a server error or a network
                // failure alike, so the screen closes in every one of these cases.
                break; case 2://个人信息获取
               finishActivity();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run after setContentView, because every findViewById lookup needs the
        // inflated layout.
        initView();
        initData();

    }

    private void initData() {

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        show_pwd = (ImageButton) findViewById(R.id.button);//密码是否显示
        et_phone = (CustomEditText) findViewById(R.id.login_phone);//手机
        et_pwd = (CustomEditText) findViewById(R.id.login_pdw);//密码
        forget_pwd_show = (TextView) findViewById(R.id.login_forgetpwd);//忘记密码
        bt_login = (Button) findViewById(R.id.bt_login_login);//登录

        // Shows a numeric keypad for the phone field.
        et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        show_pwd.setImageResource(R.mipmap.pwd_invisible);
        top_text.setText("已有账号登录");
        // Starts masked to match isHidden = true and the pwd_invisible icon set above.
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//密码显示变成隐藏状态
        bt_right.setVisibility(View.GONE);

        bt_back.setOnClickListener(this);
        forget_pwd_show.setOnClickListener(this);
        bt_login.setOnClickListener(this);

        // Both hints go through ViewUtil with a size argument of 16.
        ViewUtil.setHintSize(et_phone,"请输入账号",16);
        ViewUtil.setHintSize(et_pwd,"请输入密码",16);
         //密码的可见不可见
        show_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While masked, the first tap switches to plain text and the visible-eye icon, and
                // the next tap switches back.
                if (isHidden) {  //就切换成可见
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_pwd.setImageResource(R.mipmap.pwd_visible);
                } else {
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_pwd.setImageResource(R.mipmap.pwd_invisible);
                }
                isHidden = !isHidden;
                // Requests a redraw so the new transformation takes effect straight away.
                et_pwd.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_pwd.getText();
                // Moves the caret to the end after the switch; the cast is guarded so the move
                // only happens when the text is Spannable.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });//密码可见不可见
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns full red only when the phone has at least 11 characters and the
                // trimmed password at least 6. With an 11-digit phone and the password "abc",
                // neither branch sets a background, so the button keeps the shade it already had.
                if (s.length() >= 11) {
                 String pwd=et_pwd.getText().toString().trim();
                    if(pwd.length()>=6){
                        //登录按钮变红
                        bt_login.setBackgroundResource(R.drawable.shape_both_red_red);
                    }
                } else {
                    //变浅
                    bt_login.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
            }
        });//手机输入监听
        // Mirrors the phone watcher, so typing in either field re-checks both lengths.
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password of 6 or more characters turns the button red only if the trimmed
                // phone also has at least 11 characters; a password under 6 always sets the light
                // background.
                if (s.length() >= 6) {
                    String phone=et_phone.getText().toString().trim();
                    if(phone.length()>=11){
                        bt_login.setBackgroundResource(R.drawable.shape_both_red_red);
                    }
                } else {
                    bt_login.setBackgroundResource(R.drawable.shape_both_red_red_light);
                }
            }
        });//密码监视

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //更新EditText控件文字
            et_pwd.setText(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_pwd.getSelectionStart();
            editEnd = et_pwd.getSelectionEnd();

            int tempSelection = editStart;
            if (temp.length() > 10) {
                //超过字符则删除
                toast("你输入的字数已经超过了限制！");
                s.delete(editStart - 1, editEnd);
                tempSelection = editStart;
                et_pwd.setText(s);
                et_pwd.setSelection(tempSelection);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // One InputMethodManager is used to hide the keyboard for both fields before validation
        // runs.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.bt_login_login://登录
                // Values are trimmed and never null, because toString is applied to the field
                // text. The checks run in order: empty phone, invalid phone, empty password,
                // invalid password. Only the first failure is reported, and the request is sent
                // only when none fails.
                final String phone = et_phone.getText().toString().trim();
                final String pwd = et_pwd.getText().toString().trim();
                //点击登录,则隐藏键盘
                imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
                // An empty phone gets a toast, focus on the phone field and the soft keyboard.
                if (phone == null || phone.equals("")) {
                    toast("账号未填写完成。");
                    et_phone.selectAll();
                    et_phone.setFocusable(true);
                    et_phone.setFocusableInTouchMode(true);
                    et_phone.requestFocus();
                    et_phone.findFocus();
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.showSoftInput(et_phone, InputMethodManager.SHOW_IMPLICIT);
                } else if (!RegValUtil.isPhoneNumberValid(phone)) {
                    String message = "请输入正确的手机号码！";
                    //构建提示窗口信息
                    singDialog = new SingDialog(this, "提示", message,
                            "确定", new SingDialog.ConfirmDialogHelper() {
                        @Override
                        public void go() {
                            //选中手机号框的所有内容并获取焦点
                            et_phone.selectAll();
                            et_phone.setFocusable(true);
                            et_phone.setFocusableInTouchMode(true);
                            et_phone.requestFocus();
                            et_phone.findFocus();
                        }
                    });
                    singDialog.show();
                    //弹出输入法
                    singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm2.showSoftInput(et_phone, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                } else if (pwd == null || pwd.equals("")) {

                    toast("密码不能为空");
                    et_pwd.setFocusable(true);
                    et_pwd.setFocusableInTouchMode(true);
                    et_pwd.requestFocus();
                    et_pwd.findFocus();
                    InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm2.showSoftInput(et_pwd, InputMethodManager.SHOW_IMPLICIT);
                } else if (!RegValUtil.ispwd(pwd)) {
                    String message = "密码输入错误。";
                    //构建提示窗口信息
                    singDialog = new SingDialog(this, "提示", message,
                            "确定", new SingDialog.ConfirmDialogHelper() {
                        @Override
                        public void go() {
                            //选中密码框的所有内容并获取焦点
                            et_pwd.selectAll();
                            et_pwd.setFocusable(true);
                            et_pwd.setFocusableInTouchMode(true);
                            et_pwd.requestFocus();
                            et_pwd.findFocus();
                        }
                    });
                    singDialog.show();
                    //弹出输入法
                    singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm2.showSoftInput(et_pwd, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                } else {
                    // Reached only when all four checks have passed.
                    handApi_login(phone, pwd);

                }
                break;
            // Both ids open ForgetpwdActivity without closing the login screen.
            case R.id.login_forgetpwd://忘记密码
            case R.id.login_other_forgetpwd:
                Intent intent=new Intent(this, ForgetpwdActivity.class);
                startActivity(intent);//打开修改密码的界面
                break;
            // The title-bar back arrow closes the screen through finishActivity.
            case R.id.back_last:
                finishActivity();
                break;
        }
    }

    /**
     * 发起登录请求，成功后保存用户信息并绑定推送
     */
    private void handApi_login(final String phone, final String pwd) {

        //弹出忙碌对话框
        showProgressDialog("正在登录", true);
        LoginNet.api_LoginByPhone(this, phone, pwd, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // A network failure posts code -1 after 10 ms, and handMsg turns it into a toast.
                handler.sendEmptyMessageDelayed(-1, 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The body string can be read only once, so it is kept in data for both parsing
                // and logging.
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                // A return code of 0 means success; any other value takes the error branch, which
                // reads the server message.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // Builds the User from the response's "data" field.
                    user = User.objectFromData(data, "data");
                    LogUtils.sysout("登录返回结果:" + user);
                    if (user != null && !user.equals("")) {
                        ((BaseApplication) getApplicationContext()).setUser(user);
                        // Besides storing the user in the application object, this marks the app
                        // as logged in through a static flag.
                        BaseApplication.setIslogined(true);
                        login_phone = phone;
                        login_pwd = pwd;
                        //登录成功重新加载推送服务，同时将服务和用户进行绑定
                        if(user!=null)
                        {
                            // Restarts the JPush service and sets the alias to the user id, so
                            // pushes reach this user.
                            JPushManager.getInstance().resumeJPush();
                            JPushManager.getInstance().setAlias(user.getId());
                        }
                        // Records the sign-in with Umeng analytics under the phone number.
                        MobclickAgent.onProfileSignIn(phone);
                       // Code 0 makes handMsg save the user and start the settings request.
                       handler.sendEmptyMessageDelayed(0, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // A server rejection posts code 1, so handMsg toasts responsemsg.
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });

    }
        /**
         * Called from handMsg case 0. Any exception from user.getId(), such as a null user, is
         * caught, which leaves uid null. A null or empty uid means no request is sent and no code
         * 2 follows.
         */
        private  void getPersonSetData(){
           String uid=null;
            try {
                uid=user.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uid!=null &&!uid.equals("")) {
                // The settings request reuses the same Callback pattern as the login request.
                PersonalNet.api_personSet(this, uid, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        closeProgressDialog();
                        // A network failure still posts code 2, so the screen closes without
                        // cached settings.
                        handler.sendEmptyMessageDelayed(2, 10);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        closeProgressDialog();
                        String data = response.body().string();
                        LogUtils.sysout("个人设置信息获取返回结果:" + data);
                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {
                            // Parses the "data" field into a PersonSet and caches it through
                            // SharedPrefManager only when parsing gave a non-null result.
                            personset = PersonSet.objectFromData(data, "data");
                            LogUtils.sysout("个人设置信息获取:" + user.toString());
                            if (personset != null && !personset.equals("")) {
                                SharedPrefManager.getInstance().cacheApiPersonSet(personset);
                            }

                            // Both the success and the error branch post code 2 after 100 ms, so
                            // the screen closes either way.
                            handler.sendEmptyMessageDelayed(2, 100);
                        } else {
                            responsemsg = JsonParserFirst.getRetMsg(data);
                            handler.sendEmptyMessageDelayed(2, 100);
                        }
                    }
                });
            }
        }
    /**
     * 保存用户的受权信息
     *
     * @param phone
     * @param pwd2
     */
    private void saveMsg(String phone, String pwd2, String type, String openid) {
        SharedPreferences sp = getApplication().getSharedPreferences("user", MODE_PRIVATE);
        //获取编辑器
        SharedPreferences.Editor edit = sp.edit();
        //存入键值对
        edit.putString("phone", phone);
        edit.putString("pwd", pwd2);
        edit.putString("type", type);

        //提交数据
        edit.commit();
    }

    /**
     * The lifecycle and activity-result overrides below only hand the call on to BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
