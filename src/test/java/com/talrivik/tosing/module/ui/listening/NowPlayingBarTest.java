/*
 * Plays the song at index 1 in MusicPlayActivity, then backs out and destroys the activity while
 * MyService keeps playing. It then opens LocalMusicIndexActivity and checks its now-playing bar
 * against the service: title, length, progress maximum and progress. Tapping the bar must reopen
 * the player at the same index without restarting the song. Tapping × must pause the shared player
 * and hide the bar. PlayerManager's player is read both before and after the reopen to show that
 * playback continued.
 */
package com.talrivik.tosing.module.ui.listening;

import android.view.View;
import android.widget.ProgressBar;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.talrivik.tosing.AppSteps.MEDIA_MS;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * While MyService plays, another screen with the mini now-playing bar (QuickControlsFragment,
 * here the local works screen, a BaseMusicActivity) shows the song's name, progress and length; a
 * tap reopens the player on the same song without starting it again; × pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingBarTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @Test
    public void barFollowsTheServiceReopensThePlayerAndPauses() throws Exception {
        // Index 1 of the list is 小星星, the title the bar is expected to show.
        ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2001", "2002"), 1)).setup();
        waitFor(() -> MyService.getPlayState() == 2);
        // Back out of the player; the service keeps playing.
        player.get().findViewById(R.id.mp3_back).performClick();
        // The first player is destroyed, so any player seen later must come from the bar's tap.
        player.pause().stop().destroy();

        LocalMusicIndexActivity other = Robolectric.buildActivity(LocalMusicIndexActivity.class).setup().get();
        // Three seconds of playback put the progress above 2500 ms.
        pass(3000);
        View bar = other.findViewById(R.id.mp3_player_rl);
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("小星星", text(other, R.id.top_choose_tvSong));
        assertEquals("03:20", text(other, R.id.top_choose_tvDuration));
        ProgressBar progress = other.findViewById(R.id.top_choose_pb);
        // The bar's maximum is the track length in ms, the same length shown as 03:20.
        assertEquals(MEDIA_MS, progress.getMax());
        assertTrue(progress.getProgress() >= 2500);

        // This is captured before the reopen. A position that does not go backward shows the song
        // was not started over.
        int playedBefore = PlayerManager.getPlayer().getCurrentPosition();
        bar.performClick();
        MusicPlayActivity again = follow(other, MusicPlayActivity.class);
        pass(500);
        assertEquals("小星星", text(again, R.id.musicPlaying_tvTitle));
        assertEquals(1, again.position);
        assertTrue(PlayerManager.getPlayer().isPlaying());
        assertTrue(PlayerManager.getPlayer().getCurrentPosition() >= playedBefore);

        other.findViewById(R.id.top_choose_ivClose).performClick();
        pass(200);
        // × hides the bar and leaves the service in state 3 with the player stopped.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, MyService.getPlayState());
        assertFalse(PlayerManager.getPlayer().isPlaying());
    }
}
