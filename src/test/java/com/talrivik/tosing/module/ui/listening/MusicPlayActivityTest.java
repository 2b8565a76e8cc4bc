/*
 * Each test opens MusicPlayActivity with a list from ListenTestSupport.songs and a start index. It
 * then presses the player's controls and reads back three places: the activity's views and fields,
 * MyService's static play state and position, and the PlayerManager player. Simulated time is
 * advanced with pass, so progress labels can be checked to the second. The failure cases feed an
 * id the server does not know, or a MediaPlayer exception for the song's file. They then expect a
 * toast, a closed loading dialog and playState 0.
 */
package com.talrivik.tosing.module.ui.listening;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.service.MyService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;

import static com.talrivik.tosing.AppSteps.MEDIA_MS;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A song from a list played online in MusicPlayActivity through MyService — the loading
 * dialog, play/pause, seeking, next with wrap-around, the list-loop / single-repeat mode, the
 * "only one song" rule and the failure messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    /**
     * This runs the full create-start-resume setup with the intent a song list sends when a row is
     * tapped.
     */
    private MusicPlayActivity open(ArrayList<HotSong> list, int position) {
        return Robolectric.buildActivity(MusicPlayActivity.class, listenIntent(list, position)).setup().get();
    }

    /**
     * The shadow records which drawable resource the ImageView was created from. Icons can
     * therefore be compared as R.drawable ids.
     */
    private static int icon(MusicPlayActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The title alone can change before playback begins. Also requiring service state 2 makes
     * later time-based checks start from a playing song.
     */
    private static void waitForSong(final MusicPlayActivity a, final String name) throws InterruptedException {
        waitFor(() -> name.equals(text(a, R.id.musicPlaying_tvTitle)) && MyService.getPlayState() == 2);
    }

    @Test
    public void playsAnAudioSongWithPauseSeekAndNext() throws Exception {
        MusicPlayActivity a = open(songs("2001", "2002"), 0);
        // Right after setup the newest dialog is the loading ProgressDialog, still showing until
        // the stream is ready.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        waitForSong(a, "茉莉花");
        assertFalse(loading.isShowing());
        assertEquals("江苏民歌", text(a, R.id.musicPlaying_tvSinger));
        // "03:20" is the mm:ss form of 200 000 ms, the length of the served track.
        assertEquals("03:20", text(a, R.id.mp3_tvTotal));
        assertEquals(R.drawable.music_pause, icon(a, R.id.mp3_ivPlay));
        pass(5000);
        // Five seconds of simulated playback show as 00:05.
        assertEquals("00:05", text(a, R.id.mp3_current));

        a.findViewById(R.id.mp3_ivPlay).performClick();
        pass(100);
        // State 3 goes with a player that is not playing, and state 2 with one that is, as the
        // next checks show.
        assertEquals(3, MyService.getPlayState());
        assertFalse(PlayerManager.getPlayer().isPlaying());
        assertEquals(R.drawable.music_play, icon(a, R.id.mp3_ivPlay));
        a.findViewById(R.id.mp3_ivPlay).performClick();
        pass(100);
        assertEquals(2, MyService.getPlayState());
        assertTrue(PlayerManager.getPlayer().isPlaying());

        // A drag of the seek bar to 01:00.
        SeekBar bar = a.findViewById(R.id.mp3_sb);
        // The listener is called directly with fromUser true, as a drag would call it. 60000 ms is
        // 01:00, and one more second of play shows 01:01.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        pass(1000);
        assertTrue(PlayerManager.getPlayer().getCurrentPosition() >= 60000);
        assertEquals("01:01", text(a, R.id.mp3_current));

        a.findViewById(R.id.mp3_ivNext).performClick();
        waitForSong(a, "小星星");
        assertEquals("儿歌", text(a, R.id.musicPlaying_tvSinger));
        // Past the last song the list starts again.
        a.findViewById(R.id.mp3_ivNext).performClick();
        waitForSong(a, "茉莉花");
        // Next from index 1 of a two-song list wraps to index 0.
        assertEquals(0, MyService.getPosition());
    }

    @Test
    public void singleModeRepeatsTheSongAndListModeMovesOn() throws Exception {
        MusicPlayActivity a = open(songs("2001", "2002"), 0);
        waitForSong(a, "茉莉花");

        a.findViewById(R.id.mp3_ivMode).performClick();
        assertEquals(R.drawable.music_single_play, icon(a, R.id.mp3_ivMode));
        // MEDIA_MS plus one second runs past the end of the track. In single mode the same song
        // restarts, so its position is back under 5 s.
        pass(MEDIA_MS + 1000);
        assertEquals("茉莉花", text(a, R.id.musicPlaying_tvTitle));
        assertEquals(2, MyService.getPlayState());
        assertTrue(PlayerManager.getPlayer().getCurrentPosition() < 5000);

        a.findViewById(R.id.mp3_ivMode).performClick();
        assertEquals(R.drawable.music_order_play, icon(a, R.id.mp3_ivMode));
        // Back in list mode, one more track length brings the end of the song, and the next one
        // starts.
        pass(MEDIA_MS);
        waitForSong(a, "小星星");
    }

    @Test
    public void aListOfOneSaysItIsTheOnlySong() throws Exception {
        // 2003 is the MV 送别, so the activity's playState is waited on instead of the service
        // state.
        MusicPlayActivity a = open(songs("2003"), 0);
        waitFor(() -> a.playState == 1);
        assertEquals("送别", text(a, R.id.musicPlaying_tvTitle));

        a.findViewById(R.id.musicPlaying_ivNext).performClick();
        assertEquals("当前只有一首歌", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSongTheServerDoesNotKnowShowsTheServerError() throws Exception {
        ArrayList<HotSong> list = songs("2001");
        // An entry with id 9999, unknown to the server, is put first so it is the one opened at
        // index 0.
        list.add(0, HotSong.arrayHotSongFromData(
                "[{\"id\":\"9999\",\"type\":\"audio\",\"name\":\"无\",\"singerName\":\"无\"}]").get(0));
        MusicPlayActivity a = open(list, 0);
        waitFor(() -> "服务器或者网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, a.playState);
    }

    @Test
    public void aFileThatCannotBePlayedShowsPlayFailed() throws Exception {
        // The exception is registered for the exact URL the app plays this song from, so prepare
        // fails with it. The URL here must equal the one the app sets as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(env.server.baseUrl() + "files/silence.mp3"),
                new IOException("broken file"));
        MusicPlayActivity a = open(songs("2001"), 0);
        waitFor(() -> "歌曲播放失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, a.playState);
        assertEquals(R.drawable.music_play, icon(a, R.id.mp3_ivPlay));
    }
}
