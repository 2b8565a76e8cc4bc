package com.talrivik.tosing.module.ui.listening;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.service.MyService;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.listenIntent;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.middleLine;
import static com.talrivik.tosing.module.ui.listening.ListenTestSupport.songs;
import static org.junit.Assert.assertEquals;

/**
 * The player's first page is the word-timed KRC lyric of the playing song (FragmentKrc,
 * fetched from the song's toneUrl and kept in MyFileUtil.DIR_KRC), following the playing time;
 * the second page is the hot recommendations (FragmentHotMusic), whose rows play when tapped,
 * and which falls back to the last list it got when the server cannot be reached.
 * (FragmentLry, the LRC page, is never put in the player by the app.)
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsAndHotMusicTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @Test
    public void krcLyricFollowsThePlayingSong() throws Exception {
        File cached = new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc");
        cached.delete();
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2001", "2002"), 0)).setup().get();
        waitFor(() -> MyService.getPlayState() == 2 && cached.exists());
        SKrcView krc = a.findViewById(R.id.fragment_lyric);
        // 茉莉花's lines start at 500, 2800, 5100 and 7400 ms.
        waitFor(() -> middleLine(krc) == 0);
        pass(3000);
        assertEquals(1, middleLine(krc));
        pass(2500);
        assertEquals(2, middleLine(krc));
    }

    @Test
    public void hotPageListsTheRecommendationsAndPlaysATappedOne() throws Exception {
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(songs("2001", "2002"), 0)).setup().get();
        waitFor(() -> MyService.getPlayState() == 2);
        ((ViewPager) a.findViewById(R.id.musicPlaying_vp)).setCurrentItem(1);
        ListView list = a.findViewById(R.id.fragment_hotMusic_xlv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Most played first: 茉莉花, 小星星, 送别 (an MV), 两只老虎.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> "送别".equals(text(a, R.id.musicPlaying_tvTitle)) && a.playState == 1);
        assertEquals("video", a.musicType);
        assertEquals(2, a.position);
    }

    @Test
    public void hotPageShowsTheLastListWhenTheServerIsGone() throws Exception {
        ArrayList<HotSong> list1 = songs("2001");
        MusicPlayActivity first = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(list1, 0)).setup().get();
        ListView list = first.findViewById(R.id.fragment_hotMusic_xlv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        env.stopServer();
        MusicPlayActivity later = Robolectric.buildActivity(MusicPlayActivity.class,
                listenIntent(list1, -1)).setup().get();
        ListView offline = later.findViewById(R.id.fragment_hotMusic_xlv);
        waitFor(() -> offline.getAdapter() != null && offline.getAdapter().getCount() == 4);
        assertEquals("茉莉花", text(offline.getAdapter().getView(0, null, offline), R.id.hot_music_item_tvTitle));
    }
}
