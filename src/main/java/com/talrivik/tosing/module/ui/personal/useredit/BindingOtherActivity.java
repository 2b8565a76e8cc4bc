/*
 * Shows a screen for linking the signed-in account to WeChat, QQ, Sina Weibo and Facebook, and
 * toggles each link. On create, the current user comes from BaseApplication, and each bound flag
 * is true when that platform's id field is non-empty; initData then labels each row. Tapping a
 * bound row sends an unbind request straight through longinByother. Tapping an unbound row records
 * typelogin and starts UMShareAPI OAuth; umAuthListener passes the returned map to a per-platform
 * parser, which fills the token_ fields and calls longinByother. The network callback posts a
 * message code that handMsg turns into new flags, and Facebook is toggled locally without a server
 * call.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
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

public class BindingOtherActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView top_text, right_text;
    private ImageView bt_right;
    private LinearLayout ll_weixin, ll_qq, ll_xinlan, ll_faceboox;
    private TextView binding_weixin, binding_qq, binding_xinlan, binding_faceboox;
    Intent intent;
    //第三方登录参数
    private boolean weixin = false, qq = false, xinlan = false, faceboox = false;
    private UMShareAPI mShareAPI = null;
    /**
     * Chooses the parser in umAuthListener: 1 WeChat, 2 QQ, 3 Sina, 4 Facebook. Only the taps that
     * start OAuth set it; otherwise it keeps its last value.
     */
    private int typelogin = -1;
    private boolean token = false;
    /**
     * Filled by infoQQ, infoWeiXin and infoSina from the OAuth map; they stay null until an OAuth
     * completes, and an unbind tap sends whatever values the last parser left in them.
     */
    private String token_uid, token_nick, token_iocnurl, token_sex, token_city, expires_in;//第三方登录返回的用户数据
    /**
     * Shown by handMsg for code -1 (network failure) as is, and replaced by the server's message
     * before code 1 is posted.
     */
    String responsemsg = "联网登录出现网络异常错误";
    //第三方平台：1微信 2QQ 3新浪；type：1绑定 2解绑
    int platform = -1, type = -1;
    User user = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_other);
        intent = getIntent();
        // Order matters: getData sets the bound flags that initData reads, and initView must find
        // the TextViews before initData writes to them.
        getData();
        initView();
        initData();
        mShareAPI = UMShareAPI.get(this);

    }

    /**
     * 获取登录的数据
     */
    private void getData() {
        user = new User();
        user = BaseApplication.getUser_2();
        if (user != null) {
            try {

                // An empty id string means unbound; a null getter result throws inside the shared
                // try, so that flag and any later ones stay false (a null getWeix leaves qq and
                // xinlan unread).
                weixin = user.getWeix().equals("") ? false : true;
                qq = user.getQq().equals("") ? false : true;
                xinlan = user.getWeibo().equals("") ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // faceboox is never derived from the user, so Facebook always starts as unbound.
            toast("登录异常");
        }
    }

    /**
     * 初始化数据
     * <p/>
     * 初始化绑定按钮状态
     */
    private void initData() {
        // Bound rows get cancel_bind in grey (ARGB 0xFF5F5E5E); unbound rows get bind_immediately
        // in 0xFFFF5F5F. Each handMsg success and each Facebook toggle calls this again to
        // repaint.
        if (weixin) {
            binding_weixin.setText(R.string.cancel_bind);
            binding_weixin.setTextColor(0xFF5F5E5E);
        } else {
            binding_weixin.setText(R.string.bind_immediately);
            binding_weixin.setTextColor(0xFFFF5F5F);
        }
        if (qq) {
            binding_qq.setText(R.string.cancel_bind);
            binding_qq.setTextColor(0xFF5F5E5E);
        } else {
            binding_qq.setText(R.string.bind_immediately);
            binding_qq.setTextColor(0xFFFF5F5F);
        }
        if (xinlan) {
            binding_xinlan.setText(R.string.cancel_bind);
            binding_xinlan.setTextColor(0xFF5F5E5E);
        } else {
            binding_xinlan.setText(R.string.bind_immediately);
            binding_xinlan.setTextColor(0xFFFF5F5F);
        }
        if (faceboox) {
            binding_faceboox.setText(R.string.cancel_bind);
            binding_faceboox.setTextColor(0xFF5F5E5E);
        } else {
            binding_faceboox.setText(R.string.bind_immediately);
            binding_faceboox.setTextColor(0xFFFF5F5F);
        }


    }


    private void initView() {
        bt_back = ((ImageView) findViewById(R.id.back_last));
        top_text = ((TextView) findViewById(R.id.center_text));
        right_text = ((TextView) findViewById(R.id.back_next_left));
        bt_right = ((ImageView) findViewById(R.id.back_next));
        ll_weixin = ((LinearLayout) findViewById(R.id.personal_user_edit_weixin));
        ll_qq = ((LinearLayout) findViewById(R.id.personal_user_edit_qq));
        ll_xinlan = ((LinearLayout) findViewById(R.id.personal_user_edit_xinlan));
        ll_faceboox = ((LinearLayout) findViewById(R.id.personal_user_edit_faceboox));
        binding_weixin = ((TextView) findViewById(R.id.weixin_chang));
        binding_qq = ((TextView) findViewById(R.id.qq_chang));
        binding_xinlan = ((TextView) findViewById(R.id.xinlan_chang));
        binding_faceboox = ((TextView) findViewById(R.id.faceboox_chang));

        top_text.setText(R.string.bind_num);
        right_text.setVisibility(View.GONE);
        // Both the row and its status text are registered, and onClick handles each pair in the
        // same case, so tapping either does the same thing.
        ll_weixin.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_xinlan.setOnClickListener(this);
        ll_faceboox.setOnClickListener(this);

        binding_weixin.setOnClickListener(this);
        binding_qq.setOnClickListener(this);
        binding_xinlan.setOnClickListener(this);
        binding_faceboox.setOnClickListener(this);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // This local hides the platform field, which the cases reach as this.platform. It stays
        // null for back, unbind and Facebook-unbind taps, so the check after the switch starts
        // OAuth only for an unbound tap.
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.personal_user_edit_weixin:
            case R.id.weixin_chang:
                if (weixin) {
                    this.platform = 1;
                    type = 2;
                    // Unbind request: platform code "1" and isSd "2", with type 2 so that handMsg
                    // clears the WeChat flag on success.
                    longinByother("1", this.platform,"2",token_uid, token_nick, token_sex,
                            token_iocnurl, token_city );
                } else {
                    // Must be set before doOauthVerify, because umAuthListener picks its parser
                    // from this value when OAuth completes.
                    typelogin = 1;
                    platform = SHARE_MEDIA.WEIXIN;
                }

                break;
            case R.id.personal_user_edit_qq:
            case R.id.qq_chang:
                if (qq) {
                    this.platform = 2;
                    type = 2;
                    longinByother("2", this.platform,"2",token_uid, token_nick, token_sex,
                            token_iocnurl, token_city );
                } else {
                    typelogin = 2;
                    platform = SHARE_MEDIA.QQ;
                }


                break;
            case R.id.personal_user_edit_xinlan:
            case R.id.xinlan_chang:
                if (xinlan) {
                    this.platform = 3;
                    type = 2;
                    // String concatenation gives the same arguments as the other rows, here "3"
                    // and "2".
                    longinByother("" + this.platform, this.platform,"" + type,token_uid, token_nick, token_sex,
                            token_iocnurl, token_city );
                } else {
                    typelogin = 3;
                    platform = SHARE_MEDIA.SINA;
                }


                break;
            case R.id.personal_user_edit_faceboox:
            case R.id.faceboox_chang:
                // Facebook has no server call: unbinding just clears the flag and repaints, and
                // binding sets it in umAuthListener after OAuth succeeds.
                if (faceboox) {
                    faceboox = false;
                    platform = null;
                    initData();
                } else {
                    typelogin = 4;
                    platform = SHARE_MEDIA.FACEBOOK;
                }
                break;
        }
        if (platform != null) {
            mShareAPI.doOauthVerify(this, platform, umAuthListener);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results to UMShareAPI so that authorizations finishing in another activity reach
        // umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            if (info != null) {
                Log.d("auth callbacl", "getting data");

                if (info != null) {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        sb.append(key + "=" + info.get(key).toString() + "\r\n");
                    }

                    // Dispatches on the typelogin set by the last unbound tap. Cases 1 to 3 parse
                    // the map and then call the server, while case 4 only marks Facebook as bound.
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
                        case 4:
                            faceboox = true;
                            initData();
                            break;
                        default:
                            break;

                    }

                } else {
                    Toast.makeText(BindingOtherActivity.this, "数据出错...", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * qq获取到的数据
     *
     */
    private void infoQQ(Map<String, String> info) {

        // uid and openid are read in separate try blocks, so a missing uid does not stop the
        // openid read.
        String uidStr = null;
        String openidStr = null;
        try {
            uidStr = info.get("uid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            openidStr = info.get("openid").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The profile fields share one try, so the first missing key stops the rest. For example,
        // a missing gender leaves token_sex, expires_in and token_city at their earlier values.
        try {
            token_nick = info.get("screen_name").toString();
            token_iocnurl = info.get("profile_image_url").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();
            token_city = info.get("city").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 没有uid时使用openid
        if (uidStr != null && !uidStr.equals("")) {
            token_uid = uidStr;
        } else {
            token_uid = openidStr;
        }


        Log.i("11111111111", token_uid + "..." + token_nick + "..." + token_iocnurl + "...");
        // The request direction follows the current flag: bound QQ sends isSd "2" (unbind) and
        // unbound sends "1" (bind). platform 2 tells handMsg which flag to update.
        if(qq){
            type=2;
        }else {
            type=1;
        }
        platform=2;
        longinByother(platform + "", platform,type + "",token_uid, token_nick, token_sex,
                token_iocnurl, token_city );
    }

    /**
     * 微信获取到的数据
     *
     * @param info
     *
     */
    private void infoWeiXin(Map<String, String> info) {

        try {
            // One try covers every key, so a missing unionid leaves all the token_ fields at their
            // earlier values.
            token_uid = info.get("unionid").toString();
            token_nick = info.get("nickname").toString();
            token_iocnurl = info.get("headimgurl").toString();
            token_city = info.get("city").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(token_uid + "..." + token_nick + "..." + token_iocnurl + "..." + token_city + "...");
        // Same rule as QQ: a bound WeChat account produces type 2, otherwise 1, with platform 1.
        if(weixin){
            type=2;
        }else {
            type=1;
        }
        platform=1;
        longinByother(platform+"", platform,type+"",token_uid, token_nick, token_sex,
                token_iocnurl, token_city );


    }

    /**
     * sina获取到的数据
     *
     * @param info
     *
     */
    private void infoSina(Map<String, String> info) {
        try {
            token_uid = info.get("uid").toString();
            token_nick = info.get("screen_name").toString();
            token_iocnurl = info.get("profile_image_url").toString();
            // Sina supplies the city under "location" rather than "city".
            token_city = info.get("location").toString();
            token_sex = info.get("gender").toString();
            expires_in = info.get("expires_in").toString();


        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(token_uid + "..." + token_nick + "..." + token_iocnurl + "..." + token_city + "...");

        // A bound Weibo account produces type 2 (unbind), otherwise 1 (bind); platform 3 selects
        // the Weibo branch in handMsg.
        if(xinlan){
            type=2;
        }else {
            type=1;
        }
        platform=3;
        longinByother(platform+"", platform,type+"",token_uid, token_nick, token_sex,
                token_iocnurl, token_city );

    }

    /**
     * Sends a bind or unbind request to LoginNet.api_bdOther. type carries the platform code as a
     * string and isSd is "1" for bind or "2" for unbind; user_id is empty when no user is stored.
     */
    public void longinByother(String type, int platform,String isSd,String token_uid, String token_nick, String token_sex,
                              String token_iocnurl, String token_city ) {
        user = new User();
        user = BaseApplication.getUser_2();
        String user_id = "";
        if (user != null) {
            user_id = user.getId();
        }


        showProgressDialog("正在登录..", true);
        String imei = AppUtil.getdeviceid(this) + "";
        int sex;
        // Gender maps to "2" only for "女"; any other value, including null, becomes "1". For
        // example, "男" sends sex "1".
        if (token_sex != null && token_sex.equals("女")) {
            sex = 2;

        } else {
            sex = 1;
        }
        // Both callbacks report to the UI only through the handler, posting a code 1000 ms later:
        // -1 for network failure, 0 for success and 1 for a server error.
        LoginNet.api_bdOther(BindingOtherActivity.this, user_id, type, isSd, token_uid, token_nick,
                sex + "", token_iocnurl, token_city, imei, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        handler.sendEmptyMessageDelayed(-1, 1000);
                        closeProgressDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        closeProgressDialog();
                        String result = response.body().string();
                        LogUtils.sysout("登录返回结果:" + result);
                        // A retCode of 0 means success; the parsed result is not checked further.
                        int retCode = JsonParserFirst.getRetCode(result);
                        if (retCode == 0) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                            User user = new User();
                            user = BaseApplication.getUser_2();
                            if(user!=null&&!user.equals("")){
                                // Uses the captured platform and isSd arguments: a bind stores
                                // token_uid on the shared user, and an unbind clears that field.
                                // handMsg code 0 writes the activity's user field again a second
                                // later.
                                switch (platform) {
                                    case 1:
                                        if (isSd.equals("1")) {
                                            user.setWeix(token_uid + "");
                                        } else {
                                            user.setWeix("");
                                        }
                                        break;
                                    case 2:
                                        if (isSd.equals("1")) {
                                            user.setQq(token_uid + "");
                                        } else {
                                            user.setQq("");
                                        }
                                        break;
                                    case 3:
                                        if (isSd.equals("1")) {
                                            user.setWeibo(token_uid + "");
                                        } else {
                                            user.setWeibo("");
                                        }
                                        break;
                                    default:
                                        break;
                                }


                            }


                        } else {
                            // Stores the server's message before posting code 1, so that handMsg
                            // shows it instead of the network-error default.
                            responsemsg = JsonParserFirst.getRetMsg(result);
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }

                    }
                });

    }

    @Override
    public void handMsg(Message msg) {
        // Code 0 is success, code 1 is a server error and code -1 is a network failure; only code
        // 0 changes state.
        switch (msg.what) {
            case 0:
                toast("修改成功");
                // Uses the platform and type fields set before the request. For example, a QQ bind
                // (platform 2, type 1) sets a non-empty qq value and qq to true, and initData
                // relabels the QQ row as cancel_bind.
                switch (platform) {
                    case 1:
                        if (type == 1) {
                            user.setWeix("123");
                            weixin = true;

                        } else {
                            user.setWeix("");
                            weixin = false;
                        }
                        break;
                    case 2:
                        if (type == 1) {
                            user.setQq("123");
                            qq = true;

                        } else {
                            user.setQq("");
                            qq = false;
                        }
                        break;
                    case 3:
                        if (type == 1) {
                            user.setWeibo("123");
                            xinlan = true;

                        } else {
                            user.setWeibo("");
                            xinlan = false;
                        }
                        break;
                    default:
                        break;
                }
                // Repaints only after the flag above has changed, so the labels match the new
                // bound state.
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case -1:
                toast(responsemsg);
                break;
        }

    }
}
