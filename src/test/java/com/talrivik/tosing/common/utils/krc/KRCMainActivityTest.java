package com.talrivik.tosing.common.utils.krc;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.middleLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * KRCMainActivity plays a downloaded song (the "songDetail" extra) with its word-timed lyric: the
 * lyric view's middle line and the one-line lyric follow the playing position, and the play button
 * pauses and resumes both. The song is 茉莉花 from the backend stand-in's seed, whose KRC lines
 * start at 500, 2800, 5100 and 7400 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class KRCMainActivityTest {

    private static final File SEED = new File("stubs/server/seed/files");

    private SongDetail song;

    /** The song as DownloadAllService leaves it: files in MyFileUtil's folders, a complete row. */
    @Before
    public void setUp() throws Exception {
        // The files are named artist-title, inside the lyric and MP3 folders that MyFileUtil
        // defines.
        File krc = new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc");
        File ori = new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3");
        // Creates the folders, which a fresh test environment does not yet have.
        krc.getParentFile().mkdirs();
        ori.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed when a file from an earlier test is already
        // there.
        Files.copy(new File(SEED, "lyric/moli.krc").toPath(), krc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(SEED, "silence.mp3").toPath(), ori.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Robolectric's MediaPlayer plays nothing; it needs the length of each file it is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ori.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        DownloadManager dao = DownloadManager.getDownloadManager(RuntimeEnvironment.getApplication());
        // The MP3 path is given twice, and the KRC path points to the copied lyric file.
        dao.insertSong(new SongDetail("2001", "茉莉花", "江苏民歌", "audio", 120, null, krc.getPath(),
                ori.getPath(), ori.getPath(), null, null, "500", "0.01"));
        dao.updateSong("isAllDownload", 2, "2001", "audio");
        // Reads the row back, so the extra carries the song exactly as the database holds it after
        // the update.
        song = dao.selectSong("2001", "audio");
    }

    private KRCMainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KRCMainActivity.class)
                .putExtra("songDetail", song);
        // setup() takes the activity through create, start and resume, so playback and the lyric
        // ticks are already running when the test begins.
        return Robolectric.buildActivity(KRCMainActivity.class, intent).setup().get();
    }

    @Test
    public void lyricFollowsThePlayingPosition() {
        KRCMainActivity activity = open();
        SKrcView krc = activity.findViewById(R.id.krc);
        TextView line = activity.findViewById(R.id.lrc_line);
        SeekBar seekBar = activity.findViewById(R.id.mp3_sb);

        pass(1000);
        assertEquals(0, middleLine(krc));
        assertEquals("好一朵美丽的茉莉花", line.getText().toString());
        // The seek bar's maximum is the 10000 ms length registered for the MP3 file.
        assertEquals(10000, seekBar.getMax());
        // The range leaves room for the last progress update landing a little before the 1000 ms
        // mark.
        assertTrue(seekBar.getProgress() >= 900 && seekBar.getProgress() <= 1000);

        pass(2500);
        assertEquals(1, middleLine(krc));
        assertEquals("芬芳美丽满枝桠", line.getText().toString());

        pass(4500);
        assertEquals(3, middleLine(krc));
        assertEquals("让我来将你摘下", line.getText().toString());
    }

    @Test
    public void playButtonPausesAndResumesTheLyric() {
        KRCMainActivity activity = open();
        SKrcView krc = activity.findViewById(R.id.krc);
        TextView line = activity.findViewById(R.id.lrc_line);
        SeekBar seekBar = activity.findViewById(R.id.mp3_sb);
        pass(1000);

        // The same button toggles playback; this first tap pauses.
        activity.findViewById(R.id.mp3_ivPlay).performClick();
        int pausedAt = seekBar.getProgress();
        // Three seconds pass while paused, and the seek bar, the middle line and the single line
        // all stay at about 1000 ms.
        pass(3000);
        assertEquals(pausedAt, seekBar.getProgress());
        assertEquals(0, middleLine(krc));
        assertEquals("好一朵美丽的茉莉花", line.getText().toString());

        activity.findViewById(R.id.mp3_ivPlay).performClick();
        pass(2500);
        assertEquals(1, middleLine(krc));
        assertEquals("芬芳美丽满枝桠", line.getText().toString());
        assertTrue(seekBar.getProgress() >= 3000);
    }
}
