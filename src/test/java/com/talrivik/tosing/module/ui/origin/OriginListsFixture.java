package com.talrivik.tosing.module.ui.origin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the origin tests share: reaching the screens as the app reaches them (the originals tab of
 * HomeActivity, its section titles and a work card tapped there), a work put on the server as an
 * upload puts it, and drawing a screen's frames.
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

    /** HomeActivity with the originals tab tapped, its three sections loaded. */
    static HomeActivity openOriginalsTab() throws InterruptedException {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_origin).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_origin)).isChecked());
        waitFor(() -> section(home, R.id.hzts_shoufa_music_list) != null
                && section(home, R.id.hzts_shoufa_music_list).getAdapter() != null);
        return home;
    }

    static RecyclerView section(HomeActivity home, int id) {
        return (RecyclerView) home.findViewById(id);
    }

    /** Taps the card at position in a section of the originals tab: the work detail it asks for. */
    static Intent tapCard(HomeActivity home, int sectionId, int position) throws InterruptedException {
        final RecyclerView rv = section(home, sectionId);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted(home, OriginDetailsActivity.class);
    }

    /** The tab's section title (tv_rebo, tv_top, tv_shoufa) tapped: the list screen it opens. */
    static <T extends Activity> T openList(HomeActivity home, int titleId, Class<T> screen) {
        home.findViewById(titleId).performClick();
        return follow(home, screen);
    }

    /**
     * On wifi, the work detail started from the card at position of the hot section (by plays:
     * 3002 送别, 3005 茉莉花, 3001 茉莉花, 3004 两只老虎, 3003 小星星, 3006 小星星), loaded and playing.
     */
    static ActivityController<OriginDetailsActivity> openWork(int position) throws InterruptedException {
        network(ConnectivityManager.TYPE_WIFI);
        Intent intent = tapCard(openOriginalsTab(), R.id.hzts_rebo_music_list, position);
        ActivityController<OriginDetailsActivity> controller = Robolectric.buildActivity(OriginDetailsActivity.class, intent).setup();
        // The window gets the focus once it is laid out (the barrage measures its lines then).
        pass(100);
        controller.windowFocusChanged(true);
        final OriginDetailsActivity detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        return controller;
    }
}
