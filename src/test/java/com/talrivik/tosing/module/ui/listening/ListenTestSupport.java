package com.talrivik.tosing.module.ui.listening;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.sing.net.HomeSingNet;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the listening and local-works tests share: the backend stand-in, MyService running as the
 * system runs it (started, and bound through its AIDL binder), the media lengths Robolectric's
 * MediaPlayer needs, and waiting for OkHttp's threads.
 */
public final class ListenTestSupport {

    /** Length given to every served song file. */
    public static final int MEDIA_MS = 200000;

    public BackendServer server;
    public ServiceController<MyService> service;
    public Application app;

    /** Starts the backend stand-in and MyService; the phone is on wifi. */
    public static ListenTestSupport start() throws IOException {
        ListenTestSupport s = new ListenTestSupport();
        s.app = RuntimeEnvironment.getApplication();
        s.server = BackendServer.start(0);
        NetInterface.SERVER_URL = s.server.baseUrl();
        BaseApplication.wifiState = 4;
        BaseApplication.isNoticeOnce = 0;
        shadowOf(s.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (String file : new String[]{"files/silence.mp3", "files/clip.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.server.baseUrl() + file),
                    new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        }
        // The player screen starts and binds MyService; here the service is created as the
        // system would create it, and binding hands out its AIDL binder.
        s.service = Robolectric.buildService(MyService.class).create();
        shadowOf(s.app).setComponentNameAndServiceForBindService(new ComponentName(s.app, MyService.class),
                s.service.get().onBind(new Intent(s.app, MyService.class)));
        return s;
    }

    private boolean serverStopped;

    /** Takes the backend away, as when the network is gone. */
    public void stopServer() {
        if (!serverStopped) {
            serverStopped = true;
            server.stop();
        }
    }

    /** Stops the server and MyService (which releases the shared player). */
    public void stop() {
        service.destroy();
        stopServer();
    }

    /** The hot-song list as the sing tab gets it (HomeSingNet, first page). */
    public static ArrayList<HotSong> hotSongs() throws Exception {
        String reply = request(cb -> HomeSingNet.api_Home_Hot_Song("1", cb));
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        return new ArrayList<>(HotSong.arrayHotSongFromData(data.getJSONArray("results").toString()));
    }

    /** The rows of songs with these ids, in this order. */
    public static ArrayList<HotSong> songs(String... ids) throws Exception {
        ArrayList<HotSong> all = hotSongs();
        ArrayList<HotSong> out = new ArrayList<>();
        for (String id : ids) {
            for (HotSong song : all) {
                if (song.getId().equals(id)) {
                    out.add(song);
                }
            }
        }
        return out;
    }

    /** The intent a song list sends when a row is tapped to listen (FragmentSing.listenMusic). */
    public static Intent listenIntent(List<HotSong> list, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), MusicPlayActivity.class)
                .putExtra("songList", (Serializable) list)
                .putExtra("position", position);
    }

    /** Logs in by phone as LoginActivity does and keeps the user as it does. */
    public static User logIn(String phone) throws Exception {
        String reply = request(cb -> LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), phone, "abc123", cb));
        assertTrue(reply, JsonParserFirst.getRetCode(reply) == 0);
        User user = User.objectFromData(reply, "data");
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(user);
        BaseApplication.setIslogined(true);
        return user;
    }

    interface Request {
        void send(Callback callback);
    }

    private static String request(Request request) throws Exception {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.send(new Callback() {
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
        return reply[0];
    }

    /**
     * Runs the main looper while OkHttp's threads work, until the condition holds (at most 15 s).
     * The looper's clock moves 10 ms a step, so short delayed messages are delivered too.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets playback run for ms on the main looper's clock. */
    public static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The MyAlertDialog now showing: its message. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString();
    }

    /** Taps "确定" (positive) or "取消" on the MyAlertDialog now showing. */
    public static void tapDialog(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(positive ? R.id.btn_pos : R.id.btn_neg)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The line SKrcView keeps in its middle, as it reports it to a finger that touches it. */
    public static int middleLine(SKrcView krc) {
        final int[] line = {-1};
        krc.setItouchListener(new SKrcView.ItouchListener() {
            @Override
            public void touchDown(int index) {
                line[0] = index;
            }

            @Override
            public void touchUp() {
            }

            @Override
            public void scrollPosition(int index) {
            }
        });
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        krc.dispatchTouchEvent(down);
        down.recycle();
        krc.upAction();
        return line[0];
    }
}
