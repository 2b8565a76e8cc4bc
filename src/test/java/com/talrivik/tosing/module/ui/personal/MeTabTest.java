package com.talrivik.tosing.module.ui.personal;

import android.view.View;
import android.widget.ImageView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.meTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab (FragmentPersonal, HomeActivity's fourth tab): logged in it shows my avatar, nick,
 * 趣唱号, level, badge, the sign-in icon of today's state and the unread dot; logged out the
 * log-in panel, whose button opens the log-in screen; logging in from there brings the unread dot.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();
    private ActivityController<HomeActivity> controller;

    /** HomeActivity → the 我的 tab; the tab's view (the other tabs have views with the same ids). */
    private View openMeTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return meTab(controller.get());
    }

    @Test
    public void loggedInShowsMySummaryAndTheUnreadDot() throws Exception {
        logIn("13800000001");
        final View me = openMeTab();

        assertEquals("我的", text(me, R.id.center_text));
        assertEquals(View.GONE, me.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals("小明", text(me, R.id.self_nick));
        assertEquals("趣唱号：100001", text(me, R.id.self_id_textt));
        assertEquals("Lv.2", text(me, R.id.self_grade_number));
        assertEquals("歌手", text(me, R.id.tv_level_tag));
        ImageView sign = (ImageView) me.findViewById(R.id.back_last);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals(R.mipmap.personal_signin_no, shadowOf(sign.getDrawable()).getCreatedFromResId());
        // 小明 has a reply and a system notice unread.
        waitFor("the unread dot", () -> me.findViewById(R.id.action_white_spot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loggingInLaterShowsTheUnreadDot() throws Exception {
        final View me = openMeTab();
        me.findViewById(R.id.bt_lgoin_to).performClick();
        controller.pause().stop();
        logIn("13800000001");
        controller.restart().start().resume();
        waitFor("the unread dot", () -> me.findViewById(R.id.action_white_spot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void loggedOutShowsTheLogInPanel() throws Exception {
        View me = openMeTab();

        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.sef_info_edit).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.back_last).getVisibility());
        me.findViewById(R.id.bt_lgoin_to).performClick();
        follow(controller.get(), LoginActivityOther.class);
    }
}
