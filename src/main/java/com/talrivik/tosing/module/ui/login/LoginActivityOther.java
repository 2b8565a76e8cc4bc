/*
 * Lets a user sign in through WeChat, QQ or Weibo and turns the result into an app session. A tap
 * on a platform row clears two flags and starts SDK authorization. The authorization callback sets
 * the first flag and requests the profile, and the profile callback sets the second. Both
 * callbacks pass the returned map to a per-platform parser that fills shared token_* fields, and
 * the parser calls longinByother only once both flags are set. That method posts the profile to
 * the server and, from the network thread, sends -1, 0 or 1 to the handler; handMsg turns these
 * into a toast, or into a saved user and a closed screen.
 */
package com.talrivik.tosing.module.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Also routes the register, account-login, forgot-password and back taps; back, register and
 * account login close this screen.
 */
public class LoginActivityOther extends BaseActivity implements View.OnClickListener {

    private ImageView weixin_src, qq_src, weibo_src, back_login;
    private TextView bt_registerbt, bt_zhanghao_login, forget_pwd_show;
    private RelativeLayout weixin;
    private LinearLayout qq, weibo;
    private UMShareAPI mShareAPI = null;
    /**
     * Selects which map parser the auth callbacks use. It is -1 until a platform row is tapped,
     * then 1 for WeChat, 2 for QQ and 3 for Weibo, and it is set before authorization starts.
     */
    private int typelogin = -1;
    /**
     * Profile values shared between the parsers and the login call; they persist across attempts,
     * so a key missing from a later map leaves the earlier value in place.
     */
    private String uid, token_uid, nick, token_nick, token_iocnurl, token_sex, expires_in, token_city, imaurl;
    private boolean token = false;
    /**
     * Server error text, written on the network thread just before message 1 is posted and shown
     * by handMsg.
     */
    String responsemsg = null;
    /**
     * Parsed on the network thread in longinByother and read by handMsg case 0 to persist it.
     */
    private User user = null;

    /**
     * isdo marks authorization as complete and isget marks the profile fetch as complete; the
     * parsers start the server login only when both are true.
     */
    boolean isdo = false, isget = false;

