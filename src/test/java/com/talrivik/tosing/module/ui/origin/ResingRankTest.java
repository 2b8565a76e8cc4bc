/*
 * Drives the cover-ranking screen reached from a work's detail menu under Robolectric. It checks
 * the header, the hot and flower lists and their full-ranking screens, then downloading the song
 * and going on to sing it, including the mobile-data prompt and taking a queued download off the
 * queue. setUp clears the download service's static bean list, resets two static BaseApplication
 * fields and deletes this song's lyric, krc, mp3 and accompaniment files, so each test begins with
 * the song not downloaded. Each test enters through openRank, which returns only once the hot list
 * holds two rows, so later assertions read loaded data.
 */
package com.talrivik.tosing.module.ui.origin;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pullUp;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Who sang this song (ResingRankActivity, from the detail's menu) with its hot and flower
 * rankings (HotRankActivity, FlowerRankActivity); downloading the song there and singing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResingRankTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();
    /**
     * The Robolectric application, used to read the latest popup window and the next started
     * service, and to grant permissions.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The bean list is static, so entries queued by an earlier test would still be present
        // here without this clear.
        DownloadAllService.getBeanList().clear();
        // Static fields live as long as the JVM, so both are set to fixed values before each test
        // rather than inherited from the previous one.
        BaseApplication.isStop = false;
        BaseApplication.isNoticeOnce = 0;
        for (File dir : new File[]{MyFileUtil.DIR_LRC, MyFileUtil.DIR_KRC, MyFileUtil.DIR_MP3, MyFileUtil.DIR_ACCOMPANY}) {
            // The file name is "<singer>-<song>" plus .lrc in the lyric directory, .krc in the krc
            // directory and .mp3 in the mp3 and accompaniment directories; delete returns false
            // for an absent file, which is ignored, and the missing files give the "下载歌曲" state
            // the download tests expect.
            new File(dir, "江苏民歌-茉莉花" + (dir == MyFileUtil.DIR_LRC ? ".lrc" : dir == MyFileUtil.DIR_KRC ? ".krc" : ".mp3")).delete();
        }
    }

    @After
    public void tearDown() {
        // Clears the static queue again so a download left waiting by the last test does not reach
        // other test classes.
        DownloadAllService.getBeanList().clear();
    }

    /** Work 3001 (茉莉花, song 2001) → the detail's menu → "翻唱排行", loaded. */
    private ResingRankActivity openRank() throws Exception {
        // openWork(2) is the fixture's third work; its detail menu leads to the ranking for song
        // 2001.
        OriginDetailsActivity detail = openWork(2).get();
        // This view opens a PopupWindow rather than a dialog, so it is fetched from the
        // application shadow on the next line.
        detail.findViewById(R.id.tv_whistle_blowing).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.part).performClick();
        // nextStarted returns the Intent the detail activity started; the ranking is then built
        // from that same Intent so it receives the songId extra checked next.
        Intent next = nextStarted(detail, ResingRankActivity.class);
        assertEquals("2001", next.getStringExtra("songId"));
        final ResingRankActivity rank = Robolectric.buildActivity(ResingRankActivity.class, next).setup().get();
        final ListView hot = (ListView) rank.findViewById(R.id.hot_lv);
        // The adapter is set only once data arrives, so both the null check and the count of two
        // covers are needed before any row is read.
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2);
        return rank;
    }

    private static String rowUser(ListView list, int position) {
        // Builds a fresh row view with a null convertView and reads the TextView with id songName,
        // which in these rows holds the rank and user name such as "1.阿杰".
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.songName)).getText().toString();
    }

    @Test
    public void theSongsCoversByPlaysAndByFlowers() throws Exception {
        ResingRankActivity rank = openRank();
        // The header sentence counts the covers, two here, matching the two hot rows.
        assertEquals("有2人唱了这首歌", ((TextView) rank.findViewById(R.id.center_text)).getText().toString());
        assertEquals("茉莉花", ((TextView) rank.findViewById(R.id.songName)).getText().toString());
        assertEquals("江苏民歌", ((TextView) rank.findViewById(R.id.singerName)).getText().toString());
        assertEquals(View.GONE, rank.findViewById(R.id.mv_tag).getVisibility());
        // 3005 (阿杰) is played most, 3001 (小红) has the flowers
        ListView hot = (ListView) rank.findViewById(R.id.hot_lv);
        ListView flowers = (ListView) rank.findViewById(R.id.flower_lv);
        // The hot list ranks by plays and the flower list by flowers, so the same user can head
        // one list and be second in the other.
        assertEquals("1.阿杰", rowUser(hot, 0));
        assertEquals("2.小红", rowUser(hot, 1));
        assertEquals("1.小红", rowUser(flowers, 0));

        // a row opens that work, its avatar the singer's homepage
        hot.getAdapter().getView(0, null, hot).performClick();
        Intent work = nextStarted(rank, OriginDetailsActivity.class);
        // The detail intent carries the whole id list plus an index under the key "postion"; the
        // opened work is ids[postion], 3005 for the top hot row.
        assertEquals("3005", work.getStringArrayListExtra("ids").get(work.getIntExtra("postion", -1)));
        // Only the avatar inside the row opens the homepage; the row itself opens the work, as
        // shown just above.
        flowers.getAdapter().getView(0, null, flowers).findViewById(R.id.icon_iv).performClick();
        Intent home = nextStarted(rank, HisHomeActivity.class);
        // The top flower row's user has id 1002.
        assertEquals("1002", home.getStringExtra("hisId"));

        rank.findViewById(R.id.hot_more_tv).performClick();
        HotRankActivity hotRank = follow(rank, HotRankActivity.class);
        final ListView hotAll = (ListView) hotRank.findViewById(R.id.hot_lv);
        waitFor(() -> hotAll.getAdapter() != null && hotAll.getAdapter().getCount() == 2);
        assertEquals("热听排名", ((TextView) hotRank.findViewById(R.id.center_text)).getText().toString());
        assertEquals("1.阿杰", rowUser(hotAll, 0));
        // Pulling up asks for a further page; after 3000 ms the server has returned none, which
        // the "no more data" toast reports.
        pullUp(hotAll);
        runFor(3000);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        rank.findViewById(R.id.flower_more_tv).performClick();
        FlowerRankActivity flowerRank = follow(rank, FlowerRankActivity.class);
        // The flower ranking reuses the hot_lv list id.
        final ListView flowerAll = (ListView) flowerRank.findViewById(R.id.hot_lv);
        waitFor(() -> flowerAll.getAdapter() != null && flowerAll.getAdapter().getCount() == 2);
        assertEquals("鲜花排名", ((TextView) flowerRank.findViewById(R.id.center_text)).getText().toString());
        assertEquals("1.小红", rowUser(flowerAll, 0));
        // The top flower row shows its flower count, 9.
        assertEquals("9", ((TextView) flowerAll.getAdapter().getView(0, null, flowerAll)
                .findViewById(R.id.tv_flower_count)).getText().toString());
    }

    @Test
    public void downloadThenSing() throws Exception {
        ResingRankActivity rank = openRank();
        // The label (id statue_tv) shows "下载歌曲" before a download and "练歌" after one, and is
        // hidden while the progress bar runs.
        TextView state = (TextView) rank.findViewById(R.id.statue_tv);
        assertEquals("下载歌曲", state.getText().toString());

        state.performClick();
        // The click starts DownloadAllService with a Serializable ParameterBean under
        // "parameterBean"; only the song id is checked.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAllService.class.getName(), start.getComponent().getClassName());
        ParameterBean bean = (ParameterBean) start.getSerializableExtra("parameterBean");
        assertEquals("2001", bean.getSongId());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.flikerProgressBar).getVisibility());
        assertEquals(View.GONE, state.getVisibility());

        // Robolectric records started services without running them, so the test creates the
        // service from the captured Intent and delivers it with startId 1.
        Robolectric.buildService(DownloadAllService.class, start).create().startCommand(0, 1);
        final DownloadManager dao = DownloadManager.getDownloadManager(app);
        // Waits both for DownloadManager to record song 2001 as audio and for the label to come
        // back, since the label switches after the record is written.
        waitFor(() -> dao.isAllDownload("2001", "audio") && state.getVisibility() == View.VISIBLE);
        assertEquals("练歌", state.getText().toString());
        // setUp deleted this krc file, so its presence proves this download wrote it.
        assertTrue(new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc").exists());

        // Camera permission is granted before the click that opens the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        state.performClick();
        Intent sing = nextStarted(rank, OpenCameraActivity.class);
        // The singing screen receives a Serializable SongDetail carrying the song name, singer and
        // type "audio".
        SongDetail song = (SongDetail) sing.getSerializableExtra("songDetail");
        assertEquals("茉莉花", song.getSongName());
        assertEquals("江苏民歌", song.getSingerName());
        assertEquals("audio", song.getType());
    }

    @Test
    public void onMobileDataTheDownloadAsksFirstAndCanBeCancelled() throws Exception {
        ResingRankActivity rank = openRank();
        // Switches the reported connection to mobile data, which makes the download ask first.
        network(ConnectivityManager.TYPE_MOBILE);
        TextView state = (TextView) rank.findViewById(R.id.statue_tv);

        // no prompt setting kept: it asks every time
        state.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？",
                ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
        // The negative button starts no service and leaves the label unchanged.
        prompt.findViewById(R.id.btn_neg).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("下载歌曲", state.getText().toString());

        // Asking a second time shows the prompt again, so a refusal is not remembered.
        state.performClick();
        prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_pos).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAllService.class.getName(), start.getComponent().getClassName());

        // queued behind another song's download, the bar takes it off the queue
        Intent other = new Intent(app, DownloadAllService.class).setAction("ACTION_START")
                .putExtra("parameterBean", new ParameterBean("2002", "audio", "小星星", "儿歌", 0));
        // A service started first for song 2002 holds the running slot.
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class, other).create().startCommand(0, 1).get();
        // Delivering song 2001's start to the same service with startId 2 puts it in the waiting
        // queue.
        service.onStartCommand(start, 0, 2);
        assertTrue(DownloadAllService.isWaiting("2001", "audio"));
        // Clicking the progress bar of a waiting download removes it from the queue and brings the
        // label back.
        rank.findViewById(R.id.flikerProgressBar).performClick();
        assertTrue(!DownloadAllService.isWaiting("2001", "audio"));
        assertEquals(View.VISIBLE, state.getVisibility());
        final DownloadManager dao = DownloadManager.getDownloadManager(app);
        // After song 2002 finishes and a further 3000 ms pass, song 2001 was never downloaded and
        // its label still offers the download.
        waitFor(() -> dao.isAllDownload("2002", "audio"));
        runFor(3000);
        assertTrue(!dao.isAllDownload("2001", "audio"));
        assertEquals("下载歌曲", state.getText().toString());
    }
}
