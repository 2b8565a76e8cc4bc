/*
 * Runs the settings screen: it wires the setting rows and switches, shows a locally saved Setting
 * (Wi‑Fi reminder level, prompt and popup flags) and fetches the logged-in user's PersonSet from
 * the server, falling back to the cached copy when the request fails or returns a non-zero code.
 * Local switches only change mSetting and post message 3, which saves it a second later. The plhf1
 * and tjdm switches go through changNetData, then sendPersonSetData, then message 2, then
 * changPersonSet, which writes the accepted value into personset and its cache. Network callbacks
 * never touch views themselves; they post numbered messages that handMsg handles on the handler.
 * The screen also clears caches, opens sub-screens and logs the user out.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.FileUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.SwitchView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.BlackName;
import com.talrivik.tosing.module.entry.PersonSet;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.login.ForgetpwdActivity;
import com.talrivik.tosing.module.ui.login.ForgetpwdByemailActivity;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 设置主界面
 */
public class SettingIndex extends BaseMusicActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {

    /**
     * recorder, cacheDir and imagloader are the directory trees that clearall deletes recursively.
     * Each path ends with File.separator.
     */
    String composeDir = MyFileUtil.DIR_COMPOSE.toString() + File.separator;
    String recorder = MyFileUtil.DIR_RECORDER.toString() + File.separator;
    String cacheDir = MyFileUtil.DIR_CACHE.toString() + File.separator;
    String lyric = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krc = MyFileUtil.DIR_KRC.toString() + File.separator;
    /**
     * Built by hand from the external storage root as Android/data/com.talrivik.tosing/cache/, so
     * it only matches while the package name stays the same.
     */
    String imagloader = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + "com.talrivik.tosing" + File.separator + "cache" + File.separator;
    private ImageView personal_back, personal_right;
    private TextView personal_top_show;
    private Button login_exit;
    //列表
    private LinearLayout setting_message, //消息提醒
            setting_pinglun,   //评论、回复和@
            setting_geyouquan,
            setting_blacklist,//黑名单
            setting_search_byphone,//可以通过手机号搜索
            setting_search_byweixin,//可以通过微信搜索
            setting_search_byqq,//可以通过QQ搜索
            setting_recommend_byphone,//向我推荐通讯录的好友
            setting_forgetpwd_byphone,//通过手机修改密码
            setting_forgetpwd_byemail,//通过邮箱修改密码
            setting_about_us,//关于我们
            setting_advice_feedback,//意见反馈
            setting_clear_cache,//清除缓存
            setting_version_info,//版本信息
            setting_hlpy_info;//帮助中心
    //开关列表(Switch)
    private LinearLayout setting_prompt,//通知提示
            setting_diialog,//弹出通知
            setting_wifi_warn,//wifi提醒
            setting_dialog_byproduction;//堵门
    /**
     * Switches whose state is driven by code: every handler in toggleToOn and toggleToOff calls
     * setOpened itself, and showSwitch or initDataView set the initial positions.
     */
    private SwitchView setting_prompt_switch,
            setting_diialog_switch,//弹出通知
            self_setting_pl_hf_switch_new,//评论和回复
            setting_search_byphone_switch,
            setting_search_byweixin_switch,
            setting_search_byqq_switch,
            setting_recommend_byphone_switch,
            setting_dialog_byproduction_switch;
    private TextView setting_message_text,
            setting_pinglun_text,
            setting_geyouquan_text,
            setting_blacklist_text,
            setting_wifi_warn_text;
    /**
     * Logged-in user from BaseApplication.getUser_2(); null means logged out. The handlers reload
     * it when it is null, so a login made on another screen is picked up on the next tap.
     */
    private User user;
    BlackName blackname;
    /**
     * Values for the server-side settings request. changNetData blanks sdxh through xfs before
     * each submit, so only the changed one is non-empty. plhf1..plhf5, ssphone and tjdm start as
     * "" and are never blanked, so they are resent with their last value on every request.
     */
    private   String sdxhValue;
    private   String xscValue;
    private   String xzfValue;
    private   String bzhmdValue;
    private   String bjbValue;
    private   String xstcValue;
    private   String xfsValue;
    private   String xplValue;
    private    String plhfValue;
    private   String plhf1Value = "";
    private   String plhf2Value = "";
    private   String plhf3Value = "";
    private   String plhf4Value = "";
    private   String plhf5Value = "";
    private   String ssphoneValue = "";
    private   String tjdmValue = "";
    private String nick = null;
    private String grade = null;
    private List<LocalCompose> mList;
    private GoogleApiClient client;
    private ComposeManager mComposeManager;
    private Setting mSetting;
    /**
     * Blacklist size shown beside the blacklist row. Zero or less shows empty text rather than
     * "0".
     */
    int blacknumb = 0;
    /**
     * Server-side settings. They stay null until the fetch or the cache fallback fills them, and
     * showSwitch swaps null for an empty PersonSet.
     */
    private PersonSet personset = null;
    String responsemsg = null;

