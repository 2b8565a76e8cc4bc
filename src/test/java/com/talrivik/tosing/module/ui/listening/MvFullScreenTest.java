package com.talrivik.tosing.module.ui.listening;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An MV in MusicPlayActivity (FragmentMV): full screen in landscape, the quality menu
 * (标清/高清/超清) going on from the same place, the playlist drawer of the list's MVs, and back to
 * the small player.
 */
@RunWith(RobolectricTestRunner.class)
public class MvFullScreenTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @Test
    public void fullScreenQualityAndPlaylist() throws Exception {
        // 送别 and 两只老虎 are MVs, 茉莉花 is not.
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2003", "2001", "2004"), 0)).setup().get();
        // The served clip is 1280x720 (Robolectric's MediaPlayer reports no size of its own).
        Object player = Shadow.extract(a.fragment.player);
        ReflectionHelpers.setField(player, "videoWidth", 1280);
        ReflectionHelpers.setField(player, "videoHeight", 720);
        waitFor(() -> a.playState == 1 && "送别".equals(text(a, R.id.musicPlaying_tvTitle)));

        a.findViewById(R.id.musicPlaying_ivFull).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.musicPlaying_vp).getVisibility());
        a.findViewById(R.id.fragment_mv_surface).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_mv_rlFull).getVisibility());

        pass(30000);
        int before = a.fragment.player.getCurrentPosition();
        a.findViewById(R.id.full_screen_tvQuality).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.full_screen_llQuality).getVisibility());
        a.findViewById(R.id.full_screen_tvHight).performClick();
        assertEquals("视频切换中，请稍后", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "高清".equals(text(a, R.id.full_screen_tvQuality)));
        assertTrue(a.fragment.player.isPlaying());
        assertTrue(a.fragment.player.getCurrentPosition() >= before);

        a.findViewById(R.id.full_screen_ivList).performClick();
        // (The drawer slides open frame by frame, which Robolectric does not draw; its list is
        // what the user picks from.)
        assertEquals("播放列表（2）", text(a, R.id.full_screen_tvList));
        ListView mvs = a.findViewById(R.id.full_screen_lv);
        assertEquals(2, mvs.getAdapter().getCount());
        mvs.performItemClick(mvs.getAdapter().getView(1, null, mvs), 1, 1);
        waitFor(() -> a.playState == 1 && "两只老虎".equals(text(a, R.id.musicPlaying_tvTitle)));
        assertEquals(2, a.position);

        a.findViewById(R.id.full_screen_ivScale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.musicPlaying_vp).getVisibility());
    }
}
