package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.startServer;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the sing-tab, song-chooser and sing-screen tests share: the backend stand-in on a copy of
 * its seed with more songs after the four seed songs in the hot list (a second page), clean song
 * folders, downloads through DownloadAllService as the lists start them, and the home screen and
 * the chooser opened as the app opens them.
 */
public abstract class SingScreensTestSupport {

    public static final String MOLI = "2001";
    public static final String XINGXING = "2002";
    public static final String SONGBIE = "2003";

    private final int moreSongs;
    private final String moliPrelude;
    protected Application app;
    protected BackendServer server;
    protected ActivityController<HomeActivity> homeController;
    protected ActivityController<ChooseActivity> chooser;

    /** Twelve more songs; 茉莉花 keeps the seed's prelude. */
    protected SingScreensTestSupport() {
        this(12, "500");
    }

    protected SingScreensTestSupport(int moreSongs, String moliPrelude) {
        this.moreSongs = moreSongs;
        this.moliPrelude = moliPrelude;
    }

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("tosing.server.seed", seedWithTwoPages().getPath());
        server = startServer();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The app's static state lives as long as the class loader: start every test from the app's start values.
        BaseApplication.mode = 0;
        BaseApplication.state = 0;
        BaseApplication.isRecord = false;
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
        for (ActivityController<?> controller : new ActivityController<?>[]{chooser, homeController}) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
        System.clearProperty("tosing.server.seed");
        DownloadAllService.getBeanList().clear();
    }

    /** The seed, plus moreSongs songs by 测试 (练习曲1 …) after the four seed songs in the hot list. */
    private File seedWithTwoPages() throws Exception {
        File original = new File("stubs/server/seed");
        File dir = Files.createTempDirectory("singscreens-seed").toFile();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(original, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray songs = seed.getAsJsonArray("songs");
        JsonObject moli = songs.get(0).getAsJsonObject();
        moli.addProperty("qztime", moliPrelude);
        for (int i = 1; i <= moreSongs; i++) {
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

    /** The intent a song list starts DownloadAllService with. */
    protected Intent startIntent(String songId, String type, String name, String singer) {
        Intent intent = new Intent(app, DownloadAllService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", new ParameterBean(songId, type, name, singer, 0));
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        return intent;
    }

    /** Downloads a song through DownloadAllService, as a song list starts it, and waits for its files. */
    protected void download(String songId, String type, String name, String singer) throws InterruptedException {
        Robolectric.buildService(DownloadAllService.class, startIntent(songId, type, name, singer)).create().startCommand(0, 1);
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

    /** 茉莉花 downloaded and playing ms, and an intent to screen with its details, as the song lists open it. */
    protected Intent withMoli(Class<?> screen, int ms) throws InterruptedException {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        playable("江苏民歌-茉莉花", "audio", ms);
        return new Intent(app, screen).putExtra("songDetail", DownloadManager.getDownloadManager(app).selectSong(MOLI, "audio"));
    }

    /**
     * Opens the home screen, its first tab the sing tab, with its lists loaded; an intent with a
     * song then reaches it as it reaches the app's root screen (singleTask), through onNewIntent.
     */
    protected HomeActivity openHome(Intent intent) throws InterruptedException {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = homeController.get();
        waitFor("the sing tab's lists", () -> ((ViewPager) home.findViewById(R.id.homeactivity_sing_vp)).getAdapter() != null);
        if (intent != null && intent.hasExtra("songId")) {
            homeController.newIntent(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The song chooser, as 点歌 on the sing tab's header opens it. */
    protected ChooseActivity openChooser() throws InterruptedException {
        HomeActivity home = openHome(new Intent(app, HomeActivity.class));
        home.findViewById(R.id.choose_song_tv).performClick();
        chooser = Robolectric.buildActivity(ChooseActivity.class, nextStarted(home, ChooseActivity.class)).setup();
        return chooser.get();
    }

    /** The screen an entry of the song chooser opens. */
    protected <T extends Activity> ActivityController<T> fromChooser(int entry, Class<T> screen) throws InterruptedException {
        ChooseActivity choose = openChooser();
        choose.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, nextStarted(choose, screen)).setup();
    }

    /** The surface appears, as the system reports it. */
    protected static void created(SurfaceView surface) {
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        pass(10);
    }

    /** The colour of a teach screen's lyric line. */
    protected static int lyricColor(ListView lyrics, int row) {
        View view = lyrics.getAdapter().getView(row, null, lyrics);
        return ((TextView) view.findViewById(R.id.adapter_teach_lrcTv)).getCurrentTextColor();
    }
}
