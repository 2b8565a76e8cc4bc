package com.talrivik.tosing.module.ui.sing.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The sing tab's featured pager (wraps, moves on by itself), the hot-song list with its pages,
 * "no more" at the end, and both lists from the cache when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSingBrowseTest extends SingTabTestSupport {

    @Test
    public void featuredPagerAdvancesAndHotListPagesToTheEnd() throws Exception {
        openHome(null);
        final ViewPager pager = view(R.id.homeactivity_sing_vp);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> pager.getAdapter() != null && list.getAdapter() != null);

        // Two featured audio songs (送别 is a video), with a copy of each end so the pager wraps.
        assertEquals(4, pager.getAdapter().getCount());
        final TextView caption = view(R.id.home_song_singer);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("茉莉花", ((HotSong) list.getAdapter().getItem(0)).getName());

        // It moves on by itself every 3 s, from the last song back to the first.
        waitFor(() -> pager.getCurrentItem() == 2);
        assertEquals("小星星--儿歌", caption.getText().toString());
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("茉莉花--江苏民歌", caption.getText().toString());

        // Tapping a hot song opens the player on that song.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = nextStarted(home, MusicPlayActivity.class);
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals("小星星", ((List<HotSong>) play.getSerializableExtra("songList")).get(1).getName());

        pullUp();
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("练习曲9", ((HotSong) list.getAdapter().getItem(12)).getName());

        pullUp();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void withoutTheServerTheCachedListsShow() throws Exception {
        openHome(null);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> list.getAdapter() != null);
        pullUp();
        waitFor(() -> list.getAdapter().getCount() == 13);
        homeController.pause().stop().destroy();

        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        openHome(null);
        final ViewPager pager = view(R.id.homeactivity_sing_vp);
        final ListView offline = view(R.id.home_hot_list);
        waitFor(() -> pager.getAdapter() != null && offline.getAdapter() != null);

        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals(4, pager.getAdapter().getCount());
        // The first page, not the last one fetched.
        assertEquals(10, offline.getAdapter().getCount());
        assertEquals("茉莉花", ((HotSong) offline.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aFailedNextPageComesOnTheNextPull() throws Exception {
        openHome(null);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());

        // The next page asked for while the server can't be reached, then again once it can.
        String server = NetInterface.SERVER_URL;
        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        pullUp();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, list.getAdapter().getCount());

        NetInterface.SERVER_URL = server;
        pullUp();
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("练习曲7", ((HotSong) list.getAdapter().getItem(10)).getName());
    }

    /**
     * Pulls the hot list up from its end, then waits out the load-more delay. The library follows
     * the finger in dispatchTouchEvent; the stand-in only through onInterceptTouchEvent, which the
     * hot list's touch listener turns off (requestDisallowInterceptTouchEvent on every touch). So
     * the pull's outcome is given as the layout gives it: onLoadMore to the tab's listener.
     */
    private void pullUp() throws Exception {
        TwinklingRefreshLayout refresh = view(R.id.twinklingRefreshLayout);
        Field listener = TwinklingRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TwinklingRefreshLayout.OnRefreshListener) listener.get(refresh)).onLoadMore(refresh);
        pass(2100);
    }
}
