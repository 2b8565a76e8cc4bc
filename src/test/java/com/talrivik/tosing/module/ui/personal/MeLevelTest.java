/*
 * Drives the level page and the 麦分子 application screen end to end against a backend rule, logging
 * in as one of two seeded accounts first. Each test taps real views, uses follow or nextStarted to
 * reach the screen a tap started, and polls with waitFor because the screen data arrives from the
 * backend after the click. The level test checks the ring, the points and the task list once they
 * load, then the two links out. The two application tests differ only in the account, so the same
 * screen shows either the apply button or the done button.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.ShowWebStoreActivity;
import com.talrivik.tosing.module.ui.personal.useredit.DengJiActivity;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialogShows;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My level (DengJiActivity, from the profile's level row): the ring with "Lv.N" from my points
 * (a level every 360), the points still to go, the rule, the badge and the ways to earn points,
 * whose rows and the "等级说明" page open other screens; and applying to be a 麦分子
 * (ApplyMicroPhoneActivity, from the Me tab), which the server grants from Lv.3 on.
 * Seed: 小明 has 150 points (badge 歌手), 小红 is a 麦分子 already.
 */
@RunWith(RobolectricTestRunner.class)
public class MeLevelTest {

    /**
     * JUnit builds a new test class instance for every test method, so each test gets its own
     * Backend rule object.
     */
    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Test
    public void myLevelPageShowsRingPointsAndTasks() throws Exception {
        logIn("13800000001");
        // The profile is built directly rather than through the Me tab, since only its level row
        // is needed here.
        PersonalInfoEdot profile = Robolectric.buildActivity(PersonalInfoEdot.class).setup().get();
        profile.findViewById(R.id.ll_self_dengji).performClick();
        final DengJiActivity level = follow(profile, DengJiActivity.class);
        final View ring = level.findViewById(R.id.roundProgressBar2);
        // The ring's content description is set only once the level info has loaded, so this wait
        // also covers the texts below. With 150 points and a level every 360, the account is still
        // on Lv.1, and 360 − 150 = 210 points remain.
        waitFor("the level info", () -> "Lv.1".contentEquals(ring.getContentDescription()));
        assertEquals("距离下一级还差210分", text(level, R.id.tv_next_score));
        assertEquals("积分达到100升为歌手，500升为歌星，2000升为歌王。", text(level, R.id.tv_content_show));
        // 150 points is at least the 100 that the rule text gives for 歌手 but below 500, so the
        // badge stays 歌手.
        assertEquals("歌手", text(level, R.id.tv_level_tag));
        assertEquals("小明", text(level, R.id.tv_user_name));
        final ListView tasks = (ListView) level.findViewById(R.id.lv_list);
        // The task rows load separately from the ring, so they get their own wait.
        waitFor("the tasks", () -> tasks.getAdapter().getCount() == 2);
        assertTrue(row(tasks, 0), row(tasks, 0).contains("每日签到"));

        // Row 0 is the daily sign-in task, and tapping it leads to the music type index.
        tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
        follow(level, TypeIndexActivity.class);

        level.findViewById(R.id.back_next_left).performClick();
        // nextStarted only returns the started intent, so the page's title and url extras can be
        // checked without opening a web page. The url is matched by its ending so the check does
        // not depend on the host.
        Intent help = nextStarted(level, ShowWebStoreActivity.class);
        assertEquals("等级说明", help.getStringExtra("title"));
        assertTrue(help.getStringExtra("url").endsWith("pro/proShare.do"));
    }

    @Test
    public void applyingIsRefusedBelowLevelThree() throws Exception {
        logIn("13800000001");
        final ApplyMicroPhoneActivity apply = openFromMeTab(R.id.self_apply_teana, ApplyMicroPhoneActivity.class);
        // The two buttons stay hidden until the member status arrives, so visibility of the apply
        // button marks that the status has loaded.
        waitFor("the status", () -> apply.findViewById(R.id.bt_apply_now).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, apply.findViewById(R.id.bt_apply_done).getVisibility());

        apply.findViewById(R.id.bt_apply_now).performClick();
        // The screen does not refuse the tap itself; the refusal text comes back from the server,
        // because this account is on Lv.1.
        waitFor("the server's answer", () -> latestDialogShows("等级达到Lv.3才能申请麦分子"));

        // The link under the refusal leads to the same level page as the profile row.
        apply.findViewById(R.id.tv_to_dengji).performClick();
        follow(apply, DengJiActivity.class);
    }

    @Test
    public void aMemberSeesTheDoneButton() throws Exception {
        logIn("13800000002");
        final ApplyMicroPhoneActivity apply = openFromMeTab(R.id.self_apply_teana, ApplyMicroPhoneActivity.class);
        // For an existing member the done button is shown and the apply button is hidden, the
        // reverse of the previous test.
        waitFor("the status", () -> apply.findViewById(R.id.bt_apply_done).getVisibility() == View.VISIBLE);
        assertEquals("您已经是麦分子", ((Button) apply.findViewById(R.id.bt_apply_done)).getText().toString());
        assertEquals(View.GONE, apply.findViewById(R.id.bt_apply_now).getVisibility());
    }
}
