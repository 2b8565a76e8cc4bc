/*
 * Runs the account screens reached from LoginActivityOther under Robolectric against the
 * AppSteps.Backend rule: registration, password reset by SMS and by e-mail, and the three
 * third-party log-in buttons. The SMS tests read back the code the backend recorded, using
 * SentSms.lastCode, and type it in. That lookup can only succeed after the code request has
 * reached the server, so the tests first wait for the countdown label or the code itself. Local
 * checks answer at once with a dialog or toast, while server refusals arrive later. Each refusal
 * path also checks that the screen stays open and BaseApplication holds no user.
 */
package com.talrivik.tosing.module.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SentSms;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register with an SMS code (agreement in ProtocolActivity), reset the password by SMS or by
 * e-mail, and third-party log-in, which the sign-in stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Gives each test a fresh backend. The same server object is passed to SentSms.lastCode to
     * read the codes it sent.
     */
    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /**
     * Looks a field up by view id, so one helper serves the register, reset and log-in screens.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithAnSmsCodeThenLoggedIn() throws Exception {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        other.findViewById(R.id.tv_registe).performClick();
        final RegisterActivity register = follow(other, RegisterActivity.class);

        // The agreement link opens ProtocolActivity. The test only checks that its content text
        // contains the expected keyword.
        register.findViewById(R.id.tv_register_show_xieyi).performClick();
        ProtocolActivity protocol = follow(register, ProtocolActivity.class);
        assertTrue(text(protocol, R.id.tv_protocol_content).contains("注册"));

        type(register, R.id.login_phone, "13900000007");
        register.findViewById(R.id.bt_get_check).performClick();
        // The countdown label reading "59秒" is the point the test waits for before it asks the
        // server for the recorded code.
        waitFor("the resend countdown", () -> "59秒".equals(text(register, R.id.bt_get_check)));

        // lastCode returns the code the backend recorded for this number.
        type(register, R.id.login_checknum, SentSms.lastCode(backend.server, "13900000007"));
        type(register, R.id.login_pdw1, "abc123");
        type(register, R.id.login_pdw2, "abc123");
        register.findViewById(R.id.bt_login_register).performClick();
        waitFor("the register screen to close", register::isFinishing);

        assertTrue(BaseApplication.islogined());
        // After registration the in-memory user and the locally saved user carry the same id.
        assertEquals(BaseApplication.getUser_2().getId(), SharedPrefLogin.getInstance().getUserFromLocal().getId());
        // The new account logs in with its phone and password.
        BaseApplication.app.exitLogin();
        // Logging in with the same phone proves that the password stored at registration works.
        logIn("13900000007");
        assertEquals("13900000007", BaseApplication.getUser_2().getPhone());
    }

    @Test
    public void registerRefusals() throws Exception {
        // Built directly, without going through LoginActivityOther, because only the form's own
        // checks are exercised.
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.login_phone, "1380000");
        register.findViewById(R.id.bt_get_check).performClick();
        // The phone-format dialog is fetched and dismissed so it does not stay open over the next
        // attempts.
        Dialog bad = ShadowDialog.getLatestDialog();
        assertEquals("手机号格式不正确,请您正确填写电话号码！", ((TextView) bad.findViewById(R.id.txt_msg)).getText().toString());
        bad.dismiss();

        // The button asks again once the number is fixed.
        type(register, R.id.login_phone, "13800000001");
        register.findViewById(R.id.bt_get_check).performClick();
        // 13800000001 already has an account in the backend, so the server refuses the code
        // request and reports it in a toast.
        waitFor("the server's answer", () -> "该手机已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.login_phone, "13900000008");
        register.findViewById(R.id.bt_get_check).performClick();
        waitFor("the code", () -> SentSms.lastCode(backend.server, "13900000008") != null);
        // Chooses a code that surely differs from the one sent. If the sent code is "000000" it
        // types "111111", otherwise it types "000000".
        type(register, R.id.login_checknum, "000000".equals(SentSms.lastCode(backend.server, "13900000008")) ? "111111" : "000000");
        type(register, R.id.login_pdw1, "abc123");
        type(register, R.id.login_pdw2, "abc124");
        register.findViewById(R.id.bt_login_register).performClick();
        // Mismatched passwords are caught on the screen, so the toast can be checked right after
        // the click without waiting.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.login_pdw2, "abc123");
        register.findViewById(R.id.bt_login_register).performClick();
        // With matching passwords the wrong code reaches the server, and the refusal arrives later
        // as a toast.
        waitFor("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertNull(BaseApplication.getUser_2());
    }

    @Test
    public void resetThePasswordBySms() throws Exception {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        other.findViewById(R.id.login_other_login).performClick();
        LoginActivity login = follow(other, LoginActivity.class);
        // The forgot-password link opens ForgetpwdActivity over LoginActivity. login stays
        // underneath, so it is reused once the reset screen closes.
        login.findViewById(R.id.login_forgetpwd).performClick();
        final ForgetpwdActivity reset = follow(login, ForgetpwdActivity.class);

        type(reset, R.id.login_phone, "13800000002");
        reset.findViewById(R.id.bt_get_check).performClick();
        waitFor("the resend countdown", () -> "59秒".equals(text(reset, R.id.bt_get_check)));
        type(reset, R.id.login_checknum, SentSms.lastCode(backend.server, "13800000002"));
        type(reset, R.id.login_pdw1, "xyz789");
        type(reset, R.id.login_pdw2, "xyz789");
        reset.findViewById(R.id.bt_chang_done).performClick();
        waitFor("the reset screen to close", reset::isFinishing);

        // Back on the log-in screen, the new password logs in.
        type(login, R.id.login_phone, "13800000002");
        type(login, R.id.login_pdw, "xyz789");
        login.findViewById(R.id.bt_login_login).performClick();
        waitFor("the log-in screen to close", login::isFinishing);
        // 13800000002 is the backend account with id "1002".
        assertEquals("1002", BaseApplication.getUser_2().getId());
    }

    @Test
    public void resetByEmailOnlyChecksTheFormOnTheScreen() {
        // As the assertions below show, this screen answers both buttons with a toast or a dialog,
        // and the screen stays open.
        ForgetpwdByemailActivity reset = Robolectric.buildActivity(ForgetpwdByemailActivity.class).setup().get();
        type(reset, R.id.login_phone, "user1@example.com");
        reset.findViewById(R.id.bt_get_check).performClick();
        assertEquals("实现网络交互！", ShadowToast.getTextOfLatestToast());

        // "9999" draws the wrong-code dialog, while "1234" below gets past it to the submit toast.
        type(reset, R.id.login_checknum, "9999");
        type(reset, R.id.login_pdw1, "abc123");
        type(reset, R.id.login_pdw2, "abc123");
        reset.findViewById(R.id.bt_chang_done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("验证码错误,请输入正确的验证码！", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.dismiss();

        // Clears the recorded toasts so that the assertion below can only see the toast from this
        // click.
        ShadowToast.reset();
        type(reset, R.id.login_checknum, "1234");
        reset.findViewById(R.id.bt_chang_done).performClick();
        assertEquals("提交数据", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void thirdPartyLogInIsRefusedBySignInStandIn() throws Exception {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        // All three buttons are clicked on the same screen before any waiting.
        other.findViewById(R.id.ll_login_other_weixin).performClick();
        other.findViewById(R.id.ll_login_other_qq).performClick();
        other.findViewById(R.id.ll_login_other_weibo).performClick();
        // Gives any asynchronous answer time to arrive. After that the screen must still be open,
        // with no user and no started activity.
        runFor(1000);
        assertFalse(other.isFinishing());
        assertNull(BaseApplication.getUser_2());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