    /**
     * Message codes: 2 = the server accepted a change and arg1 holds its type, 3 = save mSetting,
     * 9 = redraw the switches from personset, 10 = redraw the blacklist count, 100 = cache
     * clearing done, -1 = network error toast.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {

            case 2://提交成功后更新本地缓存
                // Uses the type captured when the request was sent, not the current changType, so
                // a toggle made while the request was in flight cannot send the accepted value to
                // the wrong field.
                changType = msg.arg1;
                changPersonSet();
                break;
            case 3://保存本地设置
                if (mSetting != null) {
                    SharedPrefLogin.getInstance().saveSettingToLocal(SettingIndex.this.mSetting);
                }
                break;
            case 9://设置切换按钮
                showSwitch();
                break;
            case 10://更新黑名单
                try {
                    // blacknumb was set by the getBlackListData callback before it posted message
                    // 10, so only the text update happens here on the handler.
                    if (blacknumb > 0) {
                        setting_blacklist_text.setText("" + blacknumb);
                    } else {
                        setting_blacklist_text.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case 100://清除完缓存
                closeProgressDialog();
                toast("清除缓存成功");
                break;
            case -1://网络异常
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    /**
     * Order matters: initView must run before getLocaldata because initDataView writes to the
     * views, user must be read first so the login button text is right, and getPersonSetData needs
     * user for its uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_index);
        mComposeManager = ComposeManager.getComposeManager(this);
        user = BaseApplication.getUser_2();
        initView();
        initData();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        getLocaldata();
        getPersonSetData();
    }

    /**
     * Any exception or a null result leaves a fresh Setting, so the toggle handlers can call
     * mSetting setters without null checks.
     */
    public void getLocaldata() {
        try {
            mSetting = SharedPrefLogin.getInstance().getSettingFromLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSetting == null) {
            mSetting = new Setting();
        }
        initDataView();
    }

    private void initData() {

    }

