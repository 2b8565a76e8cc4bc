/*
 * Tests the work detail as opened from a card of the originals tab, with the Backend rule serving
 * data and Robolectric standing in for media playback. setUp records every MediaPlayer created, so
 * that player() can reach the detail's own player, and it sets Wi-Fi so no mobile-data prompt
 * appears. It also pauses the Choreographer so frames advance only with the test's clock. Tests
 * move time with pass() and wait with waitFor() for asynchronous loads. tearDown empties the
 * download service's static list, which would otherwise carry over between tests.
 */
package com.talrivik.tosing.module.ui.origin;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.origin.barrage.BarrageView;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.talrivik.tosing.AppSteps.MEDIA_MS;
import static com.talrivik.tosing.AppSteps.drag;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.network;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.request;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openOriginalsTab;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.openWork;
import static com.talrivik.tosing.module.ui.origin.OriginListsFixture.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work detail (OriginDetailsActivity) reached from a card of the originals tab, against the
 * backend stand-in: playback, follow/collect, the share board and its link, singing the song,
 * and the comment list with its barrage. The hot section lists 3002 送别 (video, by 1003),
 * 3005 茉莉花 (by 1003), 3001 茉莉花 (by 1002, two comments), 3004 两只老虎 (video, by 1002),
 * 3003 小星星 (by 1001), 3006 小星星 (by 1003). Native graphics, so that text has a size (the barrage lays its lines out by
 * it), on a phone-sized screen, where the tab's grids show all their cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OriginDetailsActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();
    /**
     * Both lists are filled in creation order by the listener set in setUp and are reset with each
     * test instance.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ShadowMediaPlayer> playerShadows = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric calls this for every MediaPlayer it creates, so the lists record every
        // player the app makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            playerShadows.add(shadow);
        });
        // Wi-Fi keeps the detail from asking before it streams over mobile data, the case tested
        // on its own below.
        network(ConnectivityManager.TYPE_WIFI);
        // Frames (and so the barrage's animations) only as the clock is moved on, not moving it themselves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // The service's bean list is static and outlives the test, so a download queued in one
        // test would still be listed in the next.
        DownloadAllService.getBeanList().clear();
    }

    private static int imageRes(OriginDetailsActivity a, int id) {
        // The shadow gives the resource id the drawable was loaded from, so icons can be compared
        // by id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The detail's own player: the last one made that is not the app-wide one. */
    private MediaPlayer player() {
        // This assumes a player has been made; with none, the index is −1 and get throws.
        return players.get(players.size() - 1);
    }

    @Test
    public void playsPausesSeeksAndSwitchesWorks() throws Exception {
        final OriginDetailsActivity a = openWork(0).get();
        assertEquals("送别", text(a, R.id.center_text));
        assertEquals("送别", text(a, R.id.tv_song_name));
        assertEquals("阿杰", text(a, R.id.tv_singer_name));
        SeekBar seek = (SeekBar) a.findViewById(R.id.activity_save_playSb);
        // The seek bar's range equals the media length in milliseconds.
        assertEquals(MEDIA_MS, seek.getMax());
        CheckBox play = (CheckBox) a.findViewById(R.id.full_screen_ivPlay);
        // Unchecked means playing: the box is checked only while paused.
        assertFalse(play.isChecked());
        assertTrue(player().isPlaying());
        pass(2500);
        // 2.5 s shows as 00:02 because seconds are truncated, and 03:20 is the media length.
        assertEquals("00:02/03:20", text(a, R.id.activity_save_tvCurrent));

        play.performClick();
        assertTrue(play.isChecked());
        assertFalse(player().isPlaying());
        play.performClick();
        assertTrue(player().isPlaying());

        // The user moves the seek bar one step (a twentieth): playback jumps 10 s.
        seek.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        pass(300);
        assertTrue(text(a, R.id.activity_save_tvCurrent), text(a, R.id.activity_save_tvCurrent).startsWith("00:12"));

        a.findViewById(R.id.full_screen_ivNext).performClick();
        // The next card is 3005, by the same author as 3002.
        waitFor(() -> "茉莉花".equals(text(a, R.id.center_text)) && player().isPlaying());
        assertEquals("阿杰", text(a, R.id.tv_singer_name));
        // Back twice from the second work wraps round to the last one.
        a.findViewById(R.id.full_screen_ivLast).performClick();
        waitFor(() -> "送别".equals(text(a, R.id.center_text)));
        a.findViewById(R.id.full_screen_ivLast).performClick();
        waitFor(() -> "小星星".equals(text(a, R.id.center_text)) && player().isPlaying());
    }

    @Test
    public void endOfAWorkPlaysTheNext() throws Exception {
        final OriginDetailsActivity a = openWork(3).get();
        assertEquals("两只老虎", text(a, R.id.center_text));
        // Running the clock through the whole length completes playback, and completion starts the
        // next work, 3003.
        pass(MEDIA_MS);
        waitFor(() -> "小星星".equals(text(a, R.id.center_text)) && player().isPlaying());
    }

    @Test
    public void audioWorkShowsTwoLyricLinesWithTheCurrentOneRed() throws Exception {
        // Index 1 is 3005, an audio work, so the lyric lines are shown instead of video.
        final OriginDetailsActivity a = openWork(1).get();
        assertEquals("茉莉花", text(a, R.id.center_text));
        TextView last = (TextView) a.findViewById(R.id.last_lrcTv);
        TextView next = (TextView) a.findViewById(R.id.next_lrcTv);
        // The lyric file arrives by download; lines are timed with the 500 ms prelude skip added.
        waitFor(() -> "好一朵美丽的茉莉花".equals(last.getText().toString()));
        assertEquals("芬芳美丽满枝桠", next.getText().toString());
        assertEquals(a.getResources().getColor(R.color.app_oher_red), last.getCurrentTextColor());
        // After 2.5 s the highlight moves to the lower line, and the upper line is replaced by the
        // third line.
        pass(2500);
        assertEquals("芬芳美丽满枝桠", next.getText().toString());
        assertEquals("又香又白人人夸", last.getText().toString());
        assertEquals(a.getResources().getColor(R.color.app_oher_red), next.getCurrentTextColor());
    }

    @Test
    public void portraitVideoResizesBySwipesAndATapTogglesTheTopBar() throws Exception {
        // This listener replaces the one from setUp, so playerShadows is not filled in this test.
        // The fields are set by reflection to make the video portrait, 360×640.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            ReflectionHelpers.setField(shadow, "videoWidth", 360);
            ReflectionHelpers.setField(shadow, "videoHeight", 640);
        });
        final OriginDetailsActivity a = openWork(0).get();
        View video = a.findViewById(R.id.fl_sfv_video);
        int width = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, video.getLayoutParams().width);
        // Full width and a height scaled by 640/360: on a 360 px wide screen that would be 640 px.
        assertEquals(width * 640 / 360, video.getLayoutParams().height);

        // Dragging up from y 300 to y 100 halves the size, and dragging back down restores the
        // full width.
        drag(video, 300, 300, 100);
        assertEquals(width / 2, video.getLayoutParams().width);
        assertEquals(width * 640 / 360 / 2, video.getLayoutParams().height);
        drag(video, 100, 100, 300);
        assertEquals(width, video.getLayoutParams().width);

        // The top bar hides itself 3 s after it was shown; a tap brings it back, another hides it.
        final View top = a.findViewById(R.id.origin_other_top);
        // The top bar hides on its own 3 s after it appears.
        waitFor(() -> top.getVisibility() == View.GONE);
        // A drag that starts and ends at the same point counts as a tap.
        drag(video, 200, 200, 200);
        assertEquals(View.VISIBLE, top.getVisibility());
        drag(video, 200, 200, 200);
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void mobileDataPromptDeclinedClosesTheScreen() throws Exception {
        Intent card = tapCard(openOriginalsTab(), R.id.hzts_rebo_music_list, 0);
        // The card is tapped under Wi-Fi, and the network changes before the detail is built, so
        // the detail starts on mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        // The app's wifiState falls to 0 once the network is mobile.
        assertEquals(0, BaseApplication.wifiState);
        OriginDetailsActivity a = Robolectric.buildActivity(OriginDetailsActivity.class, card).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("当前为运营商网络,继续点歌将消耗手机流量，您确定要继续吗？",
                ((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString());
        // Declining the prompt closes the detail instead of playing.
        prompt.findViewById(R.id.btn_neg).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void commentsWithRepliesAndTheBarrage() throws Exception {
        ActivityController<OriginDetailsActivity> first = openWork(2);
        final OriginDetailsActivity a = first.get();
        final ListView list = (ListView) a.findViewById(R.id.list_details_comment);
        // The header row plus the work's two comments, newest first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("声音很甜", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("阿杰", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
        View older = list.getAdapter().getView(2, null, list);
        // A comment row embeds its own list of replies.
        ListView replies = (ListView) older.findViewById(R.id.lv_replylist);
        assertEquals(1, replies.getAdapter().getCount());
        View reply = replies.getAdapter().getView(0, null, replies);
        assertEquals("谢谢支持！", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("小红", ((TextView) reply.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2", text(a, R.id.tv_comment_count));

        // Back, then the barrage over a video work (3002, one comment).
        first.pause().stop().destroy();
        final OriginDetailsActivity video = openWork(0).get();
        TextView button = (TextView) video.findViewById(R.id.tv_close_open_barrage);
        final BarrageView barrage = (BarrageView) video.findViewById(R.id.ll_origin_barrage);
        // The barrage starts hidden, and the button's label names the action it will take, so it
        // reads 弹幕开 while hidden.
        assertEquals("弹幕开", button.getText().toString());
        button.performClick();
        assertEquals("弹幕关", button.getText().toString());
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // With fewer than five comments a bubble sets off every 9 s.
        pass(9500);
        assertTrue(barrage.getChildCount() > 0);
        View bubble = barrage.getChildAt(0);
        assertEquals("听哭了", ((BQMMMessageText) bubble.findViewById(R.id.tv_content)).getText().toString());

        button.performClick();
        assertEquals("弹幕开", button.getText().toString());
        assertEquals(View.GONE, barrage.getVisibility());
    }

    @Test
    public void followAndCollectTheAuthorsWork() throws Exception {
        logIn("13800000001");
        OriginDetailsActivity a = openWork(0).get();
        // The follow icon starts in its not-followed state.
        assertEquals(R.mipmap.origin_details_attention, imageRes(a, R.id.iv_details_attention));

        a.findViewById(R.id.iv_details_attention).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.origin_details_attentioned, imageRes(a, R.id.iv_details_attention));
        a.findViewById(R.id.iv_details_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.origin_details_collected, imageRes(a, R.id.iv_details_collect));

        // Kept on the server: the work opened again shows both.
        OriginDetailsActivity again = openWork(0).get();
        waitFor(() -> imageRes(again, R.id.iv_details_collect) == R.mipmap.origin_details_collected);
        assertEquals(R.mipmap.origin_details_attentioned, imageRes(again, R.id.iv_details_attention));

        again.findViewById(R.id.iv_details_attention).performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.origin_details_attention, imageRes(again, R.id.iv_details_attention));
        again.findViewById(R.id.iv_details_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.origin_details_collect, imageRes(again, R.id.iv_details_collect));
    }

    @Test
    public void ownWorkHasNoFollowButton() throws Exception {
        logIn("13800000001");
        // Index 4 is 3003, by user 1001, who is the user logged in here.
        OriginDetailsActivity a = openWork(4).get();
        assertEquals("小星星", text(a, R.id.center_text));
        View follow = a.findViewById(R.id.iv_details_attention);
        assertEquals(View.GONE, follow.getVisibility());
        // The hidden button still answers a click, with a toast refusing a self-follow.
        follow.performClick();
        assertEquals("不能自己关注自己", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notLoggedInFollowAsksToLogIn() throws Exception {
        // Without a log-in, following opens the app's own alert dialog, not an AlertDialog.
        OriginDetailsActivity a = openWork(0).get();
        a.findViewById(R.id.iv_details_attention).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("未登录", ((TextView) notice.findViewById(R.id.utils_alert_title)).getText().toString());
        notice.findViewById(R.id.utils_alert_positive).performClick();
        nextStarted(a, LoginActivityOther.class);
    }

    @Test
    public void shareBoardCopiesTheLink() throws Exception {
        logIn("13800000001");
        final OriginDetailsActivity a = openWork(0).get();
        // Share opens the board after the permission answer.
        a.findViewById(R.id.detail_share).performClick();
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is granted.
        a.onRequestPermissionsResult(123, asked, new int[asked.length]);
        android.app.AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        pass(100);
        // No failure toast appears for a platform that the board does not offer.
        assertFalse(ShadowToast.showedToast("ALIPAY 分享失败啦"));
        // WeChat, Moments, QQ, QZone, then the two custom buttons.
        assertEquals(6, board.getListView().getAdapter().getCount());
        assertEquals("复制链接", board.getListView().getAdapter().getItem(4).toString());
        shadowOf(board).clickOnItem(4);
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the work's media URL on the server.
        assertEquals(backend.server.baseUrl() + "files/clip.mp4", clip.getText().toString());
    }

    @Test
    public void singThisSongDownloadsItThenOpensTheCamera() throws Exception {
        OriginDetailsActivity a = openWork(2).get();
        TextView tosing = (TextView) a.findViewById(R.id.detail_tosing);
        assertEquals("我要唱", tosing.getText().toString());
        tosing.performClick();
        // The progress bar shows while the song downloads.
        assertEquals(View.VISIBLE, a.findViewById(R.id.flikerProgressBar).getVisibility());

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_START", start.getAction());
        // Robolectric only records the service start, so the test builds the service with that
        // intent and runs startCommand itself to carry out the download.
        Robolectric.buildService(DownloadAllService.class, start).create().startCommand(0, 1);
        final DownloadManager dao = DownloadManager.getDownloadManager(a);
        // The label turns to 开始唱 once the download ends, and the download manager then reports
        // song 2001's audio as complete.
        waitFor(() -> "开始唱".equals(tosing.getText().toString()));
        assertTrue(dao.isAllDownload("2001", "audio"));
        assertEquals(View.GONE, a.findViewById(R.id.flikerProgressBar).getVisibility());

        // Granting the camera permission up front lets the second click open the camera without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tosing.performClick();
        Intent camera = nextStarted(a, OpenCameraActivity.class);
        SongDetail song = (SongDetail) camera.getSerializableExtra("songDetail");
        assertEquals("茉莉花", song.getSongName());
        assertEquals("江苏民歌", song.getSingerName());
        // The detail closes itself after starting the camera screen.
        waitFor(a::isFinishing);
    }

    @Test
    public void singleWorkHasNoNextOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OriginDetailsActivity.class);
        // All three lists hold one entry, so the detail has no next work to move to.
        intent.putStringArrayListExtra("ids", new ArrayList<>(java.util.Collections.singletonList("3001")));
        intent.putStringArrayListExtra("ycvipids", new ArrayList<>(java.util.Collections.singletonList("1002")));
        intent.putStringArrayListExtra("types", new ArrayList<>(java.util.Collections.singletonList("audio")));
        intent.putExtra("postion", 0);
        final OriginDetailsActivity a = Robolectric.buildActivity(OriginDetailsActivity.class, intent).setup().get();
        // The music background hides once the work has loaded.
        waitFor(() -> a.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        a.findViewById(R.id.full_screen_ivNext).performClick();
        assertEquals("当前只有一首作品.", ShadowToast.getTextOfLatestToast());
        assertEquals("茉莉花", text(a, R.id.center_text));
    }

    @Test
    public void workWithAnEmptyPreludeSkipOpens() throws Exception {
        // Uploaded as the upload service sends a take whose begin time is empty: skipPrelude "".
        assertNotNull(request(c -> LocalMusicNet.api_UploadSucceed(BaseApplication.app, "1001", "无前奏", "", "audio", "2002",
                "audio", "80", "files/silence.mp3", null, null, "", "4", "0.01", c)));
        network(ConnectivityManager.TYPE_WIFI);
        // The fresh upload is the first card of the first-publish section, as the title check
        // below shows.
        Intent card = tapCard(openOriginalsTab(), R.id.hzts_shoufa_music_list, 0);
        final OriginDetailsActivity a = Robolectric.buildActivity(OriginDetailsActivity.class, card).setup().get();
        waitFor(() -> a.findViewById(R.id.iv_music_bg).getVisibility() == View.GONE);
        assertEquals("无前奏", text(a, R.id.center_text));
        // The work opens and plays even with an empty prelude skip.
        assertTrue(player().isPlaying());
    }
}
