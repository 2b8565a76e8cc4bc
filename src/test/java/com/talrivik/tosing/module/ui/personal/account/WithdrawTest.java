/*
 * Walks the withdraw screens as the seeded user, against the rule's backend. The wallet's withdraw
 * button leads first through applying, binding a card, an SMS code and setting a password. Once a
 * password is set, the same button goes straight to WithdrawActivity, where its dialog takes the
 * password and then opens the details. Other tests enter the chain midway with intents carrying
 * the extras the screens read. They cover recovering the password from the dialog, a resent SMS
 * code voiding the first one, and a password typed key by key opening the details only once.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.ui.personal.MyAccountActivityNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Withdrawing the balance (a UI flow; no money moves): the amount, the bank card, the SMS
 * code, the withdraw password, the password dialog and the details; and recovering the withdraw
 * password from the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** Types text into the box of screen and taps its button. */
    private static void enter(Activity screen, int box, String text, int button) {
        ((EditText) screen.findViewById(box)).setText(text);
        // The text is set before the click because the button's handler reads the box.
        screen.findViewById(button).performClick();
    }

    @Test
    public void withdrawingTheBalance() throws Exception {
        logIn("13800000001");
        MyAccountActivityNew wallet = openFromMeTab(R.id.self_individual_account, MyAccountActivityNew.class);

        // First tap: apply for a withdrawal, at most the ￥35.5 balance.
        wallet.findViewById(R.id.tv_withdraw).performClick();
        // No withdraw password exists yet, so this first tap opens the apply screen; the second
        // tap below opens WithdrawActivity instead.
        ApplyWithdrawActivity apply = follow(wallet, ApplyWithdrawActivity.class);
        assertEquals("可提现金额35.5元", text(apply, R.id.tv_value_content));
        // 50 is more than the 35.5 that may be withdrawn, so the screen refuses and starts
        // nothing.
        enter(apply, R.id.et_withdraw_value, "50", R.id.bt_withdraw_next);
        assertEquals("输入的金额大于可提现的金额。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apply).getNextStartedActivity());
        // "Select all" fills in the whole balance, 35.5.
        apply.findViewById(R.id.tv_selelct_all).performClick();
        assertEquals("35.5", text(apply, R.id.et_withdraw_value));
        enter(apply, R.id.et_withdraw_value, "20", R.id.bt_withdraw_next);

        // The bank card: the pre-filled ID number fails its check digit.
        BindingBankCardActivity card = follow(apply, BindingBankCardActivity.class);
        // Tapped with only the pre-filled fields, the ID check fails and shows a SingDialog
        // instead of moving on.
        card.findViewById(R.id.bt_binging_bank_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SingDialog);
        assertEquals("请输入正确的身份证号码！", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        assertNull(shadowOf(card).getNextStartedActivity());
        // The dialog is dismissed before the fields are filled in.
        dialog.dismiss();
        ((EditText) card.findViewById(R.id.et_phone)).setText("13912345678");
        // The phone is typed first; with this ID number the check passes and the SMS screen opens.
        enter(card, R.id.et_identity_id, "110101199001010007", R.id.bt_binging_bank_next);

        // The code goes to the phone typed on the card screen.
        CheckSMSBankActivity sms = follow(card, CheckSMSBankActivity.class);
        // The code screen shows the phone typed on the card screen.
        assertEquals("验证码已发送到你的银行预留手机13912345678", text(sms, R.id.tv_value_content));
        // A wrong code is refused; 123456 is accepted below.
        enter(sms, R.id.cet_sms_checknum, "111111", R.id.bt_withdraw_next);
        assertEquals("请正确输入您收到的验证码", ShadowToast.getTextOfLatestToast());
        enter(sms, R.id.cet_sms_checknum, "123456", R.id.bt_withdraw_next);

        SettingWithdrawPWDActivity pwd = follow(sms, SettingWithdrawPWDActivity.class);
        ((EditText) pwd.findViewById(R.id.passwordInputView_one)).setText("123456");
        // The two password boxes differ, so the screen refuses.
        enter(pwd, R.id.passwordInputView_two, "654321", R.id.bt_withdraw_next);
        assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());
        enter(pwd, R.id.passwordInputView_two, "123456", R.id.bt_withdraw_next);
        // Setting the password ends on WithdrawActivity with the same 35.5 balance.
        WithdrawActivity afterSetting = follow(pwd, WithdrawActivity.class);
        assertEquals("可提现金额35.5元", text(afterSetting, R.id.tv_value_content));

        // Second tap on the wallet: withdraw with the password.
        wallet.findViewById(R.id.tv_withdraw).performClick();
        WithdrawActivity withdraw = follow(wallet, WithdrawActivity.class);
        assertEquals("余额提现", text(withdraw, R.id.center_text));
        assertEquals("可提现金额35.5元", text(withdraw, R.id.tv_value_content));
        // A valid amount opens the password dialog instead of another screen.
        enter(withdraw, R.id.et_withdraw_value, "20", R.id.bt_withdraw_next);
        Dialog pwdDialog = ShadowDialog.getLatestDialog();
        assertTrue(pwdDialog instanceof WithdrawDialog);
        assertTrue(pwdDialog.isShowing());
        ((EditText) pwdDialog.findViewById(R.id.withdraw_dialog_pwd)).setText("123456");
        // No button is pressed: the six digits are enough, and this time lets the dialog act on
        // them.
        pass(1000);

        WithdrawDetailsActivity details = follow(withdraw, WithdrawDetailsActivity.class);
        assertEquals("提现详情", text(details, R.id.center_text));
        assertEquals("123.12元", text(details, R.id.tv_withdraw_value));
        details.findViewById(R.id.back_next_left).performClick();
        follow(details, MyAccountActivityNew.class);
        // The back button returns to the wallet and finishes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void forgottenWithdrawPasswordIsReset() throws Exception {
        logIn("13800000001");
        // The balance arrives as the float extra "balance", which gives the amount shown on
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("balance", 35.5f);
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        enter(withdraw, R.id.et_withdraw_value, "10", R.id.bt_withdraw_next);
        Dialog pwdDialog = ShadowDialog.getLatestDialog();
        // "Forgot password" closes the dialog and, after a moment, opens the card screen in
        // recovery mode.
        pwdDialog.findViewById(R.id.withdraw_dialog_forget).performClick();
        assertFalse(pwdDialog.isShowing());
        pass(1000);

        BindingBankCardActivity card = follow(withdraw, BindingBankCardActivity.class);
        // The same card screen, with the recovery titles.
        assertEquals("找回提现密码", text(card, R.id.center_text));
        assertEquals("请验证您的任意一张已绑定的银行卡。", text(card, R.id.tv_title));
        enter(card, R.id.et_identity_id, "110101199001010007", R.id.bt_binging_bank_next);
        CheckSMSBankActivity sms = follow(card, CheckSMSBankActivity.class);
        enter(sms, R.id.cet_sms_checknum, "123456", R.id.bt_withdraw_next);
        SettingWithdrawPWDActivity pwd = follow(sms, SettingWithdrawPWDActivity.class);
        assertEquals("重置提现密码", text(pwd, R.id.center_text));
        // A five-digit password is refused, and no success toast was shown for it.
        enter(pwd, R.id.passwordInputView_one, "13579", R.id.bt_withdraw_next);
        assertEquals("请确认第一次密码是否输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse("a refused password was called set", ShadowToast.showedToast("密码设置成功"));
        ((EditText) pwd.findViewById(R.id.passwordInputView_one)).setText("135790");
        enter(pwd, R.id.passwordInputView_two, "135790", R.id.bt_withdraw_next);
        assertEquals("可提现金额35.5元", text(follow(pwd, WithdrawActivity.class), R.id.tv_value_content));
    }

    @Test
    public void aResentSmsCodeReplacesTheFirstOne() throws Exception {
        logIn("13800000001");
        // The screen is built with the "type" and "phone" extras, as the chain passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckSMSBankActivity.class).putExtra("type", "forget")
                .putExtra("phone", "13800000000");
        final CheckSMSBankActivity sms = Robolectric.buildActivity(CheckSMSBankActivity.class, intent).setup().get();
        pass(1000);
        // The countdown on the resend button reads 5秒 after one second.
        assertEquals("5秒", text(sms, R.id.bt_get_check));
        pass(5100);
        // After another 5.1 s it ends and the button offers to resend.
        assertEquals("重新发送", text(sms, R.id.bt_get_check));
        sms.findViewById(R.id.bt_get_check).performClick();
        // The server's code (valid 60 s) comes back and the countdown starts again.
        waitFor(() -> text(sms, R.id.bt_get_check).equals("59秒"));
        // The first code, 123456, no longer passes once a new one has been sent, and no screen
        // starts.
        enter(sms, R.id.cet_sms_checknum, "123456", R.id.bt_withdraw_next);
        assertEquals("请正确输入您收到的验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void aPasswordTypedKeyByKeyOpensTheDetailsOnce() throws Exception {
        logIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("balance", 35.5f);
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        enter(withdraw, R.id.et_withdraw_value, "20", R.id.bt_withdraw_next);
        EditText pwd = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.withdraw_dialog_pwd);
        // One digit every 200 ms, so the dialog sees each change separately.
        for (char key : "123456".toCharArray()) {
            pwd.append(String.valueOf(key));
            pass(200);
        }
        // the typed password is never shown
        assertEquals("输入密码成功", ShadowToast.getTextOfLatestToast());
        pass(1000);

        nextStarted(withdraw, WithdrawDetailsActivity.class);
        // Exactly one start: the sixth digit did not open the details screen twice.
        assertNull("the details opened again", shadowOf(withdraw).getNextStartedActivity());
    }
}
