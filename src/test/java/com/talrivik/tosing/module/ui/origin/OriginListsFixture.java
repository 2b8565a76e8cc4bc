package com.talrivik.tosing.module.ui.origin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the originals-list tests share: waiting for OkHttp while the main looper runs, logging in
 * as the app does, reaching the screens from the originals tab, and pulling a
 * TwinklingRefreshLayout up or down with the finger.
 */
final class OriginListsFixture {

    private OriginListsFixture() {
    }

    /** Runs the main looper (and its delayed messages) until cond holds, at most 10 s. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Lets the main looper run for a while (requests already answered, delayed messages due). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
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
     * Logs in through LoginNet with password abc123 and keeps the user as LoginActivity does
     * after a successful log-in.
     */
    static User login(String phone) throws Exception {
        final String[] body = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        LoginNet.api_LoginByPhone(BaseApplication.app, phone, "abc123", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body[0] = response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        User user = User.objectFromData(body[0], "data");
        BaseApplication.app.setUser(user);
        BaseApplication.setIslogined(true);
        SharedPrefLogin.getInstance().saveUserToLocal(user);
        return user;
    }

    /**
     * Puts a new audio work of user vipId on the server the way LocalCommitActivity does after an
     * upload (yc/uploadZP.do with the file already sent).
     */
    static void addWork(String vipId, String name) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        LocalMusicNet.api_UploadSucceed(BaseApplication.app, vipId, name, "", "audio", "2002", "audio", "80",
                "files/silence.mp3", null, null, "0", "4", "0.01", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        done.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.body().string();
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Every test starts logged out (the user is kept in a static field) on wifi, as the app's
     * network receiver reports it.
     */
    static void loggedOutOnWifi() {
        BaseApplication.app.exitLogin();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The connectivity broadcast the app's NetWorkStateReceiver turns into BaseApplication.wifiState. */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seed's media, playable by the shadowed MediaPlayer. */
    static void registerMedia(BackendServer server) {
        for (String file : new String[]{"files/silence.mp3", "files/clip.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + file),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    /** HomeActivity with the originals tab tapped. */
    static HomeActivity openOriginalsTab() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_origin).performClick();
        settle();
        return home;
    }

    /** The tab's section title (tv_rebo, tv_top, tv_shoufa) tapped: the list screen it opens. */
    static <T extends Activity> T openList(HomeActivity home, int titleId, Class<T> screen) throws InterruptedException {
        home.findViewById(titleId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Originals tab → 热播 → the work at position of the hot list (by plays: 3002 送别, 3005 茉莉花,
     * 3001 茉莉花, 3004 两只老虎, 3003 小星星), loaded.
     */
    static ActivityController<OriginDetailsActivity> openWork(int position) throws InterruptedException {
        HotBroadcastActivity hot = openList(openOriginalsTab(), R.id.tv_rebo, HotBroadcastActivity.class);
        final ListView list = (ListView) hot.findViewById(R.id.list_club);
        waitFor(() -> list.getAdapter().getCount() == 5);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(hot).getNextStartedActivity();
        ActivityController<OriginDetailsActivity> controller = Robolectric.buildActivity(OriginDetailsActivity.class, intent).setup();
        final OriginDetailsActivity detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        return controller;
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
        drag(refreshLayout, 600, 100);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
