package com.talrivik.tosing.module.ui.sing.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sing-tab tests share: the backend stand-in on a copy of its seed with more hot songs
 * (two pages) and a 4 s prelude for 茉莉花, the app's network state, downloads through
 * DownloadAllService, and HomeActivity opened as the app opens it.
 */
abstract class SingTabTestSupport {

    static final String MOLI = "2001";
    static final String SONGBIE = "2003";

    Application app;
    BackendServer server;
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    FragmentSing sing;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("tosing.server.seed", seedWithTwoPages().getPath());
        server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The app's static state lives as long as the class loader; start every test from the app's start values.
        BaseApplication.mode = 0;
        BaseApplication.state = 0;
        BaseApplication.isRecord = false;
        BaseApplication.isStop = false;
        BaseApplication.isNoticeOnce = 0;
        DownloadAllService.getBeanList().clear();
        for (File dir : new File[]{MyFileUtil.DIR_LRC, MyFileUtil.DIR_KRC, MyFileUtil.DIR_MP3, MyFileUtil.DIR_VEDIO,
                MyFileUtil.DIR_ACCOMPANY, MyFileUtil.DIR_RECORDER}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("tosing.server.seed");
        DownloadAllService.getBeanList().clear();
    }

    /**
     * The seed, plus nine more songs so the hot list has a second page, and 茉莉花 with a 4 s prelude.
     */
    private static File seedWithTwoPages() throws Exception {
        File original = new File("stubs/server/seed");
        File dir = Files.createTempDirectory("singhome-seed").toFile();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(original, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray songs = seed.getAsJsonArray("songs");
        JsonObject moli = songs.get(0).getAsJsonObject();
        moli.addProperty("qztime", "4000");
        for (int i = 1; i <= 9; i++) {
            JsonObject song = moli.deepCopy();
            song.addProperty("id", String.valueOf(2100 + i));
            song.addProperty("name", "练习曲" + i);
            song.addProperty("singerName", "测试");
            song.addProperty("num", 20 - i);
            song.addProperty("recommend", false);
            songs.add(song);
        }
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File(original, "files").getAbsoluteFile().toPath());
        return dir;
    }

    /** The network the phone is on, told to the app as the system tells it. */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone loses its network, told to the app as the system tells it. */
    void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads a song through DownloadAllService, as the sing tab starts it, and waits for its files. */
    void download(String songId, String type, String name, String singer) throws InterruptedException {
        Intent intent = new Intent(app, DownloadAllService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", new ParameterBean(songId, type, name, singer, 0));
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        Robolectric.buildService(DownloadAllService.class, intent).create().startCommand(0, 1);
        final DownloadManager dao = DownloadManager.getDownloadManager(app);
        waitFor(() -> dao.isAllDownload(songId, type));
    }

    /** The downloaded song's original and accompaniment play for ms under the shadowed MediaPlayer. */
    static void playable(File dir, String fileName, File accDir, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, fileName).getPath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(accDir, fileName).getPath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Opens HomeActivity (the sing tab is its first tab) and finds the sing tab. */
    void openHome(Intent intent) {
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSing) {
                sing = (FragmentSing) f;
            }
        }
        assertTrue("no sing tab", sing != null);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) sing.getView().findViewById(id);
    }

    /** Taps a view of the sing tab. */
    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable resource an ImageView of the sing tab shows. */
    int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** A view of the popup window shown last. */
    @SuppressWarnings("unchecked")
    <T extends View> T popupView(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        return (T) popup.getContentView().findViewById(id);
    }

    /** The row the hot list shows for position. */
    static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " not shown", row != null);
        return row;
    }

    /** Opens HomeActivity with a downloaded song to practise, as SearchLocalOtherSong opens it. */
    void openWithSong(String songId, String type) {
        openHome(new Intent(app, HomeActivity.class).putExtra("songId", songId).putExtra("musicType", type));
    }

    /** Runs the main looper while OkHttp's threads work, until cond holds (at most 15 s). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Lets ms of the app's clock pass (players, ticks, delayed messages). */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
