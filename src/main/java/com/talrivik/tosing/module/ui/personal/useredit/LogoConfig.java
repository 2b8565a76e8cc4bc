/*
 * Draws a logo scaled to three quarters of the background's size, centred over a copy of that
 * background.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;

public class LogoConfig {

    /**
     * Example: a 400x300 background gives a 300x225 logo drawn at (50, 37). OPTIONS_RECYCLE_INPUT
     * recycles logoBitmap, so callers must not use it afterwards.
     */
    public Bitmap modifyLogo(Bitmap bgBitmap, Bitmap logoBitmap) {
        int bgWidth = bgBitmap.getWidth();
        int bgHeigh = bgBitmap.getHeight();//获取原来图片的宽高
        Bitmap targetBitmap = ThumbnailUtils.extractThumbnail(logoBitmap, bgWidth * 3 / 4, bgHeigh * 3 / 4, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        Bitmap cvBitmap = Bitmap.createBitmap(bgWidth, bgHeigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cvBitmap);
        canvas.drawBitmap(bgBitmap, 0, 0, null);// 在 0，0坐标开始画入bgBitmap
        canvas.drawBitmap(targetBitmap, (bgWidth - targetBitmap.getWidth())/2, (bgHeigh-targetBitmap.getHeight())/2, null);// 画入自定义的logoBitmap
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        if (cvBitmap.isRecycled()) {
            cvBitmap.recycle();
        }
        return cvBitmap;
    }
}
