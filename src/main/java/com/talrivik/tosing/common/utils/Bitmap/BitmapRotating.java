package com.talrivik.tosing.common.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片旋转
 */
public class BitmapRotating {

    /**
     * The bitmap turned clockwise by angle degrees around its centre; the result is the bounding
     * box of the turned picture. With isRecycle the source is recycled afterwards.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap, boolean isRecycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (isRecycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
