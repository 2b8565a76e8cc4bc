/*
 * Tests the daily sign-in flow end to end against the rule's backend, as the seeded user 小明. Each
 * test reaches SignActivity either through openSignIn, which taps the Me tab's sign icon and waits
 * for the loaded balance of 500, or by building the screen directly. It then taps a sign-in
 * button, waits for the server's answer, and checks the balance, the toast, the day count and the
 * button labels. A second tap on the same day, or a fresh screen, must pay nothing more. The last
 * test also reads the coin records that the sign-in wrote.
 */
package com.talrivik.tosing.module.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;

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
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.meTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Daily sign-in: the Me tab's sign icon opens SignActivity (balance, days in a row); a fixed or
 * a lucky sign-in pays coins once a day, after which both ways show "今日已签到" and the tab's icon
 * turns to signed. SignDetailedActivity lists the coin records the sign-in wrote.
 * Seed: 小明 holds 500 coins; a fixed sign-in pays 5, a lucky one 1 to 30.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSignInTest {

    /**
     * A JUnit rule field, so it is applied around every test in this class; each balance expected
     * below starts from the seed's 500 coins.
     */
    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as the seeded account; openSignIn's wait for "500" depends
        // on this account's balance.
        logIn("13800000001");
    }

    /**
     * Taps the Me tab's sign icon, follows the SignActivity that the tap started, and returns only
     * once its balance reads "500", so callers start from a loaded, not yet signed state.
     */
    private static SignActivity openSignIn(HomeActivity home) throws Exception {
        View me = meTab(home);
        // Lets 200 ms pass on the freshly shown tab before its icon is tapped.
        runFor(200);
        me.findViewById(R.id.back_last).performClick();
        final SignActivity sign = follow(home, SignActivity.class);
        waitFor("the sign-in info", () -> text(sign, R.id.sign_money).equals("500"));
        return sign;
    }

    @Test
    public void fixedSignInPaysOnceAndTheTabShowsSigned() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        final SignActivity sign = openSignIn(home);
        // A user who has never signed in has 0 days in a row.
        assertEquals("0", text(sign, R.id.sign_day));

        sign.findViewById(R.id.sign_fix).performClick();
        // 500 + 5 for the fixed sign-in gives 505; the wait covers the server's reply.
        waitFor("the reward", () -> text(sign, R.id.sign_money).equals("505"));
        assertEquals("签到成功，奖励5个币", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(sign, R.id.sign_day));
        assertEquals("今日已签到", text(sign, R.id.sign_fix));

        // The other way sends nothing more today.
        sign.findViewById(R.id.sign_fortune).performClick();
        // Gives any second request time to answer: the balance stays 505 and the lucky button
        // keeps its label, so nothing was paid twice.
        runFor(1500);
        assertEquals("505", text(sign, R.id.sign_money));
        assertEquals("手气签到", text(sign, R.id.sign_fortune));

        // Pausing and resuming HomeActivity makes the Me tab read the new state, so its icon
        // changes to the signed drawable.
        controller.pause().resume();
        ImageView icon = (ImageView) meTab(home).findViewById(R.id.back_last);
        assertEquals(R.mipmap.personal_signin_done, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void luckySignInShowsTheLuckAndIsDoneForTheDay() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final SignActivity sign = openSignIn(home);

        sign.findViewById(R.id.sign_fortune).performClick();
        // The lucky reward is random, so the test waits for any change from 500 rather than for a
        // set value.
        waitFor("the reward", () -> !text(sign, R.id.sign_money).equals("500"));
        int won = Integer.parseInt(text(sign, R.id.sign_money)) - 500;
        assertTrue(won >= 1 && won <= 30);
        assertEquals("签到成功，奖励" + won + "个币", ShadowToast.getTextOfLatestToast());
        // Follows the screen's thresholds: won = 6 is above 4 but not above 7, so it gives "不错";
        // won = 3 gives "一般".
        String luck = won > 7 ? "今天手气很好，可以去买彩票了" : won > 4 ? "今天手气不错，可以去买彩票了" : "今天手气一般";
        assertEquals(luck, text(sign, R.id.sign_fortune));

        // Opened again the same day: signed already, a tap sends nothing.
        final SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        // A new SignActivity loads today's state on its own; its fixed-sign-in button already
        // reads signed, and the day count is still 1.
        waitFor("the sign-in info", () -> text(again, R.id.sign_fix).equals("今日已签到"));
        assertEquals("1", text(again, R.id.sign_day));
        again.findViewById(R.id.sign_fix).performClick();
        runFor(1500);
        // The tap on an already signed day leaves the balance at 500 + won.
        assertEquals(String.valueOf(500 + won), text(again, R.id.sign_money));
    }

    @Test
    public void coinHelpDialogAndTheSignInRecords() throws Exception {
        // Built directly, without going through the Me tab.
        final SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        waitFor("the sign-in info", () -> text(sign, R.id.sign_money).equals("500"));
        sign.findViewById(R.id.sign_function_money).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The help dialog's confirm button must close it.
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertFalse(dialog.isShowing());

        sign.findViewById(R.id.sign_fix).performClick();
        waitFor("the reward", () -> text(sign, R.id.sign_money).equals("505"));

        // The records screen (started by no other screen) lists the newest coin record first.
        final SignDetailedActivity records = Robolectric.buildActivity(SignDetailedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignDetailedActivity.class)).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.lv_host_list);
        // Two records, newest first: today's sign-in (+5) and the seed's registration reward.
        waitFor("the records", () -> list.getAdapter().getCount() == 2);
        assertTrue(row(list, 0), row(list, 0).contains("每日签到"));
        assertTrue(row(list, 0), row(list, 0).contains("+5"));
        assertTrue(row(list, 1), row(list, 1).contains("注册奖励"));
    }
}
