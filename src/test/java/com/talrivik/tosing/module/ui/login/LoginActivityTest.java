package com.talrivik.tosing.module.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G1: log in with phone and password (LoginActivityOther → 在此登录 → LoginActivity); a later start
 * logs the saved user in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        LoginSteps.loggedOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginActivity openLogin() {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        other.findViewById(R.id.login_other_login).performClick();
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(other.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pdw)).setText(password);
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void logInKeepsTheUserAndSetsThePushAlias() throws Exception {
        final LoginActivity login = openLogin();
        type(login, "13800000001", "abc123");
        login.findViewById(R.id.bt_login_login).performClick();
        LoginSteps.waitFor("the log-in screen to close", login::isFinishing);

        assertEquals("1001", BaseApplication.getUser_2().getId());
        assertEquals("小明", BaseApplication.getUser_2().getName());
        assertTrue(BaseApplication.islogined());
        assertEquals("1001", SharedPrefLogin.getInstance().getUserFromLocal().getId());
        assertEquals("1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void aLaterStartLogsTheSavedUserIn() throws Exception {
        LoginSteps.logIn("13800000001", "abc123");
        // A new start: the app's memory is gone, the saved user is kept.
        BaseApplication.app.exitLogin();
        BaseApplication.setIslogined(false);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginSteps.waitFor("the auto log-in", BaseApplication::islogined);
        home.findViewById(R.id.home_tab_personal).performClick();
        LoginSteps.waitFor("the Me tab", () -> "小明".equals(((TextView) home.findViewById(R.id.self_nick)).getText().toString()));
    }

    @Test
    public void badPhoneAndBadPasswordAreRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        type(login, "1380000", "abc123");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("请输入正确的手机号码！", latestDialogMessage());

        type(login, "13800000001", "abc");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("密码输入错误。", latestDialogMessage());

        type(login, "", "abc123");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("账号未填写完成。", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theServersMessageIsShownForAWrongPassword() throws Exception {
        LoginActivity login = openLogin();
        type(login, "13800000001", "abc999");
        login.findViewById(R.id.bt_login_login).performClick();
        LoginSteps.waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getUser_2());
        assertNull(SharedPrefLogin.getInstance().getUserFromLocal());
    }
}
