/*
 * Seeds the play history, opens recently played from the song chooser and checks the row order,
 * the intent a tapped row sends to the player, and the batch editor's delete flow down to the
 * database. It relies on SingScreensTestSupport for fromChooser and the song id constants. The
 * same ListView objects are read again after each delete and after the list activity resumes, so
 * the checks show that both screens reload their rows rather than keep old ones.
 */
package com.talrivik.tosing.module.ui.recently;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;
import com.talrivik.tosing.module.ui.sing.SingScreensTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.texts;
import static org.junit.Assert.assertEquals;

/**
 * Recently played (RecentlyIndexActivity) from the song chooser: the play history, newest first,
 * plays from a row; its batch edit (EditPlayedActivity) deletes the ticked entries.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyIndexActivityTest extends SingScreensTestSupport {

    /** A play as the player records it. */
    private static void played(String id, String name, String singer, String type, long time) {
        // Only id, name, singer, type and time vary; the other fields are fixed because these
        // tests check only order, names and ids.
        HistoryDBManager.getHistoryManager().insert(new PlayedHistory(id, name, singer, type, time, null, 1, null, null));
    }

    /** The song names the list's rows show. */
    private static List<String> names(ListView list, int nameId) {
        // getView with a null convertView builds each row straight from the adapter, so the names
        // come from the bound data even though the ListView is never laid out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    @Test
    public void historyIsListedNewestFirstAndBatchEditDeletesTheTickedSongs() throws Exception {
        // Times 1000, 2000 and 3000 make 送别 the newest, so the expected order is 送别, 小星星, 茉莉花.
        played(MOLI, "茉莉花", "江苏民歌", "audio", 1000);
        played(XINGXING, "小星星", "儿歌", "audio", 2000);
        played(SONGBIE, "送别", "李叔同", "video", 3000);

        ActivityController<RecentlyIndexActivity> controller = fromChooser(R.id.choose_tvRecently, RecentlyIndexActivity.class);
        RecentlyIndexActivity recently = controller.get();
        ListView list = (ListView) recently.findViewById(R.id.recently_lv);
        assertEquals(Arrays.asList("送别", "小星星", "茉莉花"), names(list, R.id.item_song_name));

        // Tapping row 2 (茉莉花) sends position 2 and the whole list in the same order, so
        // songs.get(2) is MOLI.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent play = nextStarted(recently, MusicPlayActivity.class);
        assertEquals(2, play.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        List<HotSong> songs = (List<HotSong>) play.getSerializableExtra("songList");
        assertEquals(MOLI, songs.get(2).getId());

        recently.findViewById(R.id.back_next_left).performClick();
        // The editor receives the song ids in the list's order, newest first.
        Intent edit = nextStarted(recently, EditPlayedActivity.class);
        assertEquals(Arrays.asList(SONGBIE, XINGXING, MOLI), edit.getStringArrayListExtra("ids"));
        // The editor is built from the captured intent because Robolectric records started
        // activities without launching them.
        ActivityController<EditPlayedActivity> editController = Robolectric.buildActivity(EditPlayedActivity.class, edit).setup();
        EditPlayedActivity editor = editController.get();
        ListView editList = (ListView) editor.findViewById(R.id.activity_edit_lv);
        assertEquals(3, editList.getAdapter().getCount());

        // Delete with nothing ticked only shows this toast and opens no dialog.
        editor.findViewById(R.id.activity_edit_delete).performClick();
        assertEquals("请选择需要删除播放记录的歌曲", ShadowToast.getTextOfLatestToast());

        // Tick 送别, delete, confirm; then, on the reloaded rows, 茉莉花.
        editList.performItemClick(editList.getAdapter().getView(0, null, editList), 0, 0);
        // With row 0 (送别) ticked, delete asks for confirmation before removing anything.
        editor.findViewById(R.id.activity_edit_delete).performClick();
        assertEquals(true, texts(latestDialog()).contains("确定要删除吗？"));
        clickText(latestDialog(), "确定");
        // The rows reload after the delete, so 茉莉花 moves from index 2 to 1, which is why the next
        // tick uses position 1.
        assertEquals(Arrays.asList("小星星", "茉莉花"), names(editList, R.id.item_recently_name));
        editList.performItemClick(editList.getAdapter().getView(1, null, editList), 1, 1);
        editor.findViewById(R.id.activity_edit_delete).performClick();
        clickText(latestDialog(), "确定");

        assertEquals(Arrays.asList("小星星"), names((ListView) editor.findViewById(R.id.activity_edit_lv), R.id.item_recently_name));
        // The database is checked as well, so the deletes are not only removed from the rows.
        List<PlayedHistory> left = HistoryDBManager.getHistoryManager().queryAll();
        assertEquals(1, left.size());
        assertEquals(XINGXING, left.get(0).getSongId());
        editController.pause().stop().destroy();

        // Back on the list, only the kept song is there.
        controller.pause().resume();
        // The list activity's original ListView shows the deletion after pause and resume, so that
        // screen reloads from the database on resume.
        assertEquals(Arrays.asList("小星星"), names(list, R.id.item_song_name));
        controller.pause().stop().destroy();
    }
}
