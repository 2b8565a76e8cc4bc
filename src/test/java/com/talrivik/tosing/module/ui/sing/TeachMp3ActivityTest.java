package com.talrivik.tosing.module.ui.sing;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.music_download.Mp3Manager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.texts;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Teach mode with audio (TeachMp3Activity), opened as the sing tab's teach mode opens it with the
 * song's details: on mobile data it asks first, fetches the song into its own table (lyrics,
 * original, accompaniment) with the progress ring showing, then plays line by line: the original,
 * a 3-2-1 countdown, the same line on the accompaniment, then the next line.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachMp3ActivityTest extends SingScreensTestSupport {

    private ActivityController<TeachMp3Activity> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void fetchesTheSongThenTeachesItLineByLine() throws Exception {
        Intent intent = withMoli(TeachMp3Activity.class, 60000);
        network(ConnectivityManager.TYPE_MOBILE);
        controller = Robolectric.buildActivity(TeachMp3Activity.class, intent).setup();
        TeachMp3Activity teach = controller.get();
        View play = teach.findViewById(R.id.teach_playIv);
        View progress = teach.findViewById(R.id.progress_ll);
        TextView line = (TextView) teach.findViewById(R.id.lrc_tv);
        TextView countDown = (TextView) teach.findViewById(R.id.teach_count_down_tv);
        ListView lyrics = (ListView) teach.findViewById(R.id.teach_lv);

        // Not yet in teach mode's own table: play is off, and on mobile data the fetch waits for a yes.
        assertFalse(play.isClickable());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(4, lyrics.getAdapter().getCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(latestDialog()).contains("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？"));
        ((Button) dialog.findViewById(R.id.btn_pos)).performClick();

        Mp3Manager mp3 = Mp3Manager.getManager(app);
        waitFor(() -> mp3.isAllDownload(MOLI, "audio"));
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(play.isClickable());
        SongDetail row = mp3.selectMp3Song(MOLI, "audio");
        assertEquals(new File(MyFileUtil.DIR_MP3, "江苏民歌-茉莉花.mp3").getPath(), row.getOriPath());
        assertEquals(new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3").getPath(), row.getAccPath());
        assertEquals(new File(MyFileUtil.DIR_LRC, "江苏民歌-茉莉花.lrc").getPath(), row.getLrcPath());

        // The first line plays on the original (0.5 s to 2.8 s of the song) ...
        play.performClick();
        pass(150);
        assertEquals("好一朵美丽的茉莉花", line.getText().toString());
        assertEquals(teach.getResources().getColor(R.color.app_oher_red), line.getCurrentTextColor());
        assertEquals(teach.getResources().getColor(R.color.app_oher_red), lyricColor(lyrics, 0));
        // ... then 3, 2, 1 ...
        pass(2300);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("3", countDown.getText().toString());
        assertEquals(teach.getResources().getColor(R.color.white), line.getCurrentTextColor());
        pass(1000);
        assertEquals("2", countDown.getText().toString());
        pass(1000);
        assertEquals("1", countDown.getText().toString());
        // ... then the same line on the accompaniment for the singer ...
        pass(1000);
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals("好一朵美丽的茉莉花", line.getText().toString());
        assertEquals(teach.getResources().getColor(R.color.app_oher_red), line.getCurrentTextColor());
        // ... and then the next line.
        pass(2300);
        assertEquals("芬芳美丽满枝桠", line.getText().toString());
        assertEquals(teach.getResources().getColor(R.color.app_oher_red), lyricColor(lyrics, 1));
        assertEquals(teach.getResources().getColor(R.color.white), lyricColor(lyrics, 0));

        // Pausing stops the line loop where it is.
        play.performClick();
        pass(6000);
        assertEquals("芬芳美丽满枝桠", line.getText().toString());
    }

    @Test
    public void aDamagedAccompanimentIsToldAndNothingPlays() throws Exception {
        Intent intent = withMoli(TeachMp3Activity.class, 60000);
        controller = Robolectric.buildActivity(TeachMp3Activity.class, intent).setup();
        TeachMp3Activity teach = controller.get();
        View play = teach.findViewById(R.id.teach_playIv);
        TextView line = (TextView) teach.findViewById(R.id.lrc_tv);
        Mp3Manager mp3 = Mp3Manager.getManager(app);
        waitFor(() -> mp3.isAllDownload(MOLI, "audio"));
        assertTrue(play.isClickable());

        // The accompaniment on disk can't be read: the screen says so, and no line starts on the original.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(MyFileUtil.DIR_ACCOMPANY, "江苏民歌-茉莉花.mp3").getPath()),
                new IOException("damaged"));
        play.performClick();
        pass(150);
        assertEquals("伴奏文件异常，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals("", line.getText().toString());
    }
}
