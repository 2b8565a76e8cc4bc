/*
 * Robolectric tests of the two nearby screens reached from the discover entries. Each test gets
 * its own AppSteps.Backend, stores a fresh Setting and logs in before it starts. openPeople and
 * openEntry open a screen and wait for its list to fill. Every filter change then goes through the
 * back_next button and a labelled choice, and the test waits until the list shows the filtered
 * rows. The leave-positioning test also logs out and back in, so its later checks see the data as
 * another user.
 */
package com.talrivik.tosing.module.ui.discover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.choose;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.openEntry;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.row;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * People nearby (filter by sex, leave positioning) and works nearby (filter by the author's
 * sex), seen by 1001 小明; 小红 (1002, woman) lives nearer than 阿杰 (1003, man).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

    /**
     * JUnit makes a new test instance, and so a new Backend, for each test method.
     */
    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Before
    public void setUp() throws Exception {
        // Stores a new Setting before logging in, so the screens read settings written here rather
        // than any left in local storage; leavePositioning later reads this same store back.
        SharedPrefLogin.getInstance().saveSettingToLocal(new Setting());
        logIn("13800000001");
    }

    /**
     * Both nearby screens put their results in R.id.list_club, so one lookup serves the people
     * tests and the works test.
     */
    private static ListView listOf(Activity screen) {
        return (ListView) screen.findViewById(R.id.list_club);
    }

    private NearbyPersonActivity openPeople() throws InterruptedException {
        NearbyPersonActivity people = openEntry(R.id.tv_discover_nearby_person, NearbyPersonActivity.class);
        final ListView list = (ListView) people.findViewById(R.id.list_club);
        // Returns only once at least one row is shown, so callers can read rows straight away.
        waitFor("the people nearby", () -> rows(list) > 0);
        return people;
    }

    @Test
    public void peopleNearbyFilteredBySex() throws Exception {
        NearbyPersonActivity people = openPeople();
        final ListView list = (ListView) people.findViewById(R.id.list_club);
        // Two rows, nearest first: 小红 then 阿杰; the viewer 小明 is not in the list.
        assertEquals(2, rows(list));
        View first = row(list, 0);
        assertEquals("小红", text(first, R.id.tv_name));
        assertTrue(text(first, R.id.tv_distance).endsWith("km"));

        people.findViewById(R.id.back_next).performClick();
        choose("只看男生");
        waitFor("the men", () -> rows(list) == 1 && "阿杰".equals(text(row(list, 0), R.id.tv_name)));

        // Runs the app for 1000 before the menu is opened again; the same pause sits between every
        // two filter choices in these tests.
        runFor(1000);
        people.findViewById(R.id.back_next).performClick();
        choose("只看女生");
        waitFor("the women", () -> rows(list) == 1 && "小红".equals(text(row(list, 0), R.id.tv_name)));

        // The one row left after the women filter is 小红, so her id 1002 reaches the profile screen
        // as hisId.
        list.performItemClick(row(list, 0), 0, 0);
        Intent his = nextStarted(people, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));
    }

    @Test
    public void leavePositioning() throws Exception {
        final NearbyPersonActivity people = openPeople();
        people.findViewById(R.id.back_next).performClick();
        choose("退出定位");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Choosing to leave brings up a confirm dialog; its positive button finishes the screen
        // and clears the stored positioning flag checked next.
        confirm.findViewById(R.id.utils_alert_positive).performClick();
        waitFor("the screen to close", people::isFinishing);
        assertFalse(SharedPrefLogin.getInstance().getSettingFromLocal().isPositioning());

        // Opened again, the screen says so.
        openPeople();
        assertEquals("已经退出定位", ShadowToast.getTextOfLatestToast());

        // 小明 no longer shows up near 小红.
        BaseApplication.app.exitLogin();
        // Logged in as 小红, who would otherwise see 小明 and 阿杰; only 阿杰 remains.
        logIn("13800000002");
        ListView list = listOf(openPeople());
        assertEquals(1, rows(list));
        assertEquals("阿杰", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void worksNearbyFilteredByTheAuthorsSex() throws Exception {
        NearbyProductionActivity works = openEntry(R.id.tv_discover_nearby_production, NearbyProductionActivity.class);
        final ListView list = listOf(works);
        // 小红's 两只老虎 and 茉莉花, then 阿杰's 茉莉花, 送别 and 小星星.
        waitFor("the works nearby", () -> rows(list) == 5);
        View first = row(list, 0);
        assertEquals("两只老虎", text(first, R.id.tv_title));
        assertTrue(text(first, R.id.tv_left_distance).endsWith("km"));
        // Works are grouped by author, nearer author first, so 阿杰's second work 送别 is row 3, after
        // 小红's two.
        assertEquals("送别", text(row(list, 3), R.id.tv_title));

        works.findViewById(R.id.back_next).performClick();
        choose("只看男生");
        waitFor("阿杰's works", () -> rows(list) == 3 && "茉莉花".equals(text(row(list, 0), R.id.tv_title)));

        // Tapping row 1 of the men's three works, 送别, hands OriginDetailsActivity the tapped
        // position under the key postion and the ids of the listed works, where index 1 is 3002.
        list.performItemClick(row(list, 1), 1, 1);
        Intent work = nextStarted(works, OriginDetailsActivity.class);
        assertEquals(1, work.getIntExtra("postion", -1));
        assertEquals("3002", work.getStringArrayListExtra("ids").get(1));

        runFor(1000);
        works.findViewById(R.id.back_next).performClick();
        choose("只看女生");
        waitFor("小红's works", () -> rows(list) == 2 && "两只老虎".equals(text(row(list, 0), R.id.tv_title)));
    }
}
