/*
 * Robolectric tests that drive the local works screen from start to finish. Each test seeds work
 * rows and files through LocalWorksSupport, builds LocalMusicIndexActivity and waits for its lists
 * to load. It then clicks rows or buttons and checks the intents, services, toasts and dialogs
 * that result. The upload test follows one work from its list row through LocalCommitActivity, the
 * started UploadWorkService and the server, then back to the stored ComposeManager row and the
 * row's label. The works tables and folders are shared between tests, so setUp empties them first.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.listening.ListenTestSupport;
import com.talrivik.tosing.module.ui.music_download.downloadservice.UploadWorkService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.post;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.downloadedWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWorksList;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.row;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.rowOf;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local works screen (LocalMusicIndexActivity). Its first page lists my works
 * (FragmentMyPro): works shorter than 60 s cannot be sent, the others go to LocalCommitActivity,
 * which uploads through UploadWorkService with progress and then opens UploadSucceedActivity. Its
 * second page lists downloaded works of others (FragmentFriends), which play when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWorksTest {

    /**
     * Every test here runs inside the same environment rule as the listening tests.
     */
    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @Before
    public void setUp() {
        // List counts such as getCount() == 2 are exact only because works seeded by an earlier
        // test in the same process are removed here first.
        LocalWorksSupport.clear();
    }

    /**
     * setup() takes the activity through its lifecycle so its pages create their lists, but the
     * rows may still be loading, so callers wait for the adapter count.
     */
    private static LocalMusicIndexActivity openLocalWorks() {
        return Robolectric.buildActivity(LocalMusicIndexActivity.class).setup().get();
    }

    @Test
    public void myWorksListRefusesShortWorksAndSendsLongOnesToCommit() throws Exception {
        // 30000 ms is below the 60 s limit that the upload button checks, and 90000 ms is above
        // it.
        myWork("c1", "小星星", "0", 30000, true);
        myWork("c2", "茉莉花", "0", 90000, true);
        // This work is stored without its file, so it should never reach the list.
        myWork("c3", "送别", "1", 90000, false);
        LocalMusicIndexActivity a = openLocalWorks();
        ListView list = myWorksList(a);
        // Three rows were inserted and only two are shown, because the video c3 has no file.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A work whose file is gone leaves the list and the table.
        assertEquals(2, ComposeManager.getComposeManager(a).queryAll().size());
        // Once rows are present, the empty-list text stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.fragment_works_default).getVisibility());

        int shortWork = rowOf(list, R.id.item_mypro_name, "小星星");
        // The stored finish of 30000 ms is shown as minutes and seconds, 00:30.
        assertEquals("00:30", rowText(list, shortWork, R.id.item_mypro_time));
        assertEquals("上传", rowText(list, shortWork, R.id.item_mypro_upload));
        row(list, shortWork).findViewById(R.id.item_mypro_upload).performClick();
        assertEquals("您的作品时长没有超过60秒，请重新录制长一点。", ShadowToast.getTextOfLatestToast());
        // A refused upload must start nothing, so no activity intent has been recorded.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The 90000 ms work passes the length check and goes on to the commit screen.
        row(list, rowOf(list, R.id.item_mypro_name, "茉莉花")).findViewById(R.id.item_mypro_upload).performClick();
        Intent commit = nextStarted(a, LocalCommitActivity.class);
        // The whole LocalCompose travels as a serializable extra, and its id shows which row was
        // sent.
        assertEquals("c2", ((LocalCompose) commit.getSerializableExtra("LocalCompose")).getCompose_id());
    }

    @Test
    public void noWorksShowsTheEmptyText() throws Exception {
        LocalMusicIndexActivity a = openLocalWorks();
        waitFor(() -> a.findViewById(R.id.fragment_works_default).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, myWorksList(a).getVisibility());
    }

    @Test
    public void commitUploadsWithProgressThenShowsUploadSucceeded() throws Exception {
        // Uploading needs a logged-in user, and that user's id comes back later as ycVipId.
        User me = logIn("13800000001");
        myWork("c2", "茉莉花", "0", 90000, true);
        LocalMusicIndexActivity a = openLocalWorks();
        ListView list = myWorksList(a);
        waitFor(() -> list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.item_mypro_upload).performClick();
        LocalCommitActivity commit = follow(a, LocalCommitActivity.class);
        assertEquals("茉莉花", text(commit, R.id.local_commit_name));
        ((TextView) commit.findViewById(R.id.local_commit_remark)).setText("第一次发布");

        // Robolectric only records the started service, so the test builds UploadWorkService
        // itself and hands it the same intent through onStartCommand.
        commit.findViewById(R.id.local_commit_bt).performClick();
        Intent upload = shadowOf(commit).getNextStartedService();
        assertEquals(UploadWorkService.class.getName(), upload.getComponent().getClassName());
        assertEquals("UPLOAD_START", upload.getAction());
        Robolectric.buildService(UploadWorkService.class, upload).create().get().onStartCommand(upload, 0, 1);
        // Started: the commit screen and the works list both show the running upload (taken one
        // main-looper task at a time, before the server's answer is handled).
        TextView percent = commit.findViewById(R.id.local_commit_percent);
        // Runs at most 100 main-looper tasks, one at a time, and stops as soon as the row reads
        // 上传中 0%. Running every queued task at once would also handle the server's answer and skip
        // past the 0% state.
        for (int i = 0; i < 100 && !"上传中 0%".equals(rowText(list, 0, R.id.item_mypro_upload)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Both screens must show the same starting progress: the row and the commit screen's
        // percent text.
        assertEquals("上传中 0%", rowText(list, 0, R.id.item_mypro_upload));
        assertEquals("正在上传 0%", percent.getText().toString());

        // The commit screen finishes itself once the upload is done, and only then is the success
        // page started.
        waitFor(commit::isFinishing);
        Intent succeeded = nextStarted(commit, UploadSucceedActivity.class);
        assertEquals("第一次发布", succeeded.getStringExtra("remark"));
        // The owner id sent on is the logged-in user's id.
        assertEquals(me.getId(), succeeded.getStringExtra("ycVipId"));
        assertEquals("c2", ((LocalCompose) succeeded.getSerializableExtra("LocalCompose")).getCompose_id());
        // The page is told the new work's id on the server, which its share reports.
        JSONObject uploaded = post("yc/ycDetail.do", new JSONObject().put("id", succeeded.getStringExtra("worksId")))
                .getJSONObject("data").getJSONObject("detail");
        // The server's record of the new work has the work's name and the same owner, so the
        // upload really reached the server.
        assertEquals("茉莉花", uploaded.getString("ycName"));
        assertEquals(me.getId(), uploaded.getString("ycVipId"));

        // Only c2 was seeded, so the first stored row is it. isUpload "1" marks it as sent, and
        // the list row switches to 已上传.
        List<LocalCompose> stored = ComposeManager.getComposeManager(a).queryAll();
        assertEquals("1", stored.get(0).getIsUpload());
        assertEquals("已上传", rowText(list, 0, R.id.item_mypro_upload));
    }

    @Test
    public void commitWithoutLogInAsksToLogIn() throws Exception {
        // Logged out, as after "退出登录".
        ((BaseApplication) RuntimeEnvironment.getApplication()).exitLogin();
        // The commit screen is built directly with the work as its extra, as the list would send
        // it.
        LocalCompose work = myWork("c2", "茉莉花", "0", 90000, true);
        LocalCommitActivity commit = Robolectric.buildActivity(LocalCommitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalCommitActivity.class).putExtra("LocalCompose", work))
                .setup().get();
        // Pressing the commit button without a user should ask for a login instead of uploading.
        commit.findViewById(R.id.local_commit_bt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The login prompt is an AlertDialog titled 请登录.
        assertNotNull(dialog);
        assertEquals("请登录", shadowOf(dialog).getTitle().toString());
        // No upload service is started for a guest.
        assertNull(shadowOf(commit).getNextStartedService());
    }

    @Test
    public void downloadedWorksListPlaysAndRefreshes() throws Exception {
        // mvType "4" marks an MP3 and "2" an MV. Work 3004 has no file yet, so the friends list
        // should skip it.
        downloadedWork("3001", "茉莉花", "audio", "4", "2001", true);
        downloadedWork("3002", "送别", "video", "2", "2003", true);
        downloadedWork("3004", "两只老虎", "video", "2", "2004", false);
        LocalMusicIndexActivity a = openLocalWorks();
        a.findViewById(R.id.local_index_tvFriend).performClick();
        // Gives the second page time to be shown before its list is looked up.
        pass(100);
        ListView list = a.findViewById(R.id.friend_song_list);
        // The adapter can be null until the downloaded works are loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        int mv = rowOf(list, R.id.tv_title, "送别");
        // An MV row carries the MV tag, while the MP3 row hides it.
        assertEquals("MV", rowText(list, mv, R.id.adapter_music_tag));
        int mp3 = rowOf(list, R.id.tv_title, "茉莉花");
        assertEquals(View.GONE, row(list, mp3).findViewById(R.id.adapter_music_tag).getVisibility());

        list.performItemClick(row(list, mv), mv, mv);
        Intent open = nextStarted(a, LocalMusicPlayer.class);
        // Tag 2 marks a downloaded work, where the player opened from my works gets tag 1.
        assertEquals(2, open.getIntExtra("tag", 0));
        LocalMusicPlayer player = Robolectric.buildActivity(LocalMusicPlayer.class, open).setup().get();
        pass(1000);
        assertEquals("送别", LocalMusicPlayerTest.name(player));
        // 00:10 comes from WORK_MS, the 10000 ms length that LocalWorksSupport gives every copied
        // file through ShadowMediaPlayer.
        assertEquals("00:10", text(player, R.id.local_player_end));

        // The third work's file arrives; pulling the list down shows it.
        downloadedWork("3004", "两只老虎", "video", "2", "2004", true);
        ((TwinklingRefreshLayout) a.findViewById(R.id.friend_refreshLayout)).startRefresh();
        // 2100 ms lets the pull-down refresh finish and reload. Inserting 3004 again with its file
        // makes the count three.
        pass(2100);
        assertEquals(3, list.getAdapter().getCount());
    }
}
