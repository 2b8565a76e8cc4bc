package com.talrivik.tosing.module.ui.discover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.login.LoginSteps;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G3: the discover tab, its page from the discover index and its ways into the discover screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDiscoverTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        LoginSteps.loggedOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTabShowsTheIndexsHotWorksAndOpensOne() throws Exception {
        JSONArray index = LoginSteps.post("vip/faxian.do", new JSONObject().put("id", "")).getJSONArray("data");
        JSONArray hot = null;
        for (int i = 0; i < index.length(); i++) {
            if ("rbyc".equals(index.getJSONObject(i).getString("code"))) {
                hot = index.getJSONObject(i).getJSONArray("list");
            }
        }

        HomeActivity home = DiscoverSteps.openDiscoverTab();
        final LinearLayout rows = (LinearLayout) home.findViewById(R.id.ll_discover_hot);
        final int expected = hot.length();
        LoginSteps.waitFor("the hot works", () -> rows.getChildCount() == expected);
        JSONObject first = hot.getJSONObject(0);
        assertEquals(first.getString("name") + " - " + first.getString("ycVipName"),
                ((TextView) rows.getChildAt(0)).getText().toString());

        rows.getChildAt(1).performClick();
        Intent work = shadowOf(home).getNextStartedActivity();
        assertEquals(OriginDetailsActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(1, work.getIntExtra("postion", -1));
        assertEquals(hot.getJSONObject(1).getString("id"), work.getStringArrayListExtra("ids").get(1));
    }

    @Test
    public void theEntriesOpenTheDiscoverScreens() throws Exception {
        HomeActivity home = DiscoverSteps.openDiscoverTab();
        home.findViewById(R.id.tv_discover_nearby_person).performClick();
        assertEquals(NearbyPersonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_discover_nearby_production).performClick();
        assertEquals(NearbyProductionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tv_discover_search_user).performClick();
        assertEquals(SearchUserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The singer club is the circle of the logged-in user: logged out, the log-in prompt.
        home.findViewById(R.id.tv_discover_singer_club).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivityOther.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        LoginSteps.logIn("13800000001", "abc123");
        home.findViewById(R.id.tv_discover_singer_club).performClick();
        assertEquals(SingerClubActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
