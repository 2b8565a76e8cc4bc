/*
 * Opens the logged-in user's homepage (PersonalActivity) from the Me tab and exercises its header,
 * the works, collections and reposts tabs, row menus for deleting and downloading, changing the
 * background, sharing the homepage, the follow list and the fan list with search. openHomepage
 * waits until the works tab's list has rows, and the list helper returns null until a tab's
 * fragment and view exist, so callers wait on it before reading rows. State is set up through the
 * same server the app calls: collect adds a collected work before the page opens, and post calls
 * read back totals after deletions or uploads.
 */
package com.talrivik.tosing.module.ui.personal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.latestDialogShows;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.logOut;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.page;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.pickAndCrop;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My homepage (PersonalActivity, from the Me tab): the header, the works / collections /
 * reposts tabs with their counts, deleting a collected work or a repost, downloading a collected
 * work, sharing the homepage, and the people I follow (AttentionActivity) and my fans with search
 * (FanActivity).
 * Seed: 小明 sang 小星星 (3003), reposted 送别 (3002) and follows 小红; 小红's fans are 小明 and 阿杰.
 */
@RunWith(RobolectricTestRunner.class)
public class MeHomepageTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** Me tab → 我的主页, with the works tab loaded. */
    private static PersonalActivity openHomepage() throws Exception {
        // Returns only once the works tab (index 0) has at least one row.
        final PersonalActivity personal = openFromMeTab(R.id.self_home_page, PersonalActivity.class);
        waitFor("the works tab", () -> list(personal, 0) != null && list(personal, 0).getAdapter().getCount() > 0);
        return personal;
    }

    private static ListView list(PersonalActivity personal, int tab) {
        Fragment page = page(personal, R.id.personal_activity_vp, tab);
        // Null when the pager has not created the tab's fragment or its view is not yet inflated.
        return page == null || page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.fragment_works_lv);
    }

    private static String tabTitle(PersonalActivity personal, int tab) {
        return String.valueOf(((TabLayout) personal.findViewById(R.id.personal_activity_tl)).getTabAt(tab).getText());
    }

    /** Opens the row's edit menu on the list of tab. */
    private static void editRow(PersonalActivity personal, int tab, int position) {
        ListView list = list(personal, tab);
        // Clicks the edit button inside a freshly built row view; the menu it opens is then driven
        // by clickText on the latest dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.adapter_personal_edit).performClick();
    }

    private static void collect(String vipId, String workId) throws Exception {
        // Posts to pro/collect.do with type "1" so the work appears in the user's collections tab.
        post("pro/collect.do", new JSONObject().put("vipId", vipId).put("id", workId).put("type", "1"));
    }

    @Test
    public void headerAndTabsOfMyHomepage() throws Exception {
        logIn("13800000001");
        // Collected before the page opens so the loaded counts already include it.
        collect("1001", "3001");
        final PersonalActivity personal = openHomepage();
        assertEquals("小明", text(personal, R.id.personal_activity_name));
        assertEquals("Lv.2", text(personal, R.id.personal_activity_rank));
        assertEquals("爱唱歌的小明", text(personal, R.id.personal_activity_sign));
        assertEquals("关注1", text(personal, R.id.personal_activity_attention));
        assertEquals("粉丝0", text(personal, R.id.personal_activity_fans));
        assertEquals("访客总计：0", text(personal, R.id.tv_all_count));
        // The tab titles carry counts that arrive with each list, so they are awaited together.
        waitFor("the tab counts", () -> tabTitle(personal, 0).equals("作品(1)") && tabTitle(personal, 1).equals("收藏(1)")
                && tabTitle(personal, 2).equals("转发(1)"));
        assertTrue(row(list(personal, 0), 0), row(list(personal, 0), 0).contains("小星星"));
        assertTrue(row(list(personal, 1), 0), row(list(personal, 1), 0).contains("茉莉花"));

        ListView works = list(personal, 0);
        works.performItemClick(works.getAdapter().getView(0, null, works), 0, 0);
        Intent detail = nextStarted(personal, OriginDetailsActivity.class);
        // The intent carries parallel ids and types lists plus the clicked index under "postion".
        assertEquals("3003", detail.getStringArrayListExtra("ids").get(0));
        assertEquals("audio", detail.getStringArrayListExtra("types").get(0));
        assertEquals(0, detail.getIntExtra("postion", -1));
    }

    @Test
    public void deletingACollectedWorkAndARepost() throws Exception {
        logIn("13800000001");
        collect("1001", "3001");
        final PersonalActivity personal = openHomepage();
        waitFor("the collections", () -> list(personal, 1).getAdapter().getCount() == 1);

        editRow(personal, 1, 0);
        clickText(latestDialog(), "删除");
        waitFor("the deletion", () -> "作品已删除".equals(ShadowToast.getTextOfLatestToast()));
        // An emptied list is hidden instead of shown with no rows.
        waitFor("the emptied list", () -> list(personal, 1).getVisibility() == View.GONE);
        assertEquals("收藏(0)", tabTitle(personal, 1));
        // The server's collection total confirms the deletion was stored, not only removed from
        // the screen.
        assertEquals(0, post("pro/collectWorks.do", new JSONObject().put("vipId", "1001"))
                .getJSONObject("data").getInt("total"));

        ((ViewPager) personal.findViewById(R.id.personal_activity_vp)).setCurrentItem(2);
        waitFor("the reposts", () -> list(personal, 2) != null && list(personal, 2).getAdapter().getCount() == 1);
        assertTrue(row(list(personal, 2), 0), row(list(personal, 2), 0).contains("送别"));
        editRow(personal, 2, 0);
        clickText(latestDialog(), "删除");
        waitFor("the repost count", () -> tabTitle(personal, 2).equals("转发(0)"));
        // The server's repost total of 0 confirms this deletion too.
        assertEquals(0, post("pro/transWorks.do", new JSONObject().put("vipId", "1001"))
                .getJSONObject("data").getInt("total"));
    }

    @Test
    public void downloadingACollectedWork() throws Exception {
        logIn("13800000001");
        collect("1001", "3001");
        // A static field, so the value stays set for later tests in the same JVM.
        BaseApplication.wifiState = 4;
        File file = new File(MyFileUtil.DIR_WORK, "3001.mp3");
        // Deleting the file first means the length check below proves this download wrote it.
        file.delete();
        final PersonalActivity personal = openHomepage();
        waitFor("the collections", () -> list(personal, 1).getAdapter().getCount() == 1);

        editRow(personal, 1, 0);
        // The menu entry includes the work's size from the server, 0.01 M here.
        clickText(latestDialog(), "下载(0.01M)");
        final WorksManager works = WorksManager.getWorksManager(RuntimeEnvironment.getApplication());
        // WorksManager's record for the id and type marks the work as downloaded.
        waitFor("the download", () -> works.isExit("3001", "audio"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void aCollectedWorkWhoseFileIsMissingIsNotRecorded() throws Exception {
        logIn("13800000001");
        // 小红's work whose recording never reached the server: its file answers 404.
        final String id = post("yc/uploadZP.do", new JSONObject().put("vipId", "1002").put("songId", "2001")
                .put("type", "audio").put("mvType", "4").put("size", "0.01").put("reserveUrl", "files/up/lost.mp3"))
                .getJSONObject("data").getString("ycId");
        collect("1001", id);
        BaseApplication.wifiState = 4;
        final PersonalActivity personal = openHomepage();
        waitFor("the collections", () -> list(personal, 1).getAdapter().getCount() == 1);

        editRow(personal, 1, 0);
        clickText(latestDialog(), "下载(0.01M)");
        final WorksManager works = WorksManager.getWorksManager(RuntimeEnvironment.getApplication());
        // The wait ends on either the record or the failure toast, and the assertion below then
        // requires that no record was written.
        waitFor("the download's end", () -> works.isExit(id, "audio")
                || "网络或者服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("recorded as downloaded", works.isExit(id, "audio"));
    }

    @Test
    public void changingTheBackgroundFromTheGallery() throws Exception {
        // Granted beforehand so choosing the gallery proceeds without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn("13800000001");
        PersonalActivity personal = openHomepage();
        personal.findViewById(R.id.personal_activity_mybg).performClick();
        assertTrue(latestDialogShows("更换主页背景"));
        clickText(latestDialog(), "手机相册");
        // pickAndCrop answers the gallery pick and the crop with picture().
        pickAndCrop(personal, picture());
        // A successful upload is seen when the user's homeImgUrl points under /files/up/; the next
        // assertion compares it with what the server returns on auto-login.
        waitFor("the upload", () -> BaseApplication.getUser_2().getHomeImgUrl().contains("/files/up/"));
        assertEquals(BaseApplication.getUser_2().getHomeImgUrl(), post("vip/autoLogin.do",
                new JSONObject().put("id", "1001")).getJSONObject("data").getString("homeImgUrl"));
    }

    @Test
    public void sharingMyHomepageOpensTheBoard() throws Exception {
        logIn("13800000001");
        PersonalActivity personal = openHomepage();
        personal.findViewById(R.id.personal_activity_tvLocal).performClick();
        clickText(latestDialog(), "分享主页");
        // The system's answer to the permission request.
        personal.onRequestPermissionsResult(12345, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        // The board lists the first two share targets in this order.
        assertEquals("微信", board.getListView().getAdapter().getItem(0).toString());
        assertEquals("QQ", board.getListView().getAdapter().getItem(1).toString());
        shadowOf(board).clickOnItem(0);
        // The first target is clicked and the test waits for the failure toast it produces here.
        waitFor("the share's answer", () -> "WEIXIN 分享失败啦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void peopleIFollowAndMyFansWithSearch() throws Exception {
        logIn("13800000001");
        PersonalActivity mine = openHomepage();
        mine.findViewById(R.id.personal_activity_attention).performClick();
        final AttentionActivity follows = follow(mine, AttentionActivity.class);
        // The title carries the number of people followed, 1 here.
        assertEquals("我的关注(1)", text(follows, R.id.center_text));
        final ListView followList = (ListView) follows.findViewById(R.id.activity_personal_lv);
        waitFor("the people I follow", () -> followList.getAdapter().getCount() == 1);
        assertTrue(row(followList, 0), row(followList, 0).contains("小红"));
        // Clicking the row opens that user's homepage with hisId 1002.
        followList.getAdapter().getView(0, null, followList).performClick();
        Intent his = nextStarted(follows, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));
        // Logging out before logging in as the other user makes openHomepage show that user's
        // page.
        logOut();

        logIn("13800000002");
        PersonalActivity hers = openHomepage();
        assertEquals("粉丝2", text(hers, R.id.personal_activity_fans));
        hers.findViewById(R.id.personal_activity_fans).performClick();
        final FanActivity fans = follow(hers, FanActivity.class);
        final ListView fanList = (ListView) fans.findViewById(R.id.activity_personal_lv);
        waitFor("my fans", () -> fanList.getAdapter() != null && fanList.getAdapter().getCount() == 2);
        ((EditText) fans.findViewById(R.id.emoji_edit)).setText("阿");
        waitFor("the search", () -> fanList.getAdapter().getCount() == 1);
        assertTrue(row(fanList, 0), row(fanList, 0).contains("阿杰"));
        ((EditText) fans.findViewById(R.id.emoji_edit)).setText("");
        waitFor("all my fans again", () -> fanList.getAdapter().getCount() == 2);
    }

    @Test
    public void searchingMyFansAfterTheListFailedToLoad() throws Exception {
        logIn("13800000002");
        PersonalActivity hers = openHomepage();
        // The fan list asked for while the server can't be reached, then the search once it can.
        String serverUrl = NetInterface.SERVER_URL;
        // Points every request at an endpoint that cannot be reached, so the fan list's first load
        // fails.
        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        hers.findViewById(R.id.personal_activity_fans).performClick();
        final FanActivity fans = follow(hers, FanActivity.class);
        waitFor("the failure", () -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restored before searching, so the search reaches the server even though the first load
        // failed.
        NetInterface.SERVER_URL = serverUrl;
        final ListView fanList = (ListView) fans.findViewById(R.id.activity_personal_lv);
        ((EditText) fans.findViewById(R.id.emoji_edit)).setText("阿");
        // The adapter may still be null after the failed load, hence the null check before
        // counting rows.
        waitFor("the search", () -> fanList.getAdapter() != null && fanList.getAdapter().getCount() == 1);
        assertTrue(row(fanList, 0), row(fanList, 0).contains("阿杰"));
    }
}
