package com.talrivik.tosing.module.ui.listening;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;

import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.sing.net.HomeSingNet;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static com.talrivik.tosing.AppSteps.logOut;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.startServer;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the listening and local-works tests share (a @Rule): the backend stand-in, and MyService
 * running as the system runs it (started, and bound through its AIDL binder).
 */
public final class ListenTestSupport extends ExternalResource {

    public BackendServer server;
    public ServiceController<MyService> service;

    /** Starts the backend stand-in and MyService; the phone is on wifi. */
    @Override
    protected void before() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        server = startServer();
        BaseApplication.wifiState = 4;
        BaseApplication.isNoticeOnce = 0;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The player screen starts and binds MyService; here the service is created as the
        // system would create it, and binding hands out its AIDL binder.
        service = Robolectric.buildService(MyService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.get().onBind(new Intent(app, MyService.class)));
    }

    private boolean serverStopped;

    /** Takes the backend away, as when the network is gone. */
    public void stopServer() {
        if (!serverStopped) {
            serverStopped = true;
            server.stop();
        }
    }

    /** Stops the server and MyService (which releases the shared player); nobody stays logged in. */
    @Override
    protected void after() {
        service.destroy();
        stopServer();
        logOut();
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
