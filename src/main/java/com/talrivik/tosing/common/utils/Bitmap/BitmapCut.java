package com.talrivik.tosing.common.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片读取与裁剪
 */
public class BitmapCut {

    /** Longest side a picture is read at; larger photos are subsampled by powers of two. */
    private static final int MAX_READ_SIDE = 2048;

    /**
     * Reads the picture at path, subsampled so that its longer side is at most 2048 px. Null when
     * the file cannot be decoded.
     */
    public static Bitmap ReadBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_READ_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest centred 16:9 part of the picture (the mv frame shape): a wider picture loses its
     * left and right edges, a taller one its top and bottom. Null gives null.
     */
    public static Bitmap ImageCropWithRect16(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return cropCenter(bitmap, 16, 9);
    }

    /**
     * The largest centred x:y part of the picture, at least 1 px a side.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int x, int y) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = w * y / x;
        if (cropH > h) {
            cropH = h;
            cropW = h * x / y;
        }
        cropW = Function.FClamp(cropW, 1, w);
        cropH = Function.FClamp(cropH, 1, h);
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
