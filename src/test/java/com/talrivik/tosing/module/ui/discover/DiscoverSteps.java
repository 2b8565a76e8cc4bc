package com.talrivik.tosing.module.ui.discover;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.runFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the discover tests share: the discover tab, its entries, the pull down and the menus.
 */
final class DiscoverSteps {

    /** HomeActivity with the discover tab chosen. */
    static HomeActivity openDiscoverTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_discover).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.tv_discover_singer_club));
        return home;
    }

    /** Taps the discover tab's entry and opens the screen it starts. */
    static <T extends Activity> T openEntry(int entryId, Class<T> screen) {
        HomeActivity home = openDiscoverTab();
        home.findViewById(entryId).performClick();
        return follow(home, screen);
    }

    /** Rows of a list, not counting its header. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row i's view (after the header), bound as the list binds it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Pulls the list down from its top: the refresh gesture. */
    static void pullDown(TwinklingRefreshLayout layout, ListView list) throws InterruptedException {
        list.setSelection(0);
        runFor(200);
        drag(layout, 100, 150, 400);
    }

    /** Taps the option showing text in the menu popup that is open. */
    static void choose(String text) {
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    private DiscoverSteps() {
    }
}
