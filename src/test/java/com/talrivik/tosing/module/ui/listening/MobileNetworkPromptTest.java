/*
 * Sets the static BaseApplication.wifiState before MusicPlayActivity is built and checks the
 * dialogs that follow. With state 2, cancelling the play prompt finishes the player, while
 * confirming it plays the song. The confirmation then covers next and previous without asking
 * again. With state 1, the play prompt is followed by a second prompt on download. Confirming that
 * one starts DownloadAllService with ACTION_START. ListenTestSupport sets state 4 before each
 * test, and tearDown restores the statics, because a static left changed would carry into later
 * tests in the same JVM.
 */
package com.talrivik.tosing.module.ui.listening;

import android.content.Intent;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.latestDialogShows;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On mobile data (BaseApplication.wifiState 0, 1 or 2) the player asks before it plays or
 * downloads; "取消" closes the player, "确定" goes on. After "确定" on state 2 it does not ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileNetworkPromptTest {

    /**
     * Two tests compare this text with the dialog's message view, so it must match the app's
     * string character for character.
     */
    private static final String PLAY_PROMPT = "您当前处于非WIFI状态，确认要继续播放吗？";

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @After
    public void tearDown() {
        // Both fields are statics that outlive the test instance, so they are reset here whatever
        // the test set them to.
        BaseApplication.wifiState = 4;
        BaseApplication.isNoticeOnce = 0;
    }

    @Test
    public void declinedMvPromptClosesThePlayer() throws Exception {
        // This is set before the activity is built because the prompt is raised during setup. The
        // dialog is read right after setup, with no wait.
        BaseApplication.wifiState = 2;
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2003"), 0)).setup().get();
        assertEquals(PLAY_PROMPT, text(latestDialog(), R.id.txt_msg));
        clickText(latestDialog(), "取消");
        // Cancelling finishes the activity without ever leaving playState 0.
        assertTrue(a.isFinishing());
        assertEquals(0, a.playState);
    }

    @Test
    public void confirmedSongPlaysAndIsNotAskedAgain() throws Exception {
        // With two songs the list has a next entry. That lets the test check that "确定" still holds
        // on a later song.
        BaseApplication.wifiState = 2;
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2001", "2003"), 0)).setup().get();
        // The song goes to MyService, which reports that it needs the user's consent.
        waitFor(() -> latestDialogShows(PLAY_PROMPT));
        // The prompt comes from MyService asynchronously, hence the waitFor before this click.
        clickText(latestDialog(), "确定");
        // Waiting on both the service state and the title ensures the confirmed song, not just any
        // state change, is playing.
        waitFor(() -> MyService.getPlayState() == 2 && "茉莉花".equals(text(a, R.id.musicPlaying_tvTitle)));

        // That "确定" holds for the rest of the session: the MV next in the list and the song back.
        a.findViewById(R.id.musicPlaying_ivNext).performClick();
        // 送别 is the MV in the list, so progress is read from the activity's playState rather than
        // from the service.
        waitFor(() -> a.playState == 1 && "送别".equals(text(a, R.id.musicPlaying_tvTitle)));
        a.findViewById(R.id.musicPlaying_ivLast).performClick();
        waitFor(() -> "茉莉花".equals(text(a, R.id.musicPlaying_tvTitle)) && a.playState == 1 && MyService.getPlayState() == 2);
        // The latest dialog is still the prompt already confirmed. Since it is not showing, no new
        // prompt was raised for either switch.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadOnOperatorNetworkAsksFirst() throws Exception {
        // State 1 gives a prompt worded for the operator network when downloading, checked against
        // txt_msg below.
        BaseApplication.wifiState = 1;
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2003"), 0)).setup().get();
        // This first 确定 clears the play prompt so the MV can start before the download is tried.
        clickText(latestDialog(), "确定");
        waitFor(() -> a.playState == 1);

        // The download control opens the second prompt.
        a.findViewById(R.id.statue_tv).performClick();
        assertEquals("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？", text(latestDialog(), R.id.txt_msg));
        clickText(latestDialog(), "确定");
        assertEquals("《送别》已准备下载，请稍后", ShadowToast.getTextOfLatestToast());
        // getNextStartedService hands out started-service intents one at a time in order. The loop
        // skips those for other services until the DownloadAllService one appears, or returns null
        // when the queue is empty.
        Intent download = shadowOf(a).getNextStartedService();
        while (download != null && !DownloadAllService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(a).getNextStartedService();
        }
        assertNotNull(download);
        assertEquals("ACTION_START", download.getAction());
        // downloadStatue reads 1 once the download has been confirmed and handed to the service.
        assertEquals(1, a.downloadStatue);
    }
}
