/*
 * Robolectric tests of the user search screen, each with its own AppSteps.Backend. openSearch
 * opens the screen from the discover entry and waits for the recommended list. search types into
 * emoji_edit and taps the search button. Results land in a separate list_seach, which a button
 * search shows in place of the recommended list. One test first adds eleven users through the same
 * backend calls the app uses at sign-up, so paging and another batch have enough users to work
 * with.
 */
package com.talrivik.tosing.module.ui.discover;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.pullUp;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.openEntry;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.row;
import static com.talrivik.tosing.module.ui.discover.DiscoverSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find users by nick or 趣唱号, recommended users with 换一批, and voice input, which the iFlytek
 * stand-in answers with its error. 小明 (1001) searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** Eleven more users, 歌友0 … 歌友10, registered as the app registers them. */
    private static void elevenMoreUsers() throws Exception {
        // Each user gets a phone number ending in 1000 + i, so i = 0 ends in 1000 and i = 10 in
        // 1010, and no two numbers are the same.
        for (int i = 0; i < 11; i++) {
            String phone = "1390000" + (1000 + i);
            // The code found under data.code in the getSmsCode reply is sent back as vliaCode, so
            // registration passes its code check; the id from register's data then names the user
            // 歌友i through updateInfo.
            JSONObject sms = post("vip/getSmsCode.do", new JSONObject().put("phone", phone).put("type", "1"));
            JSONObject user = post("vip/register.do", new JSONObject().put("phone", phone)
                    .put("password", "abc123").put("vliaCode", sms.getJSONObject("data").getString("code")))
                    .getJSONObject("data");
            post("vip/updateInfo.do", new JSONObject().put("id", user.getString("id")).put("name", "歌友" + i));
        }
    }

    private static SearchUserActivity openSearch() throws InterruptedException {
        SearchUserActivity search = openEntry(R.id.tv_discover_search_user, SearchUserActivity.class);
        final ListView recommended = (ListView) search.findViewById(R.id.xl_user_list);
        // Waits for at least one recommended row, so tests can read row 0 at once.
        waitFor("the recommended users", () -> rows(recommended) > 0);
        return search;
    }

    /**
     * Fills the search box, then taps the search button; typing alone also searches, as
     * aRecommendedUserOpensWhileTyping shows.
     */
    private static void search(SearchUserActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.emoji_edit)).setText(text);
        screen.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void recommendedUsersAndAnotherBatch() throws Exception {
        // The users are added before logging in, so 小明 sees them from the first load.
        elevenMoreUsers();
        logIn("13800000001");
        SearchUserActivity screen = openSearch();
        final ListView recommended = (ListView) screen.findViewById(R.id.xl_user_list);
        assertEquals(View.VISIBLE, recommended.getVisibility());
        // With thirteen other users on the backend, the recommended list shows ten of them, 小红
        // first.
        assertEquals(10, rows(recommended));
        final String first = text(row(recommended, 0), R.id.tv_name);
        assertEquals("小红", first);

        screen.findViewById(R.id.tv_chang_other).performClick();
        // Waits until row 0 changes; the new batch starts with 歌友8.
        waitFor("another batch", () -> !first.equals(text(row(recommended, 0), R.id.tv_name)));
        assertEquals("歌友8", text(row(recommended, 0), R.id.tv_name));

        // A search finding all eleven comes in two pages.
        search(screen, "歌友");
        final ListView results = (ListView) screen.findViewById(R.id.list_seach);
        waitFor("page 1", () -> rows(results) == 10);
        pullUp(results);
        // The eleven matches arrive as ten on the first page, then one more after the pull up.
        waitFor("page 2", () -> rows(results) == 11);
    }

    @Test
    public void searchByNickOrNumber() throws Exception {
        logIn("13800000001");
        final SearchUserActivity screen = openSearch();
        final ListView results = (ListView) screen.findViewById(R.id.list_seach);

        search(screen, "小红");
        waitFor("小红", () -> rows(results) == 1 && "小红".equals(text(row(results, 0), R.id.tv_name)));
        // A button search swaps the views: the results layout is shown and the recommended list is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.xl_user_list).getVisibility());
        results.performItemClick(row(results, 0), 0, 0);
        Intent his = nextStarted(screen, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));

        // A number instead of a nick finds 阿杰.
        search(screen, "100003");
        waitFor("阿杰", () -> rows(results) == 1 && "阿杰".equals(text(row(results, 0), R.id.tv_name)));

        search(screen, "nobody");
        // A search with no match gives this toast and shows the no-data view.
        waitFor("no result", () -> "返回数据为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data_show).getVisibility());
    }

    @Test
    public void aRecommendedUserOpensWhileTyping() throws Exception {
        logIn("13800000001");
        SearchUserActivity screen = openSearch();
        ListView recommended = (ListView) screen.findViewById(R.id.xl_user_list);
        final ListView results = (ListView) screen.findViewById(R.id.list_seach);
        assertEquals("小红", text(row(recommended, 0), R.id.tv_name));

        // Typing searches at once; the recommended list stays on the screen.
        ((EditText) screen.findViewById(R.id.emoji_edit)).setText("阿杰");
        waitFor("阿杰", () -> rows(results) == 1 && "阿杰".equals(text(row(results, 0), R.id.tv_name)));
        // Unlike a search from the button, typing leaves the recommended list visible, so its row
        // 0 can still be tapped.
        assertEquals(View.VISIBLE, recommended.getVisibility());
        // Row 0 of the recommended list is 小红, hence hisId 1002.
        recommended.performItemClick(row(recommended, 0), 0, 0);
        Intent his = nextStarted(screen, HisHomeActivity.class);
        assertEquals("1002", his.getStringExtra("hisId"));
    }

    @Test
    public void voiceInputEndsInTheSpeechServicesError() throws Exception {
        // No one is logged in here; the voice button is tried first without the record-audio
        // permission, then with it.
        SearchUserActivity screen = openSearch();
        screen.findViewById(R.id.imv_voice).performClick();
        // Without the permission the screen only shows this toast.
        assertEquals("权限得不到", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.imv_voice).performClick();
        assertEquals(screen.getString(R.string.text_begin), ShadowToast.getTextOfLatestToast());
        // After the begin toast, running the app for 300 brings up the error toast, and nothing is
        // written into the search box.
        runFor(300);
        assertEquals("没有可用的语音识别服务(错误码:20001)", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.emoji_edit)).getText().toString());
    }
}
