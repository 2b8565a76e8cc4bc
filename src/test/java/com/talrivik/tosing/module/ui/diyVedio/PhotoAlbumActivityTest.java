/*
 * Drives PhotoAlbumActivity under Robolectric against the backend rule for a logged-in account.
 * The first test opens a photo in ImageShow, uploads two of three gallery images through
 * AlbumSelectImageActivity, and then deletes one in edit mode. The second test logs in with
 * another account, whose album stays empty, and checks that edit is refused with a toast. Loading,
 * uploading and deleting finish asynchronously, so each step waits on the grid adapter's count
 * instead of asserting it at once. The counts go 1, then 3 after the upload, then 2 after the
 * delete.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.Manifest;
import android.widget.GridView;
import android.widget.TextView;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivik.tosing.AppSteps.clickText;
import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.latestDialog;
import static com.talrivik.tosing.AppSteps.logIn;
import static com.talrivik.tosing.AppSteps.runFor;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My online album — view a photo, upload two from the phone gallery, delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    @Rule
    public final AppSteps.Backend backend = new AppSteps.Backend();

    @Before
    public void setUp() throws Exception {
        logIn("13800000001");
        // The permission is granted on the application shadow before any activity is built, so a
        // permission check made during setup already sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void viewUploadFromGalleryAndDelete() throws Exception {
        // This gives a DCIM directory under the app cache and the count 3. The picker later waits
        // for exactly 3 rows, so the two numbers must change together.
        DiySteps.gallery(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), 3);
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        final PhotoAlbumActivity album = controller.get();
        final GridView grid = (GridView) album.findViewById(R.id.lv_list_image);
        // The account starts with one photo on the server, and the upload and delete counts below
        // are built on that.
        waitFor("the album", () -> grid.getAdapter().getCount() == 1);

        // view: a tap opens the viewer at that photo
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ImageShow show = follow(album, ImageShow.class);
        // "1/1" means the viewer opened on the first of one photo.
        assertEquals("1/1", ((TextView) show.findViewById(R.id.center_text)).getText().toString());

        // upload: 上传照片 → 手机相册 → pick two → 完成
        album.findViewById(R.id.bt_diy_next).performClick();
        // The upload button shows a dialog. The item is chosen by its visible text, so the label
        // must match the app's string exactly.
        clickText(latestDialog(), "手机相册");
        final AlbumSelectImageActivity picker = follow(album, AlbumSelectImageActivity.class);
        final GridView pics = (GridView) picker.findViewById(R.id.gridview);
        // The adapter stays null until the gallery is read, so the null check has to come before
        // getCount.
        waitFor("the gallery", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 3);
        // Each click goes to a fresh row view from getView. The selection therefore relies on the
        // row's own click listener, not on the grid's item click.
        pics.getAdapter().getView(0, null, pics).performClick();
        pics.getAdapter().getView(1, null, pics).performClick();
        picker.findViewById(R.id.back_next_left).performClick();
        // The picker finishing marks the end of the upload. The toast is read only after that.
        waitFor("the upload", picker::isFinishing);
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());

        // The album is paused, stopped and restarted as when the user returns from the picker. The
        // grid is expected to reach 3 only after this cycle.
        controller.pause().stop().restart().start().resume();
        waitFor("the album with the new photos", () -> grid.getAdapter().getCount() == 3);

        // delete: 编辑, tick one, 删除图片
        album.findViewById(R.id.back_next_left).performClick();
        // In edit mode, which back_next_left switched on, a tap on row 0 ticks it. bt_diy_next
        // then deletes the ticked photo, leaving 2.
        grid.getAdapter().getView(0, null, grid).performClick();
        album.findViewById(R.id.bt_diy_next).performClick();
        waitFor("the album after deleting", () -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void editIsRefusedOnAnEmptyAlbum() throws Exception {
        // A second login replaces the account from setUp for this test only.
        logIn("13800000002");
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        // An empty album gives no row count to wait on, so a fixed second of simulated time lets
        // its load finish.
        runFor(1000);
        album.findViewById(R.id.back_next_left).performClick();
        assertEquals("相册为空，请上传相片", ShadowToast.getTextOfLatestToast());
    }
}
