/*
 * Tests sharing a work to the logged-in user's homepage through the detail's share board.
 * openShareDialog clicks share, replays the permission result as granted, picks the board entry
 * labelled "分享到我的主页" and returns the newest dialog only if it is a ShareHomepagerDialog. One test
 * checks the dialog's preselected default remark, its clear button and its counter, then sends a
 * trimmed remark and waits for the success toast and for the share count to rise by one. The other
 * test shows that sharing one's own work is refused.
 */
package com.talrivik.tosing.module.ui.origin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a work to my homepage with a remark (the share board's "分享到我的主页" →
 * ShareHomepagerDialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToHomepageTest {

    /**
     * The remark the dialog fills in; the counter shows its length over a limit of 40.
     */
    private static final String DEFAULT_REMARK = "你的声音已经把我给感染了！暖暖的，流进心田~ 果断转发！";

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** The detail's share button, the system's answer to its permission request, the board's homepage entry. */
    private static ShareHomepagerDialog openShareDialog(OriginDetailsActivity detail) {
        detail.findViewById(R.id.detail_share).performClick();
        // Robolectric records permission requests without answering them, so the result is built
        // here with every requested permission granted and passed back with request code 123.
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        detail.onRequestPermissionsResult(123, asked, granted);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] entries = shadowOf(board).getItems();
        // The entry is located by its label instead of a fixed index; the assertion message lists
        // the board's entries when the label is absent.
        int home = Arrays.asList(entries).indexOf("分享到我的主页");
        assertTrue(Arrays.toString(entries), home >= 0);
        shadowOf(board).clickOnItem(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareHomepagerDialog);
        return (ShareHomepagerDialog) dialog;
    }

    @Test
    public void aWorkGoesToMyHomepageWithMyRemark() throws Exception {
        logIn("13800000001");
        OriginDetailsActivity detail = openWork(0).get();   // 3002 by 阿杰
        // Read before sharing, so the later check can expect exactly one more.
        int shares = Integer.parseInt(text(detail, R.id.tv_share_count));
        ShareHomepagerDialog dialog = openShareDialog(detail);
        EditText remark = (EditText) dialog.findViewById(R.id.edit_centent);
        TextView count = (TextView) dialog.findViewById(R.id.tv_show_count);

        // the default remark is there, selected, so typing replaces it
        assertEquals(DEFAULT_REMARK, remark.getText().toString());
        // The counter is "<length>/40", for example "0/40" once the text is cleared.
        assertEquals(DEFAULT_REMARK.length() + "/40", count.getText().toString());
        // The whole default text is selected, so typing replaces it instead of appending to it.
        assertEquals(0, remark.getSelectionStart());
        assertEquals(DEFAULT_REMARK.length(), remark.getSelectionEnd());

        dialog.findViewById(R.id.bt_chang_clear).performClick();
        assertEquals("", remark.getText().toString());
        assertEquals("0/40", count.getText().toString());

        remark.setText("  这首送别唱哭我了  ");
        dialog.findViewById(R.id.bt_send_image).performClick();
        // The dialog closes on send, before the server's answer arrives; the toast and count are
        // therefore awaited.
        assertFalse(dialog.isShowing());
        waitFor(() -> "转发到我的主页成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> String.valueOf(shares + 1).equals(text(detail, R.id.tv_share_count)));
    }

    @Test
    public void myOwnWorkCannotGoToMyHomepage() throws Exception {
        // This account owns work 3002, opened next.
        logIn("13800000003");
        OriginDetailsActivity detail = openWork(0).get();   // 3002 is 阿杰's own
        ShareHomepagerDialog dialog = openShareDialog(detail);
        // Sending with the untouched default remark is refused with a toast for one's own work.
        dialog.findViewById(R.id.bt_send_image).performClick();
        waitFor(() -> "不能自己分享自己的作品到主页。".equals(ShadowToast.getTextOfLatestToast()));
    }
}
