/*
 * Drives the song chooser through Robolectric: openList opens it and waits for the first page of
 * hot songs. The helpers then read and tap rows by building each row afresh from the list's
 * adapter, so they see the adapter's current state. A download takes two hops. Tapping a row's
 * state button makes the chooser start DownloadAllService with an ACTION_START intent, which
 * Robolectric only records, and the test then builds the service from that intent with runService.
 * The fields choose and list are set by openList, or by hand in the last test, and every row
 * helper reads them, so one of those must run first.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicIndexActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.recently.RecentlyIndexActivity;
import com.talrivik.tosing.module.ui.search.SearchActivity;
import com.talrivik.tosing.module.ui.singermusic.SingerIndexNewActivity;
import com.talrivik.tosing.module.ui.singermusic.SingerListActivity;
import com.talrivik.tosing.module.ui.topmusic.TopIndexActivity;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.texts;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song chooser (ChooseActivity): the hot list and its pages, the ways into the top list,
 * categories, singers, recently played, local works, downloads and search, and downloading a song
 * from a row (mobile-data prompt, waiting, progress, done, cancel, stop) against the backend
 * stand-in and DownloadAllService.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest extends SingScreensTestSupport {

    private ChooseActivity choose;
    private ListView list;

    /** The chooser (点歌 on the sing tab's header) and its hot list. */
    private void openList() throws Exception {
        // openChooser comes from the shared test support; the chooser and its list are kept in
        // fields for the row helpers below.
        choose = openChooser();
        list = (ListView) choose.findViewById(R.id.choose_lv);
        // The first page arrives asynchronously, so this polls until the adapter exists and holds
        // at least one row; without it, song and row would hit a null adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A further 100 ms is let pass after the first rows appear, before any test taps.
        pass(100);
    }

    private HotSong song(int row) {
        // The cast holds because the chooser's adapter items are HotSong objects; row is a list
        // index from 0 to getCount() - 1.
        return (HotSong) list.getAdapter().getItem(row);
    }

    /** The row as the list draws it. */
    private View row(int position) {
        // A null convertView makes the adapter inflate and bind a new row on every call, so a
        // state read here is never a stale view; the row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** What the row's download-state button shows: its text, or "progress" while the bar shows. */
    private String statue(int position) {
        View row = row(position);
        // The progress bar is checked first: while it is visible the state text is not read at
        // all, and a download in flight reports as "progress".
        if (row.findViewById(R.id.item_hot_song_progress).getVisibility() == View.VISIBLE) {
            return "progress";
        }
        return ((TextView) row.findViewById(R.id.item_hot_song_statue)).getText().toString();
    }

    /**
     * Taps the row's download-state button (or its progress bar while it downloads). The chooser
     * acts at once; the main looper is not run, so a running download does not move on meanwhile.
     */
    private void tapStatue(int position) {
        View row = row(position);
        View progress = row.findViewById(R.id.item_hot_song_progress);
        // The same visibility test as statue, so the tap goes to whichever control the row
        // currently shows.
        if (progress.getVisibility() == View.VISIBLE) {
            progress.performClick();
        } else {
            row.findViewById(R.id.item_hot_song_statue).performClick();
        }
    }

    /** Pulls the list up past its end, as a finger does, which asks for the next page. */
    private void pullUp() {
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) choose.findViewById(R.id.twinklingRefreshLayout);
        // The scrollable content is taken as the refresh layout's last child; if the layout's
        // children change order, this cast fails.
        ScrollView scroll = (ScrollView) refresh.getChildAt(refresh.getChildCount() - 1);
        // At the end of the list first (scrollTo jumps there; a smooth scroll would still be running).
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(refresh, 400, 350, 0);
        // The chooser asks for the page 2 s after the pull.
        pass(2100);
    }

    private Intent startedService() {
        // getNextStartedService removes the intent it returns, so each started service can be
        // taken once; with none started it returns null and the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(choose).getNextStartedService();
        assertEquals(DownloadAllService.class.getName(), intent.getComponent().getClassName());
        assertEquals("ACTION_START", intent.getAction());
        return intent;
    }

    /** DownloadAllService handling a start intent the chooser sent, as the system runs it. */
    private DownloadAllService runService(Intent intent) {
        // create() then startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and
        // start id 1; later intents for the same running service are passed to its onStartCommand
        // directly, with ids 2, 3 and on.
        return Robolectric.buildService(DownloadAllService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void hotSongsLoadPageByPageUntilTheLast() throws Exception {
        openList();
        // The first page holds 10 songs, rows 0 to 9; row 9 is 练习曲6, and the names count on by one
        // from there.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("茉莉花", song(0).getName());
        assertTrue(texts(row(0)).containsAll(Arrays.asList("茉莉花", "江苏民歌")));
        assertEquals("练习曲6", song(9).getName());

        pullUp();
        // The second pull adds 6 rows, 10 to 15, which are 练习曲7 to 练习曲12.
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals("练习曲12", song(15).getName());
        assertEquals("下载", statue(15));

        // A third pull finds no more songs: idling the main looper lets the chooser's toast run,
        // and the row count stays at 16.
        pullUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(16, list.getAdapter().getCount());

        // A row plays in the player, which gets every loaded song and starts at the tapped one.
        list.performItemClick(row(12), 12, 12);
        Intent play = nextStarted(choose, MusicPlayActivity.class);
        // The player gets the tapped position and the whole loaded list; row 12 is 练习曲9, three
        // past 练习曲6 at row 9.
        assertEquals(12, play.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        List<HotSong> songs = (List<HotSong>) play.getSerializableExtra("songList");
        assertEquals(16, songs.size());
        assertEquals("练习曲9", songs.get(12).getName());
    }

    @Test
    public void entriesOpenTheTopListCategoriesSingersAndTheOtherScreens() throws Exception {
        openList();

        choose.findViewById(R.id.choose_tvTop).performClick();
        // follow returns the screen the tap opened as a running activity, so its own list can be
        // waited on.
        TopIndexActivity top = follow(choose, TopIndexActivity.class);
        ListView topList = (ListView) top.findViewById(R.id.song_lv);
        waitFor(() -> topList.getAdapter().getCount() == 10);
        List<String> first = texts(topList.getAdapter().getView(0, null, topList));
        // A top-list row reads, in order: the rank 1, the name, the "MP3" label and the singer.
        assertEquals(Arrays.asList("1", "茉莉花", "MP3", "江苏民歌"), first);

        choose.findViewById(R.id.choose_tvType).performClick();
        TypeIndexActivity type = follow(choose, TypeIndexActivity.class);
        GridView types = (GridView) type.findViewById(R.id.type_gv);
        ListView typeSongs = (ListView) type.findViewById(R.id.song_lv);
        // The category grid and the first category's songs both load asynchronously; the first
        // category starts with one song.
        waitFor(() -> types.getAdapter() != null && typeSongs.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("民歌", "儿歌", "经典", "练习"),
                Arrays.asList(types.getAdapter().getItem(0), types.getAdapter().getItem(1),
                        types.getAdapter().getItem(2), types.getAdapter().getItem(3)));
        assertEquals("茉莉花", ((HotSong) typeSongs.getAdapter().getItem(0)).getName());
        // Tapping the second category reloads the song list with that category's two songs.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        waitFor(() -> typeSongs.getAdapter().getCount() == 2);
        assertEquals("小星星", ((HotSong) typeSongs.getAdapter().getItem(0)).getName());
        assertEquals("两只老虎", ((HotSong) typeSongs.getAdapter().getItem(1)).getName());

        choose.findViewById(R.id.choose_tvSinger).performClick();
        SingerIndexNewActivity singers = follow(choose, SingerIndexNewActivity.class);
        ListView singerList = (ListView) singers.findViewById(R.id.singer_lv);
        waitFor(() -> singerList.getAdapter() != null);
        assertEquals(4, singerList.getAdapter().getCount());
        // Row 1 shows the singer's name and a song count; the SingerListActivity built from its
        // intent below lists those same 2 songs.
        assertEquals(Arrays.asList("儿歌", "2首"), texts(singerList.getAdapter().getView(1, null, singerList)));
        singerList.performItemClick(singerList.getAdapter().getView(1, null, singerList), 1, 1);
        Intent singerIntent = nextStarted(singers, SingerListActivity.class);
        assertEquals("儿歌", singerIntent.getStringExtra("singerName"));
        SingerListActivity singer = Robolectric.buildActivity(SingerListActivity.class, singerIntent).setup().get();
        ListView singerSongs = (ListView) singer.findViewById(R.id.song_lv);
        waitFor(() -> singerSongs.getAdapter().getCount() == 2);

        // The remaining entries are only checked for the screen they start; those screens are not
        // built.
        choose.findViewById(R.id.choose_tvRecently).performClick();
        nextStarted(choose, RecentlyIndexActivity.class);
        choose.findViewById(R.id.choose_tvLocal).performClick();
        nextStarted(choose, LocalMusicIndexActivity.class);
        choose.findViewById(R.id.choose_tvDownload).performClick();
        nextStarted(choose, DownloadSongActivity.class);
        choose.findViewById(R.id.choose_top_rl).performClick();
        nextStarted(choose, SearchActivity.class);
    }

    @Test
    public void downloadingARowGoesFromWaitingToProgressToDone() throws Exception {
        openList();
        assertEquals("下载", statue(0));

        tapStatue(0);
        assertEquals("《茉莉花》已准备下载，请稍后", ShadowToast.getTextOfLatestToast());
        // The row switches to the waiting label at once, before the service has run.
        assertEquals("等待下载", statue(0));
        Intent start = startedService();
        // The ParameterBean carries the row's list position, 0 here.
        assertEquals(0, ((ParameterBean) start.getSerializableExtra("parameterBean")).getPosition());

        // Only now does DownloadAllService handle the intent; until this line the download has not
        // begun.
        runService(start);
        // The service's first broadcast (0 %) turns the row into a progress bar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("progress", statue(0));

        DownloadManager dao = DownloadManager.getDownloadManager(app);
        // The download runs off the main thread, so this polls the DAO until every part of the
        // audio download is recorded.
        waitFor(() -> dao.isAllDownload(MOLI, "audio"));
        assertEquals("演唱", statue(0));
        // Each file is named singer-name: the song mp3, the accompaniment mp3 and the krc lyrics,
        // each in its own directory.
        assertTrue(new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3").exists());
        assertTrue(new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3").exists());
        assertTrue(new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc").exists());

        // The downloaded row opens the camera screen with the song.
        tapStatue(0);
        Intent camera = nextStarted(choose, OpenCameraActivity.class);
        SongDetail detail = (SongDetail) camera.getSerializableExtra("songDetail");
        assertEquals(MOLI, detail.getSongId());
        // The accompaniment path in the passed details is the file written to DIR_ACCOMPANY.
        assertEquals(new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3").getPath(), detail.getAccPath());
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersYes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Fails here if network() left BaseApplication.wifiState at 4 or 5, so a missing prompt
        // below is not blamed on the chooser.
        assertTrue(BaseApplication.wifiState != 4 && BaseApplication.wifiState != 5);
        openList();

        tapStatue(1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(latestDialog()).contains("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？"));
        // No service has been started while the dialog is open; the download waits on the user's
        // answer.
        assertNull(shadowOf(choose).getNextStartedService());

        ((Button) dialog.findViewById(R.id.btn_pos)).performClick();
        // Idling runs the work the yes button posted, including the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("《小星星》已准备下载，请稍后", ShadowToast.getTextOfLatestToast());
        assertEquals("等待下载", statue(1));
        // Row 1 is 小星星, and the intent is checked for its song id rather than its position.
        assertEquals(XINGXING, ((ParameterBean) startedService().getSerializableExtra("parameterBean")).getSongId());
    }

    @Test
    public void aQueuedSongCanBeCancelledAndARunningOneStopped() throws Exception {
        openList();
        DownloadManager dao = DownloadManager.getDownloadManager(app);

        tapStatue(0);
        // The first song's service is built and left running; the second song's intent goes to
        // this same instance below.
        DownloadAllService service = runService(startedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("progress", statue(0));

        // A second song queues behind the running one; tapping "waiting" takes it off the queue.
        tapStatue(1);
        // Delivered as a second command, start id 2, while the first download runs, which queues
        // 小星星 behind it.
        service.onStartCommand(startedService(), 0, 2);
        assertTrue(DownloadAllService.isWaiting(XINGXING, "audio"));
        assertEquals("等待下载", statue(1));
        // A second tap on the waiting button takes the song off the queue at once, with no looper
        // run.
        tapStatue(1);
        assertFalse(DownloadAllService.isWaiting(XINGXING, "audio"));
        assertEquals("下载", statue(1));

        // Tapping the running song's progress bar stops it before its files are written.
        tapStatue(0);
        // The stop is a static flag on BaseApplication; the running download has to notice it.
        assertTrue(BaseApplication.isStop);
        assertEquals("下载", statue(0));
        // Forty rounds of idling with 50 ms sleeps give the background download about two seconds
        // to act on the stop; the row must still read 下载 afterwards.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("下载", statue(0));
        // Neither song is complete and none of their files exists, for the stopped song or the
        // cancelled one.
        assertFalse(dao.isAllDownload(MOLI, "audio"));
        assertFalse(dao.isAllDownload(XINGXING, "audio"));
        assertFalse(new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3").exists());
        assertFalse(new File(MyFileUtil.DIR_LRC, "儿歌-小星星.lrc").exists());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        openList();
        String serverUrl = NetInterface.SERVER_URL;
        // SERVER_URL is static, so this change holds for every request until it is set back.
        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        // The next page asked for while the server can't be reached.
        pullUp();
        // One second is let run so the failing request ends before the count is checked.
        runFor(1000);
        assertEquals(10, list.getAdapter().getCount());

        NetInterface.SERVER_URL = serverUrl;
        pullUp();
        waitFor(() -> list.getAdapter().getCount() == 16);
        // Row 10 is 练习曲7, the first song of page two: the failed pull did not move the page on, or
        // this pull would have asked for page three and found nothing.
        assertEquals("练习曲7", song(10).getName());
    }

    @Test
    public void aLoadMoreAfterTheFirstPageFailedWithNothingSavedShowsItsSongs() throws Exception {
        HomeActivity home = openHome(new Intent(app, HomeActivity.class));
        // The chooser opens while the server can't be reached, and no first page was saved before.
        SharedPrefManager.getInstance().CacheApiHotmusic("");
        String serverUrl = NetInterface.SERVER_URL;
        NetInterface.SERVER_URL = "http://127.0.0.1:1/tsAPI/";
        home.findViewById(R.id.choose_song_tv).performClick();
        // Built by hand instead of with openList, because openList would wait for rows that never
        // come.
        chooser = Robolectric.buildActivity(ChooseActivity.class, nextStarted(home, ChooseActivity.class)).setup();
        choose = chooser.get();
        list = (ListView) choose.findViewById(R.id.choose_lv);
        runFor(1000);
        // With no first page and none saved, the adapter is never set.
        assertNull(list.getAdapter());

        NetInterface.SERVER_URL = serverUrl;
        // The pull is made with the server back, while the chooser still has no list.
        pullUp();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // The six songs are page two's, 练习曲7 to 练习曲12, so the load after the failed first page
        // asked for page two.
        assertEquals("练习曲7", song(0).getName());
        assertEquals("下载", statue(0));
    }
}