    /**
     * Re-reads the saved Setting and the user on every start, so a Wi‑Fi level saved or a login
     * made while another screen was on top shows here on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            mSetting = SharedPrefLogin.getInstance().getSettingFromLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSetting == null) {
            mSetting = new Setting();

        }
        if (mSetting != null) {
            // Mapping of the Wi‑Fi level: 0 and 1 both show notice_everytime, 2 shows
            // notice_first, 3 shows no_notice, and any other value leaves the current text.
            switch (mSetting.getWifi()) {
                case 0:
                    setting_wifi_warn_text.setText(R.string.notice_everytime);
                    break;
                case 1:
                    setting_wifi_warn_text.setText(R.string.notice_everytime);
                    break;
                case 2:
                    setting_wifi_warn_text.setText(R.string.notice_first);
                    break;
                case 3:
                    setting_wifi_warn_text.setText(R.string.no_notice);
                    break;
            }
        }
        user = BaseApplication.getUser_2();
        if (user == null) {
            login_exit.setText(R.string.login_denglu);
        } else {
            login_exit.setText(R.string.login_exit);
        }
    }

    /**
     * Draws the locally stored settings. It is called once from getLocaldata after mSetting has
     * been made non-null, so the else branch below only applies if that ever changes.
     */
    private void initDataView() {
        if (mSetting != null) {
            switch (mSetting.getWifi()) {
                case 0:
                    setting_wifi_warn_text.setText(R.string.notice_everytime);
                    break;
                case 1:
                    setting_wifi_warn_text.setText(R.string.notice_everytime);
                    break;
                case 2:
                    setting_wifi_warn_text.setText(R.string.notice_first);
                    break;
                case 3:
                    setting_wifi_warn_text.setText(R.string.no_notice);
                    break;
            }
            // The stored flag is the inverse of the switch: isPrompt() false means the switch is
            // open. toggleToOn keeps the same rule by calling setPrompt(false), and the isDiialog
            // check below follows it too.
            if (!mSetting.isPrompt()) {
                LogUtils.sysout("----------mSetting.isPrompt()=true");
                setting_prompt_switch.setOpened(true);
            } else {
                LogUtils.sysout("----------mSetting.isPrompt()=false");
                setting_prompt_switch.setOpened(false);
            }
            if (!mSetting.isDiialog()) {
                setting_diialog_switch.setOpened(true);
            } else {
                setting_diialog_switch.setOpened(false);
            }
        } else {
            setting_wifi_warn_text.setText(R.string.notice_everytime);
            setting_prompt_switch.setOpened(true);
            setting_diialog_switch.setOpened(true);

        }
        if (user == null) {
            login_exit.setText(R.string.login_denglu);
        } else {
            login_exit.setText(R.string.login_exit);
        }
    }

