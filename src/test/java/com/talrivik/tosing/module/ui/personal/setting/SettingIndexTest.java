/*
 * Drives the settings screen and the screens it opens under Robolectric, checking both what each
 * switch or label shows and where each choice ends up: local preferences, the cached person
 * settings, the server, or static application state. Every test starts from setUp's reset of the
 * mobile-data state, the local Setting and the shared-preference store, with the Backend rule
 * active around it. Tests that touch the server's switches log in first and wait for the cached
 * PersonSet before reading them, because those switches are only filled once that reply arrives. A
 * restart is shown by destroying one activity and building a new one, so any state it shows must
 * come from storage.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.PersonSet;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.login.ForgetpwdActivity;
import com.talrivik.tosing.module.ui.login.ForgetpwdByemailActivity;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.isOn;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings (SettingIndex): local switches kept across restarts, switches kept on the
 * server, notification settings, comment/reply permission, blacklist, mobile-data warning,
 * feedback, clearing the cache, logging out and in, and the password, about and version pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingIndexTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Before
    public void setUp() {
        // The mobile-data state is static on the application class, so without this reset a value
        // set by an earlier test would carry over, such as the 2 that
        // mobileDataWarningChoiceIsKeptAndShown leaves behind.
        BaseApplication.wifiState = 0;
        // A default Setting is stored so the local switches start from their defaults; the first
        // test expects both of them on.
        SharedPrefLogin.getInstance().saveSettingToLocal(new Setting());
        // Clearing the store drops any cached PersonSet, so a later waitFor on it only passes once
        // this test's own fetch has arrived.
        SharedPrefManager.getInstance().clearAllData();
    }

    @Test
    public void localSwitchesAreKeptAcrossRestarts() throws Exception {
        // setup() takes the activity through create, start and resume, so the views hold what the
        // screen would show.
        ActivityController<SettingIndex> first = Robolectric.buildActivity(SettingIndex.class).setup();
        SettingIndex settings = first.get();
        assertEquals("设置", text(settings, R.id.center_text));
        assertTrue(isOn(settings, R.id.self_setting_prompt_switch));
        assertTrue(isOn(settings, R.id.self_setting_diialog_switch));
        settings.findViewById(R.id.self_setting_prompt_switch).performClick();
        assertFalse(isOn(settings, R.id.self_setting_prompt_switch));
        // Time passes before teardown so that a save started by the click is finished when the
        // second activity reads the stored state.
        pass(1000);
        first.pause().stop().destroy();

        // A new instance rather than a recreate, so the prompt switch can only be off because the
        // earlier click was stored.
        SettingIndex again = Robolectric.buildActivity(SettingIndex.class).setup().get();
        assertFalse(isOn(again, R.id.self_setting_prompt_switch));
        assertTrue(isOn(again, R.id.self_setting_diialog_switch));

        // The server's switches need a logged-in user.
        again.findViewById(R.id.self_dialog_byproduction_switch).performClick();
        // No user is logged in here, so clicking a server switch opens a login prompt instead of
        // changing the switch.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AlertDialog);
        assertEquals("请登录", shadowOf((AlertDialog) prompt).getTitle().toString());
    }

    @Test
    public void serverSwitchesAreSavedOnTheServer() throws Exception {
        // The returned user's id is used below to ask the server directly for its stored settings.
        final User me = logIn("13800000001");
        ActivityController<SettingIndex> first = Robolectric.buildActivity(SettingIndex.class).setup();
        SettingIndex settings = first.get();
        // The server switches are filled from the fetched PersonSet, so the test waits for it to
        // be cached, then lets the screen apply it before reading the switch.
        waitFor(() -> SharedPrefManager.getInstance().getCacheApiPersonSet() != null);
        pass(200);
        assertTrue(isOn(settings, R.id.self_dialog_byproduction_switch));
        settings.findViewById(R.id.self_dialog_byproduction_switch).performClick();
        assertFalse(isOn(settings, R.id.self_dialog_byproduction_switch));
        // Off on screen is stored as "1" in tjdm; the wait ends when the cache holds it, and the
        // direct request below shows the server holds it too, not only the cache.
        waitFor(() -> "1".equals(SharedPrefManager.getInstance().getCacheApiPersonSet().getTjdm()));
        String reply = request(c -> PersonalNet.api_personSet(RuntimeEnvironment.getApplication(), me.getId(), c));
        assertEquals("1", PersonSet.objectFromData(reply, "data").getTjdm());
        first.pause().stop().destroy();

        // Shown from the server on the next visit, even with the cache cleared.
        SharedPrefManager.getInstance().clearAllData();
        // With the cache cleared, the off state here must come from a fresh server fetch; the
        // comment-reply switch still being on shows that only tjdm changed.
        final SettingIndex again = Robolectric.buildActivity(SettingIndex.class).setup().get();
        waitFor(() -> SharedPrefManager.getInstance().getCacheApiPersonSet() != null);
        pass(200);
        assertFalse(isOn(again, R.id.self_dialog_byproduction_switch));
        assertTrue(isOn(again, R.id.self_setting_pl_hf_switch));
    }

    @Test
    public void notificationAndCommentSettings() throws Exception {
        final User me = logIn("13800000001");
        SettingIndex settings = openFromMeTab(R.id.self_setting, SettingIndex.class);
        waitFor(() -> SharedPrefManager.getInstance().getCacheApiPersonSet() != null);
        settings.findViewById(R.id.self_setting_message).performClick();
        SettingMessages messages = follow(settings, SettingMessages.class);
        assertEquals("消息提醒", text(messages, R.id.center_text));
        assertTrue(isOn(messages, R.id.setting_message_fans_switch));
        // The seed has 屏蔽灰名单 (bzhmd) off.
        assertFalse(isOn(messages, R.id.setting_message_backlist_switch));
        // Same pattern as tjdm: the fans switch off is stored as "1" in xfs, checked in the cache
        // and then on the server.
        messages.findViewById(R.id.setting_message_fans_switch).performClick();
        assertFalse(isOn(messages, R.id.setting_message_fans_switch));
        waitFor(() -> "1".equals(SharedPrefManager.getInstance().getCacheApiPersonSet().getXfs()));
        String reply = request(c -> PersonalNet.api_personSet(RuntimeEnvironment.getApplication(), me.getId(), c));
        assertEquals("1", PersonSet.objectFromData(reply, "data").getXfs());
        // A freshly built SettingMessages shows the switch off, so the screen reads the stored
        // value rather than relying on its own earlier state.
        SettingMessages reopened = Robolectric.buildActivity(SettingMessages.class).setup().get();
        assertFalse(isOn(reopened, R.id.setting_message_fans_switch));

        settings.findViewById(R.id.self_setting_pinglun).performClick();
        CommentRepySttingActivity comments = follow(settings, CommentRepySttingActivity.class);
        assertEquals("评论回复设置", text(comments, R.id.center_text));
        assertTrue(((CheckBox) comments.findViewById(R.id.cb_check1)).isChecked());
        // The checkboxes act as a single choice: ticking cb_check3 clears cb_check1, and cb_check4
        // stays clear.
        comments.findViewById(R.id.cb_check3).performClick();
        assertTrue(((CheckBox) comments.findViewById(R.id.cb_check3)).isChecked());
        assertFalse(((CheckBox) comments.findViewById(R.id.cb_check1)).isChecked());
        assertFalse(((CheckBox) comments.findViewById(R.id.cb_check4)).isChecked());
    }

    @Test
    public void blacklistShowsAndRemovesBlockedUsers() throws Exception {
        final User me = logIn("13800000001");
        // Blocked from 小红's home page (HisHomeActivity sends this).
        request(c -> PersonalNet.api_SaveRemark(me.getId(), "1002", "", "1", "1", "0", c));
        // The block is saved through the API before the screen opens, so a count of 1 must come
        // from the server; waitFor covers the asynchronous fill.
        final SettingIndex settings = openFromMeTab(R.id.self_setting, SettingIndex.class);
        waitFor(() -> text(settings, R.id.ll_self_blacklist_text).equals("1"));
        settings.findViewById(R.id.ll_self_blacklist).performClick();
        final BlackListActivity blacklist = follow(settings, BlackListActivity.class);
        waitFor(() -> text(blacklist, R.id.center_text).equals("黑名单（1）"));
        ListView rows = (ListView) blacklist.findViewById(R.id.lv_black_list);
        // The only row is user 1002, blocked above, with its level label and the remove button's
        // text.
        assertEquals("小红|Lv3|||移除", row(rows, 0));

        // getView with a null convertView builds a fresh row bound to position 0, whose button
        // carries that row's remove handler.
        View first = rows.getAdapter().getView(0, null, rows);
        ((Button) first.findViewById(R.id.sef_delect_bt)).performClick();
        // After the removal the title count drops to 0 and the empty-state view replaces the
        // refresh layout.
        waitFor(() -> text(blacklist, R.id.center_text).equals("黑名单（0）"));
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.ll_no_data_show).getVisibility());
        assertEquals(View.GONE, blacklist.findViewById(R.id.refreshLayout).getVisibility());
    }

    @Test
    public void mobileDataWarningChoiceIsKeptAndShown() throws Exception {
        // Runs without logging in, since this choice is kept in the local Setting and in static
        // application state.
        ActivityController<SettingIndex> controller = Robolectric.buildActivity(SettingIndex.class).setup();
        SettingIndex settings = controller.get();
        assertEquals("每次提醒", text(settings, R.id.ll_self_wifi_warn_text));
        settings.findViewById(R.id.ll_self_wifi_warn).performClick();
        WifiWarnActivity wifi = follow(settings, WifiWarnActivity.class);
        assertEquals("移动网络提醒", text(wifi, R.id.center_text));
        assertTrue(((CheckBox) wifi.findViewById(R.id.cb_check1)).isChecked());
        // Picking the second option stores 2 both locally and in BaseApplication.wifiState and
        // closes the screen after a short delay, hence pass(100) before isFinishing is checked.
        wifi.findViewById(R.id.cb_check2).performClick();
        pass(100);
        assertTrue(wifi.isFinishing());
        assertEquals(2, SharedPrefLogin.getInstance().getSettingFromLocal().getWifi());
        assertEquals(2, BaseApplication.wifiState);

        // Back on the settings screen.
        controller.pause().stop().restart().start().resume();
        // The label is read only after restart and resume, so the settings screen refreshes it on
        // returning and not only when first created.
        assertEquals("首次提醒", text(settings, R.id.ll_self_wifi_warn_text));
    }

    @Test
    public void feedbackNeedsAKindAndIsSent() throws Exception {
        logIn("13800000001");
        SettingIndex settings = openFromMeTab(R.id.self_setting, SettingIndex.class);
        settings.findViewById(R.id.self_advice_feedback).performClick();
        final AdviceFeedBackActivity feedback = follow(settings, AdviceFeedBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.center_text));
        feedback.findViewById(R.id.back_next_left).performClick();
        // Submitting with no kind ticked is refused with this toast, and the screen stays open.
        assertEquals("请选择相关内容", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.cb_check2).performClick();
        // Ticking the second kind reveals its text field; after filling it, submitting closes the
        // screen once the send succeeds, so the test waits for isFinishing before reading the
        // toast.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.edit_centent2).getVisibility());
        ((EditText) feedback.findViewById(R.id.edit_centent2)).setText("录歌时耳机里有回声");
        feedback.findViewById(R.id.back_next_left).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheThenLogOutAndBackIn() throws Exception {
        logIn("13800000001");
        final SettingIndex settings = openFromMeTab(R.id.self_setting, SettingIndex.class);
        waitFor(() -> SharedPrefManager.getInstance().getCacheApiPersonSet() != null);
        // Logged in, the bottom button reads as log out; further down, with no user, the same
        // button reads as log in and opens the login screen.
        assertEquals("退出登录", text(settings, R.id.bt_login_exit));

        settings.findViewById(R.id.self_clear_cache).performClick();
        // The clear-cache click only opens a confirm dialog; nothing is cleared until its positive
        // button is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.utils_alert_positive).performClick();
        waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the cache also drops the cached PersonSet.
        assertNull(SharedPrefManager.getInstance().getCacheApiPersonSet());

        // Logging out finishes the screen and clears the in-memory user, the stored user and the
        // saved phone, which is left as an empty string rather than removed, as the null default
        // shows.
        settings.findViewById(R.id.bt_login_exit).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertNull(BaseApplication.getUser_2());
        assertNull(SharedPrefLogin.getInstance().getUserFromLocal());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("phone", null));

        // A fresh screen with no user shows the login label, and its click starts
        // LoginActivityOther.
        SettingIndex loggedOut = Robolectric.buildActivity(SettingIndex.class).setup().get();
        assertEquals("登录", text(loggedOut, R.id.bt_login_exit));
        loggedOut.findViewById(R.id.bt_login_exit).performClick();
        nextStarted(loggedOut, LoginActivityOther.class);
    }

    @Test
    public void passwordAboutAndVersionPagesOpen() throws Exception {
        // Runs without logging in; the password rows are only checked for the activity they start,
        // while about and version are followed into and their titles read.
        SettingIndex settings = openFromMeTab(R.id.self_setting, SettingIndex.class);
        settings.findViewById(R.id.self_forgetpwd_byphone).performClick();
        nextStarted(settings, ForgetpwdActivity.class);
        settings.findViewById(R.id.self_forgetpwd_byemail).performClick();
        nextStarted(settings, ForgetpwdByemailActivity.class);

        settings.findViewById(R.id.ll_self_about_us).performClick();
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.center_text));
        settings.findViewById(R.id.self_version_info).performClick();
        VersionInfoActivity version = follow(settings, VersionInfoActivity.class);
        assertEquals("版本信息", text(version, R.id.center_text));
        assertEquals("去唱 V1.0（1）", text(version, R.id.tv_version_name));
    }
}
