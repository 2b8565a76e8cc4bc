package com.talrivik.tosing.module.ui.sing.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Practising a downloaded song on the sing tab, opened as another screen opens it (HomeActivity
 * with "songId"/"musicType"): the prelude countdown and its skip, original/accompaniment,
 * pause/resume, repeat and stop; part practice looping the chosen lines; chorus; a video song in
 * full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSingPracticeTest extends SingTabTestSupport {

    @Before
    public void downloadMoli() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        playable("江苏民歌-茉莉花", "audio", 12000);
    }

    private String time() {
        return ((TextView) view(R.id.home_duration)).getText().toString();
    }

    @Test
    public void practiseWithPreludeSwitchPauseRepeatAndStop() throws Exception {
        openWithSong(MOLI, "audio");

        assertEquals(View.VISIBLE, view(R.id.home_video_fl).getVisibility());
        assertEquals(View.GONE, view(R.id.homeactivity_sing_vp).getVisibility());
        assertEquals("茉莉花--江苏民歌", ((TextView) view(R.id.home_name)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.home_ll).getVisibility());
        assertEquals(1, BaseApplication.state);
        // The 4 s prelude counts down.
        assertEquals(View.VISIBLE, view(R.id.prelude_ll).getVisibility());
        assertEquals("4s", ((TextView) view(R.id.prelude_time)).getText().toString());
        pass(1000);
        assertEquals("00:01/00:12", time());
        assertEquals("3s", ((TextView) view(R.id.prelude_time)).getText().toString());

        // Skipping it goes to 3 s before the singing.
        click(R.id.skip_prelude);
        assertEquals(View.GONE, view(R.id.prelude_ll).getVisibility());
        pass(1000);
        assertEquals("00:02/00:12", time());

        // The accompaniment plays first; the switch goes to the original and back.
        assertEquals(R.drawable.sing_accompany, icon(R.id.home_third));
        click(R.id.home_third);
        assertEquals(R.drawable.sing_origin, icon(R.id.home_third));
        click(R.id.home_third);
        assertEquals(R.drawable.sing_accompany, icon(R.id.home_third));

        click(R.id.home_first);
        assertEquals(2, BaseApplication.state);
        assertEquals(R.drawable.sing_continue_practice, icon(R.id.home_first));
        pass(2000);
        assertEquals("00:02/00:12", time());
        click(R.id.home_first);
        assertEquals(1, BaseApplication.state);
        pass(1000);
        assertEquals("00:03/00:12", time());

        // Repeat starts the song again.
        click(R.id.home_forth);
        pass(1000);
        assertEquals("00:01/00:12", time());

        click(R.id.home_second);
        assertEquals(0, BaseApplication.state);
        assertEquals("", time());
        assertEquals(R.drawable.sing_start_practice, icon(R.id.home_first));
    }

    @Test
    public void partPracticeLoopsTheChosenLines() throws Exception {
        openWithSong(MOLI, "audio");
        click(R.id.home_fifth);
        ((View) popupView(R.id.part)).performClick();

        // The lyric window lists the song's four lines; the first is chosen.
        ListView lyrics = popupView(R.id.popupwindow_part_lyric);
        assertEquals(4, lyrics.getAdapter().getCount());
        assertEquals("好一朵美丽的茉莉花", lyrics.getAdapter().getItem(0));
        ((View) popupView(R.id.popupwindow_part_cut)).performClick();
        pass(100);

        assertEquals(1, BaseApplication.mode);
        assertEquals(R.drawable.sing_part_practice, icon(R.id.home_fifth));
        // Line 1 runs from 0.5 s to 2.8 s: the time counts within it, and it plays again and again.
        int[] seconds = new int[6];
        for (int i = 0; i < seconds.length; i++) {
            pass(1000);
            assertTrue(time(), time().matches("00:0\\d/00:02"));
            seconds[i] = Integer.parseInt(time().substring(3, 5));
        }
        boolean again = false;
        for (int i = 1; i < seconds.length; i++) {
            again |= seconds[i] < seconds[i - 1];
        }
        assertTrue(java.util.Arrays.toString(seconds), again);

        // Repeat plays the part again.
        click(R.id.home_forth);
        pass(1000);
        assertTrue(time(), time().matches("00:0\\d/00:02"));
        assertEquals(1, BaseApplication.state);
    }

    @Test
    public void theStartTagDraggedBelowTheLastLineChoosesTheLastLine() throws Exception {
        openWithSong(MOLI, "audio");
        click(R.id.home_fifth);
        ((View) popupView(R.id.part)).performClick();
        pass(100);

        // The four lines take less room than the window: the start tag goes down past them, to
        // 70 dp above the confirm button (it may go to 65 dp).
        View start = popupView(R.id.popupwindow_part_start);
        View cut = popupView(R.id.popupwindow_part_cut);
        int[] startAt = new int[2];
        int[] cutAt = new int[2];
        start.getLocationOnScreen(startAt);
        cut.getLocationOnScreen(cutAt);
        drag(start, startAt[1], startAt[1], cutAt[1] - 70 * app.getResources().getDisplayMetrics().density);
        pass(100);
        cut.performClick();
        pass(1000);

        // Only line 4 plays: from 7.4 s, and as the last line it runs 5 s.
        assertEquals(1, BaseApplication.mode);
        assertEquals(1, BaseApplication.state);
        assertTrue(time(), time().matches("00:0\\d/00:05"));
    }

    @Test
    public void chorusKeepsTheOriginal() throws Exception {
        openWithSong(MOLI, "audio");
        click(R.id.home_fifth);
        ((View) popupView(R.id.chorus)).performClick();
        pass(100);

        assertEquals(2, BaseApplication.mode);
        assertEquals(R.drawable.sing_chorus_practice, icon(R.id.home_fifth));
        assertEquals(R.drawable.sing_origin, icon(R.id.home_third));
        assertFalse(view(R.id.home_third).isClickable());
        assertEquals(1, BaseApplication.state);
        pass(1000);
        assertEquals("00:01/00:12", time());
    }

    @Test
    public void aVideoSongGoesFullScreen() throws Exception {
        download(SONGBIE, "video", "送别", "李叔同");
        playable("李叔同-送别", "video", 12000);
        openWithSong(SONGBIE, "video");
        // A video song starts once its picture's surface is there.
        assertEquals(0, BaseApplication.state);
        SurfaceView surface = view(R.id.fragment_video_surface);
        assertEquals(View.VISIBLE, surface.getVisibility());
        created(surface);
        pass(100);
        assertEquals(1, BaseApplication.state);
        assertEquals("送别--李叔同", ((TextView) view(R.id.home_name)).getText().toString());

        // The full-screen button turns the screen; the tab then shows only the video and its controls.
        click(R.id.fragment_video_surface);
        assertEquals(View.VISIBLE, view(R.id.home_full_iv).getVisibility());
        click(R.id.home_full_iv);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        rotate("+land");
        assertEquals(View.GONE, view(R.id.home_top_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.home_recommend_ll).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fragment_video_control).getVisibility());
        assertEquals("送别", ((TextView) view(R.id.control_songName)).getText().toString());
        // The controls hide after 3 s; a tap on the picture brings them back.
        pass(3100);
        assertEquals(View.GONE, view(R.id.fragment_video_control).getVisibility());
        click(R.id.fragment_video_surface);
        assertEquals(View.VISIBLE, view(R.id.fragment_video_control).getVisibility());
        // Pause and play from the full-screen bar.
        click(R.id.control_iv2);
        assertEquals(2, BaseApplication.state);
        click(R.id.control_iv2);
        assertEquals(1, BaseApplication.state);

        click(R.id.control_iv4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        rotate("port");
        assertEquals(View.VISIBLE, view(R.id.home_top_ll).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.home_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.fragment_video_control).getVisibility());
        assertEquals(1, BaseApplication.state);
    }

    @Test
    public void theHomeKeyEndsThePractice() throws Exception {
        openWithSong(MOLI, "audio");
        assertEquals(1, BaseApplication.state);
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, BaseApplication.state);
        assertEquals(View.GONE, view(R.id.home_video_fl).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.homeactivity_sing_vp).getVisibility());
    }

    @Test
    public void aSongNotDownloadedIsNotPractised() throws Exception {
        openWithSong("2002", "audio");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BaseApplication.state);
    }

    /** The screen turns as the requested orientation asks; HomeActivity handles the change itself. */
    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers.startsWith("+") ? qualifiers : "+" + qualifiers);
        Configuration config = new Configuration(home.getResources().getConfiguration());
        homeController.configurationChange(config);
        pass(100);
        assertTrue("HomeActivity was recreated", homeController.get() == home);
    }
}
