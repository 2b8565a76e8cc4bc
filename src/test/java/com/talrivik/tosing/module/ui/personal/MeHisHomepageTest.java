/*
 * Opens HisHomeActivity with a "hisId" extra while a user is logged in, and checks the header, the
 * three tabs, the works list, following and unfollowing, the edit drawer and the album viewer.
 * Besides what the screen shows, several tests read the stored relation back through hisInfo,
 * which posts the viewer's and the target's ids to vip/hisInfo.do and returns its "data" object. A
 * change therefore has to reach the server, not only the screen, to pass.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.diyVedio.ImageShow;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.latestDialogShows;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Someone's homepage (HisHomeActivity, opened with "hisId" from a people list, a ranking or a
 * comment): header, works / reposts / album tabs, the album photo (ImageShow), following and
 * unfollowing (confirmed), and the edit drawer of a followed user: remark name, the privacy
 * switches and the blacklist.
 * Seed: 小明 follows 小红, who sang 茉莉花 (3001) and 两只老虎 (3004); 小明 has one album photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MeHisHomepageTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /**
     * Returns only once the tab layout holds its three tabs, which the tests treat as the point
     * where the header and tab titles are filled.
     */
    private static HisHomeActivity openHomepageOf(String hisId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HisHomeActivity.class).putExtra("hisId", hisId);
        final HisHomeActivity his = Robolectric.buildActivity(HisHomeActivity.class, intent).setup().get();
        waitFor("the tabs", () -> ((TabLayout) his.findViewById(R.id.his_activity_tl)).getTabCount() == 3);
        return his;
    }

    private static String tabTitle(HisHomeActivity his, int tab) {
        // String.valueOf turns a tab with no text into "null" instead of throwing.
        return String.valueOf(((TabLayout) his.findViewById(R.id.his_activity_tl)).getTabAt(tab).getText());
    }

    private static JSONObject hisInfo(String me, String him) throws Exception {
        // Fields read back from this object include dxId, bzname, unlook and black.
        return post("vip/hisInfo.do", new JSONObject().put("id", me).put("hisId", him)).getJSONObject("data");
    }

    @Test
    public void headerTabsAndWorksOfAFollowedUser() throws Exception {
        logIn("13800000001");
        final HisHomeActivity his = openHomepageOf("1002");
        assertEquals("小红", text(his, R.id.his_activity_name));
        assertEquals("Lv.3", text(his, R.id.his_activity_rank));
        assertEquals("民歌爱好者", text(his, R.id.his_activity_sign));
        assertEquals("关注0", text(his, R.id.his_activity_attention));
        assertEquals("粉丝2", text(his, R.id.his_activity_fans));
        assertEquals("已关注", text(his, R.id.his_activity_atten));
        // The edit button is shown for a followed user and hidden after unfollowing.
        assertEquals(View.VISIBLE, his.findViewById(R.id.his_activity_edit).getVisibility());
        assertEquals("TA的作品(2)", tabTitle(his, 0));
        assertEquals("TA的转发(0)", tabTitle(his, 1));
        assertEquals("TA的相册(0)", tabTitle(his, 2));

        // page returns the fragment at index 0 of the view pager, the works tab.
        Fragment works = page(his, R.id.his_activity_vp, 0);
        final ListView list = (ListView) works.getView().findViewById(R.id.fragment_works_lv);
        waitFor("TA的作品", () -> list.getAdapter().getCount() == 2);
        assertTrue(row(list, 0), row(list, 0).contains("两只老虎"));
        // Clicks row 1; the detail intent carries every id in list order plus the index, so ids[1]
        // is the clicked work 3001.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = nextStarted(his, OriginDetailsActivity.class);
        assertEquals("3004", detail.getStringArrayListExtra("ids").get(0));
        assertEquals("3001", detail.getStringArrayListExtra("ids").get(1));
        assertEquals(1, detail.getIntExtra("postion", -1));
    }

    @Test
    public void unfollowingIsConfirmedAndFollowingIsNot() throws Exception {
        logIn("13800000001");
        final HisHomeActivity his = openHomepageOf("1002");
        his.findViewById(R.id.his_activity_atten).performClick();
        // Unfollowing asks for confirmation first; following, further down, does not.
        assertTrue(latestDialogShows("确定要取消关注TA吗？"));
        clickText(latestDialog(), "确定");
        waitFor("the unfollow", () -> text(his, R.id.his_activity_atten).equals("关注TA"));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, his.findViewById(R.id.his_activity_edit).getVisibility());
        // After unfollowing, the stored dxId is an empty string; after following again it is
        // non-empty.
        assertEquals("", hisInfo("1001", "1002").getString("dxId"));

        his.findViewById(R.id.his_activity_atten).performClick();
        waitFor("the follow", () -> text(his, R.id.his_activity_atten).equals("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(hisInfo("1001", "1002").getString("dxId").length() > 0);
    }

    @Test
    public void remarkNamePrivacySwitchAndBlacklist() throws Exception {
        logIn("13800000001");
        final HisHomeActivity his = openHomepageOf("1002");
        // The edit button opens the right-hand drawer (its slide is not run here).
        his.findViewById(R.id.his_activity_edit).performClick();
        assertEquals("编辑", text(his, R.id.center_text));

        ((EditText) his.findViewById(R.id.his_edit_remark)).setText("红红");
        // Leaving the drawer saves the remark, which then replaces the name in the header.
        his.findViewById(R.id.back_next_left).performClick();
        waitFor("the remark", () -> text(his, R.id.his_activity_name).equals("红红"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("红红", hisInfo("1001", "1002").getString("bzname"));

        // 不看TA的作品
        his.findViewById(R.id.his_edit_sv1).performClick();
        // hisInfo throws a checked exception the condition lambda cannot pass on, so a failed read
        // returns false and the wait simply polls again.
        waitFor("the switch stored", () -> {
            try {
                return "0".equals(hisInfo("1001", "1002").getString("unlook"));
            } catch (Exception e) {
                return false;
            }
        });

        // The blacklist switch asks for confirmation; the notice that follows names the user by
        // the remark just saved.
        his.findViewById(R.id.his_edit_sv3).performClick();
        assertTrue(latestDialogShows("确定要把TA加入黑名单吗？"));
        clickText(latestDialog(), "确定");
        waitFor("the blacklist notice", () -> latestDialogShows(
                "“红红”已加入黑名单，你可以在“个人中心--设置--黑名单”中移除TA，恢复TA的歌友身份。"));
        assertEquals("0", hisInfo("1001", "1002").getString("black"));

        // Saving the remark again keeps TA on the blacklist.
        ((EditText) his.findViewById(R.id.his_edit_remark)).setText("小红红");
        his.findViewById(R.id.back_next_left).performClick();
        waitFor("the remark", () -> text(his, R.id.his_activity_name).equals("小红红"));
        assertEquals("0", hisInfo("1001", "1002").getString("black"));
    }

    @Test
    public void albumPhotoOpensTheViewer() throws Exception {
        // Another user views user 1001, who has one album photo.
        logIn("13800000002");
        final HisHomeActivity his = openHomepageOf("1001");
        assertEquals("TA的相册(1)", tabTitle(his, 2));
        ((ViewPager) his.findViewById(R.id.his_activity_vp)).setCurrentItem(2);
        waitFor("the album page", () -> page(his, R.id.his_activity_vp, 2) != null
                && page(his, R.id.his_activity_vp, 2).getView() != null);
        GridView grid = (GridView) page(his, R.id.his_activity_vp, 2).getView().findViewById(R.id.lv_list_image);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = nextStarted(his, ImageShow.class);
        // The viewer's position extra is 1 for the first photo, and its Serializable selectList
        // holds the one photo.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(1, ((List<?>) viewer.getSerializableExtra("selectList")).size());
    }
}
