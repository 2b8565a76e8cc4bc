/*
 * Turns an image file into a bitmap of exactly the requested frame size.
 * decodeSampledBitmapFromFile first reads only the bounds and asks calculateInSampleSize for a
 * power-of-two shrink. It then decodes, center-crops to the target aspect ratio and scales onto a
 * new ARGB_8888 bitmap, recycling the intermediate one.
 */
package com.talrivik.tosing.module.tomv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 合成 MV 用的图片工具
 */
public class BitmapUtil {

    /**
     * 读一张图片做成 reqWidth x reqHeight 的画面：先按 inSampleSize 缩小解码省内存，
     * 再居中裁成目标宽高比并缩放到正好的大小。文件不能解码时返回 null。
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the bounds-only decode fails, outWidth and outHeight stay at or below zero, so
        // unreadable files are rejected before any pixels are allocated.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        if (source.getWidth() == reqWidth && source.getHeight() == reqHeight) {
            return source;
        }

        // 源图中与目标宽高比相同的最大居中区域
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        Rect src;
        // The aspect ratios are compared by cross-multiplying in long, which avoids both division
        // and int overflow. Example: 2000x1500 into 1280x720 gives 1,440,000 against 1,920,000, so
        // the source is taller. The else branch keeps h = 2000*720/1280 = 1125 rows, starting at
        // row 187.
        if ((long) srcW * reqHeight > (long) srcH * reqWidth) {
            int w = (int) ((long) srcH * reqWidth / reqHeight);
            src = new Rect((srcW - w) / 2, 0, (srcW - w) / 2 + w, srcH);
        } else {
            int h = (int) ((long) srcW * reqHeight / reqWidth);
            src = new Rect(0, (srcH - h) / 2, srcW, (srcH - h) / 2 + h);
        }
        Bitmap result = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, src, new Rect(0, 0, reqWidth, reqHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return result;
    }

    /**
     * 解码后的宽高都不小于要求的最大的 2 的幂
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles only while halving once more still covers both sizes. For 4000x3000 into
        // 1280x720 it stops at 2, since 4000/4 = 1000 is below 1280.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
