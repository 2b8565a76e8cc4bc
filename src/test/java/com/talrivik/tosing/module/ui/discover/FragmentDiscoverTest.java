package com.talrivik.tosing.module.ui.discover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.openDiscoverTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab, its page from the discover index and its ways into the discover screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDiscoverTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Test
    public void theTabShowsTheIndexsHotWorksAndOpensOne() throws Exception {
        // Posts the same request the tab sends, to get the expected data.
        JSONArray index = post("vip/faxian.do", new JSONObject().put("id", "")).getJSONArray("data");
        JSONArray hot = null;
        for (int i = 0; i < index.length(); i++) {
            if ("rbyc".equals(index.getJSONObject(i).getString("code"))) {
                hot = index.getJSONObject(i).getJSONArray("list");
            }
        }

        HomeActivity home = openDiscoverTab();
        final LinearLayout rows = (LinearLayout) home.findViewById(R.id.ll_discover_hot);
        final int expected = hot.length();
        // The rows come from an asynchronous reply, so the test runs the looper until one row
        // exists for each listed work.
        waitFor("the hot works", () -> rows.getChildCount() == expected);
        JSONObject first = hot.getJSONObject(0);
        // Each row reads "name - ycVipName" for its work.
        assertEquals(first.getString("name") + " - " + first.getString("ycVipName"),
                ((TextView) rows.getChildAt(0)).getText().toString());

        // Taps the second row: the screen it starts gets position 1 under the key "postion", plus
        // the list of work ids in index order.
        rows.getChildAt(1).performClick();
        Intent work = nextStarted(home, OriginDetailsActivity.class);
        assertEquals(1, work.getIntExtra("postion", -1));
        assertEquals(hot.getJSONObject(1).getString("id"), work.getStringArrayListExtra("ids").get(1));
    }

    @Test
    public void theEntriesOpenTheDiscoverScreens() throws Exception {
        HomeActivity home = openDiscoverTab();
        home.findViewById(R.id.tv_discover_nearby_person).performClick();
        nextStarted(home, NearbyPersonActivity.class);
        home.findViewById(R.id.tv_discover_nearby_production).performClick();
        nextStarted(home, NearbyProductionActivity.class);
        home.findViewById(R.id.tv_discover_search_user).performClick();
        nextStarted(home, SearchUserActivity.class);

        // The singer club is the circle of the logged-in user: logged out, the log-in prompt.
        home.findViewById(R.id.tv_discover_singer_club).performClick();
        // The prompt is an AlertDialog, and its positive button leads to the log-in screen.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's click queued on the main looper before the started screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(home, LoginActivityOther.class);

        // Logs in through the real request and stores the user as the app does, so the next tap
        // takes the logged-in path.
        logIn("13800000001");
        home.findViewById(R.id.tv_discover_singer_club).performClick();
        nextStarted(home, SingerClubActivity.class);
    }
}
