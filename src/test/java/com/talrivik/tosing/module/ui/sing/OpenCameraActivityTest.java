/*
 * Each test records against a fresh OpenCameraActivity. openCameraScreen builds it with withMoli's
 * extras for 茉莉花 and a 30000 ms total, which is the 00:30 in the timer and the TotalTime passed
 * on; closeScreen destroys it. created() reports the preview surface so the screen can start its
 * camera preview. The tests then tap start_iv once to begin a take and again to end it, letting
 * time run with pass. The take's length decides the outcome: 16.2 s opens SavePracticeActivity as
 * a video, and 5 s is refused with a toast.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.practicesinging.SavePracticeActivity;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording with the camera (OpenCameraActivity), opened with a downloaded song's details as the
 * song lists open it: the preview starts with the surface; a take runs the accompaniment and the
 * camera recorder with its timer; one of 15 s or more goes to the save screen as a video, a
 * shorter one is refused; "录歌" switches to the audio recording screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCameraActivityTest extends SingScreensTestSupport {

    private ActivityController<OpenCameraActivity> controller;
    private OpenCameraActivity camera;

    @Before
    public void openCameraScreen() throws Exception {
        controller = Robolectric.buildActivity(OpenCameraActivity.class, withMoli(OpenCameraActivity.class, 30000)).setup();
        camera = controller.get();
        // The preview surface appears, as the system reports it.
        created((SurfaceView) camera.findViewById(R.id.camera_sv));
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    private String time() {
        return ((TextView) camera.findViewById(R.id.time_tv)).getText().toString();
    }

    @Test
    public void aTakeOfFifteenSecondsOrMoreGoesToTheSaveScreenAsAVideo() {
        assertEquals("茉莉花", ((TextView) camera.findViewById(R.id.song_name_tv)).getText().toString());
        // The camera is read from the activity's private field named camera; renaming that field
        // breaks this test.
        Camera opened = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(opened).isPreviewing());

        camera.findViewById(R.id.start_iv).performClick();
        pass(10);
        assertEquals("录制00:00/00:30", time());
        // During a take the camera is unlocked, which MediaRecorder needs before it can use the
        // camera.
        assertFalse(shadowOf(opened).isLocked());
        // 16.2 s takes the recording past the 15 s floor; the timer shows whole seconds, 00:16.
        pass(16200);
        assertEquals("录制00:16/00:30", time());

        camera.findViewById(R.id.start_iv).performClick();
        Intent save = nextStarted(camera, SavePracticeActivity.class);
        assertEquals("video", save.getStringExtra("recordType"));
        assertEquals(new File(MyFileUtil.DIR_RECORDER, "camera.mp4").getPath(), save.getStringExtra("recordUrl"));
        // The end time is at least 16000 ms because the take ran for 16.2 s.
        assertTrue(save.getIntExtra("endReordTime", 0) >= 16000);
        assertEquals(30000, save.getIntExtra("TotalTime", 0));
        assertEquals(480, save.getIntExtra("videoHeight", 0));
        assertEquals(MOLI, ((SongDetail) save.getSerializableExtra("songDetail")).getSongId());
        // Ending the take clears the timer text.
        assertEquals("", time());
    }

    @Test
    public void aShortTakeIsRefusedAndRecordSongSwitchesToAudio() {
        camera.findViewById(R.id.start_iv).performClick();
        pass(5000);
        camera.findViewById(R.id.start_iv).performClick();
        // 5 s is under the 15 s floor: a toast, and no screen is started.
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());

        camera.findViewById(R.id.record_song_tv).performClick();
        Intent audio = nextStarted(camera, RecordSongActivity.class);
        assertEquals(MOLI, ((SongDetail) audio.getSerializableExtra("songDetail")).getSongId());
    }

    @Test
    public void practiseOpensTheSongOnTheSingTab() throws Exception {
        clickText(camera.getWindow().getDecorView(), "练歌");
        HomeActivity home = openHome(nextStarted(camera, HomeActivity.class));
        // The home screen's title joins the song name and the singer with "--".
        assertEquals("茉莉花--江苏民歌", ((TextView) home.findViewById(R.id.home_name)).getText().toString());
        assertEquals(1, BaseApplication.state);
    }
}
