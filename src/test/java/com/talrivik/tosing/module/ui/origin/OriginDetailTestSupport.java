package com.talrivik.tosing.module.ui.origin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways the origin tests reach their screens, as the app reaches them: the network the app's
 * receiver reports, a log-in through the real request, the originals tab of HomeActivity and a
 * work card tapped there.
 */
final class OriginDetailTestSupport {

    /** Length given to every work's media, so playback runs through a whole test. */
    static final int MEDIA_MS = 200000;

    private OriginDetailTestSupport() {
    }

    /** Runs the main looper (its clock included) while OkHttp's threads work, until cond holds (at most ~10 s). */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /** Lets time pass on the main looper's clock (timers of the screen, delayed messages). */
    static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The connectivity broadcast the app's NetWorkStateReceiver turns into BaseApplication.wifiState. */
    static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(100);
    }

    /** The seed's media, playable by the shadowed MediaPlayer. */
    static void registerMedia(BackendServer server) {
        for (String file : new String[]{"files/silence.mp3", "files/clip.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + file),
                    new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        }
    }

    /** Logs in by phone as LoginActivity does and keeps the user as it does. */
    static User logIn(String phone) throws Exception {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), phone, "abc123", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply[0] = response.body().string();
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        assertTrue(reply[0], JsonParserFirst.getRetCode(reply[0]) == 0);
        User user = User.objectFromData(reply[0], "data");
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(user);
        BaseApplication.setIslogined(true);
        return user;
    }

    /** HomeActivity with the originals tab tapped, its three sections loaded. */
    static HomeActivity openOriginalsTab() throws InterruptedException {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_origin).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_origin)).isChecked());
        waitUntil(() -> section(home, R.id.hzts_shoufa_music_list) != null
                && section(home, R.id.hzts_shoufa_music_list).getAdapter() != null);
        return home;
    }

    static RecyclerView section(HomeActivity home, int id) {
        return (RecyclerView) home.findViewById(id);
    }

    /** Taps the card at position in a section of the originals tab and returns the screen it asks for. */
    static Intent tapCard(HomeActivity home, int sectionId, int position) throws InterruptedException {
        final RecyclerView rv = section(home, sectionId);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The work detail started from the card at position of the hot section, loaded and playing. */
    static ActivityController<OriginDetailsActivity> openWork(int position) throws InterruptedException {
        HomeActivity home = openOriginalsTab();
        Intent intent = tapCard(home, R.id.hzts_rebo_music_list, position);
        ActivityController<OriginDetailsActivity> controller = Robolectric.buildActivity(OriginDetailsActivity.class, intent).setup();
        // The window gets the focus once it is laid out (the barrage measures its lines then).
        pass(100);
        controller.windowFocusChanged(true);
        final OriginDetailsActivity detail = controller.get();
        waitUntil(() -> detail.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        return controller;
    }
}
