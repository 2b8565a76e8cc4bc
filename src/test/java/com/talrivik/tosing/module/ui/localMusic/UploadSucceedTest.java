/*
 * Robolectric tests of the page shown after an upload. The page is built directly from the extras
 * that LocalCommitActivity sends: the work, a remark and the owner's ycVipId. setUp clears the
 * works and seeds a single work, c2, which every test reuses through the work field. The tests
 * click the page's covers and buttons and check which screens they start. They also check the
 * permission request and the share board it leads to, the copied link, and the login prompt a
 * guest gets instead.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.listening.ListenTestSupport;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.origin.TopOriginalActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page after an upload (UploadSucceedActivity): the original-ranking covers open that
 * work's page, "去听听" opens my page, "查看更多" the ranking, the home button the home screen, and
 * "分享" opens the share board (after the permission prompt) or asks a guest to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSucceedTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();
    /**
     * Seeded fresh in setUp and put into every intent that open builds.
     */
    private LocalCompose work;

    @Before
    public void setUp() throws Exception {
        LocalWorksSupport.clear();
        work = myWork("c2", "茉莉花", "0", 90000, true);
    }

    /** The page as LocalCommitActivity opens it after the upload. */
    private UploadSucceedActivity open(String ycVipId) {
        // ycVipId may be null, as in the guest test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSucceedActivity.class)
                .putExtra("LocalCompose", work)
                .putExtra("remark", "第一次发布")
                .putExtra("ycVipId", ycVipId);
        return Robolectric.buildActivity(UploadSucceedActivity.class, intent).setup().get();
    }

    /** Native graphics: the work's page lays its barrage out by the text's size. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rankingCoversAndButtonsOpenTheirScreens() throws Exception {
        User me = logIn("13800000001");
        UploadSucceedActivity a = open(me.getId());
        // A one-element array is used because the lambda can only capture effectively final
        // variables, yet it must hand out the last intent.
        final Intent[] work = new Intent[1];
        // Clicks the first cover again until the ranking has loaded, that is, until the started
        // intent carries a non-empty ids list.
        waitFor(() -> {
            a.findViewById(R.id.im_original_one).performClick();
            work[0] = shadowOf(a).getNextStartedActivity();
            return work[0].getExtras().getStringArrayList("ids").size() > 0;
        });
        assertEquals(OriginDetailsActivity.class.getName(), work[0].getComponent().getClassName());
        // The extra key is spelled postion, as the page sends it. The first cover gives index 0.
        assertEquals(0, work[0].getIntExtra("postion", -1));
        ArrayList<String> ids = work[0].getExtras().getStringArrayList("ids");
        // yc/ycphb3.do gives the first six of the original ranking; the sixth is 阿杰's 小星星.
        assertEquals(6, ids.size());
        a.findViewById(R.id.im_original_6).performClick();
        Intent sixth = nextStarted(a, OriginDetailsActivity.class);
        // The sixth cover opens index 5 of the same six ids.
        assertEquals(5, sixth.getIntExtra("postion", -1));
        OriginDetailsActivity detail = Robolectric.buildActivity(OriginDetailsActivity.class, sixth).setup().get();
        // The detail page loads the chosen work from the server, so the test waits until the
        // singer's name appears.
        waitFor(() -> "阿杰".equals(text(detail, R.id.tv_singer_name)));
        assertEquals("小星星", text(detail, R.id.center_text));

        // Each remaining button must start exactly its own screen, checked one click at a time.
        a.findViewById(R.id.bt_to_Listener).performClick();
        nextStarted(a, PersonalActivity.class);
        a.findViewById(R.id.tv_original_all).performClick();
        nextStarted(a, TopOriginalActivity.class);
        a.findViewById(R.id.back_next).performClick();
        nextStarted(a, HomeActivity.class);
    }

    @Test
    public void shareOpensTheBoardAfterThePermissionPrompt() throws Exception {
        User me = logIn("13800000001");
        UploadSucceedActivity a = open(me.getId());
        a.findViewById(R.id.bt_to_share).performClick();
        // The system asks for the permissions; the user allows them.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The result has to be sent back with the same request code, 123, for the page to accept
        // it.
        assertEquals(123, request.requestCode);
        String[] asked = request.requestedPermissions;
        // Every asked permission is marked granted to follow the allow path.
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result callback is called directly because no system prompt runs under Robolectric.
        a.onRequestPermissionsResult(123, asked, granted);
        pass(100);

        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        assertTrue(board.isShowing());
        ListView platforms = board.getListView();
        // Copy link is the last entry on the board.
        int copyLink = platforms.getAdapter().getCount() - 1;
        shadowOf(board).clickOnItem(copyLink);
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the share content the page put on the board.
        assertEquals("复制的内容001", clip.getText().toString());
    }

    @Test
    public void shareAsAGuestAsksToLogIn() throws Exception {
        // Logged out, as after "退出登录".
        ((BaseApplication) RuntimeEnvironment.getApplication()).exitLogin();
        // A null owner matches the logged-out user.
        UploadSucceedActivity a = open(null);
        a.findViewById(R.id.bt_to_share).performClick();
        // Without a user, the share button shows a login dialog rather than the share board.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请登录", shadowOf(dialog).getTitle().toString());
    }
}
