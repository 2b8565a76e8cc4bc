/*
 * Each test opens the home screen through SingTabTestSupport, finds a hot-song row's status button
 * and checks its label. Robolectric records a started service instead of running it, so the tests
 * take the recorded intent and build DownloadAllService themselves. They then drive the main
 * looper so the service's broadcasts reach the row. DownloadAllService.isWaiting, the download
 * records and the files in MyFileUtil's folders are shared between tests, so each check reads that
 * state directly instead of trusting the screen alone.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading from the sing tab: a hot song's download button asks first on mobile data, then the row shows
 * waiting, the progress bar and finally the practise button, while DownloadAllService fetches the
 * song's files; without a network it only says so.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSingDownloadTest extends SingTabTestSupport {

    @Test
    public void onMobileDataTheDownloadAsksFirstThenWaitsProgressesAndEnds() throws Exception {
        // The network type is set before the tab opens, so the first tap on the download button
        // meets mobile data and shows the prompt.
        network(ConnectivityManager.TYPE_MOBILE);
        openHome(null);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> list.getAdapter() != null);
        TextView button = row(list, 0).findViewById(R.id.item_hot_song_statue);
        assertEquals("下载", button.getText().toString());

        button.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.wifiDisconnected_notice),
                ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
        // Only confirming with the positive button gives the toast, the waiting label and the
        // service start checked below.
        prompt.findViewById(R.id.btn_pos).performClick();

        assertEquals("《茉莉花》已加入下载列表", ShadowToast.getTextOfLatestToast());
        assertEquals("等待下载", ((TextView) row(list, 0).findViewById(R.id.item_hot_song_statue)).getText().toString());
        // Taking this intent consumes it, so a later getNextStartedService call sees only services
        // started after this point.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadAllService.class.getName(), start.getComponent().getClassName());

        // The service the tab started fetches the files; the row follows its broadcasts.
        Robolectric.buildService(DownloadAllService.class, start).create().startCommand(0, 1);
        DownloadManager dao = DownloadManager.getDownloadManager(app);
        boolean sawProgress = false;
        // At most 300 rounds of 20 ms, about 6 s in all, ending early once the download record for
        // id 2001 is complete.
        for (int i = 0; i < 300 && !dao.isAllDownload("2001", "audio"); i++) {
            // Running the main looper's queue delivers the service's pending broadcasts to the row
            // before it is looked at.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // OR-ing the flag keeps a single sighting: the bar is visible only while the file is
            // coming in and is gone again by the end.
            sawProgress |= row(list, 0).findViewById(R.id.item_hot_song_progress).getVisibility() == View.VISIBLE;
            Thread.sleep(20);
        }
        // The label can change after the loop's last round, so this waits for it.
        waitFor(() -> "演唱".equals(((TextView) row(list, 0).findViewById(R.id.item_hot_song_statue)).getText().toString()));
        assertTrue(sawProgress);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_hot_song_progress).getVisibility());
        assertTrue(new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3").exists());
        assertTrue(new File(MyFileUtil.DIR_KRC, "江苏民歌-茉莉花.krc").exists());

        // Coming back to the tab keeps the song shown as downloaded.
        homeController.pause().resume();
        assertEquals("演唱", ((TextView) row(list, 0).findViewById(R.id.item_hot_song_statue)).getText().toString());
    }

    @Test
    public void aQueuedDownloadCanBeCancelled() throws Exception {
        openHome(null);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> list.getAdapter() != null);
        // On wifi there is no prompt: the first song starts downloading...
        row(list, 0).findViewById(R.id.item_hot_song_statue).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The first request gets start id 1; the second below is sent to this same instance with
        // id 2, so it queues behind the first.
        DownloadAllService service = Robolectric.buildService(DownloadAllService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // ...and the second waits behind it.
        row(list, 1).findViewById(R.id.item_hot_song_statue).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(DownloadAllService.isWaiting("2002", "audio"));
        assertEquals("等待下载", ((TextView) row(list, 1).findViewById(R.id.item_hot_song_statue)).getText().toString());

        // A second tap on a waiting row takes the song out of the queue instead of adding it
        // again.
        row(list, 1).findViewById(R.id.item_hot_song_statue).performClick();

        assertFalse(DownloadAllService.isWaiting("2002", "audio"));
        assertEquals("下载", ((TextView) row(list, 1).findViewById(R.id.item_hot_song_statue)).getText().toString());
        final DownloadManager dao = DownloadManager.getDownloadManager(app);
        // The first song still finishes after the cancel, while the cancelled song's mp3 never
        // appears.
        waitFor(() -> dao.isAllDownload("2001", "audio"));
        assertFalse(new File(MyFileUtil.DIR_MP3, "儿歌-小星星.mp3").exists());
    }

    @Test
    public void withoutANetworkTheDownloadOnlySaysSo() throws Exception {
        openHome(null);
        final ListView list = view(R.id.home_hot_list);
        waitFor(() -> list.getAdapter() != null);
        noNetwork();
        assertEquals(5, BaseApplication.wifiState);
        row(list, 0).findViewById(R.id.item_hot_song_statue).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Null means the tap started no service at all, not just no download.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("下载", ((TextView) row(list, 0).findViewById(R.id.item_hot_song_statue)).getText().toString());
    }
}
