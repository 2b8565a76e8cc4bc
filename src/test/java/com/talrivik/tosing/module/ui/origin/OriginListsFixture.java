package com.talrivik.tosing.module.ui.origin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;

import org.robolectric.Robolectric;

import java.time.Duration;

import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the originals-list tests share: reaching the screens from the originals tab, a work put on
 * the server as an upload puts it, drawing a screen's frames, and pulling a
 * TwinklingRefreshLayout up with the finger.
 */
final class OriginListsFixture {

    private OriginListsFixture() {
    }

    /**
     * Draws the screen frame by frame for ms of clock time, so that what animates while drawing
     * (a DrawerLayout sliding its drawer) moves on.
     */
    static void drawFrames(Activity screen, int ms) {
        View root = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /**
     * Puts a new audio work of user vipId on the server the way LocalCommitActivity does after an
     * upload (yc/uploadZP.do with the file already sent).
     */
    static void addWork(String vipId, String name) throws Exception {
        assertNotNull(request(c -> LocalMusicNet.api_UploadSucceed(BaseApplication.app, vipId, name, "", "audio", "2002",
                "audio", "80", "files/silence.mp3", null, null, "0", "4", "0.01", c)));
    }

    /** HomeActivity with the originals tab tapped. */
    static HomeActivity openOriginalsTab() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_origin).performClick();
        runFor(3000);
        return home;
    }

    /** The tab's section title (tv_rebo, tv_top, tv_shoufa) tapped: the list screen it opens. */
    static <T extends Activity> T openList(HomeActivity home, int titleId, Class<T> screen) {
        home.findViewById(titleId).performClick();
        return follow(home, screen);
    }

    /**
     * On wifi, originals tab → 热播 → the work at position of the hot list (by plays: 3002 送别,
     * 3005 茉莉花, 3001 茉莉花, 3004 两只老虎, 3003 小星星, 3006 小星星), loaded.
     */
    static OriginDetailsActivity openWork(int position) throws InterruptedException {
        network(ConnectivityManager.TYPE_WIFI);
        HotBroadcastActivity hot = openList(openOriginalsTab(), R.id.tv_rebo, HotBroadcastActivity.class);
        final ListView list = (ListView) hot.findViewById(R.id.list_club);
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        final OriginDetailsActivity detail = follow(hot, OriginDetailsActivity.class);
        waitFor(() -> detail.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        return detail;
    }

    /** Scrolls the list in the layout to its end, then pulls it further up with the finger. */
    static void pullUp(ViewGroup refreshLayout) {
        for (int i = 0; i < refreshLayout.getChildCount(); i++) {
            if (refreshLayout.getChildAt(i) instanceof AbsListView) {
                AbsListView list = (AbsListView) refreshLayout.getChildAt(i);
                list.setSelection(list.getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        drag(refreshLayout, 600, 550, 100);
    }
}
