/*
 * Each test gets a fresh RecordSongActivity from openRecordScreen, built with withMoli's extras
 * for 茉莉花 and a 30000 ms total and given 10 ms to start. closeScreen destroys whichever controller
 * the field holds at the end. A take begins with start_iv and ends with end_iv or at the song's
 * end, which shows the score dialog. The dialog's save opens SavePracticeActivity only when the
 * take reached 15 s. The practice tests go from the mode panel to PracticeSongActivity and close
 * it themselves, and the lyrics test rewrites 茉莉花's krc file and rebuilds the screen so it reads
 * the new timings.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio recording screen (RecordSongActivity), opened with a downloaded song's details as the
 * camera screen's "录歌" opens it: a take on the accompaniment with its timer and score, saved when
 * it is at least 15 s long or when the song ends (score dialog); and its "练习这首歌" practice
 * screen (PracticeSongActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSongActivityTest extends SingScreensTestSupport {

    private ActivityController<RecordSongActivity> controller;
    private RecordSongActivity record;

    @Before
    public void openRecordScreen() throws Exception {
        controller = Robolectric.buildActivity(RecordSongActivity.class, withMoli(RecordSongActivity.class, 30000)).setup();
        record = controller.get();
        pass(10);
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    private String time() {
        return ((TextView) record.findViewById(R.id.time_tv)).getText().toString();
    }

    @Test
    public void aTakeOfFifteenSecondsOrMoreIsSaved() {
        assertEquals("茉莉花", ((TextView) record.findViewById(R.id.song_name_tv)).getText().toString());
        record.findViewById(R.id.start_iv).performClick();
        pass(10);
        // The timer reads elapsed over total time, 00:00 of the 30 s song, and the red dot marks
        // recording.
        assertEquals("录制00:00/00:30", time());
        assertEquals(View.VISIBLE, record.findViewById(R.id.red_dot).getVisibility());
        pass(16200);
        assertEquals("录制00:16/00:30", time());

        record.findViewById(R.id.end_iv).performClick();
        // The dialog's second text is the score line; on failure all its texts are printed.
        assertTrue(texts(latestDialog()).toString(), texts(latestDialog()).get(1).startsWith("歌曲总得分"));
        clickText(latestDialog(), "保存录歌");

        Intent save = nextStarted(record, SavePracticeActivity.class);
        // An audio take is saved as source.wav in DIR_RECORDER, starting at 0 ms.
        assertEquals(new File(MyFileUtil.DIR_RECORDER, "source.wav").getPath(), save.getStringExtra("recordUrl"));
        assertEquals("audio", save.getStringExtra("recordType"));
        assertEquals(0, save.getIntExtra("startReordTime", -1));
        assertTrue(save.getIntExtra("endReordTime", 0) >= 16000);
        assertEquals(30000, save.getIntExtra("TotalTime", 0));
        assertEquals(MOLI, ((SongDetail) save.getSerializableExtra("songDetail")).getSongId());
        // The take is over: the timer is cleared and start is offered again.
        assertEquals("", time());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void aTakeShorterThanFifteenSecondsIsNotSaved() {
        record.findViewById(R.id.start_iv).performClick();
        pass(5000);
        record.findViewById(R.id.end_iv).performClick();
        clickText(latestDialog(), "保存录歌");
        // 5 s is short of 15 s, so the save button shows a toast and opens nothing.
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());
    }

    @Test
    public void aTakeToTheEndOfTheSongShowsTheScoreThenSaves() {
        record.findViewById(R.id.start_iv).performClick();
        // 31 s runs the take past the 30 s song, which ends it and shows the score dialog without
        // end_iv.
        pass(31000);
        String msg = texts(latestDialog()).get(1);
        // The score line carries two numbers: the score and the share of users beaten.
        assertTrue(msg, msg.matches("歌曲总得分\\d+,恭喜您击败全国\\d+%的用户"));
        clickText(latestDialog(), "确定");
        Intent save = nextStarted(record, SavePracticeActivity.class);
        // A take that reached the end is saved with its end at the full 30000 ms.
        assertEquals(30000, save.getIntExtra("endReordTime", 0));
    }

    @Test
    public void practiceThisSongOpensThePracticeScreenThatCountsInAndPlays() {
        record.findViewById(R.id.home_mode).performClick();
        // The mode button shows frame_camera, the panel holding the practice entry.
        assertEquals(View.VISIBLE, record.findViewById(R.id.frame_camera).getVisibility());
        clickText(record.getWindow().getDecorView(), "练习这首歌");
        Intent intent = nextStarted(record, PracticeSongActivity.class);
        assertEquals(MOLI, ((SongDetail) intent.getSerializableExtra("songDetail")).getSongId());

        ActivityController<PracticeSongActivity> practiceController =
                Robolectric.buildActivity(PracticeSongActivity.class, intent).setup();
        PracticeSongActivity practice = practiceController.get();
        TextView time = (TextView) practice.findViewById(R.id.time_tv);
        assertEquals("茉莉花", ((TextView) practice.findViewById(R.id.song_name_tv)).getText().toString());

        // The whole song: a 3 s count-in, then it plays from after the prelude.
        practice.findViewById(R.id.start_iv).performClick();
        pass(10);
        // Right after start, the count-in image shows and the clock stays at 00:00.
        assertEquals(View.VISIBLE, practice.findViewById(R.id.count_down_iv).getVisibility());
        assertEquals("00:00/00:30", time.getText().toString());
        pass(3000);
        assertEquals(View.GONE, practice.findViewById(R.id.count_down_iv).getVisibility());
        pass(4000);
        // 4 s after the count-in ends the clock reads 00:04, so it counts from the end of the
        // count-in.
        assertEquals("00:04/00:30", time.getText().toString());

        // Teach mode starts over, line by line.
        practice.findViewById(R.id.practice_teach_iv).performClick();
        // Switching to teach mode clears the clock.
        assertEquals("", time.getText().toString());
        practice.findViewById(R.id.start_iv).performClick();
        pass(300);
        // After start it reads 00:00 against the same 00:30 total.
        assertEquals("00:00/00:30", time.getText().toString());
        practiceController.pause().stop().destroy();
    }

    @Test
    public void lyricsStartingAtOnceStillCountInAfterALongBreak() throws Exception {
        // 茉莉花 with an 11 s break before its third line; its first line starts at 0.5 s.
        Files.write(new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc").toPath(), ("[500,2200]<0,1100,0>好<1100,1100,0>一\n"
                + "[2800,2200]<0,1100,0>朵<1100,1100,0>美\n[16000,2200]<0,1100,0>丽<1100,1100,0>的\n"
                + "[18300,2200]<0,1100,0>茉<1100,1100,0>莉\n").getBytes(StandardCharsets.UTF_8));
        // The screen is rebuilt so it reads the rewritten krc; the old one is destroyed first, and
        // closeScreen then closes the new one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(RecordSongActivity.class, new Intent(app, RecordSongActivity.class)
                .putExtra("songDetail", DownloadManager.getDownloadManager(app).selectSong(MOLI, "audio"))).setup();
        record = controller.get();
        pass(10);

        record.findViewById(R.id.start_iv).performClick();
        pass(12000);
        // At 12 s the count-in is hidden: the second line ends at 5 s (2800 + 2200 ms), the next
        // starts at 16 s, and 3 s before that is 13 s.
        assertEquals(View.INVISIBLE, record.findViewById(R.id.count_down_iv).getVisibility());
        // 3 s before the line after the break
        pass(1500);
        // At 13.5 s the count-in shows, 2.5 s before the line at 16 s.
        assertEquals(View.VISIBLE, record.findViewById(R.id.count_down_iv).getVisibility());
    }

    @Test
    public void aPartFromAStartTagDraggedBelowTheLastLinePlaysTheLastLine() {
        record.findViewById(R.id.home_mode).performClick();
        clickText(record.getWindow().getDecorView(), "练习这首歌");
        ActivityController<PracticeSongActivity> practiceController =
                Robolectric.buildActivity(PracticeSongActivity.class, nextStarted(record, PracticeSongActivity.class)).setup();
        PracticeSongActivity practice = practiceController.get();
        // Part mode puts start and end tags beside the lyrics.
        practice.findViewById(R.id.practice_part_iv).performClick();
        pass(100);

        // The four lines take less room than the screen: the start tag goes down past them, as far
        // as it goes (three tag heights above the bottom mark).
        View start = practice.findViewById(R.id.popupwindow_part_start);
        int[] startAt = new int[2];
        int[] endAt = new int[2];
        start.getLocationOnScreen(startAt);
        practice.findViewById(R.id.end_view).getLocationOnScreen(endAt);
        // Drags the start tag from its own y to three tag heights above the end mark, as far down
        // as it can go.
        drag(start, startAt[1], startAt[1], endAt[1] - 3 * start.getHeight());
        practice.findViewById(R.id.start_iv).performClick();
        pass(1000);

        // One line plays: the last, from 7.4 s to 9.6 s.
        String time = ((TextView) practice.findViewById(R.id.time_tv)).getText().toString();
        // The total reads 00:02: one line of 2.2 s (9.6 - 7.4) shown in whole seconds, and the
        // clock stays under 00:10.
        assertTrue(time, time.matches("00:0\\d/00:02"));
        practiceController.pause().stop().destroy();
    }
}
