package com.talrivik.tosing.module.ui.diyVedio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrivik.tosing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.pass;
import static com.talrivik.tosing.AppSteps.text;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pick 12 pictures for a DIY MV, make and send the MV, then edit the list: deleting with none
 * ticked gives a message, deleting three leaves nine, and nine are too few to go on. A MediaStore
 * that gives no cursor leaves the picker empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyIndexActivityTest {

    @Test
    public void pickThenDeletePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DiySteps.gallery(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), 12);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DiyIndexActivity.class).putExtra("duration", 70);
        DiyIndexActivity index = Robolectric.buildActivity(DiyIndexActivity.class, start).setup().get();

        index.findViewById(R.id.bt_diy_select_image).performClick();
        Intent pick = nextStarted(index, DiySelectImageActivity.class);
        final DiySelectImageActivity picker = Robolectric.buildActivity(DiySelectImageActivity.class, pick).setup().get();
        final GridView pics = (GridView) picker.findViewById(R.id.gridview);
        waitFor("the gallery", () -> pics.getAdapter() != null && pics.getAdapter().getCount() == 12);
        for (int i = 0; i < 12; i++) {
            pics.getAdapter().getView(i, null, pics).performClick();
        }
        // A picture taken off the strip is unticked in the grid too, so a tap picks it again.
        String twelve = text(picker, R.id.center_text);
        ViewGroup strip = (ViewGroup) picker.findViewById(R.id.ll_selected_image_list);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(2).performClick();
        pics.getAdapter().getView(0, null, pics).performClick();
        assertEquals(twelve, text(picker, R.id.center_text));
        picker.findViewById(R.id.back_next_left).performClick();
        waitFor("the crops", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        GridView grid = (GridView) index.findViewById(R.id.lv_list_image);
        assertEquals(12, grid.getAdapter().getCount());

        // Twelve pictures go on to the MV: it is encoded off the UI thread, so its progress
        // dialog is still up when the encoding has begun, and then sent back.
        index.findViewById(R.id.bt_diy_next).performClick();
        Intent make = nextStarted(index, Image2MVActivity.class);
        Image2MVActivity mv = Robolectric.buildActivity(Image2MVActivity.class, make).setup().get();
        pass(600);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("the MV", () -> !progress.isShowing());
        mv.findViewById(R.id.bt_diy_mv_send).performClick();
        assertEquals(Image2MVActivity.DIY_MV, shadowOf(mv).getResultCode());
        assertTrue(new File(shadowOf(mv).getResultIntent().getStringExtra("mvurl")).length() > 0);

        index.findViewById(R.id.back_next_left).performClick();
        index.findViewById(R.id.bt_diy_next).performClick();
        assertEquals("未选中图片", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        index.findViewById(R.id.bt_diy_next).performClick();
        assertEquals(9, grid.getAdapter().getCount());

        index.findViewById(R.id.back_next_left).performClick();
        index.findViewById(R.id.bt_diy_next).performClick();
        assertEquals("请选择至少10张图片！", ShadowToast.getTextOfLatestToast());
    }

    /** A MediaStore whose query gives no cursor. */
    public static class NoCursorMedia extends DiySteps.FakeMedia {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }
    }

    /** When the MediaStore gives no cursor the picker opens on an empty grid. */
    @Test
    public void pickerWithoutAMediaStoreCursorOpensEmpty() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(NoCursorMedia.class, "media");
        DiySelectImageActivity picker = Robolectric.buildActivity(DiySelectImageActivity.class).setup().get();
        final Dialog scanning = ShadowDialog.getLatestDialog();
        waitFor("the scan", () -> !scanning.isShowing());
        GridView pics = (GridView) picker.findViewById(R.id.gridview);
        assertTrue(pics.getAdapter() == null || pics.getAdapter().isEmpty());
    }
}
