package com.talrivik.tosing.module.ui.sing.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a downloaded song on the sing tab with the live score (FragmentMusicScreen): stop
 * asks to discard, save or go on, and saving needs 15 s; at the end of the song the score dialog
 * leads to SavePracticeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSingRecordTest extends SingTabTestSupport {

    private static final int RATE = 44100;
    private static final int SONG_MS = 20000;

    /** The singer is this many ms ahead of the app's clock, so what was sung is on file when it is scored. */
    private static final int AHEAD = 300;

    /** When the microphone was turned on (the app's clock). */
    private static volatile long micOn;

    /**
     * Someone singing into the microphone from micOn: a loud tone, but silent through the second
     * lyric line (2.8 s to 5 s; from just after the first line to the third). The sound comes as
     * the app's clock goes.
     */
    static final class Singer implements ShadowAudioRecord.AudioRecordSource {
        private final long start = micOn;
        private long produced;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            long now = SystemClock.uptimeMillis();
            long due = (now - start + AHEAD) * RATE * 2 / 1000 - produced;
            if (due <= 0) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            int n = (int) Math.min(size, due) & ~1;
            for (int i = 0; i < n; i += 2) {
                long sample = (produced + i) / 2;
                long ms = sample * 1000 / RATE;
                short v = ms >= 2750 && ms < 5100 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / RATE));
                buffer[offset + i] = (byte) v;
                buffer[offset + i + 1] = (byte) (v >> 8);
            }
            produced += n;
            return n;
        }
    }

    @Before
    public void downloadMoliAndSing() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        playable("江苏民歌-茉莉花", "audio", SONG_MS);
        // One singer per microphone recording (the provider is asked on every read).
        final Map<AudioRecord, Singer> singers = Collections.synchronizedMap(new IdentityHashMap<>());
        ShadowAudioRecord.setSourceProvider(audioRecord -> singers.computeIfAbsent(audioRecord, r -> new Singer()));
    }

    @After
    public void stopSinging() {
        ShadowAudioRecord.clearSource();
    }

    /** Lets ms of the song go by in small steps, each once the recorder has written what was sung. */
    private static void sing(int ms) throws InterruptedException {
        File take = new File(MyFileUtil.DIR_RECORDER, "source.wav");
        for (int t = 0; t < ms; t += 100) {
            pass(100);
            long since = SystemClock.uptimeMillis() - micOn;
            long sung = 44 + (since + AHEAD - 50) * RATE * 2 / 1000;
            for (int i = 0; i < 400 && since < SONG_MS && BaseApplication.isRecord && take.length() < sung; i++) {
                Thread.sleep(5);
            }
        }
    }

    private String time() {
        return ((TextView) view(R.id.home_duration)).getText().toString();
    }

    /** From practising to recording: the mode switch, then the record button. */
    private void startRecording() {
        if (R.drawable.home_record != icon(R.id.switch_iv)) {
            click(R.id.switch_iv);
        }
        assertEquals(R.drawable.sing_start_record, icon(R.id.home_first));
        micOn = SystemClock.uptimeMillis();
        click(R.id.home_first);
        assertTrue(BaseApplication.isRecord);
        assertEquals(View.VISIBLE, view(R.id.red_dot).getVisibility());
        assertEquals("录制00:00/00:20", time());
    }

    @Test
    public void recordWithTheLiveScoreAndSaveAfterFifteenSeconds() throws Exception {
        openWithSong(MOLI, "audio");
        startRecording();
        click(R.id.home_fifth);
        assertEquals(View.VISIBLE, view(R.id.fragment_music_screen).getVisibility());

        sing(10500);
        assertEquals("录制00:10/00:20", time());
        // Three of the four lines were sung (the last ends at 9.6 s; the score follows once a second).
        assertEquals("总分 300", ((TextView) home.findViewById(R.id.music_screen_total_score)).getText().toString());

        click(R.id.home_second);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("歌曲总得分300! 这首歌还没有录完，确定要停止录歌吗？",
                ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        ask.findViewById(R.id.btn_neutral).performClick();
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertTrue(BaseApplication.isRecord);
        assertNull(shadowOf(home).getNextStartedActivity());

        sing(6000);
        assertEquals("录制00:16/00:20", time());
        click(R.id.home_second);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();

        Intent save = nextStarted(home, SavePracticeActivity.class);
        File take = new File(MyFileUtil.DIR_RECORDER, "source.wav");
        assertEquals(take.getPath(), save.getStringExtra("recordUrl"));
        assertEquals("audio", save.getStringExtra("recordType"));
        assertEquals(0, save.getIntExtra("startReordTime", -1));
        // Where the song was when saved (the app's clock also moves a little with each redraw).
        int end = save.getIntExtra("endReordTime", -1);
        assertTrue(String.valueOf(end), end >= 16000 && end < 17000);
        assertEquals(20000, save.getIntExtra("TotalTime", -1));
        assertEquals("茉莉花", ((SongDetail) save.getSerializableExtra("songDetail")).getSongName());
        // About 16 s of 16-bit mono sound.
        assertTrue(take.length() > 15 * RATE * 2);
        assertFalse(BaseApplication.isRecord);
        assertEquals(View.GONE, view(R.id.home_video_fl).getVisibility());
    }

    @Test
    public void discardThenRecordToTheEndOfTheSong() throws Exception {
        openWithSong(MOLI, "audio");
        startRecording();
        sing(3000);
        click(R.id.home_second);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertFalse(BaseApplication.isRecord);
        assertEquals(0, BaseApplication.state);
        assertEquals(View.INVISIBLE, view(R.id.red_dot).getVisibility());
        assertEquals(R.drawable.home_record, icon(R.id.switch_iv));

        startRecording();
        sing(21000);
        Dialog score = ShadowDialog.getLatestDialog();
        assertTrue(score.isShowing());
        assertEquals("歌曲总得分300,恭喜您击败全国60%的用户",
                ((TextView) score.findViewById(R.id.utils_alert_msg)).getText().toString());
        score.findViewById(R.id.utils_alert_positive).performClick();

        Intent save = nextStarted(home, SavePracticeActivity.class);
        assertEquals(20000, save.getIntExtra("endReordTime", -1));
        assertEquals(20000, save.getIntExtra("TotalTime", -1));
    }
}
