/*
 * Covers two screens reached from the originals area. InviteFriendActivity is opened from the
 * first banner page, and its picture asks for permissions and then offers a share board. The work
 * detail's store strip opens a store page in ShowWebStoreActivity. The invite tests need the
 * banner loaded before its page can be clicked, and the openInvite helper does this for both. The
 * store test also folds and unfolds the strip and moves to the next work, checking that the strip
 * is refilled, not added to.
 */
package com.talrivik.tosing.module.ui.origin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.ShowWebStoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openOriginalsTab;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting friends from the originals tab's banner (InviteFriendActivity, the share board
 * stand-in), and the work detail's store strip opening its pages in ShowWebStoreActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteAndStoreTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** The originals tab's banner tapped: the invite screen. */
    private static InviteFriendActivity openInvite() throws Exception {
        HomeActivity home = openOriginalsTab();
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
        // The banner's pages exist only after its data loads, so the first page can be clicked
        // only then.
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        return follow(home, InviteFriendActivity.class);
    }

    @Test
    public void theInvitePictureOpensTheBoardWithWeChatAndQq() throws Exception {
        logIn("13800000001");
        InviteFriendActivity invite = openInvite();
        // runFor gives the invite screen time to finish its start-up loading.
        runFor(3000);
        assertEquals("邀请好友", ((TextView) invite.findViewById(R.id.center_text)).getText().toString());

        invite.findViewById(R.id.iv_invite_friend).performClick();
        String[] asked = shadowOf(invite).getLastRequestedPermission().requestedPermissions;
        // Tapping the picture requests permissions with code 123, and Robolectric only records the
        // request. The test answers it by calling onRequestPermissionsResult with every permission
        // granted.
        assertEquals(123, shadowOf(invite).getLastRequestedPermission().requestCode);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        invite.onRequestPermissionsResult(123, asked, granted);

        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board offers two entries, and item 0 is the first of them.
        assertEquals(Arrays.asList("微信", "QQ"), Arrays.asList(shadowOf(board).getItems()));
        shadowOf(board).clickOnItem(0);
        runFor(3000);
        // the share stand-in has no WeChat to reach
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALogInTheScreenSaysSo() throws Exception {
        InviteFriendActivity invite = openInvite();
        // With no user logged in, the screen shows a toast but still opens, and back_last closes
        // it.
        assertTrue(ShadowToast.showedToast("未登录或者登录状态出错。"));
        invite.findViewById(R.id.back_last).performClick();
        assertTrue(invite.isFinishing());
    }

    @Test
    public void theStoreStripOpensItsPage() throws Exception {
        OriginDetailsActivity detail = openWork(0).get();
        ViewGroup strip = (ViewGroup) detail.findViewById(R.id.ll_hzls_show);
        // The strip fills from the server and shows two store entries.
        waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(0).performClick();
        Intent next = nextStarted(detail, ShowWebStoreActivity.class);
        // The link is the server's base URL plus the page path, passed in the "url" extra.
        assertEquals(backend.server.baseUrl() + "files/store.html", next.getStringExtra("url"));

        ShowWebStoreActivity store = Robolectric.buildActivity(ShowWebStoreActivity.class, next).setup().get();
        assertEquals("商城", ((TextView) store.findViewById(R.id.center_text)).getText().toString());
        WebView page = (WebView) store.findViewById(R.id.wv_show);
        // The web view loads exactly the URL it was given.
        assertEquals(backend.server.baseUrl() + "files/store.html", shadowOf(page).getLastLoadedUrl());
        store.findViewById(R.id.back_last).performClick();
        assertTrue(store.isFinishing());

        // The strip's own button folds it away and stays to open it again.
        detail.findViewById(R.id.store_close_open).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_show_hide).getVisibility());
        assertTrue(detail.findViewById(R.id.store_close_open).isShown());
        detail.findViewById(R.id.store_close_open).performClick();
        assertTrue(strip.isShown());

        // The next work brings its own strip, not a second copy.
        detail.findViewById(R.id.full_screen_ivNext).performClick();
        waitFor(() -> "茉莉花".equals(((TextView) detail.findViewById(R.id.center_text)).getText().toString()));
        assertEquals(2, strip.getChildCount());
    }
}
