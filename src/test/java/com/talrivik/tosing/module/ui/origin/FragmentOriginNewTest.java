/*
 * Opens HomeActivity on its originals tab through OriginListsFixture and checks what the tab loads
 * from the Backend rule's server: the two-page banner, the three work sections and the card it
 * renders. It also checks the intent a tapped card sends to the work detail. The second test
 * follows each entry point (banner, section titles, microphone) to the screen it starts. The third
 * loads the tab once, stops the server and opens it again, expecting the sections and banner from
 * the earlier load.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openOriginalsTab;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.section;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The originals tab of HomeActivity (FragmentOriginNew) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentOriginNewTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Test
    public void tabShowsBannerAndThreeSectionsAndOpensAWork() throws Exception {
        HomeActivity home = openOriginalsTab();

        assertEquals("热听社区", ((TextView) home.findViewById(R.id.center_text)).getText().toString());
        final ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
        // The banner's adapter is set only once the banner data arrives, so the test checks both
        // that it exists and that it has two pages.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // Six works in the seed: every section lists all of them, hot ones by plays.
        assertEquals(6, section(home, R.id.hzts_rebo_music_list).getAdapter().getItemCount());
        assertEquals(6, section(home, R.id.hzts_top_music_list).getAdapter().getItemCount());
        assertEquals(6, section(home, R.id.hzts_shoufa_music_list).getAdapter().getItemCount());

        RecyclerView hot = section(home, R.id.hzts_rebo_music_list);
        // A view holder exists only after the RecyclerView has laid its rows out.
        waitFor(() -> hot.findViewHolderForAdapterPosition(0) != null);
        TextView name = (TextView) hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.work_name);
        TextView tag = (TextView) hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mv_tag);
        assertEquals("送别", name.getText().toString());
        // Work 3002 is a video, and its card carries the "M V" tag.
        assertEquals("M V", tag.getText().toString());

        // A card opens the detail with the whole section and the tapped position.
        Intent detail = tapCard(home, R.id.hzts_rebo_music_list, 1);
        assertEquals(new ArrayList<>(Arrays.asList("3002", "3005", "3001", "3004", "3003", "3006")),
                detail.getStringArrayListExtra("ids"));
        assertEquals(new ArrayList<>(Arrays.asList("1003", "1003", "1002", "1002", "1001", "1003")),
                detail.getStringArrayListExtra("ycvipids"));
        // Position 1 is 3005, an audio work.
        assertEquals("audio", detail.getStringArrayListExtra("types").get(1));
        assertEquals(1, detail.getIntExtra("postion", -1));
    }

    @Test
    public void bannerSectionTitlesAndMicOpenTheirScreens() throws Exception {
        HomeActivity home = openOriginalsTab();
        final ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
        // The banner's pages become its children only after the banner is filled.
        waitFor(() -> banner.getChildCount() > 0);

        banner.getChildAt(0).performClick();
        nextStarted(home, InviteFriendActivity.class);
        home.findViewById(R.id.tv_rebo).performClick();
        nextStarted(home, HotBroadcastActivity.class);
        home.findViewById(R.id.tv_top).performClick();
        nextStarted(home, TopOriginalActivity.class);
        home.findViewById(R.id.tv_shoufa).performClick();
        nextStarted(home, FirstPublishActivity.class);
        home.findViewById(R.id.rl_tosing_right).performClick();
        nextStarted(home, TypeIndexActivity.class);
        // Nothing else is left queued, so each click started exactly one screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineTabShowsTheLastLoadedSections() throws Exception {
        openOriginalsTab();
        // The first open has loaded every section while the server was up. With the server
        // stopped, the second open can only show what that load left behind.
        backend.server.stop();

        HomeActivity offline = openOriginalsTab();
        assertEquals(6, section(offline, R.id.hzts_top_music_list).getAdapter().getItemCount());
        final ViewPager banner = (ViewPager) offline.findViewById(R.id.vp_banner);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
    }
}