    /**
     * Looks up every view and registers this activity both as click listener for the rows and as
     * state listener for the switches. The rest of the class assumes these fields are non-null.
     */
    private void initView() {
        //头部
        personal_back = (ImageView) findViewById(R.id.back_last);
        //隐藏掉下一步按钮
        personal_right = (ImageView) findViewById(R.id.back_next);
        //头部标题
        personal_top_show = (TextView) findViewById(R.id.center_text);
        //消息提醒
        setting_message = (LinearLayout) findViewById(R.id.self_setting_message);
        setting_message_text = (TextView) findViewById(R.id.self_setting_message_text);

        setting_prompt = (LinearLayout) findViewById(R.id.self_setting_prompt);
        setting_prompt_switch = (SwitchView) findViewById(R.id.self_setting_prompt_switch);
        setting_diialog = (LinearLayout) findViewById(R.id.self_setting_diialog);
        setting_diialog_switch = (SwitchView) findViewById(R.id.self_setting_diialog_switch);
        //评论回复
        setting_pinglun = (LinearLayout) findViewById(R.id.self_setting_pinglun);
        setting_pinglun_text = (TextView) findViewById(R.id.self_setting_pinglun_text);
        self_setting_pl_hf_switch_new = (SwitchView) findViewById(R.id.self_setting_pl_hf_switch);

        setting_geyouquan = (LinearLayout) findViewById(R.id.ll_self_geyouquan);
        setting_geyouquan_text = (TextView) findViewById(R.id.ll_self_geyouquan_text);
        //黑名单
        setting_blacklist = (LinearLayout) findViewById(R.id.ll_self_blacklist);
        setting_blacklist_text = (TextView) findViewById(R.id.ll_self_blacklist_text);

        //可以通过搜索手机号
        setting_search_byphone = (LinearLayout) findViewById(R.id.self_search_byphone);
        setting_search_byphone_switch = (SwitchView) findViewById(R.id.self_search_byphone_switch);
        //可以通过搜索微信号
        setting_search_byweixin = (LinearLayout) findViewById(R.id.self_search_byweixin);
        setting_search_byweixin_switch = (SwitchView) findViewById(R.id.self_search_byweixin_switch);
        //可以通过搜索qq号
        setting_search_byqq = (LinearLayout) findViewById(R.id.self_search_byqq);
        setting_search_byqq_switch = (SwitchView) findViewById(R.id.self_search_byqq_switch);
        //可以向我通讯录的好友推荐
        setting_recommend_byphone = (LinearLayout) findViewById(R.id.self_recommend_byphone);
        setting_recommend_byphone_switch = (SwitchView) findViewById(R.id.self_recommend_byphone_switch);
        //堵门
        setting_dialog_byproduction = (LinearLayout) findViewById(R.id.self_dialog_byproduction);
        setting_dialog_byproduction_switch = (SwitchView) findViewById(R.id.self_dialog_byproduction_switch);
        setting_forgetpwd_byphone = (LinearLayout) findViewById(R.id.self_forgetpwd_byphone);
        setting_forgetpwd_byemail = (LinearLayout) findViewById(R.id.self_forgetpwd_byemail);
        setting_wifi_warn = (LinearLayout) findViewById(R.id.ll_self_wifi_warn);
        setting_wifi_warn_text = (TextView) findViewById(R.id.ll_self_wifi_warn_text);
        setting_about_us = (LinearLayout) findViewById(R.id.ll_self_about_us);
        setting_advice_feedback = (LinearLayout) findViewById(R.id.self_advice_feedback);
        setting_clear_cache = (LinearLayout) findViewById(R.id.self_clear_cache);
        setting_version_info = (LinearLayout) findViewById(R.id.self_version_info);
        setting_hlpy_info = (LinearLayout) findViewById(R.id.self_hlpy_info);
        //退出登录
        login_exit = (Button) findViewById(R.id.bt_login_exit);
        /**
         * 设置点击事件
         */
        setting_message.setOnClickListener(this);
        setting_prompt.setOnClickListener(this);
        setting_prompt_switch.setOnStateChangedListener(this);
        setting_diialog.setOnClickListener(this);
        setting_diialog_switch.setOnStateChangedListener(this);
        setting_geyouquan.setOnClickListener(this);
        //黑名单列表
        setting_blacklist.setOnClickListener(this);
        setting_search_byphone.setOnClickListener(this);
        setting_search_byphone_switch.setOnStateChangedListener(this);
        self_setting_pl_hf_switch_new.setOnStateChangedListener(this);
        setting_search_byweixin.setOnClickListener(this);
        setting_search_byweixin_switch.setOnStateChangedListener(this);
        setting_search_byqq.setOnClickListener(this);
        setting_search_byqq_switch.setOnStateChangedListener(this);
        setting_recommend_byphone.setOnClickListener(this);
        setting_recommend_byphone_switch.setOnStateChangedListener(this);
        //堵门
        setting_dialog_byproduction.setOnClickListener(this);
        setting_dialog_byproduction_switch.setOnStateChangedListener(this);
        setting_forgetpwd_byphone.setOnClickListener(this);
        setting_forgetpwd_byemail.setOnClickListener(this);
        setting_wifi_warn.setOnClickListener(this);
        setting_about_us.setOnClickListener(this);
        setting_advice_feedback.setOnClickListener(this);
        setting_clear_cache.setOnClickListener(this);
        setting_version_info.setOnClickListener(this);
        setting_hlpy_info.setOnClickListener(this);
        login_exit.setOnClickListener(this);
        personal_back.setOnClickListener(this);

        personal_top_show.setText(R.string.settings);

        //隐藏掉头部右侧按钮
        personal_right.setVisibility(View.GONE);


    }

