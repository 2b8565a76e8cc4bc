/*
 * Opens search from the song chooser's search bar and runs four queries through the same screen:
 * empty input, a singer name, a padded song name and a name with no match. Results arrive
 * asynchronously, so each check first waits on the adapter count or the empty view. A tapped
 * result is checked through the intent it sends to the player.
 */
package com.talrivik.tosing.module.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.sing.SingScreensTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * Searching songs (SearchActivity) from the song chooser's search bar, against the backend
 * stand-in: by song or singer name, a tapped result plays, nothing found says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends SingScreensTestSupport {

    @Test
    public void findsSongsBySingerOrNameAndPlaysATappedOne() throws Exception {
        ActivityController<SearchActivity> controller = fromChooser(R.id.choose_top_rl, SearchActivity.class);
        SearchActivity search = controller.get();
        EditText input = (EditText) search.findViewById(R.id.search_et);
        ListView list = (ListView) search.findViewById(R.id.song_lv);
        View empty = search.findViewById(R.id.song_empty);

        search.findViewById(R.id.search_tv).performClick();
        // Empty input is refused with this toast, before any results are shown.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        input.setText("儿歌");
        search.findViewById(R.id.search_tv).performClick();
        // 儿歌 matches by singer, giving 小星星 and 两只老虎 in that order, with the empty view hidden.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("小星星", ((HotSong) list.getAdapter().getItem(0)).getName());
        assertEquals("两只老虎", ((HotSong) list.getAdapter().getItem(1)).getName());
        assertEquals(View.GONE, empty.getVisibility());

        // The padded input still finds 送别 by name, so the surrounding spaces do not stop a match.
        input.setText(" 送 ");
        search.findViewById(R.id.search_tv).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("送别", ((HotSong) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The player receives the results list and the tapped position 0, so songs.get(0) is 送别
        // with id 2003.
        Intent play = nextStarted(search, MusicPlayActivity.class);
        assertEquals(0, play.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        List<HotSong> songs = (List<HotSong>) play.getSerializableExtra("songList");
        assertEquals("2003", songs.get(0).getId());

        input.setText("没有这首歌");
        search.findViewById(R.id.search_tv).performClick();
        // A query with no match empties the list and shows the empty view.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());

        controller.pause().stop().destroy();
    }
}
