package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.StrokeTextView;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.listening.ListenTestSupport;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.WORK_MS;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWorksList;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.row;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A work of mine played in LocalMusicPlayer, opened from the works list: a song shows its
 * cover and the two-line lyric of the song it was sung to; a landscape video goes full screen
 * (LocalMusicFragment's controls); the next work follows at the end; "整视频/MV分享" sends a work
 * to my home page (LocalCommitActivity), or opens my page when it is there already.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicPlayerTest {

    @Rule
    public final ListenTestSupport env = new ListenTestSupport();

    @Before
    public void setUp() {
        LocalWorksSupport.clear();
    }

    /** Taps the named work in the works list and opens the player it asks for. */
    private static ActivityController<LocalMusicPlayer> playFromList(String name) throws Exception {
        LocalMusicIndexActivity index = Robolectric.buildActivity(LocalMusicIndexActivity.class).setup().get();
        ListView list = myWorksList(index);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int position = rowOf(list, R.id.item_mypro_name, name);
        list.performItemClick(row(list, position), position, position);
        Intent open = nextStarted(index, LocalMusicPlayer.class);
        assertEquals(1, open.getIntExtra("tag", 0));
        return Robolectric.buildActivity(LocalMusicPlayer.class, open).setup();
    }

    /** The work's name in the player's top bar. */
    static String name(LocalMusicPlayer p) {
        return text(p.findViewById(R.id.top_control), R.id.activity_local_name);
    }

    @Test
    public void songShowsCoverAndTwoLineLyric() throws Exception {
        myWork("c1", "茉莉花", "0", 90000, true);
        LocalMusicPlayer p = playFromList("茉莉花").get();
        assertEquals("茉莉花", name(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.imgcover_iv).getVisibility());
        // The lyric of 茉莉花 (song 2001) comes from the server, its lines start at 500 and 2800 ms.
        waitFor(() -> new java.io.File(com.talrivik.tosing.module.util.MyFileUtil.DIR_LRC, "江苏民歌-茉莉花.lrc").exists());
        pass(1000);
        StrokeTextView first = p.findViewById(R.id.last_stv);
        StrokeTextView second = p.findViewById(R.id.next_stv);
        waitFor(() -> "好一朵美丽的茉莉花".equals(first.getText().toString()));
        assertEquals("芬芳美丽满枝桠", second.getText().toString());
        assertEquals(p.getResources().getColor(R.color.app_oher_red), first.getCurrentTextColor());
        pass(2500);
        assertEquals("芬芳美丽满枝桠", second.getText().toString());
        assertEquals(p.getResources().getColor(R.color.app_oher_red), second.getCurrentTextColor());
    }

    /** Real bitmaps at the default density (mdpi): the blurred background falls back to tv_mv. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void workWithoutACoverPlaysOnThePlaceholder() throws Exception {
        myWork("c1", "茉莉花", "0", 90000, true);
        ComposeManager.getComposeManager(RuntimeEnvironment.getApplication()).updateCompose("c1", "compose_image", "/no-cover.png");
        assertEquals("茉莉花", name(playFromList("茉莉花").get()));
    }

    @Test
    public void videoGoesFullScreenAndTheNextWorkFollows() throws Exception {
        myWork("c1", "送别", "1", 90000, true);
        myWork("c2", "茉莉花", "0", 90000, true);
        ActivityController<LocalMusicPlayer> controller = playFromList("茉莉花");
        LocalMusicPlayer p = controller.get();
        // The recorded video is 1280x720 (Robolectric's MediaPlayer reports no size of its own).
        MediaPlayer mp = ReflectionHelpers.getField(p, "mediaPlayer");
        ReflectionHelpers.setField(Shadow.extract(mp), "videoWidth", 1280);
        ReflectionHelpers.setField(Shadow.extract(mp), "videoHeight", 720);
        pass(100);
        assertEquals("茉莉花", name(p));

        // At the end of the song the next work in the list plays.
        pass(WORK_MS + 500);
        assertEquals("送别", name(p));
        assertTrue(mp.isPlaying());
        View full = p.findViewById(R.id.local_player_ivMode);
        assertEquals(View.VISIBLE, full.getVisibility());

        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View controls = p.findViewById(R.id.full_control_rl);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.bottom_rl).getVisibility());

        // The full-screen pause button drives the same player.
        p.findViewById(R.id.full_screen_ivPlay).performClick();
        assertTrue(!mp.isPlaying());
        p.findViewById(R.id.full_screen_ivScale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, p.findViewById(R.id.bottom_rl).getVisibility());
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void sendToMyHomePage() throws Exception {
        myWork("c1", "茉莉花", "0", 90000, true);
        myWork("c2", "小星星", "0", 90000, true);
        ComposeManager.getComposeManager(RuntimeEnvironment.getApplication()).updateCompose("c2", "isUpload", "1");

        LocalMusicPlayer p = playFromList("茉莉花").get();
        p.findViewById(R.id.bt_share_all).performClick();
        Intent commit = nextStarted(p, LocalCommitActivity.class);
        assertEquals("c1", ((LocalCompose) commit.getSerializableExtra("LocalCompose")).getCompose_id());

        LocalMusicPlayer uploaded = playFromList("小星星").get();
        uploaded.findViewById(R.id.bt_share_all).performClick();
        assertEquals("已经上传到主页。", ShadowToast.getTextOfLatestToast());
        nextStarted(uploaded, PersonalActivity.class);
    }

    @Test
    public void diyOnAWorkWithoutAStoredLengthSaysItIsTooShort() throws Exception {
        myWork("c1", "茉莉花", "0", 90000, true);
        ComposeManager.getComposeManager(RuntimeEnvironment.getApplication()).updateCompose("c1", "compose_finish", "");
        LocalMusicPlayer p = playFromList("茉莉花").get();
        p.findViewById(R.id.local_diy_tv).performClick();
        assertEquals("您录制的时长未超过1分钟", ShadowToast.getTextOfLatestToast());
    }
}
