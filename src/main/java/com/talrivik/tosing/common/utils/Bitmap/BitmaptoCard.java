package com.talrivik.tosing.common.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片转为指定大小的缩略图
 */
public class BitmaptoCard {

    /**
     * The bitmap as PNG bytes (lossless). Null gives null.
     */
    public static byte[] readBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes the bytes into a picture whose longer side is maxSide px (e.g. 1024 for a cover):
     * first subsampled by powers of two while still larger than twice maxSide, then scaled to the
     * exact size. A smaller picture keeps its size. Null bytes, or bytes that are no picture, give
     * null.
     */
    public static Bitmap convertToThumb(byte[] buffer, float maxSide) {
        if (buffer == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        while (longer / (sample * 2) >= maxSide * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = maxSide / Math.max(w, h);
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