    /**
     * Handles the UI side of the login result: -1 is a network failure, 0 a successful login, and
     * 1 a server-side rejection carrying responsemsg.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            //网络异常
            case -1:
                toast("联网登录出现网络异常错误");
                break;

            case 0:
                //保存用户
                if (user != null) {
                    // Stored locally so a later launch can log in automatically.
                    SharedPrefLogin.getInstance().saveUserToLocal(user);
                    LogUtils.sysout("保存user数据，为了自动登录");
                }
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
        setContentView(R.layout.activity_login_other);


        initView();
        //分享实例化
        mShareAPI = UMShareAPI.get(this);

    }

    private void initView() {
        weixin_src = (ImageView) findViewById(R.id.iv_weixin_src);
        qq_src = (ImageView) findViewById(R.id.iv_qq_src);
        weibo_src = (ImageView) findViewById(R.id.iv_weibo_src);
        forget_pwd_show = (TextView) findViewById(R.id.login_other_forgetpwd);
        bt_registerbt = (TextView) findViewById(R.id.tv_registe);
        bt_zhanghao_login = (TextView) findViewById(R.id.login_other_login);
        back_login = (ImageView) findViewById(R.id.back_last);

        weixin = (RelativeLayout) findViewById(R.id.ll_login_other_weixin);
        qq = (LinearLayout) findViewById(R.id.ll_login_other_qq);
        weibo = (LinearLayout) findViewById(R.id.ll_login_other_weibo);

        // Html.fromHtml renders the <u> tag, so the account-login link text appears underlined.
        bt_zhanghao_login.setText(Html.fromHtml("<u>在此登录</u>"));

        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        forget_pwd_show.setOnClickListener(this);
        bt_registerbt.setOnClickListener(this);
        bt_zhanghao_login.setOnClickListener(this);
        back_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Stays null for the non-platform buttons, which is how the check after the switch skips
        // authorization for them.
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_registe:
                //注册
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                // Register and account login replace this screen, while forgot-password below
                // keeps it underneath so Back returns here.
                finishActivity();
                break;
            case R.id.ll_login_other_weixin:
                //微信登录
                platform = SHARE_MEDIA.WEIXIN;
                typelogin = 1;
                break;
            case R.id.ll_login_other_qq:
                //qq登录
                typelogin = 2;
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.ll_login_other_weibo:
                //微博
                typelogin = 3;
                platform = SHARE_MEDIA.SINA;
                break;
            case R.id.login_other_login:
                //在此登录
                Intent intent1 = new Intent(this, LoginActivity.class);
                startActivity(intent1);
                finishActivity();
                break;
            case R.id.login_other_forgetpwd:
                //忘记密码
                Intent intent3 = new Intent(this, ForgetpwdActivity.class);
                startActivity(intent3);
                break;
        }
        // 只有第三方登录按钮才发起授权
        if (platform != null) {
            // Clearing both flags makes each attempt wait for its own authorization and profile
            // callbacks before the server login can start.
            isdo = false;
            isget = false;
            mShareAPI.doOauthVerify(this, platform, umAuthListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the platform's authorization reply to the SDK, which then drives the auth
        // listeners.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void loginByOther() {
    }

    /**
     * Second-stage listener for the profile request made in umAuthListener. It sets isget and runs
     * the parser for the current typelogin. Because isdo was set first, this run can reach the
     * server login.
     */
    private UMAuthListener getumAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            isget = true;
            if (info != null) {
                com.umeng.socialize.utils.Log.d("auth callbacl", "getting data");
                if (info != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        sb.append(key + "=" + info.get(key).toString() + "\r\n");
                    }

                    switch (typelogin) {
                        case 0:
                            infoQQ(info);
                            break;
                        case 1:
                            infoWeiXin(info);
                            break;
                        case 2:
                            infoQQ(info);
                            break;
                        case 3:
                            infoSina(info);
                            break;
                    }
                } else {
                    Toast.makeText(LoginActivityOther.this, "数据出错...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * First-stage listener passed to doOauthVerify. It sets isdo before requesting the profile, so
     * the later profile callback finds it true. It also runs the parser on the auth map, which
     * only fills fields unless isget is already set.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            isdo = true;
            if (info != null) {
                mShareAPI.getPlatformInfo(LoginActivityOther.this, platform, getumAuthListener);

                Log.d("auth callbacl", "getting data");

                if (info != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        // Only the key names are logged, not their values.
                        LogUtils.sysout(key + "\r\n");
                    }
                    switch (typelogin) {
                        case 0:
                            infoQQ(info);
                            break;
                        case 1:
                            infoWeiXin(info);
                            break;
                        case 2:
                            infoQQ(info);
                            break;
                        case 3:
                            infoSina(info);
                            break;
                    }

                } else {
                    Toast.makeText(LoginActivityOther.this, "数据出错...", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Used for QQ and for typelogin 0. A missing key makes get return null and toString throw, so
     * each try skips only its own group. The four profile keys share one try, so a missing
     * profile_image_url also skips gender, expires_in and city.
     */
    private void infoQQ(Map<String, String> info) {
        String uid = null, openid = null;
        try {
            uid = info.get("uid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            openid = info.get("openid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            token_nick = info.get("name").toString();
            LogUtils.sysout("---------------------name=" + token_nick);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (token_nick == null) {
                // Falls back to screen_name only while token_nick is still null.
                token_nick = info.get("screen_name").toString();
                LogUtils.sysout("++++++++++++++++screen_name=" + token_nick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            token_iocnurl = info.get("profile_image_url").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();
            token_city = info.get("city").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefers uid and uses openid when uid is null or empty; for example, uid "" with openid
        // "A1" gives token_uid "A1".
        if (uid != null && !uid.equals("")) {
            token_uid = uid;
        } else {
            token_uid = openid;
        }

        if (isdo && isget) {
            // An empty string goes in the city slot and "2" as the platform code.
            longinByother(android.R.attr.tag, token_uid,
                    token_nick, token_sex, token_iocnurl, "", "2");
        }
    }

    private void infoWeiXin(Map<String, String> info) {
        // One try covers all six keys, so the first missing key stops the remaining assignments;
        // unionid becomes the user ID.
        try {
            token_uid = info.get("unionid").toString();
            token_nick = info.get("nickname").toString();
            token_iocnurl = info.get("headimgurl").toString();
            token_city = info.get("city").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        Log.i(sb.toString());
        if (isdo && isget) {
            longinByother(android.R.attr.tag, token_uid,
                    token_nick, token_sex, token_iocnurl, token_city, "1");
        }
    }

    private void infoSina(Map<String, String> info) {
        try {
            // Weibo's uid becomes the user ID and its location key fills the city; as above, the
            // first missing key skips the rest.
            token_uid = info.get("uid").toString();
            token_nick = info.get("screen_name").toString();
            token_iocnurl = info.get("profile_image_url").toString();
            token_city = info.get("location").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(token_uid + "..." + token_nick + "..." + token_iocnurl + "..." + token_city);

        if (isdo && isget) {
            longinByother(android.R.attr.tag, token_uid,
                    token_nick, token_sex, token_iocnurl, token_city, "3");
        }
    }

    /**
     * 功能：第三方登录接口
     *
     * @param tag            登录类型
     * @param token_uid      第三方所用的用户ID
     * @param token_nick     第三方所用的昵称
     * @param token_sex      第三方所用的性别
     * @param token_iocnurl  第三方所用的头像路径
     * @param token_city     第三方所用的城市
     * @param platform       数据平台 1:微信 2:qq 3:微博
     */
    public void longinByother(int tag, String token_uid, String token_nick,
                              String token_sex, String token_iocnurl, String token_city, final String platform) {
        // Shown before the request and closed in both the failure and the response callbacks.
        showProgressDialog("正在登录..", true);

        // Concatenating with "" makes a String from whatever the helper returns.
        String deviceid = "" + AppUtil.getdeviceid(LoginActivityOther.this);
        int sexstr;
        // Only the exact value 女 maps to 2; anything else, including null or an empty string, is
        // sent as 1.
        if (token_sex != null && token_sex.equals("女")) {
            sexstr = 2;
        } else {
            sexstr = 1;
        }

        LoginNet.api_LoginByOther(this, "" + tag, token_uid,
                token_nick, "" + sexstr, token_iocnurl, token_city, deviceid, platform, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        handler.sendEmptyMessageDelayed(-1, 1000);
                        closeProgressDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        closeProgressDialog();
                        // The body is read once into this string, which is then reused for the
                        // return code, the user and the error message.
                        String info = response.body().string();
                        LogUtils.sysout("登录返回结果:" + info);

                        int recode = JsonParserFirst.getRetCode(info);
                        // A return code of 0 counts as success; any other code shows the server's
                        // message through message 1.
                        if (recode == 0) {
                            user = User.objectFromData(info, "data");

                            // If parsing yields no user, nothing further happens once the dialog
                            // has closed.
                            if (user != null && !user.equals("")) {

                                //用户信息保存到全局，并且将登录标识设置为true
                                ((BaseApplication) getApplicationContext()).setUser(user);
                                BaseApplication.setIslogined(true);

                                //登录JPush
                                JPushManager.getInstance().resumeJPush();

                                //设置设备别名
                                JPushManager.getInstance().setAlias(user.getId());

                                // Parses the platform code, passed in by the parsers as "1", "2"
                                // or "3", to choose the provider label for the analytics sign-in.
                                switch (Integer.parseInt(platform)) {
                                    case 0:
                                        MobclickAgent.onProfileSignIn("WB", "" + user.getId());
                                        break;
                                    case 1:
                                        MobclickAgent.onProfileSignIn("QQ", "" + user.getId());
                                        break;
                                    case 2:
                                        MobclickAgent.onProfileSignIn("WX", "" + user.getId());
                                        break;
                                    case 3:
                                        MobclickAgent.onProfileSignIn("WB", "" + user.getId());
                                        break;
                                }
                                // Hands saving the user and finishing the screen to handMsg case 0
                                // instead of doing them on this network thread.
                                handler.sendEmptyMessageDelayed(0, 100);
                            }
                        } else {
                            responsemsg = JsonParserFirst.getRetMsg(info);
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                });
    }


}
