package com.talrivik.tosing.module.ui.listening;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicIndexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.play;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * L4: while MyService plays, another screen with the mini now-playing bar (QuickControlsFragment,
 * here the local works screen, a BaseMusicActivity) shows the song's name, progress and length; a
 * tap reopens the player on the same song without starting it again; × pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingBarTest {

    private ListenTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = ListenTestSupport.start();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void barFollowsTheServiceReopensThePlayerAndPauses() throws Exception {
        ActivityController<MusicPlayActivity> player = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2001", "2002"), 1)).setup();
        waitUntil(() -> MyService.getPlayState() == 2);
        // Back out of the player; the service keeps playing.
        player.get().findViewById(R.id.mp3_back).performClick();
        player.pause().stop().destroy();

        LocalMusicIndexActivity other = Robolectric.buildActivity(LocalMusicIndexActivity.class).setup().get();
        play(3000);
        View bar = other.findViewById(R.id.mp3_player_rl);
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("小星星", ((TextView) other.findViewById(R.id.top_choose_tvSong)).getText().toString());
        assertEquals("03:20", ((TextView) other.findViewById(R.id.top_choose_tvDuration)).getText().toString());
        ProgressBar progress = other.findViewById(R.id.top_choose_pb);
        assertEquals(ListenTestSupport.MEDIA_MS, progress.getMax());
        assertTrue(progress.getProgress() >= 2500);

        int playedBefore = PlayerManager.getPlayer().getCurrentPosition();
        bar.performClick();
        Intent reopen = shadowOf(other).getNextStartedActivity();
        assertEquals(MusicPlayActivity.class.getName(), reopen.getComponent().getClassName());
        MusicPlayActivity again = Robolectric.buildActivity(MusicPlayActivity.class, reopen).setup().get();
        play(500);
        assertEquals("小星星", ((TextView) again.findViewById(R.id.musicPlaying_tvTitle)).getText().toString());
        assertEquals(1, again.position);
        assertTrue(PlayerManager.getPlayer().isPlaying());
        assertTrue(PlayerManager.getPlayer().getCurrentPosition() >= playedBefore);

        other.findViewById(R.id.top_choose_ivClose).performClick();
        play(200);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, MyService.getPlayState());
        assertFalse(PlayerManager.getPlayer().isPlaying());
    }
}
