/*
 * Draws a Unicode emoji code point into a square bitmap the first time it is asked for, then hands
 * out the cached drawable on later calls. initPhotos must run first because it sets the static
 * resources and pixel size that getEmojiDrawable reads. Until then getEmojiDrawable returns null.
 */
package com.talrivik.tosing.module.ui.origin.bqmm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;

/**
 * Unicode 表情转图片：表情盘和输入框里的 Unicode 表情用画出来的图片显示。
 */
public class UnicodeToEmoji {

    private static final int EMOJI_SIZE_DP = 24;

    private static Resources resources;
    private static int emojiSize;

    /**
     * 准备表情图片：记下画图用的资源和尺寸，之前画过的图片清掉。
     */
    public static void initPhotos(Context context) {
        // The resources come from the application context, so this static field does not keep an
        // activity alive.
        resources = context.getApplicationContext().getResources();
        // 24 dp converted to pixels for this screen; at a density of 3.0 that is 72 px.
        emojiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EMOJI_SIZE_DP,
                resources.getDisplayMetrics());
        // Cached drawables were drawn at the old size, so they are dropped and redrawn when next
        // asked for.
        EmojiImageSpan.drawables.clear();
    }

    public static class EmojiImageSpan {

        private static final SparseArray<Drawable> drawables = new SparseArray<>();

        /**
         * 表情的图片，画一次后复用；initPhotos 之前返回 null（表情按文字显示）。
         */
        public static Drawable getEmojiDrawable(int codePoint) {
            if (resources == null) {
                return null;
            }
            Drawable drawable = drawables.get(codePoint);
            if (drawable == null) {
                Bitmap bitmap = Bitmap.createBitmap(emojiSize, emojiSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The glyph fills 80% of the box, for example 57.6 px in a 72 px box, which leaves
                // a margin around it.
                paint.setTextSize(emojiSize * 0.8f);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Centers the glyph vertically. Ascent is negative, so with a 72 px box, ascent
                // -50 and descent 14, the baseline is 36 + 18 = 54.
                float baseline = emojiSize / 2f - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(new String(Character.toChars(codePoint)), emojiSize / 2f, baseline, paint);
                drawable = new BitmapDrawable(resources, bitmap);
                drawable.setBounds(0, 0, emojiSize, emojiSize);
                drawables.put(codePoint, drawable);
            }
            return drawable;
        }
    }
}
