package com.talrivik.tosing.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩与模糊
 */
public class ImageUtil {

    /** Longest side after compressImageAndSize, in px. */
    private static final int MAX_SIDE = 480;
    /** Largest JPEG size after compressImageAndSize, in bytes. */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * A small copy for a blurred background: scaled so its longer side is at most 480 px, then
     * JPEG-compressed with falling quality until it is at most 100 KB, and decoded again.
     */
    public static Bitmap compressImageAndSize(Bitmap image) {
        Bitmap scaled = image;
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            scaled = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Stack blur of the bitmap with the given radius. With canReuseInBitmap the bitmap itself is
     * blurred (it must be mutable); otherwise a blurred copy is returned and the source is left
     * unchanged. A radius below 1 returns the bitmap unblurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        Blur.stackBlur(bitmap, radius);
        return bitmap;
    }
}
