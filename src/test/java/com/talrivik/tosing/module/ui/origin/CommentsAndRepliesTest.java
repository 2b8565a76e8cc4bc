/*
 * Drives the comment and reply screens in Robolectric against the server run by the Backend rule:
 * a comment written from the work detail, the 100-character cap, a comment the server refuses, a
 * comment's reply list with a reply posted from it, and the log-in gate on replying. Robolectric
 * records started activities instead of launching them. The tests therefore take the intent the
 * previous screen started and build the next activity from it. They hand a result back with
 * receiveResult or read it from the activity's shadow. Every test but the last logs a user in
 * first. The helpers read the detail's comment list with its header rows skipped.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.entry.CommentReply;
import com.talrivik.tosing.module.entry.Reply;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a comment on a work (CommentActivity: tags, emoji panel, 100 characters at most),
 * reading a comment's replies (ReplyCommentActivity) and replying (ReplyActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsAndRepliesTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    /** The comment rows of the work detail (its list has the work's header first). */
    private static ListView comments(OriginDetailsActivity detail) {
        return (ListView) detail.findViewById(R.id.list_details_comment);
    }

    private static CommentReply.ResultsBean commentAt(ListView list, int row) {
        // Adapter positions count the header views first, so comment row 0 sits at
        // getHeaderViewsCount(); with one header it is adapter item 1. The cast holds only while
        // the adapter's items are comment beans.
        return (CommentReply.ResultsBean) list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }

    @Test
    public void commentWithATagAndAnEmojiIsPostedAndTheDetailReloads() throws Exception {
        logIn("13800000001");
        // Index 0 is the first card of the hot section, which the seed lists as work 3002.
        OriginDetailsActivity detail = openWork(0).get();   // 3002 送别 by 阿杰
        detail.findViewById(R.id.detail_comment).performClick();
        // The work id reaches the comment screen as the ycId extra; nextStarted hands back the
        // intent the detail started.
        Intent started = nextStarted(detail, CommentActivity.class);
        assertEquals("3002", started.getStringExtra("ycId"));

        // Building from the recorded intent gives CommentActivity exactly the extras the detail
        // sent.
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        assertEquals("评论", ((TextView) comment.findViewById(R.id.center_text)).getText().toString());
        EditText box = (EditText) comment.findViewById(R.id.edit_centent);
        TextView count = (TextView) comment.findViewById(R.id.tv_show_count);

        box.setText("好听");
        // The counter follows the box as text is set and reads length/100: the two characters give
        // 2/100.
        assertEquals("2/100", count.getText().toString());
        // the first preset tag goes in at the cursor (the end)
        ViewGroup tags = (ViewGroup) comment.findViewById(R.id.ll_list_show);
        // The preset tags are laid out as twelve row groups, and the click below hits the first
        // child of the first row.
        assertEquals(12, tags.getChildCount());
        // The cursor is moved to the end so that the tag text lands after the two characters
        // already typed, not in front of them.
        box.setSelection(box.length());
        ((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("好听绕梁三日，余音不绝！", box.getText().toString());

        // the emoji toggle opens the panel; a key puts its emoji in
        View panel = comment.findViewById(R.id.chat_msg_input_box);
        assertEquals(View.GONE, panel.getVisibility());
        comment.findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0).performClick();
        String text = box.getText().toString();
        // The emoji is appended as a single UTF-16 surrogate pair, so the box grows by two chars,
        // not one.
        assertEquals("好听绕梁三日，余音不绝！\uD83D\uDE00", text);

        // On this screen back_next_left is the send button.
        comment.findViewById(R.id.back_next_left).performClick();
        waitFor(comment::isFinishing);
        // Result code 13 is what the detail takes as "a comment was added". Sending also hides the
        // emoji panel again.
        assertEquals(13, shadowOf(comment).getResultCode());
        assertEquals(View.GONE, panel.getVisibility());

        // the detail is told and shows the new comment first
        shadowOf(detail).receiveResult(started, 13, null);
        final ListView list = comments(detail);
        // The work had one comment, so two after posting. The newest is at row 0 and must equal
        // the text captured from the box, emoji included.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2
                && text.equals(commentAt(list, 0).getContent()));
        // The new comment carries the logged-in user's name from BaseApplication.getUser_2().
        assertEquals(BaseApplication.getUser_2().getName(), commentAt(list, 0).getVipName());
    }

    @Test
    public void theCommentBoxTakesAtMostAHundredCharacters() throws Exception {
        logIn("13800000001");
        Intent intent = new Intent(BaseApplication.app, CommentActivity.class)
                .putExtra("ycId", "3002").putExtra("ycVipId", "1003");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText box = (EditText) comment.findViewById(R.id.edit_centent);
        StringBuilder longText = new StringBuilder();
        // This builds 120 characters, twenty more than the box accepts.
        for (int i = 0; i < 120; i++) {
            longText.append('唱');
        }
        box.setText(longText);
        // Setting the text keeps only the first 100 characters and drops the other 20, so the
        // counter stops at 100/100.
        assertEquals(100, box.length());
        assertEquals("100/100", ((TextView) comment.findViewById(R.id.tv_show_count)).getText().toString());
    }

    @Test
    public void aRefusedCommentIsShownAndKeptInTheBox() throws Exception {
        logIn("13800000001");
        // a work that is gone by the time the comment is sent
        Intent intent = new Intent(BaseApplication.app, CommentActivity.class)
                .putExtra("ycId", "3999").putExtra("ycVipId", "1003");
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText box = (EditText) comment.findViewById(R.id.edit_centent);
        box.setText("还在吗");
        comment.findViewById(R.id.back_next_left).performClick();
        waitFor(() -> "作品不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the text stays in the box for another try, and the screen does not
        // finish.
        assertEquals("还在吗", box.getText().toString());
        assertTrue(!comment.isFinishing());
    }

    @Test
    public void repliesOfACommentAndAReplyToIt() throws Exception {
        // A different user logs in from the other tests, so the posted reply is credited to that
        // user's name.
        logIn("13800000003");
        OriginDetailsActivity detail = openWork(2).get();   // 3001 茉莉花 by 小红
        final ListView list = comments(detail);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        // newest first: 4002 (阿杰), then 4001 (小明) with its reply
        assertEquals("4001", commentAt(list, 1).getId());
        // getView builds the row as the list would show it. The same header offset applies as in
        // commentAt.
        View row = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
        // Tapping a comment's text opens its replies for a result, not as a plain start.
        row.findViewById(R.id.tv_content).performClick();
        IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ReplyCommentActivity.class.getName(), started.intent.getComponent().getClassName());

        // The controller is kept so that the reply list can be paused and resumed later on.
        ActivityController<ReplyCommentActivity> repliesController =
                Robolectric.buildActivity(ReplyCommentActivity.class, started.intent).setup();
        ReplyCommentActivity replies = repliesController.get();
        assertEquals("小明", ((TextView) replies.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("唱得真好听！", ((TextView) replies.findViewById(R.id.tv_content)).getText().toString());
        final ListView replyList = (ListView) replies.findViewById(R.id.lv_reply_comment_list);
        // The seeded comment 4001 has one reply, which loads after the screen is set up.
        waitFor(() -> replyList.getAdapter().getCount() == 1);
        assertEquals("谢谢支持！", ((Reply.ResultsBean) replyList.getAdapter().getItem(0)).getContent());
        View replyRow = replyList.getAdapter().getView(0, null, replyList);
        assertEquals("小红", ((TextView) replyRow.findViewById(R.id.tv_name)).getText().toString());

        // On the reply list, back_next_left opens the reply editor for this comment.
        replies.findViewById(R.id.back_next_left).performClick();
        ReplyActivity reply = follow(replies, ReplyActivity.class);
        assertEquals("唱得真好听！", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
        EditText box = (EditText) reply.findViewById(R.id.edit_centent);

        reply.findViewById(R.id.back_next_left).performClick();
        // An empty box is refused with a toast before anything is sent.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

        box.setText("同感");
        assertEquals("2/100", ((TextView) reply.findViewById(R.id.tv_show_count)).getText().toString());
        reply.findViewById(R.id.back_next_left).performClick();
        // A successful reply closes the editor and shows 回复成功.
        waitFor(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        // back on the reply list, page 1 is loaded again
        repliesController.pause().resume();
        waitFor(() -> replyList.getAdapter().getCount() == 2);
        assertEquals("同感", ((Reply.ResultsBean) replyList.getAdapter().getItem(1)).getContent());
        assertEquals("阿杰", ((Reply.ResultsBean) replyList.getAdapter().getItem(1)).getVipName());

        replies.findViewById(R.id.back_last).performClick();
        // Leaving by back_last sets result code 13, which the detail takes as a sign to refresh
        // its comments.
        assertEquals(13, shadowOf(replies).getResultCode());
    }

    @Test
    public void replyingNeedsALogIn() throws Exception {
        // No user is logged in. The extras are the ones the detail passes for comment 4001.
        Intent intent = new Intent(BaseApplication.app, ReplyCommentActivity.class)
                .putExtra("yc_id", "4001").putExtra("yc_name", "小明").putExtra("yc_content", "唱得真好听！")
                .putExtra("yc_times", "2024-05-02 08:00:00").putExtra("yc_imagerurl", "");
        ReplyCommentActivity replies = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
        // runFor(3000) gives the initial reply load time to settle before the reply button is
        // tried.
        runFor(3000);
        replies.findViewById(R.id.back_next_left).performClick();
        assertEquals("请登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog click posted, so that the login screen
        // has been started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        nextStarted(replies, LoginActivityOther.class);
    }
}
