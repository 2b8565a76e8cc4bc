/*
 * Robolectric tests of the singer club feed, each with its own AppSteps.Backend and with 小明 logged
 * in first. openClub opens the club from the discover entry and waits for the feed. Paging goes
 * through pullUp on the list and pullDown on the TwinklingRefreshLayout, and filters go through
 * the back_next menu. Tapping a row opens a profile or a work, passing ids to the next screen. The
 * last test follows a new cover picture from the album pick through the crop screen to the stored
 * user and the backend.
 */
package com.talrivik.tosing.module.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.img_select.crop.CropImageActivity;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.personal.setting.SettingIndex;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.pullUp;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.choose;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.openEntry;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.pullDown;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.row;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The singer club of user 1001 (小明, who follows 1002 小红): his and 小红's works and his reposts,
 * newest first, ten to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class SingerClubActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Before
    public void setUp() throws Exception {
        // Every test here sees the feed as 小明.
        logIn("13800000001");
    }

    private SingerClubActivity openClub() throws InterruptedException {
        SingerClubActivity club = openEntry(R.id.tv_discover_singer_club, SingerClubActivity.class);
        final ListView list = (ListView) club.findViewById(R.id.list_club);
        // Returns once the feed has at least one row, so tests can count rows straight away.
        waitFor("the feed", () -> rows(list) > 0);
        return club;
    }

    @Test
    public void feedPagesToTheEnd() throws Exception {
        // Ten more reposts of 小红's works make a second page.
        for (int i = 0; i < 10; i++) {
            // Even i reposts 3001 and odd i reposts 3004, each with its own remark. With the four
            // seeded items this makes fourteen: ten on page 1 and four on page 2.
            post("pro/share.do", new JSONObject().put("vipId", "1001").put("id", i % 2 == 0 ? "3001" : "3004")
                    .put("type", "1").put("remark", "转发" + i));
        }
        final SingerClubActivity club = openClub();
        final ListView list = (ListView) club.findViewById(R.id.list_club);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) club.findViewById(R.id.refreshLayout);
        assertEquals(10, rows(list));
        assertEquals("小明", text(club, R.id.tv_nick));
        // Newest first, so row 0 is one of the new reposts by 小明.
        assertEquals("小明", text(row(list, 0), R.id.tv_name));

        pullUp(list);
        waitFor("page 2", () -> rows(list) == 14);
        View last = row(list, 13);
        // Row 13, the last and oldest, is 小红's 茉莉花, whose music tag reads MP3.
        assertEquals("茉莉花", text(last, R.id.tv_title));
        assertEquals("小红", text(last, R.id.tv_name));
        assertEquals("MP3", text(last, R.id.adapter_music_tag));

        pullUp(list);
        // A third page has nothing: the feed gives this toast and keeps its fourteen rows.
        waitFor("the end of the feed", () -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rows(list));

        // A pull down starts again from page 1.
        pullDown(refresh, list);
        // After the pull down only the first ten rows remain.
        waitFor("page 1 again", () -> rows(list) == 10);
    }

    @Test
    public void filterOriginalsOrReposts() throws Exception {
        SingerClubActivity club = openClub();
        final ListView list = (ListView) club.findViewById(R.id.list_club);
        // 两只老虎 (小红), 小星星 (小明), 送别 reposted by 小明 with a remark, 茉莉花 (小红).
        assertEquals(4, rows(list));
        // Row 2 is 小明's repost of 送别, and its content shows his repost remark.
        assertEquals("推荐这首送别", text(row(list, 2), R.id.tv_content));

        club.findViewById(R.id.back_next).performClick();
        choose("只看原创作品");
        // Only originals remain: 两只老虎, 小星星 and 茉莉花, so 小星星 moves up to row 1.
        waitFor("the originals", () -> rows(list) == 3);
        assertEquals("小星星", text(row(list, 1), R.id.tv_title));

        runFor(1000);
        club.findViewById(R.id.back_next).performClick();
        choose("只看转发作品");
        // Only reposts remain: the single 送别 row.
        waitFor("the reposts", () -> rows(list) == 1);
        assertEquals("送别", text(row(list, 0), R.id.tv_title));

        runFor(1000);
        club.findViewById(R.id.back_next).performClick();
        choose("全部");
        // 全部 brings back all four rows.
        waitFor("the whole feed", () -> rows(list) == 4);
    }

    @Test
    public void openAProfileOrAWork() throws Exception {
        SingerClubActivity club = openClub();
        ListView list = (ListView) club.findViewById(R.id.list_club);

        // Row 0 belongs to 小红, so her avatar opens HisHomeActivity with her id.
        row(list, 0).findViewById(R.id.showimager).performClick();
        Intent his = nextStarted(club, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));

        row(list, 1).findViewById(R.id.showimager).performClick();
        // Row 1 is 小明's own work, so his avatar opens PersonalActivity instead; the header picture
        // does the same.
        nextStarted(club, PersonalActivity.class);

        club.findViewById(R.id.civ_my_image).performClick();
        nextStarted(club, PersonalActivity.class);

        // Tapping a cover passes its row index as postion and the work ids in feed order; row 2,
        // the repost, carries 送别's id 3002.
        row(list, 2).findViewById(R.id.iv_imgCover).performClick();
        Intent work = nextStarted(club, OriginDetailsActivity.class);
        assertEquals(2, work.getIntExtra("postion", -1));
        assertEquals("3002", work.getStringArrayListExtra("ids").get(2));
    }

    @Test
    public void anAuthorsPageOpensAfterLoggingOut() throws Exception {
        SingerClubActivity club = openClub();
        ListView list = (ListView) club.findViewById(R.id.list_club);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) club.findViewById(R.id.refreshLayout);

        // Logged out in the settings while the club stays open; a pull down finds nobody logged in.
        SettingIndex settings = Robolectric.buildActivity(SettingIndex.class).setup().get();
        // The logout runs from a separate SettingIndex while the club stays open.
        settings.findViewById(R.id.bt_login_exit).performClick();
        pullDown(refresh, list);
        // The refresh is refused with this toast, and the rows already shown stay.
        waitFor("the refused refresh", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // Opening an author's page still works after logging out.
        row(list, 0).findViewById(R.id.showimager).performClick();
        Intent his = nextStarted(club, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));
    }

    @Test
    public void changeTheClubCoverWithAPhoneAlbumPicture() throws Exception {
        SingerClubActivity club = openClub();
        // The current cover URL, kept so the test can tell when the upload has replaced it.
        final String before = BaseApplication.getUser_2().getGyqImgUrl();
        club.findViewById(R.id.iv_club_image).performClick();
        // The cover tap shows a dialog; choosing 手机相册 starts a GET_CONTENT pick, which is checked
        // next.
        clickText(latestDialog(), "手机相册");
        Intent pick = shadowOf(club).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The gallery hands back a 320x240 picture; the crop screen cuts it 16:9.
        File photo = new File(club.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back as the pick result. The club then starts CropImageActivity, which is
        // built here from that same intent.
        shadowOf(club).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropping = nextStarted(club, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        Intent cropped = shadowOf(crop).getResultIntent();
        // On failure the message carries Crop.getError from the result intent, or null when there
        // is no intent.
        assertEquals("the crop screen failed: " + (cropped == null ? null : Crop.getError(cropped)),
                Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Passes the crop screen's own result code and intent back to the club, which then uploads
        // the cover.
        shadowOf(club).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // Waits until the logged-in user's cover URL differs from the one seen before.
        waitFor("the uploaded cover", () -> !before.equals(BaseApplication.getUser_2().getGyqImgUrl()));
        String cover = BaseApplication.getUser_2().getGyqImgUrl();
        // Auto-login of 1001 on the backend returns the same URL, so the new cover was stored
        // there as well.
        assertEquals(cover, post("vip/autoLogin.do", new JSONObject().put("id", "1001"))
                .getJSONObject("data").getString("gyqImgUrl"));
    }
}
