/*
 * Tests reporting a work in Robolectric: opening work 3002 from the originals tab, choosing 举报 in
 * the detail's popup menu, then sending a report from WhistleBlowingActivityList to the Backend
 * rule's server. The report screen is built by hand from the intent the detail starts, and then
 * waits until its six report types have loaded into the ListView. A type is ticked through a row's
 * text view. Sending either finishes the screen with a success toast or keeps it open with a toast
 * that gives the refusal. The last type opens a right-hand drawer for a written remark, and that
 * drawer only slides while frames are drawn.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.drawFrames;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a work from the detail's menu (DetaiReportWindow → WhistleBlowingActivityList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportWorkTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** The detail's top-right menu → "举报": the report screen, its types loaded. */
    private static WhistleBlowingActivityList openReport() throws Exception {
        OriginDetailsActivity detail = openWork(0).get();   // 3002 送别 by 阿杰
        detail.findViewById(R.id.tv_whistle_blowing).performClick();
        // The menu is a PopupWindow rather than a view of the activity, so it is found through
        // Robolectric's record of the latest popup shown in the application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView report = (TextView) menu.getContentView().findViewById(R.id.free);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        // Choosing 举报 must close the menu.
        assertFalse(menu.isShowing());
        Intent next = nextStarted(detail, WhistleBlowingActivityList.class);
        // The report carries the work's id and 1003, the author id expected for 3002 by 阿杰.
        assertEquals("3002", next.getStringExtra("id"));
        assertEquals("1003", next.getStringExtra("ycVipId"));

        // nextStarted only yields the intent, so the report screen has to be built and set up from
        // it before it runs.
        final WhistleBlowingActivityList screen = Robolectric.buildActivity(WhistleBlowingActivityList.class, next).setup().get();
        final ListView types = (ListView) screen.findViewById(R.id.lv_whistle_blowing);
        // Report types load asynchronously; six are expected, and the last is 其他.
        waitFor(() -> types.getAdapter().getCount() == 6);
        return screen;
    }

    /** Ticks the report type in the row at position (its text toggles the box). */
    private static View tick(WhistleBlowingActivityList screen, int position) {
        ListView types = (ListView) screen.findViewById(R.id.lv_whistle_blowing);
        View row = types.getAdapter().getView(position, null, types);
        // The row comes from getView without being on screen, yet tapping its text must still
        // change the selection that the screen sends, as the later send checks.
        row.findViewById(R.id.tv_show_content).performClick();
        return row;
    }

    @Test
    public void aTickedTypeIsReported() throws Exception {
        logIn("13800000001");
        WhistleBlowingActivityList screen = openReport();
        assertEquals("举报", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());
        ListView types = (ListView) screen.findViewById(R.id.lv_whistle_blowing);
        View row = types.getAdapter().getView(1, null, types);
        // Row 1 is the 暴力 type, which is the one ticked below.
        assertEquals("暴力", ((TextView) row.findViewById(R.id.tv_show_content)).getText().toString());

        screen.findViewById(R.id.bt_send_all).performClick();
        // Sending with nothing ticked is refused with a toast.
        assertEquals("请选择举报的内容。", ShadowToast.getTextOfLatestToast());

        View ticked = tick(screen, 1);
        assertTrue(((CheckBox) ticked.findViewById(R.id.bt_se_qing_check)).isChecked());
        screen.findViewById(R.id.bt_send_all).performClick();
        // Success shows as the screen finishing, and the toast is read only after that.
        waitFor(screen::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherTypeTakesARemarkInTheDrawer() throws Exception {
        logIn("13800000001");
        WhistleBlowingActivityList screen = openReport();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawerlayout_whistle_blowing);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        tick(screen, 5);   // 其他
        // Ticking 其他 opens the right drawer, but its slide only moves on while frames are drawn,
        // so half a second of frames is drawn before the check.
        drawFrames(screen, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        EditText remark = (EditText) screen.findViewById(R.id.edit_centent);
        remark.setText("太短");
        // The counter shows the typed length against a limit of 200: 太短 is two characters, hence
        // 2/200.
        assertEquals("2/200", ((TextView) screen.findViewById(R.id.tv_show_count)).getText().toString());
        screen.findViewById(R.id.bt_send_other_content).performClick();
        assertEquals("请输入举报的内容。", ShadowToast.getTextOfLatestToast());
        // A two-character remark is refused, and the drawer stays open for more text.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        remark.setText("翻唱冒用了别人的录音");
        screen.findViewById(R.id.bt_send_other_content).performClick();
        // A longer remark is accepted and finishes the screen.
        waitFor(screen::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        drawFrames(screen, 500);
        // The drawer is closed after the success, and again this shows only once frames are drawn.
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void aReportOfAWorkThatIsGoneIsRefused() throws Exception {
        logIn("13800000001");
        // The intent is built directly with work id 3999, which skips the detail screen, and the
        // server answers the report for that id by refusing it.
        Intent intent = new Intent(BaseApplication.app, WhistleBlowingActivityList.class)
                .putExtra("id", "3999").putExtra("ycVipId", "1003").putExtra("name", "已删除");
        final WhistleBlowingActivityList screen = Robolectric.buildActivity(WhistleBlowingActivityList.class, intent).setup().get();
        final ListView types = (ListView) screen.findViewById(R.id.lv_whistle_blowing);
        waitFor(() -> types.getAdapter().getCount() == 6);
        tick(screen, 0);
        screen.findViewById(R.id.bt_send_all).performClick();
        // The refusal comes back from the server, so the test polls for its toast instead of
        // reading it once.
        waitFor(() -> "作品不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // A refused report does not finish the screen.
        assertFalse(screen.isFinishing());
    }
}
