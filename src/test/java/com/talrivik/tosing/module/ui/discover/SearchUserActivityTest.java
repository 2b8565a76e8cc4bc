package com.talrivik.tosing.module.ui.discover;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.login.LoginSteps;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * G6: find users by nick or 趣唱号, recommended users with 换一批, and voice input, which the iFlytek
 * stand-in answers with its error. 小明 (1001) searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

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

    /** Eleven more users, 歌友0 … 歌友10, registered as the app registers them. */
    private static void elevenMoreUsers() throws Exception {
        for (int i = 0; i < 11; i++) {
            String phone = "1390000" + (1000 + i);
            JSONObject sms = LoginSteps.post("vip/getSmsCode.do", new JSONObject().put("phone", phone).put("type", "1"));
            JSONObject user = LoginSteps.post("vip/register.do", new JSONObject().put("phone", phone)
                    .put("password", "abc123").put("vliaCode", sms.getJSONObject("data").getString("code")))
                    .getJSONObject("data");
            LoginSteps.post("vip/updateInfo.do", new JSONObject().put("id", user.getString("id")).put("name", "歌友" + i));
        }
    }

    private static SearchUserActivity openSearch() throws InterruptedException {
        SearchUserActivity search = DiscoverSteps.openEntry(R.id.tv_discover_search_user, SearchUserActivity.class);
        final ListView recommended = (ListView) search.findViewById(R.id.xl_user_list);
        LoginSteps.waitFor("the recommended users", () -> DiscoverSteps.rows(recommended) > 0);
        return search;
    }

    private static void search(SearchUserActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.emoji_edit)).setText(text);
        screen.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void recommendedUsersAndAnotherBatch() throws Exception {
        elevenMoreUsers();
        LoginSteps.logIn("13800000001", "abc123");
        SearchUserActivity screen = openSearch();
        final ListView recommended = (ListView) screen.findViewById(R.id.xl_user_list);
        assertEquals(View.VISIBLE, recommended.getVisibility());
        assertEquals(10, DiscoverSteps.rows(recommended));
        final String first = DiscoverSteps.text(DiscoverSteps.row(recommended, 0), R.id.tv_name);
        assertEquals("小红", first);

        screen.findViewById(R.id.tv_chang_other).performClick();
        LoginSteps.waitFor("another batch", () -> !first.equals(DiscoverSteps.text(DiscoverSteps.row(recommended, 0), R.id.tv_name)));
        assertEquals("歌友8", DiscoverSteps.text(DiscoverSteps.row(recommended, 0), R.id.tv_name));

        // A search finding all eleven comes in two pages.
        search(screen, "歌友");
        final ListView results = (ListView) screen.findViewById(R.id.list_seach);
        LoginSteps.waitFor("page 1", () -> DiscoverSteps.rows(results) == 10);
        DiscoverSteps.pullUp((TwinklingRefreshLayout) screen.findViewById(R.id.refreshLayout), results);
        LoginSteps.waitFor("page 2", () -> DiscoverSteps.rows(results) == 11);
    }

    @Test
    public void searchByNickOrNumber() throws Exception {
        LoginSteps.logIn("13800000001", "abc123");
        final SearchUserActivity screen = openSearch();
        final ListView results = (ListView) screen.findViewById(R.id.list_seach);

        search(screen, "小红");
        LoginSteps.waitFor("小红", () -> DiscoverSteps.rows(results) == 1
                && "小红".equals(DiscoverSteps.text(DiscoverSteps.row(results, 0), R.id.tv_name)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.xl_user_list).getVisibility());
        results.performItemClick(DiscoverSteps.row(results, 0), 0, 0);
        Intent his = shadowOf(screen).getNextStartedActivity();
        assertEquals(HisHomeActivity.class.getName(), his.getComponent().getClassName());
        assertEquals("1002", his.getStringExtra("hisId"));

        search(screen, "100003");
        LoginSteps.waitFor("阿杰", () -> DiscoverSteps.rows(results) == 1
                && "阿杰".equals(DiscoverSteps.text(DiscoverSteps.row(results, 0), R.id.tv_name)));

        search(screen, "nobody");
        LoginSteps.waitFor("no result", () -> "返回数据为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data_show).getVisibility());
    }

    @Test
    public void voiceInputEndsInTheSpeechServicesError() throws Exception {
        SearchUserActivity screen = openSearch();
        screen.findViewById(R.id.imv_voice).performClick();
        assertEquals("权限得不到", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.imv_voice).performClick();
        assertEquals(screen.getString(R.string.text_begin), ShadowToast.getTextOfLatestToast());
        LoginSteps.runFor(300);
        assertEquals("没有可用的语音识别服务(错误码:20001)", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.emoji_edit)).getText().toString());
    }
}
