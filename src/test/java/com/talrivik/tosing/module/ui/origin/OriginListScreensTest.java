/*
 * Drives the three originals list screens and the work search in Robolectric against the server
 * held by the Backend rule, reaching each screen the way a user does, from the originals tab
 * through OriginListsFixture. Each list is read through its ListView adapter, whose items are
 * OriginMore.ResultsBean, and is compared as name/id strings. Paging is exercised by pulling a
 * list up and then waiting for the adapter count to grow, or for the toast shown when nothing more
 * comes. A tapped row is checked through the intent it starts for OriginDetailsActivity, whose
 * parallel string lists and position say which work to show. Offline behaviour is tested by
 * stopping the server or by pointing NetInterface.SERVER_URL elsewhere.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.entry.OriginMore;
import com.talrivik.tosing.module.ui.search.SearchWorkActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pullUp;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.addWork;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openList;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openOriginalsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The originals lists opened from the originals tab (hot, top, first release), their paging,
 * the offline copy, opening a work, and searching works from their search icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OriginListScreensTest {

    /**
     * Each test gets its own Backend, and the offline test stops its server to cut the network.
     */
    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /**
     * All three list activities and the cached copy keep their works in a ListView with the same
     * id list_club, so one lookup serves every screen here.
     */
    private static ListView list(android.app.Activity screen) {
        return (ListView) screen.findViewById(R.id.list_club);
    }

    /**
     * Turns the adapter's rows into name/id strings, so the row for 送别 with id 3002 becomes
     * 送别/3002 and order and identity can be checked with one list compare; an item that is not an
     * OriginMore.ResultsBean makes the cast throw.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((OriginMore.ResultsBean) list.getAdapter().getItem(i)).getName()
                    + "/" + ((OriginMore.ResultsBean) list.getAdapter().getItem(i)).getId());
        }
        return out;
    }

    @Test
    public void hotBroadcastListsWorksByPlaysThenSaysNoMore() throws Exception {
        HotBroadcastActivity screen = openList(openOriginalsTab(), R.id.tv_rebo, HotBroadcastActivity.class);
        final ListView list = list(screen);
        // The list loads asynchronously, so the test polls until all six seeded works are in the
        // adapter before it reads anything.
        waitFor(() -> list.getAdapter().getCount() == 6);

        assertEquals("热播原创", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());
        // This is the expected hot order, with the most plays first; the two 茉莉花 and the two 小星星
        // are told apart only by id.
        assertEquals(Arrays.asList("送别/3002", "茉莉花/3005", "茉莉花/3001", "两只老虎/3004", "小星星/3003", "小星星/3006"), names(list));
        // the row shows "name--author"
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("送别--阿杰", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // one page holds all six: pulling up asks for nothing more
        pullUp(list);
        // The pull-up sends a request that returns nothing new, and three seconds of clock let the
        // reply arrive and the toast show before it is read.
        runFor(3000);
        assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void firstPublishPagesNewestFirst() throws Exception {
        // Eight uploads by user 1001 on top of the six seeded works make 14, which is more than
        // the 10 on the first page, so a second page is needed.
        for (int i = 1; i <= 8; i++) {
            addWork("1001", "新歌" + i);
        }
        FirstPublishActivity screen = openList(openOriginalsTab(), R.id.tv_shoufa, FirstPublishActivity.class);
        final ListView list = list(screen);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("首发原创", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());
        // 新歌8 was uploaded last, so newest-first puts it at the top.
        assertEquals("新歌8", names(list).get(0).split("/")[0]);

        pullUp(list);
        // The second pull brings the remaining four: 10 + 4 = 14.
        waitFor(() -> list.getAdapter().getCount() == 14);
        // the oldest work comes last
        assertEquals("小星星/3006", names(list).get(13));

        pullUp(list);
        runFor(3000);
        // A third pull finds nothing after the 14th work and leaves the count unchanged.
        assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(14, list.getAdapter().getCount());

        // a row opens the work with every loaded work, so the detail can go on through all 14
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        Intent detail = nextStarted(screen, OriginDetailsActivity.class);
        // The detail gets all 14 ids and the position 11, so index 11 of each list describes the
        // tapped work, which here is 3002.
        assertEquals(14, detail.getStringArrayListExtra("ids").size());
        assertEquals(11, detail.getIntExtra("postion", -1));
        assertEquals("3002", detail.getStringArrayListExtra("ids").get(11));
        // the singer of a work is its author
        assertEquals("阿杰", detail.getStringArrayListExtra("singerNames").get(11));
    }

    @Test
    public void topOriginalOpensTheTappedWork() throws Exception {
        TopOriginalActivity screen = openList(openOriginalsTab(), R.id.tv_top, TopOriginalActivity.class);
        final ListView list = list(screen);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("原创排行榜", ((TextView) screen.findViewById(R.id.center_text)).getText().toString());

        // Tapping position 2 should give the detail that same position, plus the whole list of six
        // in parallel lists (ids, ycvipids, types, names).
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detail = nextStarted(screen, OriginDetailsActivity.class);
        assertEquals(2, detail.getIntExtra("postion", -1));
        assertEquals(names(list).get(2).split("/")[1], detail.getStringArrayListExtra("ids").get(2));
        assertEquals(6, detail.getStringArrayListExtra("ycvipids").size());
        assertEquals(6, detail.getStringArrayListExtra("types").size());
        assertEquals(6, detail.getStringArrayListExtra("names").size());
        // the singer of a work is its author: 3001 and 3004 are 小红's, 3003 小明's, the rest 阿杰's
        String tapped = detail.getStringArrayListExtra("ids").get(2);
        // The top order is not fixed here, so the expected author is derived from the tapped id.
        // 3001 and 3004 match the pattern 300[14] and give 小红, 3003 gives 小明, and anything else
        // gives 阿杰; for example, id 3005 gives 阿杰.
        String author = tapped.matches("300[14]") ? "小红" : "3003".equals(tapped) ? "小明" : "阿杰";
        assertEquals(author, detail.getStringArrayListExtra("singerNames").get(2));
    }

    @Test
    public void offlineShowsTheLastFirstPageAndItsWorksStillOpen() throws Exception {
        // The online visit comes first so that the hot list's first page exists to fall back on.
        HotBroadcastActivity online = openList(openOriginalsTab(), R.id.tv_rebo, HotBroadcastActivity.class);
        final ListView first = list(online);
        waitFor(() -> first.getAdapter().getCount() == 6);

        // Once the server is stopped, every later request in this test fails.
        backend.server.stop();
        // the tab itself also falls back to its cache; the list screen is opened from it again
        HotBroadcastActivity offline = openList(openOriginalsTab(), R.id.tv_rebo, HotBroadcastActivity.class);
        final ListView list = list(offline);
        // The six earlier rows still show even though the request failed.
        waitFor(() -> list.getAdapter().getCount() == 6);
        runFor(3000);
        // The network failure is still reported with a toast.
        assertEquals("联网登录出现网络异常错误", ShadowToast.getTextOfLatestToast());
        assertEquals("送别/3002", names(list).get(0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = nextStarted(offline, OriginDetailsActivity.class);
        // Opening a work from the cached list passes all six cached ids in hot order, the same
        // order as online.
        assertEquals(Arrays.asList("3002", "3005", "3001", "3004", "3003", "3006"), detail.getStringArrayListExtra("ids"));
    }

    @Test
    public void searchIconFindsWorksByName() throws Exception {
        TopOriginalActivity top = openList(openOriginalsTab(), R.id.tv_top, TopOriginalActivity.class);
        // The search is reached from the top list's header button back_next, and follow returns
        // the SearchWorkActivity it starts.
        top.findViewById(R.id.back_next).performClick();
        SearchWorkActivity search = follow(top, SearchWorkActivity.class);
        final ListView results = (ListView) search.findViewById(R.id.lv_search_work);
        EditText box = (EditText) search.findViewById(R.id.et_search_content);

        // Searching with an empty box is refused with a toast that asks for a work name.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入要搜索的作品", ShadowToast.getTextOfLatestToast());

        box.setText("茉莉");
        search.findViewById(R.id.tv_search).performClick();
        // Both 茉莉花 works match 茉莉 as part of their name.
        waitFor(() -> results.getAdapter().getCount() == 2);
        assertEquals("茉莉花", ((OriginMore.ResultsBean) results.getAdapter().getItem(0)).getName());
        assertEquals("茉莉花", ((OriginMore.ResultsBean) results.getAdapter().getItem(1)).getName());

        // the author's name finds works too
        box.setText("阿杰");
        search.findViewById(R.id.tv_search).performClick();
        // The first row's ycVipName shows that the three matches come through the author field,
        // since no work name contains 阿杰.
        waitFor(() -> results.getAdapter().getCount() == 3
                && "阿杰".equals(((OriginMore.ResultsBean) results.getAdapter().getItem(0)).getYcVipName()));

        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        Intent detail = nextStarted(search, OriginDetailsActivity.class);
        // A detail opened from a search row gets position 1 and only the three results, not the
        // whole catalogue.
        assertEquals(1, detail.getIntExtra("postion", -1));
        assertEquals(3, detail.getStringArrayListExtra("ids").size());

        box.setText("没有这首歌");
        search.findViewById(R.id.tv_search).performClick();
        // A search with no match empties the adapter, shows ll_no_data_show and shows a toast.
        waitFor(() -> results.getAdapter().getCount() == 0);
        runFor(3000);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_data_show).getVisibility());
        assertEquals("没有找到相关作品", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the detail opened above.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchAsksForTheSamePageAgainAfterAFailedLoadMore() throws Exception {
        // Twelve uploads named 新歌1 to 新歌12 give 12 matches for 新歌, two more than the 10 on the
        // first page.
        for (int i = 1; i <= 12; i++) {
            addWork("1001", "新歌" + i);
        }
        TopOriginalActivity top = openList(openOriginalsTab(), R.id.tv_top, TopOriginalActivity.class);
        top.findViewById(R.id.back_next).performClick();
        SearchWorkActivity search = follow(top, SearchWorkActivity.class);
        final ListView results = (ListView) search.findViewById(R.id.lv_search_work);
        ((EditText) search.findViewById(R.id.et_search_content)).setText("新歌");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> results.getAdapter().getCount() == 10);

        // the next page asked for while the server can't be reached
        String serverUrl = NetInterface.SERVER_URL;
        // SERVER_URL is static, so pointing it at loopback port 1 instead of the backend makes
        // only the next request fail, while the screen keeps its state.
        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        pullUp(results);
        runFor(3000);
        assertEquals("联网登录出现网络异常错误", ShadowToast.getTextOfLatestToast());
        // The failed page adds nothing, so there are still 10 rows.
        assertEquals(10, results.getAdapter().getCount());

        // The static URL must be restored because every later request in the process reads it.
        NetInterface.SERVER_URL = serverUrl;
        pullUp(results);
        // The retry has to ask for the same second page that failed; if the failure had moved the
        // page counter on, the two remaining works would be skipped and the count would stay at
        // 10.
        waitFor(() -> results.getAdapter().getCount() == 12);
    }
}
