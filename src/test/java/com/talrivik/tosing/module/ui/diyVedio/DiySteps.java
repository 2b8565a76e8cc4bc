package com.talrivik.tosing.module.ui.diyVedio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the DIY tests share: a phone gallery of real pictures (the MediaStore image table the picker
 * reads).
 */
final class DiySteps {

    /** Paths the fake MediaStore lists, newest first. */
    static final List<String> GALLERY = new ArrayList<String>();

    /** The MediaStore image table: one _data row per picture in GALLERY. */
    public static class FakeMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < GALLERY.size(); i++) {
                c.addRow(new Object[]{i + 1, GALLERY.get(i)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Puts count 320x240 PNGs in dir and registers them as the phone's gallery. */
    static void gallery(File dir, int count) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GALLERY.clear();
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF000000 | (i * 0x0A1F33));
            File f = new File(dir, "photo" + i + ".png");
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            GALLERY.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(FakeMedia.class, "media");
    }

    private DiySteps() {
    }
}
