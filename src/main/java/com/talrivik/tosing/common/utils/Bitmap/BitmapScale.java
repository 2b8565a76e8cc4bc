package com.talrivik.tosing.common.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放
 */
public class BitmapScale {

    /**
     * The bitmap scaled to newWidth x newHeight (each at least 1 px). With isRecycle the source is
     * recycled afterwards, for the last frame that uses it.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int newWidth, int newHeight, boolean isRecycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) Math.max(1, newWidth) / w, (float) Math.max(1, newHeight) / h);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (isRecycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
