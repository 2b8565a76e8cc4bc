package com.talrivik.tosing.module.ui.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.login.LoginSteps;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G5: people nearby (filter by sex, leave positioning) and works nearby (filter by the author's
 * sex), seen by 1001 小明; 小红 (1002, woman) lives nearer than 阿杰 (1003, man).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        LoginSteps.loggedOut();
        LoginSteps.logIn("13800000001", "abc123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ListView listOf(Activity screen) {
        return (ListView) screen.findViewById(R.id.list_club);
    }

    private NearbyPersonActivity openPeople() throws InterruptedException {
        NearbyPersonActivity people = DiscoverSteps.openEntry(R.id.tv_discover_nearby_person, NearbyPersonActivity.class);
        final ListView list = (ListView) people.findViewById(R.id.list_club);
        LoginSteps.waitFor("the people nearby", () -> DiscoverSteps.rows(list) > 0);
        return people;
    }

    @Test
    public void peopleNearbyFilteredBySex() throws Exception {
        NearbyPersonActivity people = openPeople();
        final ListView list = (ListView) people.findViewById(R.id.list_club);
        assertEquals(2, DiscoverSteps.rows(list));
        View first = DiscoverSteps.row(list, 0);
        assertEquals("小红", DiscoverSteps.text(first, R.id.tv_name));
        assertTrue(DiscoverSteps.text(first, R.id.tv_distance).endsWith("km"));

        people.findViewById(R.id.back_next).performClick();
        DiscoverSteps.choose("只看男生");
        LoginSteps.waitFor("the men", () -> DiscoverSteps.rows(list) == 1
                && "阿杰".equals(DiscoverSteps.text(DiscoverSteps.row(list, 0), R.id.tv_name)));

        LoginSteps.runFor(1000);
        people.findViewById(R.id.back_next).performClick();
        DiscoverSteps.choose("只看女生");
        LoginSteps.waitFor("the women", () -> DiscoverSteps.rows(list) == 1
                && "小红".equals(DiscoverSteps.text(DiscoverSteps.row(list, 0), R.id.tv_name)));

        list.performItemClick(DiscoverSteps.row(list, 0), 0, 0);
        Intent his = shadowOf(people).getNextStartedActivity();
        assertEquals(HisHomeActivity.class.getName(), his.getComponent().getClassName());
        assertEquals("1002", his.getStringExtra("hisId"));
    }

    @Test
    public void leavePositioning() throws Exception {
        final NearbyPersonActivity people = openPeople();
        people.findViewById(R.id.back_next).performClick();
        DiscoverSteps.choose("退出定位");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.utils_alert_positive).performClick();
        LoginSteps.waitFor("the screen to close", people::isFinishing);
        assertFalse(SharedPrefLogin.getInstance().getSettingFromLocal().isPositioning());

        // Opened again, the screen says so.
        openPeople();
        assertEquals("已经退出定位", ShadowToast.getTextOfLatestToast());

        // 小明 no longer shows up near 小红.
        BaseApplication.app.exitLogin();
        LoginSteps.logIn("13800000002", "abc123");
        ListView list = listOf(openPeople());
        assertEquals(1, DiscoverSteps.rows(list));
        assertEquals("阿杰", DiscoverSteps.text(DiscoverSteps.row(list, 0), R.id.tv_name));
    }

    @Test
    public void worksNearbyFilteredByTheAuthorsSex() throws Exception {
        NearbyProductionActivity works = DiscoverSteps.openEntry(R.id.tv_discover_nearby_production, NearbyProductionActivity.class);
        final ListView list = listOf(works);
        // 小红's 两只老虎 and 茉莉花, then 阿杰's 茉莉花 and 送别.
        LoginSteps.waitFor("the works nearby", () -> DiscoverSteps.rows(list) == 4);
        View first = DiscoverSteps.row(list, 0);
        assertEquals("两只老虎", DiscoverSteps.text(first, R.id.tv_title));
        assertTrue(DiscoverSteps.text(first, R.id.tv_left_distance).endsWith("km"));
        assertEquals("送别", DiscoverSteps.text(DiscoverSteps.row(list, 3), R.id.tv_title));

        works.findViewById(R.id.back_next).performClick();
        DiscoverSteps.choose("只看男生");
        LoginSteps.waitFor("阿杰's works", () -> DiscoverSteps.rows(list) == 2
                && "茉莉花".equals(DiscoverSteps.text(DiscoverSteps.row(list, 0), R.id.tv_title)));

        list.performItemClick(DiscoverSteps.row(list, 1), 1, 1);
        Intent work = shadowOf(works).getNextStartedActivity();
        assertEquals(OriginDetailsActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(1, work.getIntExtra("postion", -1));
        assertEquals("3002", work.getStringArrayListExtra("ids").get(1));

        LoginSteps.runFor(1000);
        works.findViewById(R.id.back_next).performClick();
        DiscoverSteps.choose("只看女生");
        LoginSteps.waitFor("小红's works", () -> DiscoverSteps.rows(list) == 2
                && "两只老虎".equals(DiscoverSteps.text(DiscoverSteps.row(list, 0), R.id.tv_title)));
    }
}
