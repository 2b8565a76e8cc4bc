/*
 * Drives the phone-and-password log-in under Robolectric against the backend that the
 * AppSteps.Backend rule provides. Each test reaches LoginActivity through openLogin, fills the two
 * fields with type and clicks the log-in button. Because the request runs asynchronously, waitFor
 * polls until its effect shows. The assertions read the state the log-in leaves behind in
 * BaseApplication, SharedPrefLogin and a shared-preferences file. Local checks answer at once with
 * a dialog or toast, while server refusals arrive later as a toast.
 */
package com.talrivik.tosing.module.ui.login;

import android.content.Context;
import android.widget.EditText;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Log in with phone and password (LoginActivityOther → 在此登录 → LoginActivity); a later start
 * logs the saved user in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /**
     * Reaches LoginActivity the way a user does. The isFinishing assertion checks that
     * LoginActivityOther closes itself when it hands over, and follow then returns the activity it
     * started.
     */
    private LoginActivity openLogin() {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        other.findViewById(R.id.login_other_login).performClick();
        assertTrue(other.isFinishing());
        return follow(other, LoginActivity.class);
    }

    /**
     * Overwrites both fields each time. The refusal test relies on this to replace the previous
     * attempt's text before every click.
     */
    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pdw)).setText(password);
    }

    @Test
    public void logInKeepsTheUserAndSetsThePushAlias() throws Exception {
        final LoginActivity login = openLogin();
        type(login, "13800000001", "abc123");
        // The click only starts the request. The screen finishing is the sign that the reply was
        // handled, so the test waits on it.
        login.findViewById(R.id.bt_login_login).performClick();
        waitFor("the log-in screen to close", login::isFinishing);

        // "1001" and the name are what the backend answers for this phone. The same id must then
        // appear in memory, in the locally saved user and as the "alias" key of the preferences
        // file.
        assertEquals("1001", BaseApplication.getUser_2().getId());
        assertEquals("小明", BaseApplication.getUser_2().getName());
        assertTrue(BaseApplication.islogined());
        assertEquals("1001", SharedPrefLogin.getInstance().getUserFromLocal().getId());
        assertEquals("1001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
    }

    @Test
    public void aLaterStartLogsTheSavedUserIn() throws Exception {
        // AppSteps.logIn performs a full log-in for this number, so a saved local user exists
        // before the restart below.
        logIn("13800000001");
        // A new start: the app's memory is gone, the saved user is kept.
        BaseApplication.app.exitLogin();
        // The flag is cleared here so that the waitFor below can pass only once HomeActivity's
        // start sets it again.
        BaseApplication.setIslogined(false);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the auto log-in", BaseApplication::islogined);
        home.findViewById(R.id.home_tab_personal).performClick();
        // Lets queued work run before polling. The nickname appears only after the personal tab
        // has loaded the user.
        pass(100);
        waitFor("the Me tab", () -> "小明".equals(text(home, R.id.self_nick)));
    }

    @Test
    public void badPhoneAndBadPasswordAreRefusedBeforeAnyRequest() {
        LoginActivity login = openLogin();
        // A seven-digit phone fails the local format check. The dialog is there right after the
        // click, so no waitFor is needed.
        type(login, "1380000", "abc123");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("请输入正确的手机号码！", text(latestDialog(), R.id.txt_msg));

        // The phone is valid now, so the dialog comes from the password check on "abc".
        type(login, "13800000001", "abc");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("密码输入错误。", text(latestDialog(), R.id.txt_msg));

        // An empty phone is reported by a toast, not by a dialog.
        type(login, "", "abc123");
        login.findViewById(R.id.bt_login_login).performClick();
        assertEquals("账号未填写完成。", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void theServersMessageIsShownForAWrongPassword() throws Exception {
        LoginActivity login = openLogin();
        // "abc999" passes every local check and reaches the server. The toast text comes from the
        // server's refusal.
        type(login, "13800000001", "abc999");
        login.findViewById(R.id.bt_login_login).performClick();
        waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused log-in leaves no user in memory and none saved locally.
        assertNull(BaseApplication.getUser_2());
        assertNull(SharedPrefLogin.getInstance().getUserFromLocal());
    }
}