    /**
     * SwitchView calls this when the user tries to switch a view on. Each case sets the shown
     * state itself with setOpened, so a case that skips setOpened, such as the login-required
     * path, leaves the switch as it was.
     */
    @Override
    public void toggleToOn(View view) {
        switch (view.getId()) {
            case R.id.self_setting_prompt_switch:
                //@通知方式管理
                mSetting.setPrompt(false);
                setting_prompt_switch.setOpened(true);
                // Saving waits one second through message 3. Several quick toggles queue several
                // saves, and each writes the current mSetting, so the last state wins.
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case R.id.self_setting_diialog_switch:
                setting_diialog_switch.setOpened(true);
                mSetting.setDiialog(false);
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case R.id.self_setting_pl_hf_switch:
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                // Server-backed switches need a logged-in user. Without one, only the login prompt
                // appears and the switch is not moved.
                if (user != null && !user.equals("")) {
                    self_setting_pl_hf_switch_new.setOpened(true);
                    // Switching on sends 0 and switching off sends 1, which matches showSwitch:
                    // only a stored "1" shows the switch closed.
                    changNetData(10, 0);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;

            case R.id.self_dialog_byproduction_switch:
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    setting_dialog_byproduction_switch.setOpened(true);
                    changNetData(11, 0);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;
            case R.id.self_search_byphone_switch:
                // These four switches only show a toast and move the view. Nothing is stored, and
                // showSwitch opens them all again.
                toast("可以通过手机号搜索到我ToOn");
                setting_search_byphone_switch.setOpened(true);
                break;
            case R.id.self_search_byweixin_switch:
                toast("可以通过微信搜索到我ToOn");
                setting_search_byweixin_switch.setOpened(true);
                break;
            case R.id.self_search_byqq_switch:
                toast("可以通过QQ搜索到我ToOn");
                setting_search_byqq_switch.setOpened(true);
                break;
            case R.id.self_recommend_byphone_switch:
                toast("向我推荐通讯录的好友ToOn");
                setting_recommend_byphone_switch.setOpened(true);
                break;
        }
    }

    /**
     * Mirror of toggleToOn: the local flags are stored inverted (switch off means setPrompt(true)
     * or setDiialog(true)), and the server-backed switches send value 1.
     */
    @Override
    public void toggleToOff(View view) {
        switch (view.getId()) {
            case R.id.self_setting_prompt_switch:
                //@通知方式管理
                setting_prompt_switch.setOpened(false);
                mSetting.setPrompt(true);
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case R.id.self_setting_diialog_switch:
                setting_diialog_switch.setOpened(false);
                mSetting.setDiialog(true);
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case R.id.self_setting_pl_hf_switch:
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    self_setting_pl_hf_switch_new.setOpened(false);
                    changNetData(10, 1);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;

            case R.id.self_dialog_byproduction_switch:
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    setting_dialog_byproduction_switch.setOpened(false);
                    changNetData(11, 1);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;
            case R.id.self_search_byphone_switch:
                toast("可以通过手机号搜索到我ToOff");
                setting_search_byphone_switch.setOpened(false);
                break;
            case R.id.self_search_byweixin_switch:
                toast("可以通过微信搜索到我ToOff");
                setting_search_byweixin_switch.setOpened(false);
                break;
            case R.id.self_search_byqq_switch:
                toast("可以通过QQ搜索到我ToOff");
                setting_search_byqq_switch.setOpened(false);
                break;
            case R.id.self_recommend_byphone_switch:
                toast("向我推荐通讯录的好友ToOff");
                setting_recommend_byphone_switch.setOpened(false);
                break;
        }
    }

    /**
     * 设置开关展示
     */
    public void showSwitch() {

        // Runs from message 9 after the fetch or the cache fallback. A null personset becomes an
        // empty PersonSet here, so the checks below read its getters instead of failing.
        if (personset != null) {
            try {
                // 黑名单数量
                blacknumb = personset.getBlackNum();
                if (blacknumb > 0) {
                    setting_blacklist_text.setText("" + blacknumb);
                } else {
                    setting_blacklist_text.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            personset = new PersonSet();
        }
        // The search and recommend switches have no stored state and are always shown open.
        setting_search_byphone_switch.setOpened(true);
        setting_search_byweixin_switch.setOpened(true);
        setting_search_byqq_switch.setOpened(true);
        setting_recommend_byphone_switch.setOpened(true);
        // 堵门
        if (personset.getTjdm() != null && personset.getTjdm().equals("1")) {
            setting_dialog_byproduction_switch.setOpened(false);
        } else {
            setting_dialog_byproduction_switch.setOpened(true);
        }
        if (personset.getPlhf1() != null && personset.getPlhf1().equals("1")) {
            self_setting_pl_hf_switch_new.setOpened(false);
        } else {
            self_setting_pl_hf_switch_new.setOpened(true);
        }


    }

    /**
     * Single listener for every row and the back button. Rows for messages, blacklist and feedback
     * need a login first, and the other screens open directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_last:
                finishActivity();
                break;
            case R.id.self_setting_message://消息设置
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    Intent intent = new Intent(this, SettingMessages.class);
                    startActivity(intent);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;
            case R.id.self_setting_pinglun://评论回复设置
                Intent intent = new Intent(this, CommentRepySttingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_self_blacklist://黑名单列表
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    Intent intent6 = new Intent(this, com.talrivik.tosing.module.ui.personal.setting.BlackListActivity.class);
                    startActivity(intent6);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;
            case R.id.self_forgetpwd_byphone://通过手机修改密码
                Intent intent1 = new Intent(this, ForgetpwdActivity.class);
                startActivity(intent1);
                break;
            case R.id.self_forgetpwd_byemail://通过邮箱修改密码
                Intent intent2 = new Intent(this, ForgetpwdByemailActivity.class);
                startActivity(intent2);
                break;
            case R.id.ll_self_wifi_warn://wifi提醒
                Intent intent3 = new Intent(this, com.talrivik.tosing.module.ui.personal.setting.WifiWarnActivity.class);
                try {
                    // Passes the current Wi‑Fi level as the "wifi" extra. onStart re-reads the
                    // saved value when this screen comes back.
                    intent3.putExtra("wifi", mSetting.getWifi());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent3);
                break;
            case R.id.ll_self_about_us://关于我们
                Intent intent4 = new Intent(this, com.talrivik.tosing.module.ui.personal.setting.AboutUsActivity.class);
                startActivity(intent4);
                break;
            case R.id.self_advice_feedback://意见反馈
                if (user == null) {
                    user = BaseApplication.getUser_2();
                }
                if (user != null && !user.equals("")) {
                    Intent intent5 = new Intent(this, com.talrivik.tosing.module.ui.personal.setting.AdviceFeedBackActivity.class);
                    startActivity(intent5);
                } else {
                    LoginedDialog.loginedcheck(this);
                }
                break;
            case R.id.self_clear_cache://清除缓存
                // Asks for confirmation first. The positive button shows a progress dialog and
                // calls clearall on the main thread, and message 100 closes the dialog afterwards.
                new AlertDialog(this).builder().setTitle(getString(R.string
                        .sure_to_clear_cache))
                        .setPositiveButton(getString(R.string
                                .sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog(getString(R.string
                                        .clear_cache),true);
                                clearall();
                            }
                        }).setNegativeButton(getString(R.string.cancel2), new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                break;
            case R.id.self_version_info://版本信息
                Intent intent7 = new Intent(this, VersionInfoActivity.class);
                startActivity(intent7);
                break;
            case R.id.self_hlpy_info://帮助中心
                toast("帮助中心");
                break;
            case R.id.bt_login_exit://退出登录
                // The button serves as both login and logout. Its text comes from whether user is
                // null in onStart and initDataView.
                if (user == null) {
                    Intent it = new Intent(this, LoginActivityOther.class);
                    startActivity(it);
                } else {
                    ((BaseApplication) getApplicationContext()).setUser(null);
                    BaseApplication.setIslogined(false);
                    SharedPrefLogin.getInstance().saveUserToLocal(null);
                    // A failure in the push calls is caught and logged, so logout still finishes.
                    try {
                        JPushManager.getInstance().resumeJPush();
                        JPushManager.getInstance().setAlias("001");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Overwrites phone, pwd and type with empty strings in the "user" preferences.
                    saveMsg("", "", "", "");
                    toast("退出登录成功");
                    login_exit.setText(R.string.login_denglu);
                    user = null;
                    finishActivity();
                }

                break;
        }
    }

    /**
     * 修改个人设置的值并提交
     */
    public void changNetData(int type, int value) {
        changType = type;
        xfsValue = "";
        xplValue = "";
        plhfValue = "";
        sdxhValue = "";
        xscValue = "";
        xzfValue = "";
        bzhmdValue = "";
        bjbValue = "";
        xstcValue = "";
        switch (type) {
            case 1:
                xfsValue = "" + value;
                break;
            case 2:
                xplValue = "" + value;
                break;
            case 3:
                plhfValue = "" + value;
                break;
            case 4:
                sdxhValue = "" + value;
                break;
            case 5:
                xscValue = "" + value;
                break;
            case 6:
                xzfValue = "" + value;
                break;
            case 7:
                bzhmdValue = "" + value;
                break;
            case 8:
                bjbValue = "" + value;
                break;
            case 9:
                xstcValue = "" + value;
                break;
            case 10://评论和回复
                plhf1Value = "" + value;
                break;
            case 11://堵门
                tjdmValue = "" + value;
                break;
        }
        sendPersonSetData();
    }

    /**
     * Last submitted change type, -1 before any change. It is written by changNetData and by
     * message 2, and changPersonSet reads it to pick the field.
     */
    int changType = -1;

    /**
     * Copies the submitted value into personset and caches it. If personset is null, for example
     * when no fetch or cache load has happened yet, nothing is updated or cached.
     */
    public void changPersonSet() {
        if (personset == null || personset.equals("")) {
            return;
        }
        switch (changType) {
            case 1:
                personset.setXfs(xfsValue);
                break;
            case 2:
                personset.setXpl(xplValue);
                break;
            case 3:
                personset.setPlhf(plhfValue);
                break;
            case 4:
                personset.setSdxh(sdxhValue);
                break;
            case 5:
                personset.setXsc(xscValue);
                break;
            case 6:
                personset.setXzf(xzfValue);
                break;
            case 7:
                personset.setBzhmd(bzhmdValue);
                break;
            case 8:
                personset.setBjb(bjbValue);
                break;
            case 9:
                personset.setXstc(xstcValue);
                break;
            // For types 10 and 11 the value fields are never blanked, so they still hold exactly
            // what was sent.
            case 10://评论和回复
                personset.setPlhf1(plhf1Value);
                break;
            case 11://堵门
                personset.setTjdm(tjdmValue);
                break;
        }
        if (personset != null && !personset.equals("")) {
            SharedPrefManager.getInstance().cacheApiPersonSet(personset);
        }
    }

    /**
     * 得到设置个人设置的信息
     */
    private void getPersonSetData() {
        String uid = null;
        try {
            uid = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid == null || uid.equals("")) {
            return;
        }

        PersonalNet.api_personSet(this, uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the cached PersonSet is loaded and message 9 redraws the switches
                // from it on the handler.
                LogUtils.sysout("联网登录出现网络异常错误！");
                //关闭进度框
                closeProgressDialog();
                try {
                    personset = SharedPrefManager.getInstance().getCacheApiPersonSet();
                    handler.sendEmptyMessageDelayed(9, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The response body is read once into a string, because an OkHttp body can only be
                // consumed once.
                String data = response.body().string();
                LogUtils.sysout("个人设置信息获取返回结果:" + data);
                // A retCode of 0 means success. Any other code falls back to the cached PersonSet,
                // just like a network failure.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    personset = PersonSet.objectFromData(data, "data");
                    LogUtils.sysout("个人设置信息获取:");
                    if (personset != null && !personset.equals("")) {
                        handler.sendEmptyMessageDelayed(9, 100);
                        // A successful result replaces the cache. Message 9 was posted just before
                        // and runs 100 ms later, so the switches use this same object.
                        SharedPrefManager.getInstance().cacheApiPersonSet(personset);
                    }
                } else {

                    try {
                        personset = SharedPrefManager.getInstance().getCacheApiPersonSet();
                        handler.sendEmptyMessageDelayed(9, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * 点击设置之后把值提交
     */
    private void sendPersonSetData() {
        String uid = null;
        try {
            // The uid is read from BaseApplication rather than the user field, so it reflects the
            // current login at send time.
            uid = BaseApplication.getUser_2().getId();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (uid == null || uid.equals("")) {
            return;
        }
        // The type is captured now so the delayed message 2 reports the type of this request, even
        // if changType changes before the reply arrives.
        final int sentType = changType;
        PersonalNet.api_sendpersonSet(this, uid, xfsValue, xplValue, plhfValue, sdxhValue, xscValue, xzfValue, bzhmdValue, bjbValue, xstcValue
                , plhf1Value, plhf2Value, plhf3Value, plhf4Value, plhf5Value, ssphoneValue, tjdmValue, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        //关闭进度框
                        closeProgressDialog();
                        // personset and its cache are left unchanged, so message 9 puts the
                        // switch back to the saved state.
                        handler.sendEmptyMessageDelayed(-1, 10);
                        handler.sendEmptyMessageDelayed(9, 10);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        closeProgressDialog();
                        String data = response.body().string();
                        LogUtils.sysout("个人设置信息获取返回结果:" + data);
                        int code = JsonParserFirst.getRetCode(data);
                        // A non-zero code posts nothing. The switch keeps the user's new position
                        // while personset and the cache keep the old value until showSwitch next
                        // runs.
                        if (code == 0) {
                            handler.sendMessageDelayed(handler.obtainMessage(2, sentType, 0), 1000);
                        }
                    }
                });
    }

    /**
     * 请求黑名单数据
     */
    public void getBlackListData() {
        // 得到登录的相关用户信息
        user = new User();
        user = BaseApplication.getUser_2();
        // 判断用户是否登录
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..",true);
        PersonalNet.api_blackList(this, uid,"1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("黑名单返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                blacknumb = 0;
                // 请求成功
                if (code == 0) {
                    blackname = BlackName.objectFromData(data,"data");
                    // A null BlackName returns without posting message 10, so the old count text
                    // stays on screen.
                    if (blackname == null || blackname.equals("")) {
                        return;
                    }
                    //黑名单数量
                    blacknumb = blackname.getTotal();
                    //更新黑名单显示
                    handler.sendEmptyMessageDelayed(10, 100);
                } else {
                    handler.sendEmptyMessageDelayed(10, 100);
                }

            }
        });
    }

    /**
     * Runs on the main thread from the confirm button. It first deletes compose records marked for
     * deletion, then the recorder, cache and image-cache trees, then the SharedPrefManager data,
     * and finally posts message 100 to close the progress dialog.
     */
    public void clearall() {
        mList = mComposeManager.queryDelect();
        if (mList.size() > 0) {
            delectTheSelect();
        }
        //清空本地文件(录音)
        FileUtil.RecursionDeleteFile(new File(recorder));
        //清空本地文件(缓存)
        FileUtil.RecursionDeleteFile(new File(cacheDir));
        //清空本地文件(imagLoder)
        FileUtil.RecursionDeleteFile(new File(imagloader));
        SharedPrefManager.getInstance().clearAllData();
        LogUtils.sysout("清除缓存++++");
        handler.sendEmptyMessageDelayed(100, 100);
    }

    /**
     * Only records whose compose_delete is exactly "1" are removed. A failure while deleting the
     * file is caught, so the database row is still deleted. The toast shows on every call, even if
     * no record matched.
     */
    public void delectTheSelect() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCompose_delete() != null && mList.get(i).getCompose_delete().equals("1")) {
                try {
                    File composeFile = new File(mList.get(i).getCompose_file());
                    LogUtils.sysout("选择了" + mList.get(i).getCreateDate() + "录制的" + mList.get(i).getCompose_name());
                    FileUtil.delectFile(composeFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mComposeManager.deleteCompose(mList.get(i).getCompose_id());
            }
        }
        toast("已成功删除选中的作品。");
    }

    /**
     * Writes phone, pwd and type to the private "user" preferences with a synchronous commit. The
     * openid argument is not stored.
     */
    private void saveMsg(String phone, String pwd2, String type, String openid) {
        SharedPreferences sp = getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("phone", phone);
        edit.putString("pwd", pwd2);
        edit.putString("type", type);
        edit.commit();
        LogUtils.sysout("保存数据:saveMsg");
    }
}
