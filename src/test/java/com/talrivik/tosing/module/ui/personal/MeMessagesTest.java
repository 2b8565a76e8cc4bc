/*
 * Exercises the message centre as the second seeded account: the per-kind unread badges, the list
 * behind one kind, the system notices and marking kinds as read. openMessages waits until the
 * badges are filled, and every test starts from there. The read-marking tests tap the header
 * button to enter tick mode, tick kinds or select all, then confirm. They check the badges on
 * screen and also the counts stored on the server, which unread fetches by posting directly to the
 * backend. One test first posts extra comments so that the comment list needs three pages.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.pullUp;
import static com.talrivik.tosing.AppSteps.row;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.personal.MeTestSupport.openFromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Messages (PersonalMessageActivity, the Me tab's message icon): unread counts per kind, the
 * list of a kind (PersonalMessageDatalist; comments open the work) and the system notices
 * (PersonalMessageSystem); "标记已读" with ticks or select-all, then "一键已读", clears them here
 * and on the server.
 * Seed, for 小红: two new fans, two comments and a flower unread, and one system notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MeMessagesTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /**
     * Every test here uses the same account, because the seeded messages belong to it.
     */
    @Before
    public void setUp() throws Exception {
        logIn("13800000002");
    }

    /**
     * The fans badge is used as the sign that the counts have loaded. This works only because the
     * seeded account has unread fans; for an account with none, the wait would never succeed.
     */
    private static PersonalMessageActivity openMessages() throws Exception {
        final PersonalMessageActivity messages = openFromMeTab(R.id.back_next, PersonalMessageActivity.class);
        waitFor("the counts", () -> messages.findViewById(R.id.self_personal_fans_point).getVisibility() == View.VISIBLE);
        return messages;
    }

    /**
     * Returns true only for VISIBLE, so both GONE and INVISIBLE count as not shown.
     */
    private static boolean shown(PersonalMessageActivity messages, int id) {
        return messages.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the counts straight from the server for account id 1002, bypassing the screen. This
     * lets a test prove that marking as read reached the backend and did not just hide the badges.
     */
    private static JSONObject unread() throws Exception {
        return post("vip/msgNum.do", new JSONObject().put("id", "1002")).getJSONObject("data");
    }

    @Test
    public void countsListsAndOpeningACommentedWork() throws Exception {
        PersonalMessageActivity messages = openMessages();
        assertEquals("2", text(messages, R.id.self_personal_fans_point));
        assertEquals("2", text(messages, R.id.self_personal_pinglun_point));
        assertEquals("1", text(messages, R.id.self_personal_flowers_point));
        assertEquals("1", text(messages, R.id.self_personal_system_point));
        // Replies have no seeded unread messages, so that badge is hidden instead of showing 0.
        assertEquals(View.GONE, messages.findViewById(R.id.self_personal_repy_point).getVisibility());

        messages.findViewById(R.id.self_pinglun).performClick();
        final PersonalMessageDatalist comments = follow(messages, PersonalMessageDatalist.class);
        assertEquals("新评论", text(comments, R.id.center_text));
        final ListView list = (ListView) comments.findViewById(R.id.lv_message_datalist);
        waitFor("the comments", () -> list.getAdapter().getCount() == 2);
        assertTrue(row(list, 0), row(list, 0).contains("阿杰") && row(list, 0).contains("声音很甜"));
        assertTrue(row(list, 1), row(list, 1).contains("小明") && row(list, 1).contains("唱得真好听！"));
        // The rows are newest first: row 1 is the older seeded comment, on work 3001. The detail
        // screen gets the work ids of every row in list order, plus the tapped position in the
        // extra named postion.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = nextStarted(comments, OriginDetailsActivity.class);
        assertEquals("3001", detail.getStringArrayListExtra("ids").get(1));
        assertEquals(1, detail.getIntExtra("postion", -1));

        // The message screen is still usable after the comment list was followed, so the system
        // notices are opened from it directly.
        messages.findViewById(R.id.ll_self_system).performClick();
        PersonalMessageSystem system = follow(messages, PersonalMessageSystem.class);
        final ListView notices = (ListView) system.findViewById(R.id.lv_system_datalist);
        waitFor("the notices", () -> notices.getAdapter().getCount() == 1);
        assertTrue(row(notices, 0), row(notices, 0).contains("欢迎来到趣唱！每天签到可以领取趣唱币。"));
    }

    @Test
    public void laterPagesOfCommentsAreAddedAndOpenTheirWork() throws Exception {
        // Adds 19 comments on work 3004 from account 1003 before the screen opens. Together with
        // the two seeded comments, that makes 21 rows.
        for (int i = 0; i < 19; i++) {
            post("yc/comment.do", new JSONObject().put("id", "3004").put("vipId", "1003").put("content", "好听" + i));
        }
        PersonalMessageActivity messages = openMessages();
        messages.findViewById(R.id.self_pinglun).performClick();
        PersonalMessageDatalist comments = follow(messages, PersonalMessageDatalist.class);
        final ListView list = (ListView) comments.findViewById(R.id.lv_message_datalist);
        // Pages hold 10 rows, so the counts go 10, then 20, then 21 as the list is pulled up
        // twice. The last page holds the single remaining row.
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        pullUp(list);
        waitFor("the second page", () -> list.getAdapter().getCount() == 20);
        pullUp(list);
        waitFor("the third page", () -> list.getAdapter().getCount() == 21);
        // Index 20 is the oldest row, the seeded comment on 3001, so the ids extra must cover all
        // three pages for get(20) to succeed.
        list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
        Intent detail = nextStarted(comments, OriginDetailsActivity.class);
        assertEquals("3001", detail.getStringArrayListExtra("ids").get(20));
    }

    @Test
    public void markingTickedKindsAsRead() throws Exception {
        final PersonalMessageActivity messages = openMessages();
        // The header button switches the screen into tick mode, showing each kind's checkbox and
        // the select-all bar.
        messages.findViewById(R.id.back_next_left).performClick();
        assertTrue(shown(messages, R.id.bt_fans_check));
        assertTrue(shown(messages, R.id.ll_show_seleck_all));

        messages.findViewById(R.id.tv_edit_read).performClick();
        // Confirming with nothing ticked only shows a toast; nothing is sent.
        assertEquals("请选择相关内容", ShadowToast.getTextOfLatestToast());

        messages.findViewById(R.id.bt_fans_check).performClick();
        messages.findViewById(R.id.bt_pinglun_check).performClick();
        messages.findViewById(R.id.tv_edit_read).performClick();
        // Only the two ticked badges must disappear. The flowers badge still reads 1 afterwards,
        // and leaving tick mode hides the checkboxes again.
        waitFor("the ticked kinds cleared", () -> !shown(messages, R.id.self_personal_fans_point)
                && !shown(messages, R.id.self_personal_pinglun_point));
        assertEquals("1", text(messages, R.id.self_personal_flowers_point));
        assertTrue(!shown(messages, R.id.bt_fans_check) && !shown(messages, R.id.ll_show_seleck_all));
        // On the server, the two ticked kinds drop to zero while the unticked kinds keep their
        // seeded counts.
        JSONObject left = unread();
        assertEquals(0, left.getInt("fsnum"));
        assertEquals(0, left.getInt("plnum"));
        assertEquals(1, left.getInt("xhnum"));
        assertEquals(1, left.getInt("xtnum"));
    }

    @Test
    public void markingOnlyLikesAsRead() throws Exception {
        final PersonalMessageActivity messages = openMessages();
        messages.findViewById(R.id.back_next_left).performClick();
        messages.findViewById(R.id.bt_dianzan_check).performClick();
        messages.findViewById(R.id.tv_edit_read).performClick();
        // Ticking a single kind is enough to get past the empty-selection toast, even though that
        // kind has no seeded unread count.
        assertNotEquals("请选择相关内容", ShadowToast.getTextOfLatestToast());
        // The checkbox disappears when the screen leaves tick mode, which is the sign that the
        // request finished.
        waitFor("the likes marked read", () -> !shown(messages, R.id.bt_dianzan_check));
        // Only likes (type 50) went out: the other kinds are still unread.
        assertEquals("2", text(messages, R.id.self_personal_fans_point));
        JSONObject left = unread();
        assertEquals(2, left.getInt("fsnum"));
        assertEquals(2, left.getInt("plnum"));
        assertEquals(1, left.getInt("xhnum"));
        assertEquals(1, left.getInt("xtnum"));
    }

    @Test
    public void selectAllMarksEverythingRead() throws Exception {
        final PersonalMessageActivity messages = openMessages();
        messages.findViewById(R.id.back_next_left).performClick();
        // Select-all ticks every kind at once, so no single checkbox needs to be tapped before
        // confirming.
        messages.findViewById(R.id.activity_edit_select).performClick();
        messages.findViewById(R.id.tv_edit_read).performClick();
        waitFor("every count cleared", () -> !shown(messages, R.id.self_personal_fans_point)
                && !shown(messages, R.id.self_personal_flowers_point) && !shown(messages, R.id.self_personal_system_point));
        JSONObject left = unread();
        // Kinds with no seeded unread count are included as well, so the loop also checks that
        // nothing was left or added for them.
        for (String kind : new String[]{"fsnum", "plnum", "hfnum", "xhnum", "scnum", "zfnum", "xtnum"}) {
            assertEquals(kind, 0, left.getInt(kind));
        }
    }
}
