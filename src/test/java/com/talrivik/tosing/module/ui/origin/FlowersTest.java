/*
 * Tests flower giving on the work detail and flower buying on FlowerRechargeActivity against the
 * Backend rule's server. Sending goes through a count box on the detail. The count is typed or
 * picked from a popup of presets, and invalid input is checked before anything is sent. Buying
 * converts flowers to coins at ten flowers a coin, with a one-coin minimum and a refusal when the
 * balance is short. Each test logs in a seeded user with a known stock of flowers and coins and
 * reads the result back from BaseApplication.getUser_2().
 */
package com.talrivik.tosing.module.ui.origin;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending flowers from the work detail, typed or picked from PopUpFlowerUtils' presets, with
 * its refusals; buying flowers with coins (FlowerRechargeActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowersTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    private static PopupWindow latestPopup() {
        // The preset list is a PopupWindow, and Robolectric tracks the newest one shown on the
        // application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aPresetCountIsSentFromTheDetail() throws Exception {
        logIn("13800000001");                       // 小明, 100 flowers
        OriginDetailsActivity detail = openWork(0).get();   // 3002 送别 by 阿杰
        // detail_flower opens the panel with the count box, the preset arrow and the send button.
        detail.findViewById(R.id.detail_flower).performClick();
        EditText count = (EditText) detail.findViewById(R.id.et_flower_count);

        detail.findViewById(R.id.iv_list_count).performClick();
        PopupWindow popup = latestPopup();
        ViewGroup rows = (ViewGroup) popup.getContentView().findViewById(R.id.all_flower_list);
        // the biggest preset on top
        assertEquals(4, rows.getChildCount());
        assertEquals("1999崇拜你，歌神", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("9朵真不错", ((TextView) rows.getChildAt(3)).getText().toString());
        rows.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        // Picking a row closes the popup and puts only the number, without the label text, into
        // the box.
        assertEquals("99", count.getText().toString());

        detail.findViewById(R.id.bt_send_flower).performClick();
        waitFor(() -> "成功送出！".equals(ShadowToast.getTextOfLatestToast()));
        // The user starts with 100 flowers, so 99 sent leaves 1.
        assertEquals(1, BaseApplication.getUser_2().getXhsum());
    }

    @Test
    public void badCountsAndTooFewFlowersAreRefused() throws Exception {
        logIn("13800000002");                       // 小红, 20 flowers
        OriginDetailsActivity detail = openWork(0).get();
        detail.findViewById(R.id.detail_flower).performClick();
        EditText count = (EditText) detail.findViewById(R.id.et_flower_count);

        count.setText("许多");
        // A count that is not a number is refused locally with its own toast.
        detail.findViewById(R.id.bt_send_flower).performClick();
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());

        count.setText("0");
        detail.findViewById(R.id.bt_send_flower).performClick();
        // Zero parses but is not a valid count, and it gets a different toast from non-numbers.
        assertEquals("请输入正确的送花数量", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.iv_list_count).performClick();
        ((ViewGroup) latestPopup().getContentView().findViewById(R.id.all_flower_list)).getChildAt(0).performClick();
        assertEquals("1999", count.getText().toString());
        detail.findViewById(R.id.bt_send_flower).performClick();
        assertEquals("鲜花数不足，请先充值。", ShadowToast.getTextOfLatestToast());
        // The extra time lets any request land. The balance still at 20 shows that nothing was
        // deducted.
        runFor(3000);
        assertEquals(20, BaseApplication.getUser_2().getXhsum());
    }

    @Test
    public void coinsBuyFlowers() throws Exception {
        logIn("13800000001");                       // 500 coins, 10 flowers a coin
        OriginDetailsActivity detail = openWork(0).get();
        detail.findViewById(R.id.detail_flower).performClick();
        // The recharge link on the flower panel leads to FlowerRechargeActivity.
        detail.findViewById(R.id.tv_to_do_chongzhi).performClick();
        FlowerRechargeActivity recharge = follow(detail, FlowerRechargeActivity.class);
        final TextView balance = (TextView) recharge.findViewById(R.id.tv_balance_value);
        // The balance appears only after it loads, and it is shown as a float, for example 500.0.
        waitFor(() -> "趣唱币余额：500.0".equals(balance.getText().toString()));
        assertEquals("鲜花充值", ((TextView) recharge.findViewById(R.id.center_text)).getText().toString());

        recharge.findViewById(R.id.tv_flower_300).performClick();
        assertEquals("300", ((EditText) recharge.findViewById(R.id.et_recharge_value)).getText().toString());
        // The price is flowers divided by ten: 300 flowers cost 30.0 coins.
        assertEquals("30.0", ((TextView) recharge.findViewById(R.id.tv_payment_value)).getText().toString());

        recharge.findViewById(R.id.bt_send_all).performClick();
        waitFor(recharge::isFinishing);
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        // 500 − 30 leaves 470 coins, and 100 + 300 gives 400 flowers.
        assertEquals(470, BaseApplication.getUser_2().getQcbsum());
        assertEquals(400, BaseApplication.getUser_2().getXhsum());
    }

    @Test
    public void tooSmallAnAmountOrTooFewCoinsAreRefused() throws Exception {
        logIn("13800000002");                       // 80 coins
        Intent intent = new Intent(BaseApplication.app, FlowerRechargeActivity.class);
        FlowerRechargeActivity recharge = Robolectric.buildActivity(FlowerRechargeActivity.class, intent).setup().get();
        final TextView balance = (TextView) recharge.findViewById(R.id.tv_balance_value);
        waitFor(() -> "趣唱币余额：80.0".equals(balance.getText().toString()));
        EditText amount = (EditText) recharge.findViewById(R.id.et_recharge_value);

        recharge.findViewById(R.id.bt_send_all).performClick();
        // Buying with an empty amount is refused before any price check.
        assertEquals("请选选择或者输入您所要充值的额数。", ShadowToast.getTextOfLatestToast());

        // 5 flowers cost half a coin, under the smallest amount of 1 coin
        amount.setText("5");
        assertEquals("0.5", ((TextView) recharge.findViewById(R.id.tv_payment_value)).getText().toString());
        recharge.findViewById(R.id.bt_send_all).performClick();
        // 0.5 coins falls under the 1.0 minimum, so nothing is bought.
        assertEquals("最小数额为：1.0", ShadowToast.getTextOfLatestToast());

        // 1000 flowers cost 100 coins: more than the 80 there are
        recharge.findViewById(R.id.tv_flower_1000).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("趣唱币不足,充值功能尚未开通，敬请期待！",
                ((TextView) dialog.findViewById(R.id.utils_alert_msg)).getText().toString());
        // The shortfall dialog also empties the amount box and leaves the screen open with the
        // coin balance untouched.
        assertEquals("", amount.getText().toString());
        assertFalse(recharge.isFinishing());
        assertEquals(80, BaseApplication.getUser_2().getQcbsum());
    }
}
