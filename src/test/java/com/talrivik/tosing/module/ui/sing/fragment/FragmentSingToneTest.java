/*
 * Drives the sing tab through Robolectric. A song is downloaded and made playable, then
 * HomeActivity is opened with it, and taps on the sixth button bring up the latest popup, whose
 * labels and buttons are read and tapped. SpeedShadow stands in for every MediaPlayer, so the
 * speed the fragment sets on its two players can be read back after each step.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The speed window of practice mode (0.5 to 2.0 in steps of 0.1, set on both players) and the
 * tone window of record mode, from the sing tab's sixth button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentSingToneTest.SpeedShadow.class)
public class FragmentSingToneTest extends SingTabTestSupport {

    /** The shadowed MediaPlayer, keeping the speed it is set to. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Starts at 1.0, so a player never given PlaybackParams reads as normal speed.
         */
        float speed = 1.0f;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Only the speed of the params is kept. The replaced method does nothing else to the
            // player.
            speed = params.getSpeed();
        }
    }

    private float playerSpeed(String player) {
        // Reads the fragment's player field by its name, then the shadow attached to it. The cast
        // holds only because @Config installs SpeedShadow.
        return ((SpeedShadow) Shadow.extract(ReflectionHelpers.getField(sing, player))).speed;
    }

    private String speed() {
        return ((TextView) popupView(R.id.speed_num)).getText().toString();
    }

    /**
     * Unlike click, this does not idle the main looper, so the label and toast checks read what
     * the click itself did.
     */
    private void tap(int id) {
        ((View) popupView(id)).performClick();
    }

    @Test
    public void speedStepsWithinItsLimitsAndRecordModeShowsTheTone() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        playable("江苏民歌-茉莉花", "audio", 12000);
        openWithSong(MOLI, "audio");

        click(R.id.home_sixth);
        assertEquals("1.0", speed());
        assertNotNull(popupView(R.id.tone_num));
        tap(R.id.speed_up);
        assertEquals("1.1", speed());
        // Float steps of 0.1 do not add up exactly, hence the 0.001 tolerance.
        assertEquals(1.1f, playerSpeed("oriPlayer"), 0.001f);
        assertEquals(1.1f, playerSpeed("accPlayer"), 0.001f);
        tap(R.id.speed_down);
        tap(R.id.speed_down);
        assertEquals("0.9", speed());
        // From 0.9, eleven steps of 0.1 reach 2.0. The twelfth tap, below, is refused with a toast
        // and leaves the label unchanged.
        for (int i = 0; i < 11; i++) {
            tap(R.id.speed_up);
        }
        assertEquals("2.0", speed());
        tap(R.id.speed_up);
        assertEquals("已经是最大播放速度", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", speed());

        // Shown again, the window keeps the speed.
        click(R.id.home_sixth);
        assertEquals("2.0", speed());

        // Record mode: the same button shows the tone window.
        click(R.id.switch_iv);
        click(R.id.home_sixth);
        assertEquals("1.0", ((TextView) popupView(R.id.tone_num)).getText().toString());
        // In record mode the latest popup is the tone window, which has no speed label, so the
        // lookup gives null.
        assertEquals(null, popupView(R.id.speed_num));
    }
}
