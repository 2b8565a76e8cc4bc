/*
 * Drives the two local-works search screens under Robolectric, each started fresh with the shared
 * backend and clean folders from SingScreensTestSupport. Works are seeded first, then text is
 * typed into the search box. The tests check the filtered adapter and the intents that row taps
 * start. A third test checks the toast from the voice button.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalCommitActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicPlayer;
import com.talrivik.tosing.module.ui.music_download.WorksBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.texts;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.downloadedWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching my local works (SearchLocalMySong) and my downloaded friends' works
 * (SearchLocalOtherSong) by typed text: only works whose file is still on the phone are listed;
 * a tapped one plays in LocalMusicPlayer with the found list (a friend's work's name goes to the
 * sing tab to practise its song); my work's upload is refused under
 * 60 s. Voice input goes to the iFlytek stand-in, which has no speech service and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalWorksTest extends SingScreensTestSupport {

    /**
     * Setting the search field's text is what drives the filtering, so each call re-filters the
     * list with the new text and does not add to the old text.
     */
    private static void type(ActivityController<?> controller, String text) {
        ((EditText) controller.get().findViewById(R.id.emoji_edit)).setText(text);
    }

    @Test
    public void myWorksAreFoundByNamePlayedAndOnlyLongOnesUploaded() throws Exception {
        // The fourth argument is the work's length in milliseconds: 45000 and 90000 sit either
        // side of the 60 s upload limit checked below.
        myWork("c1", "茉莉花 我的版本", "0", 45000, true);
        myWork("c2", "茉莉花 第二遍", "0", 90000, true);
        // c3 matches 茉莉 but is seeded with its file flag false, so it must stay out of the
        // results.
        myWork("c3", "茉莉花 已删文件", "0", 90000, false);
        myWork("c4", "小星星", "0", 90000, true);

        ActivityController<SearchLocalMySong> controller = Robolectric.buildActivity(SearchLocalMySong.class).setup();
        SearchLocalMySong search = controller.get();
        ListView list = (ListView) search.findViewById(R.id.xl_singer_list);

        // Text that matches no seeded work shows the empty-state view.
        type(controller, "没有");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_data_show).getVisibility());
        type(controller, "茉莉");
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_data_show).getVisibility());
        // Two rows: c1 and c2. c3 is dropped for its missing file, and c4 does not contain 茉莉.
        assertEquals(2, list.getAdapter().getCount());
        // The test pins 第二遍 (c2) as row 0, so row 1 is c1, the 45 s work used below.
        assertEquals("茉莉花 第二遍", ((LocalCompose) list.getAdapter().getItem(0)).getCompose_name());

        // A tapped work plays with the list found.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent play = nextStarted(search, LocalMusicPlayer.class);
        // tag 1 marks the player's list as my works; the friends' test expects 2 for the same
        // extra.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(1, play.getIntExtra("tag", 0));
        @SuppressWarnings("unchecked")
        List<LocalCompose> works = (List<LocalCompose>) play.getSerializableExtra("LocalCompose");
        // The list passed to the player keeps the adapter's order, so index 1 is the tapped row.
        assertEquals("茉莉花 我的版本", works.get(1).getCompose_name());

        // Upload: a 45 s work is refused, a 90 s one goes to the commit screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_mypro_upload).performClick();
        // Row 1 is c1 at 45000 ms, under 60000, so upload stops with this toast and starts
        // nothing.
        assertEquals("您的作品时长没有超过60秒，请重新录制长一点。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        // Row 0 is c2 at 90000 ms, long enough to open the commit screen with that work.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_mypro_upload).performClick();
        Intent commit = nextStarted(search, LocalCommitActivity.class);
        assertEquals("c2", ((LocalCompose) commit.getSerializableExtra("LocalCompose")).getCompose_id());
        controller.pause().stop().destroy();
    }

    @Test
    public void friendsWorksOnThePhoneAreFoundAndPlayed() throws Exception {
        // Arguments are work id, name, media type, a count, the song id and whether the file is on
        // the phone.
        downloadedWork("3001", "茉莉花", "audio", "4", MOLI, true);
        downloadedWork("3003", "送别", "video", "2", SONGBIE, true);
        // 3005's file is gone from the phone.
        downloadedWork("3005", "茉莉花开", "audio", "4", MOLI, false);

        ActivityController<SearchLocalOtherSong> controller = Robolectric.buildActivity(SearchLocalOtherSong.class).setup();
        SearchLocalOtherSong search = controller.get();
        ListView list = (ListView) search.findViewById(R.id.xl_singer_list);

        type(controller, "茉莉");
        // 茉莉花 and 茉莉花开 both match, but 3005's file is gone, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("茉莉花"));
        type(controller, "送别");
        assertEquals(1, list.getAdapter().getCount());

        // Here the cover image, not the whole row, is what starts playback.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_imgCover).performClick();
        Intent play = nextStarted(search, LocalMusicPlayer.class);
        assertEquals(0, play.getIntExtra("position", -1));
        // 2 marks a friends' list, and its items are WorksBean rather than LocalCompose.
        assertEquals(2, play.getIntExtra("tag", 0));
        @SuppressWarnings("unchecked")
        List<WorksBean> works = (List<WorksBean>) play.getSerializableExtra("LocalCompose");
        assertEquals("3003", works.get(0).getWorkId());

        // The work's name goes to the sing tab to practise its song.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title).performClick();
        Intent sing = nextStarted(search, HomeActivity.class);
        // The song id and media type come from the arguments given to downloadedWork for 3003.
        assertEquals(SONGBIE, sing.getStringExtra("songId"));
        assertEquals("video", sing.getStringExtra("musicType"));
        controller.pause().stop().destroy();
    }

    @Test
    public void voiceSearchReportsThatNoSpeechServiceIsThere() {
        ActivityController<SearchLocalMySong> controller = Robolectric.buildActivity(SearchLocalMySong.class).setup();
        controller.get().findViewById(R.id.imv_voice).performClick();
        // Waits briefly so that a toast posted after the click is there to be read.
        pass(10);
        // The expected text embeds the speech SDK's own error-code constant rather than a literal
        // number.
        assertEquals("没有可用的语音识别服务(错误码:" + com.iflytek.cloud.ErrorCode.ERROR_NO_SPEECH_SERVICE + ")",
                ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
