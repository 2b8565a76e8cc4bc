package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the song-chooser and sing-screen tests share: the backend stand-in (on a copy of its seed
 * with twelve more songs, so the hot list has a second page), the network the phone is on, clean
 * song folders, downloads through DownloadAllService as the lists start them, and waiting for
 * OkHttp's threads while the main looper runs.
 */
public abstract class SingScreensTestSupport {

    public static final String MOLI = "2001";
    public static final String XINGXING = "2002";
    public static final String SONGBIE = "2003";

    protected Application app;
    protected BackendServer server;
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("tosing.server.seed", seedWithTwoPages().getPath());
        server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The app's static state lives as long as the class loader: start every test from the app's start values.
        BaseApplication.isStop = false;
        BaseApplication.isNoticeOnce = 0;
        DownloadAllService.getBeanList().clear();
        for (File dir : new File[]{MyFileUtil.DIR_LRC, MyFileUtil.DIR_KRC, MyFileUtil.DIR_MP3, MyFileUtil.DIR_VEDIO,
                MyFileUtil.DIR_ACCOMPANY, MyFileUtil.DIR_RECORDER, MyFileUtil.DIR_WORK}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void stopBackend() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("tosing.server.seed");
        DownloadAllService.getBeanList().clear();
    }

    /** The seed, plus twelve more songs by 测试 after the four seed songs in the hot list. */
    private static File seedWithTwoPages() throws Exception {
        File original = new File("stubs/server/seed");
        File dir = Files.createTempDirectory("singscreens-seed").toFile();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(original, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray songs = seed.getAsJsonArray("songs");
        JsonObject moli = songs.get(0).getAsJsonObject();
        for (int i = 1; i <= 12; i++) {
            JsonObject song = moli.deepCopy();
            song.addProperty("id", String.valueOf(2100 + i));
            song.addProperty("name", "练习曲" + i);
            song.addProperty("singerName", "测试");
            song.addProperty("category", "练习");
            song.addProperty("num", 20 - i);
            song.addProperty("recommend", false);
            songs.add(song);
        }
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File(original, "files").getAbsoluteFile().toPath());
        return dir;
    }

    /** The network the phone is on, told to the app as the system tells it. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads a song through DownloadAllService, as a song list starts it, and waits for its files. */
    protected void download(String songId, String type, String name, String singer) throws InterruptedException {
        Intent intent = new Intent(app, DownloadAllService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", new ParameterBean(songId, type, name, singer, 0));
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        Robolectric.buildService(DownloadAllService.class, intent).create().startCommand(0, 1);
        final DownloadManager dao = DownloadManager.getDownloadManager(app);
        waitFor(() -> dao.isAllDownload(songId, type));
    }

    /** A downloaded song's original and accompaniment play for ms under the shadowed MediaPlayer. */
    protected static void playable(String singerAndSong, String type, int ms) {
        String ext = "video".equals(type) ? ".mp4" : ".mp3";
        File ori = new File("video".equals(type) ? MyFileUtil.DIR_VEDIO : MyFileUtil.DIR_MP3, singerAndSong + ext);
        File acc = new File(MyFileUtil.DIR_ACCOMPANY, singerAndSong + ext);
        for (File f : new File[]{ori, acc}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /** Opens the home screen as intent opens it; its first tab is the sing tab. */
    protected HomeActivity openHome(Intent intent) {
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return homeController.get();
    }

    /** Runs the main looper while OkHttp's threads work, until cond holds (at most 15 s). */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Lets ms of the app's clock pass (players, ticks, delayed messages). */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts of the TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the view under root that shows text (a dialog's button, a menu entry). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no \"" + text + "\" in " + texts(root), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next screen the activity started, checked to be cls. */
    public static Intent nextStarted(Activity activity, Class<?> cls) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(cls.getName()));
        return next;
    }
}
