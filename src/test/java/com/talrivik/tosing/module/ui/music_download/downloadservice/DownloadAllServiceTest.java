/*
 * Runs DownloadAllService through Robolectric's service controller with the intent that
 * startIntent builds, then waits with waitFor until DownloadManager reports a song complete. The
 * service keeps its queue in getBeanList and reads the static BaseApplication.isStop and
 * wifiState. setUp therefore resets all three and empties the four MyFileUtil folders, and
 * tearDown empties the queue again. A receiver registered in setUp appends every progress
 * broadcast to broadcasts, and downloaded files are compared byte for byte with the matching files
 * under SEED. The cases are one song, two songs in order, a waiting song removed with
 * removeWaitingDownload, and a stop that ends the running song with ACTION_EXCEPTION while the
 * next one completes.
 */
package com.talrivik.tosing.module.ui.music_download.downloadservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DownloadAllService started as FragmentSing starts it, against the backend stand-in: the four
 * files of a song land in MyFileUtil's folders, its DownloadManager row ends complete and the
 * progress broadcasts arrive; a queued song cancelled before its turn is never downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadAllServiceTest {

    /**
     * A relative path, resolved against the directory the tests run from. It holds the bytes each
     * downloaded file must match.
     */
    private static final File SEED = new File("stubs/server/seed/files");

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();
    private Application app;
    private DownloadManager dao;
    /**
     * Filled in delivery order, so its first and last entries are the first and last broadcasts of
     * the run.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dao = DownloadManager.getDownloadManager(app);
        // The queue and the flags are static: start every test from an idle service on wifi.
        DownloadAllService.getBeanList().clear();
        BaseApplication.isStop = false;
        BaseApplication.wifiState = 4;
        // MyFileUtil's folders are made once per class loader; clear what an earlier test left there.
        for (File dir : new File[]{MyFileUtil.DIR_LRC, MyFileUtil.DIR_KRC, MyFileUtil.DIR_MP3, MyFileUtil.DIR_ACCOMPANY}) {
            // The folder is created first because listFiles returns null for a directory that does
            // not exist, and the loop would then fail.
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DOWNLOADING");
        filter.addAction("ACTION_FINISH");
        filter.addAction("ACTION_EXCEPTION");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Empties the queue so that a song still waiting cannot carry over into the next test.
        DownloadAllService.getBeanList().clear();
    }

    /** The intent FragmentSing.startDownload sends for a hot-list row. */
    private Intent startIntent(String songId, String name, String singer, int position) {
        // Carries the song as a ParameterBean under the "parameterBean" extra, always with type
        // "audio". position is the list row that the broadcasts echo back.
        Intent intent = new Intent(app, DownloadAllService.class);
        ParameterBean parameterBean = new ParameterBean(songId, "audio", name, singer, position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameterBean", parameterBean);
        intent.putExtras(bundle);
        intent.setAction("ACTION_START");
        return intent;
    }

    /**
     * Checking existence first gives a readable failure message before the byte comparison.
     */
    private static void assertSameBytes(File expected, File actual) throws Exception {
        assertTrue(actual + " missing", actual.exists());
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    @Test
    public void downloadsLyricsOriginalAndAccompaniment() throws Exception {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(DownloadAllService.class, startIntent("2001", "茉莉花", "江苏民歌", 3))
                .create().startCommand(0, 1);
        // The complete flag is the point to wait for. Files, the row and the broadcasts are
        // checked only after it is set.
        waitFor(() -> dao.isAllDownload("2001", "audio"));

        // Every file is named "singer-name" plus its extension. The original and the accompaniment
        // are both .mp3 files, kept in different folders.
        File lrc = new File(MyFileUtil.DIR_LRC, "江苏民歌-茉莉花.lrc");
        File krc = new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc");
        File ori = new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3");
        File acc = new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3");
        assertSameBytes(new File(SEED, "lyric/moli.lrc"), lrc);
        assertSameBytes(new File(SEED, "lyric/moli.krc"), krc);
        // Both audio files must equal the same seed file, silence.mp3.
        assertSameBytes(new File(SEED, "silence.mp3"), ori);
        assertSameBytes(new File(SEED, "silence.mp3"), acc);

        assertTrue(dao.isAllDownload("2001", "audio"));
        SongDetail row = dao.selectSong("2001", "audio");
        assertEquals("茉莉花", row.getSongName());
        assertEquals("江苏民歌", row.getSingerName());
        assertEquals(lrc.getPath(), row.getLrcPath());
        assertEquals(krc.getPath(), row.getKrcPath());
        assertEquals(ori.getPath(), row.getOriPath());
        assertEquals(acc.getPath(), row.getAccPath());
        // Once finished, the song is no longer counted as waiting.
        assertFalse(DownloadAllService.isWaiting("2001", "audio"));

        // Started at 0 %, finished at 100 %, every broadcast naming the song and its list row.
        assertTrue(broadcasts.size() >= 2);
        Intent first = broadcasts.get(0);
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ACTION_DOWNLOADING", first.getAction());
        // Defaulting to -1 makes a missing "percent" extra fail the assertion instead of passing
        // as 0.
        assertEquals(0, first.getIntExtra("percent", -1));
        assertEquals("ACTION_FINISH", last.getAction());
        assertEquals(100, last.getIntExtra("percent", -1));
        for (Intent b : broadcasts) {
            assertNotEquals("ACTION_EXCEPTION", b.getAction());
            assertEquals("2001", b.getStringExtra("songId"));
            assertEquals("audio", b.getStringExtra("musicType"));
            assertEquals(3, b.getIntExtra("position", -1));
        }
    }

    @Test
    public void queuedSongCancelledBeforeItsTurnIsNeverDownloaded() throws Exception {
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class,
                startIntent("2001", "茉莉花", "江苏民歌", 0)).create().startCommand(0, 1).get();
        // The first song is running, so the second one waits behind it.
        service.onStartCommand(startIntent("2002", "小星星", "儿歌", 1), 0, 2);
        assertTrue(DownloadAllService.isWaiting("2002", "audio"));

        // Removes the second song while the first is still running. The next line shows that the
        // running song still counts as waiting until it finishes.
        DownloadAllService.removeWaitingDownload("2002", "audio");

        assertFalse(DownloadAllService.isWaiting("2002", "audio"));
        assertTrue(DownloadAllService.isWaiting("2001", "audio"));
        waitFor(() -> dao.isAllDownload("2001", "audio"));
        // On wifi the next queued song would start now; give it the time it would take.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(dao.isAllDownload("2001", "audio"));
        assertTrue(DownloadAllService.getBeanList().isEmpty());
        // The cancelled song left no row, no files and no broadcast behind.
        assertNull(dao.selectSong("2002", "audio").getSongId());
        assertFalse(new File(MyFileUtil.DIR_LRC, "儿歌-小星星.lrc").exists());
        assertFalse(new File(MyFileUtil.DIR_MP3, "儿歌-小星星.mp3").exists());
        for (Intent b : broadcasts) {
            assertNotEquals("2002", b.getStringExtra("songId"));
        }
    }

    @Test
    public void queuedSongDownloadsAfterTheOneBeforeIt() throws Exception {
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class,
                startIntent("2001", "茉莉花", "江苏民歌", 0)).create().startCommand(0, 1).get();
        // Queued behind "2001", so it can only start once that song ends.
        service.onStartCommand(startIntent("2002", "小星星", "儿歌", 1), 0, 2);

        waitFor(() -> dao.isAllDownload("2001", "audio"));
        waitFor(() -> dao.isAllDownload("2002", "audio"));

        assertTrue(dao.isAllDownload("2001", "audio"));
        assertTrue(dao.isAllDownload("2002", "audio"));
        // For the second song, only its .krc file is compared with the seed.
        assertSameBytes(new File(SEED, "lyric/xingxing.krc"), new File(MyFileUtil.DIR_KRC, "儿歌-小星星.krc"));
        assertTrue(DownloadAllService.getBeanList().isEmpty());
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ACTION_FINISH", last.getAction());
        assertEquals("2002", last.getStringExtra("songId"));
        // The run ends with the second song's finish, carrying its list row 1.
        assertEquals(1, last.getIntExtra("position", -1));
    }

    @Test
    public void stoppedSongEndsAsAStopAndTheNextOneStarts() throws Exception {
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class,
                startIntent("2001", "茉莉花", "江苏民歌", 0)).create().startCommand(0, 1).get();
        service.onStartCommand(startIntent("2002", "小星星", "儿歌", 1), 0, 2);
        // The sing tab's stop button; the lyrics file is one chunk, so the stop lands on its last.
        BaseApplication.isStop = true;

        // Only "2002" is waited for, because the stopped "2001" never completes.
        waitFor(() -> dao.isAllDownload("2002", "audio"));

        assertTrue(dao.isAllDownload("2002", "audio"));
        assertFalse(dao.isAllDownload("2001", "audio"));
        assertTrue(DownloadAllService.getBeanList().isEmpty());
        boolean stopped = false;
        for (Intent b : broadcasts) {
            // ORs over every broadcast, so any ACTION_EXCEPTION that names "2001" counts as the
            // stop.
            stopped |= "ACTION_EXCEPTION".equals(b.getAction()) && "2001".equals(b.getStringExtra("songId"));
        }
        assertTrue(stopped);
    }
}
