package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teach mode with video (TeachActivity) for a downloaded MV, from 教你唱 on the sing tab: once the video surface is there both
 * tracks are ready; play runs the first line on the original, a 3-2-1 countdown, the line on the
 * accompaniment; tapping a lyric line jumps there.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest extends SingScreensTestSupport {

    private ActivityController<TeachActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void playsTheVideoLineByLineAndJumpsToATappedLine() throws Exception {
        download(SONGBIE, "video", "送别", "李叔同");
        playable("李叔同-送别", "video", 60000);
        // The video song on the sing tab, as another screen opens it; it loads once its picture's surface is there.
        HomeActivity home = openHome(new Intent(app, HomeActivity.class).putExtra("songId", SONGBIE).putExtra("musicType", "video"));
        created((SurfaceView) home.findViewById(R.id.fragment_video_surface));
        // 教你唱 from the practice modes.
        home.findViewById(R.id.home_fifth).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.teach).performClick();

        controller = Robolectric.buildActivity(TeachActivity.class, nextStarted(home, TeachActivity.class)).setup();
        TeachActivity teach = controller.get();
        ListView lyrics = (ListView) teach.findViewById(R.id.teach_lv);
        TextView total = (TextView) teach.findViewById(R.id.total_tv);
        TextView countDown = (TextView) teach.findViewById(R.id.teach_count_down_tv);
        assertEquals("送别", ((TextView) teach.findViewById(R.id.teach_tvName)).getText().toString());
        assertEquals(4, lyrics.getAdapter().getCount());

        // The video surface appears, as the system reports it; both tracks get ready.
        created((SurfaceView) teach.findViewById(R.id.fragment_sv));
        assertEquals("01:00", total.getText().toString());

        teach.findViewById(R.id.teach_playIv).performClick();
        assertEquals(red(teach), lyricColor(lyrics, 0));
        pass(2300);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertEquals("3", countDown.getText().toString());
        pass(3000);
        assertEquals(View.GONE, countDown.getVisibility());

        // A tapped line plays at once on the original.
        lyrics.getAdapter().getView(2, null, lyrics).performClick();
        assertEquals(red(teach), lyricColor(lyrics, 2));
        assertEquals(teach.getResources().getColor(R.color.white), lyricColor(lyrics, 0));
        pass(2300);
        assertEquals(View.VISIBLE, countDown.getVisibility());
    }

    private static int red(TeachActivity teach) {
        return teach.getResources().getColor(R.color.app_oher_red);
    }
}
