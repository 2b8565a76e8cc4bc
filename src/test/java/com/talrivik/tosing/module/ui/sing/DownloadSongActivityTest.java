/*
 * Seeds download state first, then opens the downloads screen from the chooser and checks what it
 * shows. Finished songs come from the shared download helper. A live queue comes from
 * mobileDataDownloadsSongbieAndQueuesXingxing, which leaves one DownloadAllService with 送别 done
 * and 小星星 waiting. The tab lists are found by searching the fragment manager for each fragment's
 * class, and rows are read by building them from the adapter. controller is shared with
 * closeScreens, which runs the downloads screen to destroy after each test; any delete or search
 * screen a test opens is closed by that test.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentDownloaded;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentDownloading;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.texts;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads screen (DownloadSongActivity) reached from the song chooser: the downloaded and
 * downloading tabs, and its menu's batch delete (DeleteDownloadSongActivity) and search of the
 * downloaded songs (SearchLocalSong).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSongActivityTest extends SingScreensTestSupport {

    private ActivityController<DownloadSongActivity> controller;
    private DownloadSongActivity downloads;

    @After
    public void closeScreens() {
        // The null check covers a test that fails before openDownloads sets the controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void openDownloads() throws Exception {
        // fromChooser returns the screen the chooser's download entry opens, as a controller, so a
        // test can pause and resume it later.
        controller = fromChooser(R.id.choose_tvDownload, DownloadSongActivity.class);
        downloads = controller.get();
        pass(100);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the requested class in the manager's list.
        for (Fragment f : downloads.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // An AssertionError rather than null, so a missing tab fails as a test failure naming the
        // fragment class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView downloadedList() {
        // Callers let 100 ms pass after opening the screen or switching tabs before calling this;
        // a fragment whose view is not yet created would make this throw.
        return (ListView) fragment(FragmentDownloaded.class).getView().findViewById(R.id.download_lv);
    }

    /** Opens the menu and taps one of its entries. */
    private void menu(String entry) {
        downloads.findViewById(R.id.back_next).performClick();
        // The popup is taken as the latest one the application showed, so it must be the menu just
        // opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), entry);
        pass(600);
    }

    /** The song name a downloads row shows (the first text; a delete row's name is tv_name). */
    private static String name(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        View name = view.findViewById(R.id.tv_name);
        // Falls back to the row's first text for rows that have no tv_name.
        return name != null ? ((TextView) name).getText().toString() : texts(view).get(0);
    }

    /** On mobile data: 送别 downloads, 小星星 waits behind it and is not started after it. */
    private DownloadAllService mobileDataDownloadsSongbieAndQueuesXingxing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class,
                startIntent(SONGBIE, "video", "送别", "李叔同")).create().startCommand(0, 1).get();
        service.onStartCommand(startIntent(XINGXING, "audio", "小星星", "儿歌"), 0, 2);
        DownloadManager dao = DownloadManager.getDownloadManager(app);
        // Only 送别 is waited for; the caller then finds 小星星 still waiting.
        waitFor(() -> dao.isAllDownload(SONGBIE, "video"));
        return service;
    }

    @Test
    public void tabsShowTheDownloadedSongsAndTheQueueWhereAWaitingSongCanBeCancelled() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        mobileDataDownloadsSongbieAndQueuesXingxing();
        // 小星星 is still waiting when the screen opens.
        assertTrue(DownloadAllService.isWaiting(XINGXING, "audio"));

        openDownloads();
        ViewPager pager = (ViewPager) downloads.findViewById(R.id.vp_data_chang);
        assertEquals("已点歌曲", ((TextView) downloads.findViewById(R.id.center_text)).getText().toString());
        // The downloaded tab is shown first, with 茉莉花 as its first row.
        assertEquals("茉莉花", name(downloadedList(), 0));

        downloads.findViewById(R.id.tv_downloading).performClick();
        // The downloading tab is page 1 and hides the menu button; switching back below shows the
        // button again.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, downloads.findViewById(R.id.back_next).getVisibility());
        // Lets the downloading fragment build its view before its list is read.
        pass(100);
        ListView downloading = (ListView) fragment(FragmentDownloading.class).getView().findViewById(R.id.downloading_lv);
        // The waiting song is the only row: 送别 is done and 茉莉花 was downloaded earlier.
        assertEquals(1, downloading.getAdapter().getCount());
        View row = downloading.getAdapter().getView(0, null, downloading);
        // A queue row reads the name, the format label, the singer, then the state button's text.
        assertEquals(Arrays.asList("小星星", "MP3", "儿歌", "等待下载"), texts(row));

        // Tapping "waiting" takes the song off the queue.
        row.findViewById(R.id.statue_tv).performClick();
        // The row leaves the list at once, with no looper run.
        assertEquals(0, downloading.getAdapter().getCount());
        assertFalse(DownloadAllService.isWaiting(XINGXING, "audio"));

        downloads.findViewById(R.id.tv_downloaded).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.back_next).getVisibility());
    }

    @Test
    public void aSongQueuedWhileTheQueueIsShownGetsAWaitingRow() throws Exception {
        DownloadAllService service = mobileDataDownloadsSongbieAndQueuesXingxing();
        DownloadManager dao = DownloadManager.getDownloadManager(app);

        openDownloads();
        downloads.findViewById(R.id.tv_downloading).performClick();
        pass(100);
        ListView downloading = (ListView) fragment(FragmentDownloading.class).getView().findViewById(R.id.downloading_lv);
        assertEquals(1, downloading.getAdapter().getCount());

        // A song queued now (from a player the screen opened, say) joins the shown queue.
        service.onStartCommand(startIntent(MOLI, "audio", "茉莉花", "江苏民歌"), 0, 3);
        // The new song is added after the existing row in the list already on screen, without
        // reopening the tab.
        assertEquals(2, downloading.getAdapter().getCount());
        assertEquals(Arrays.asList("茉莉花", "MP3", "江苏民歌", "等待下载"),
                texts(downloading.getAdapter().getView(1, null, downloading)));
        waitFor(() -> dao.isAllDownload(XINGXING, "audio"));
    }

    @Test
    public void batchDeleteRemovesTheTickedSongsAndTheirFiles() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        download(XINGXING, "audio", "小星星", "儿歌");
        openDownloads();

        menu("批量删除");
        Intent intent = nextStarted(downloads, DeleteDownloadSongActivity.class);
        ActivityController<DeleteDownloadSongActivity> deleteController =
                Robolectric.buildActivity(DeleteDownloadSongActivity.class, intent).setup();
        DeleteDownloadSongActivity delete = deleteController.get();
        ListView list = (ListView) delete.findViewById(R.id.lv_localmusic_export);
        // Both seeded songs are listed for deletion.
        assertEquals(2, list.getAdapter().getCount());

        delete.findViewById(R.id.back_next_left).performClick();
        // Deleting with nothing ticked only shows a toast and removes nothing.
        assertEquals("请选择需要删除的作品。", ShadowToast.getTextOfLatestToast());

        // Tick 小星星 and delete it.
        int row = "小星星".equals(name(list, 0)) ? 0 : 1;
        View rowView = list.getAdapter().getView(row, null, list);
        ((CheckBox) rowView.findViewById(R.id.bt_check)).performClick();
        // A row bound again, as after a scroll, keeps its tick and the count.
        View rebound = list.getAdapter().getView(row, null, list);
        assertTrue(((CheckBox) rebound.findViewById(R.id.bt_check)).isChecked());
        delete.findViewById(R.id.back_next_left).performClick();
        assertEquals("已成功删除选中的作品。", ShadowToast.getTextOfLatestToast());
        // Only the ticked row goes; 茉莉花 stays.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("茉莉花", name(list, 0));
        DownloadManager dao = DownloadManager.getDownloadManager(app);
        // The DAO entry and all four of 小星星's files (mp3, accompaniment, lrc and krc) are gone,
        // while 茉莉花's entry and mp3 remain.
        assertFalse(dao.isAllDownload(XINGXING, "audio"));
        assertTrue(dao.isAllDownload(MOLI, "audio"));
        assertFalse(new File(MyFileUtil.DIR_MP3, "儿歌-小星星.mp3").exists());
        assertFalse(new File(MyFileUtil.DIR_ACCOMPANY, "儿歌-小星星.mp3").exists());
        assertFalse(new File(MyFileUtil.DIR_LRC, "儿歌-小星星.lrc").exists());
        assertFalse(new File(MyFileUtil.DIR_KRC, "儿歌-小星星.krc").exists());
        assertTrue(new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3").exists());
        // The test closes the delete screen itself, since closeScreens handles only the downloads
        // screen.
        deleteController.pause().stop().destroy();

        // Back on the downloads screen the list is read again.
        controller.pause().resume();
        pass(100);
        // The resume reads the DAO again, so the deleted song is gone from the downloaded tab.
        assertEquals(1, downloadedList().getAdapter().getCount());
    }

    @Test
    public void searchFindsADownloadedSongAndOpensItsCameraScreen() throws Exception {
        download(MOLI, "audio", "茉莉花", "江苏民歌");
        download(XINGXING, "audio", "小星星", "儿歌");
        openDownloads();

        menu("搜索");
        Intent intent = nextStarted(downloads, SearchLocalSong.class);
        // The menu's search entry opens SearchLocalSong with the search extra set to "1".
        assertEquals("1", intent.getStringExtra("search"));
        ActivityController<SearchLocalSong> searchController = Robolectric.buildActivity(SearchLocalSong.class, intent).setup();
        SearchLocalSong search = searchController.get();
        ListView list = (ListView) search.findViewById(R.id.xl_singer_list);

        ((EditText) search.findViewById(R.id.emoji_edit)).setText("星");
        // Setting the text filters the list at once, with no looper run; "星" matches only 小星星.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小星星", name(list, 0));
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_data_show).getVisibility());

        ((EditText) search.findViewById(R.id.emoji_edit)).setText("老虎");
        assertEquals(0, list.getAdapter().getCount());
        // With no match the list is empty and the no-data view shows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_no_data_show).getVisibility());

        ((EditText) search.findViewById(R.id.emoji_edit)).setText("江苏");
        // "江苏" appears only in 茉莉花's singer, not in its name, so the search matches singers as
        // well.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.statue_tv).performClick();
        // The started camera screen is read only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = nextStarted(search, OpenCameraActivity.class);
        assertEquals(MOLI, ((SongDetail) camera.getSerializableExtra("songDetail")).getSongId());
        searchController.pause().stop().destroy();
    }
}
