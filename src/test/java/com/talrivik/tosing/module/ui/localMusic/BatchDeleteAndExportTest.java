/*
 * Covers the menu of the local works screen and the screens it opens. Before each test,
 * LocalWorksSupport.clear empties the works, and myWork or downloadedWork then seed database rows
 * with their files. openLocalWorks builds the index screen, and menu opens the popup, taps an item
 * by label and returns the screen it started. The tests tick rows and press back_next_left, then
 * check the toast, the files on disk, the ComposeManager or WorksManager rows left, and whether
 * the screen finished. A partial delete keeps the screen open, while deleting everything closes
 * it. Export copies the ticked works to external storage and clears them from the export list, but
 * leaves their database rows.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.ui.sing.SearchLocalMySong;
import com.talrivik.tosing.module.ui.sing.SearchLocalOtherSong;
import com.talrivik.tosing.module.util.MyFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.downloadedWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.myWork;
import static com.talrivik.tosing.module.ui.localMusic.LocalWorksSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local works screen's menu (PopUpChooseMyUtils on my works: 批量删除 / 导出 / 搜索;
 * PopUpChooseOtherUtils on downloaded works: 批量删除 / 搜索) and the screens it opens: batch
 * delete of my works (DelectMyProActivity) and of downloaded works (DelectOtherProActivity), and
 * export of my works to external storage (ExportProActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDeleteAndExportTest {

    /**
     * Set by openLocalWorks. menu reads it, so openLocalWorks must run before any menu call.
     */
    private LocalMusicIndexActivity index;

    @Before
    public void setUp() {
        LocalWorksSupport.clear();
    }

    private void openLocalWorks() {
        index = Robolectric.buildActivity(LocalMusicIndexActivity.class).setup().get();
        // A short run of simulated time lets the index load its lists before anything is clicked.
        pass(200);
    }

    /** Opens the menu and taps its item labelled label: the screen it opens, checked to be screen. */
    private <T extends Activity> T menu(String label, Class<T> screen) {
        index.findViewById(R.id.back_next).performClick();
        // The popup is taken from the application shadow's latest popup window, so it must be the
        // one back_next just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), label);
        assertFalse(popup.isShowing());
        pass(600);
        // After 600 ms of simulated time the menu button is expected to be enabled again.
        assertTrue(index.findViewById(R.id.back_next).isEnabled());
        return follow(index, screen);
    }

    /**
     * The row view comes from LocalWorksSupport.row, and its checkbox is clicked as a user would
     * tick it.
     */
    private static void tick(ListView list, int position) {
        ((CheckBox) row(list, position).findViewById(R.id.bt_check)).performClick();
    }

    @Test
    public void batchDeleteMyWorks() throws Exception {
        // The first work is kept so its file can be checked after it is deleted.
        LocalCompose first = myWork("c1", "小星星", "0", 90000, true);
        myWork("c2", "茉莉花", "0", 90000, true);
        myWork("c3", "送别", "1", 90000, true);
        openLocalWorks();
        DelectMyProActivity delete = menu("批量删除", DelectMyProActivity.class);
        pass(200);
        ListView list = delete.findViewById(R.id.lv_localmusic_export);
        // One row per seeded work gives 3.
        assertEquals(3, list.getAdapter().getCount());

        delete.findViewById(R.id.back_next_left).performClick();
        // With nothing ticked the screen only shows a prompt and deletes nothing.
        assertEquals("请选择需要删除的作品。", ShadowToast.getTextOfLatestToast());

        // Newest first: 送别, 茉莉花, 小星星.
        tick(list, 2);
        // Row 2 is 小星星, the oldest work and the one kept as first. Its file is therefore the one
        // expected to be gone.
        delete.findViewById(R.id.back_next_left).performClick();
        assertEquals("已成功删除选中的作品。", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(first.getCompose_file()).exists());
        // One of three is removed: the database and the list both hold 2, and the screen stays
        // open.
        assertEquals(2, ComposeManager.getComposeManager(delete).queryAll().size());
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(delete.isFinishing());

        CheckBox all = delete.findViewById(R.id.bt_check_all);
        all.performClick();
        // Once all rows are ticked, the check-all box's label turns to 取消.
        assertEquals("取消", all.getText().toString());
        delete.findViewById(R.id.back_next_left).performClick();
        assertEquals(0, ComposeManager.getComposeManager(delete).queryAll().size());
        // Deleting every remaining work finishes the screen.
        assertTrue(delete.isFinishing());
    }

    @Test
    public void batchDeleteDownloadedWorks() throws Exception {
        downloadedWork("3001", "茉莉花", "audio", "4", "2001", true);
        downloadedWork("3002", "送别", "video", "2", "2003", true);
        openLocalWorks();
        // Switching to the downloaded tab makes the menu open DelectOtherProActivity instead of
        // DelectMyProActivity.
        index.findViewById(R.id.local_index_tvFriend).performClick();
        DelectOtherProActivity delete = menu("批量删除", DelectOtherProActivity.class);
        ListView list = delete.findViewById(R.id.lv_localmusic_export);
        assertEquals(2, list.getAdapter().getCount());

        ((CheckBox) delete.findViewById(R.id.bt_check_all)).performClick();
        delete.findViewById(R.id.back_next_left).performClick();
        assertEquals("已成功删除选中的作品。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, WorksManager.getWorksManager(delete).queryAllWorks().size());
        // Downloaded files are named by work id, with .mp3 for the audio work and .mp4 for the
        // video one.
        assertFalse(new File(MyFileUtil.DIR_WORK, "3001.mp3").exists());
        assertFalse(new File(MyFileUtil.DIR_WORK, "3002.mp4").exists());
        assertTrue(delete.isFinishing());
    }

    @Test
    public void exportMyWorks() throws Exception {
        myWork("c1", "小星星", "0", 90000, true);
        myWork("c2", "送别", "1", 90000, true);
        openLocalWorks();
        ExportProActivity export = menu("导出", ExportProActivity.class);
        pass(200);
        ListView list = export.findViewById(R.id.lv_localmusic_export);
        assertEquals(2, list.getAdapter().getCount());

        ((CheckBox) export.findViewById(R.id.bt_check_all)).performClick();
        export.findViewById(R.id.back_next_left).performClick();
        assertEquals("已成功导出到根目录下“我的作品”文件夹。", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), NetInterface.ExportProPath);
        // Each exported file is named from the work's name, an underscore and a time stamp, with
        // the extension following the work's type.
        assertTrue(new File(dir, "小星星_2024-06-01 10:00:00.mp3").exists());
        assertTrue(new File(dir, "送别_2024-06-02 10:00:00.mp4").exists());
        // Exported works leave the export list, but the database still holds both, as checked
        // next.
        assertEquals(0, list.getAdapter().getCount());
        List<LocalCompose> stored = ComposeManager.getComposeManager(export).queryAll();
        assertEquals(2, stored.size());

        // Nothing left ticked.
        export.findViewById(R.id.back_next_left).performClick();
        // After an export nothing stays ticked, so a second press only shows the prompt.
        assertEquals("请选择需要导出的作品。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSearchItemsOpenTheSearchScreens() throws Exception {
        openLocalWorks();
        // The search item is tried on both tabs. follow checks that each opens its own search
        // screen.
        menu("搜索", SearchLocalMySong.class);
        index.findViewById(R.id.local_index_tvFriend).performClick();
        menu("搜索", SearchLocalOtherSong.class);
    }
}
