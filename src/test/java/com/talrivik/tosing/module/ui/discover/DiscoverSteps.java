package com.talrivik.tosing.module.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.LoginSteps;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the discover tests share: the discover tab, its entries, the list gestures and the menus.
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

    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Rows of a list, not counting its header. */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row i's view (after the header), bound as the list binds it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its end and pulls up past it: the load-more gesture. */
    static void pullUp(TwinklingRefreshLayout layout, ListView list) throws InterruptedException {
        list.setSelection(list.getAdapter().getCount() - 1);
        LoginSteps.runFor(200);
        list.scrollListBy(list.getHeight());
        LoginSteps.runFor(200);
        drag(layout, 400, 350, 100);
    }

    /** Pulls the list down from its top: the refresh gesture. */
    static void pullDown(TwinklingRefreshLayout layout, ListView list) throws InterruptedException {
        list.setSelection(0);
        LoginSteps.runFor(200);
        drag(layout, 100, 150, 400);
    }

    private static void drag(View view, float from, float start, float to) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, start, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Taps the option showing text in the menu popup that is open. */
    static void choose(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu open", popup);
        LinearLayout options = (LinearLayout) popup.getContentView().findViewById(R.id.all_choose);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i);
            if (text.equals(option.getText().toString())) {
                option.performClick();
                return;
            }
        }
        fail("no option " + text);
    }

    /** Taps the view showing text under root (dialog sheets build their rows in code). */
    static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no " + text + " on screen", v);
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private DiscoverSteps() {
    }
}
