/*
 * Tests buying 趣唱币 on RechargeQuChangActivity against the rule's backend. In the happy path, the
 * test reaches the screen through the wallet, lets a preset amount be priced once the server's
 * rate has arrived, and tries each pay method in turn. It then reopens the wallet to check the new
 * balances. The second test drives the screen's two checks, the one-yuan minimum and the account
 * balance, both of which refuse before any screen starts.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.widget.EditText;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.personal.MyAccountActivityNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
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
 * Buying coins: a preset or a typed amount priced at the server's rate (10 coins a yuan), a pay
 * method, and the purchase: WeChat stays unpaid, the account's balance pays.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeQuChangActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Test
    public void buyingCoinsIsPricedAndTheBalancePays() throws Exception {
        logIn("13800000001");
        // Reaches the wallet through its row on the Me tab, then reaches the recharge screen
        // through the wallet's button.
        MyAccountActivityNew wallet = openFromMeTab(R.id.self_individual_account, MyAccountActivityNew.class);
        wallet.findViewById(R.id.tv_recharge).performClick();
        final RechargeQuChangActivity recharge = follow(wallet, RechargeQuChangActivity.class);
        assertEquals("充值", text(recharge, R.id.center_text));
        // The rate comes from the server.
        waitFor(() -> {
            // The click sits inside the wait so it repeats until the server's rate has arrived;
            // 100 coins at 10 a yuan prices as ￥10.0.
            recharge.findViewById(R.id.tv_flower_100).performClick();
            return text(recharge, R.id.tv_payment_value).equals("￥10.0");
        });
        assertEquals("100", text(recharge, R.id.et_recharge_value));

        recharge.findViewById(R.id.bt_send_all).performClick();
        // With no pay method chosen, the purchase is refused at once.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.bt_check_weixin).performClick();
        // Clearing the toasts lets the wait below see only the toast from this attempt.
        ShadowToast.reset();
        recharge.findViewById(R.id.bt_send_all).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("返回数据为空", ShadowToast.getTextOfLatestToast());
        // The unpaid attempt leaves the screen open.
        assertFalse(recharge.isFinishing());

        recharge.findViewById(R.id.bt_check_balance).performClick();
        ShadowToast.reset();
        recharge.findViewById(R.id.bt_send_all).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        // A paid recharge closes the screen.
        assertTrue(recharge.isFinishing());

        // ￥10 of the ￥35.5 bought 100 coins: the wallet, refreshed from the server, shows both.
        final MyAccountActivityNew again = Robolectric.buildActivity(MyAccountActivityNew.class).setup().get();
        pass(500);
        // 500 + 100 = 600 coins, and ￥35.5 − ￥10 = ￥25.5 left in the balance.
        waitFor(() -> text(again, R.id.tv_quchangbi_value).equals("趣唱币： 600")
                && text(again, R.id.tv_balance_value).equals("余额： ￥25.5"));
    }

    @Test
    public void amountsBelowOneYuanOrAboveTheBalanceAreRefused() throws Exception {
        logIn("13800000001");
        final RechargeQuChangActivity recharge = Robolectric.buildActivity(RechargeQuChangActivity.class).setup().get();
        final EditText amount = (EditText) recharge.findViewById(R.id.et_recharge_value);
        // Typing repeats until the rate is known: 5 coins cost ￥0.5, under the one-yuan minimum.
        waitFor(() -> {
            amount.setText("5");
            return text(recharge, R.id.tv_payment_value).equals("￥0.5");
        });
        recharge.findViewById(R.id.bt_check_zfb).performClick();
        recharge.findViewById(R.id.bt_send_all).performClick();
        assertEquals("请选选择或者输入您所要充值的额数。最低一元起", ShadowToast.getTextOfLatestToast());

        // 1000 coins cost ￥100, more than the ￥35.5 in the account.
        amount.setText("1000");
        // The price updates at once from the typed amount: 1000 / 10 = ￥100.0.
        assertEquals("￥100.0", text(recharge, R.id.tv_payment_value));
        recharge.findViewById(R.id.bt_send_all).performClick();
        assertEquals("您的余额不足，请充值。", ShadowToast.getTextOfLatestToast());
        // Neither refusal started another screen.
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }
}
