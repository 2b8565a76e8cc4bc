/*
 * Tests the wallet screens as the seeded users, against the rule's backend. MyAccountActivityNew
 * shows the balance and coins read from the server. Its rows open the coin ledger, the recharge
 * records and the flowers, and a help page links to other screens. Ledgers are checked row by row
 * through row's "|"-joined fields, while other users cover flowers received and an empty coin
 * ledger. The older MyAccountActivity is checked for the same account.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.MyAccountActivity;
import com.talrivik.tosing.module.ui.personal.MyAccountActivityNew;
import com.talrivik.tosing.module.ui.personal.SignActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.ui.personal.useredit.DengJiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet: balance and coins (MyAccountActivityNew, refreshed from the server), the coin
 * ledger, the recharge records, the flowers and their ledger, and the help pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Test
    public void walletShowsBalanceCoinsTheirLedgerAndRecharges() throws Exception {
        // The returned user is kept for its id, which the sign-in request below needs.
        final User me = logIn("13800000001");
        // Signed in elsewhere after logging in: the wallet refreshes the account from the server.
        request(c -> PersonalNet.api_Sign_fixed(me.getId(), c));
        final MyAccountActivityNew wallet = openFromMeTab(R.id.self_individual_account, MyAccountActivityNew.class);
        assertEquals("我的账户", text(wallet, R.id.center_text));
        // 500 + 5 = 505 shows that the wallet reads the account from the server; the balance in
        // yuan is unchanged by the sign-in.
        waitFor(() -> text(wallet, R.id.tv_quchangbi_value).equals("趣唱币： 505"));
        assertEquals("余额： ￥35.5", text(wallet, R.id.tv_balance_value));

        wallet.findViewById(R.id.account_my_qcb).performClick();
        final MyQCBDetailedActivity coins = follow(wallet, MyQCBDetailedActivity.class);
        assertEquals("趣唱币账户明细", text(coins, R.id.center_text));
        final ListView coinRows = (ListView) coins.findViewById(R.id.lv_host_list);
        // Two coin records: the sign-in just made and the registration reward.
        waitFor(() -> coinRows.getAdapter().getCount() == 2);
        // Only a prefix is compared because the last field is the time the sign-in request ran.
        assertTrue(row(coinRows, 0), row(coinRows, 0).startsWith("每日签到|余额：505币|+5|"));
        // Fields as row joins them: title, balance after the change, the change, and the time.
        assertEquals("注册奖励|余额：500币|+500|2024-04-30 10:00:00", row(coinRows, 1));

        wallet.findViewById(R.id.account_my_recharge).performClick();
        final MyRechargeDetailedActivity recharges = follow(wallet, MyRechargeDetailedActivity.class);
        assertEquals("我的充值明细", text(recharges, R.id.center_text));
        final ListView rechargeRows = (ListView) recharges.findViewById(R.id.lv_host_list);
        waitFor(() -> rechargeRows.getAdapter().getCount() == 1);
        assertEquals("充值编号|4981|50.00|2024-04-30 09:55:00", row(rechargeRows, 0));

        wallet.findViewById(R.id.back_next).performClick();
        QuChangBiInformActivity help = follow(wallet, QuChangBiInformActivity.class);
        assertEquals("趣唱币使用说明", text(help, R.id.center_text));
        // The help page's button leads to the sign-in screen.
        help.findViewById(R.id.sef_delect_bt1).performClick();
        nextStarted(help, SignActivity.class);
    }

    @Test
    public void flowersShowTheTotalTheWorksAndTheLedger() throws Exception {
        logIn("13800000001");
        MyAccountActivityNew wallet = openFromMeTab(R.id.self_individual_account, MyAccountActivityNew.class);
        wallet.findViewById(R.id.account_my_flower).performClick();
        final MyFlowerActivity flowers = follow(wallet, MyFlowerActivity.class);
        assertEquals("我的鲜花数", text(flowers, R.id.center_text));
        // The total is already shown before any wait.
        assertEquals("100朵", text(flowers, R.id.tv_flower_count));
        // None of my works has received flowers yet.
        waitFor(() -> flowers.findViewById(R.id.ll_no_data_show).getVisibility() == View.VISIBLE);

        flowers.findViewById(R.id.tv_host_details).performClick();
        final MyFlowerDetailedActivity ledger = follow(flowers, MyFlowerDetailedActivity.class);
        assertEquals("我的鲜花明细", text(ledger, R.id.center_text));
        final ListView rows = (ListView) ledger.findViewById(R.id.lv_host_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // The ledger is newest first: 109 given at registration minus the 9 sent leaves 100, which
        // matches the total above.
        assertEquals("送给《茉莉花》|鲜花总数：100朵|-9|2024-05-02 08:05:00", row(rows, 0));
        assertEquals("注册赠送|鲜花总数：109朵|+109|2024-04-30 10:05:00", row(rows, 1));

        ledger.findViewById(R.id.back_next).performClick();
        FlowerInformActivity help = follow(ledger, FlowerInformActivity.class);
        assertEquals("鲜花使用说明", text(help, R.id.center_text));
        help.findViewById(R.id.sef_delect_bt).performClick();
        // This button shows a toast and also opens DengJiActivity.
        assertEquals("升级赚鲜花", ShadowToast.getTextOfLatestToast());
        nextStarted(help, DengJiActivity.class);
        help.findViewById(R.id.sef_delect_bt1).performClick();
        nextStarted(help, FlowerRechargeActivity.class);
    }

    @Test
    public void worksThatReceivedFlowersAreListedWithTheirFlowers() throws Exception {
        // The second seeded user, who owns the work that received those 9 flowers.
        logIn("13800000002");
        final MyFlowerActivity flowers = Robolectric.buildActivity(MyFlowerActivity.class).setup().get();
        assertEquals("20朵", text(flowers, R.id.tv_flower_count));
        final ListView works = (ListView) flowers.findViewById(R.id.lv_host_list);
        waitFor(() -> works.getAdapter().getCount() == 1);
        assertEquals("《茉莉花》|目前收到的鲜花数：9朵", row(works, 0));
    }

    @Test
    public void anEmptyCoinLedgerSaysSo() throws Exception {
        logIn("13800000003");
        final MyQCBDetailedActivity coins = Robolectric.buildActivity(MyQCBDetailedActivity.class).setup().get();
        // The third user has no coin records: the screen toasts, shows its empty view and leaves
        // the list's adapter with 0 rows.
        waitFor(() -> "请求数据为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, coins.findViewById(R.id.ll_no_data_show).getVisibility());
        assertEquals(0, ((ListView) coins.findViewById(R.id.lv_host_list)).getAdapter().getCount());
    }

    @Test
    public void theOlderWalletScreenShowsTheSameAccount() throws Exception {
        logIn("13800000001");
        MyAccountActivity wallet = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("我的账户", text(wallet, R.id.center_text));
        assertEquals("余额： ￥35.5", text(wallet, R.id.tv_balance_value));
        // The older screen shows coins with a decimal part ("500.0") and needs no wait for them.
        assertEquals("趣唱币： 500.0", text(wallet, R.id.tv_quchangbi_value));
        wallet.findViewById(R.id.tv_recharge_info).performClick();
        nextStarted(wallet, MyQCBDetailedActivity.class);
    }
}
