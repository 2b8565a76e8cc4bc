package com.talrivik.tosing.common.utils.Bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * mv 转场效果：叠加、拼图、百叶窗
 */
public class BitmapBlind {

    /** Number of slats in the blind effect, and steps until it is closed. */
    private static final int BLIND_SLATS = 10;
    /** Grid size of the puzzle effect. */
    private static final int PUZZLE_GRID = 3;

    /**
     * The "overlay" blend of top over bottom, pixel by pixel and per colour channel: where the
     * bottom channel is dark (below 128) the result is 2 * a * b / 255, otherwise
     * 255 - 2 * (255 - a) * (255 - b) / 255. top is stretched to the size of bottom.
     */
    public static Bitmap Overlay(Bitmap bottom, Bitmap top) {
        int w = bottom.getWidth();
        int h = bottom.getHeight();
        Bitmap scaledTop = Bitmap.createScaledBitmap(top, w, h, true);
        int[] base = new int[w * h];
        int[] over = new int[w * h];
        bottom.getPixels(base, 0, w, 0, 0, w, h);
        scaledTop.getPixels(over, 0, w, 0, 0, w, h);
        for (int i = 0; i < base.length; i++) {
            int r = blend(Color.red(base[i]), Color.red(over[i]));
            int g = blend(Color.green(base[i]), Color.green(over[i]));
            int b = blend(Color.blue(base[i]), Color.blue(over[i]));
            base[i] = Color.argb(255, r, g, b);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(base, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * A jigsaw look: the picture cut into a 3 x 3 grid of pieces, each drawn a little smaller
     * with a black gap between the pieces.
     */
    public static Bitmap Pintu(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        int gap = Function.FClamp(Math.min(w, h) / 60, 1, 8);
        int pieceW = w / PUZZLE_GRID;
        int pieceH = h / PUZZLE_GRID;
        for (int row = 0; row < PUZZLE_GRID; row++) {
            for (int col = 0; col < PUZZLE_GRID; col++) {
                Rect piece = new Rect(col * pieceW, row * pieceH, (col + 1) * pieceW, (row + 1) * pieceH);
                Rect dst = new Rect(piece.left + gap, piece.top + gap, piece.right - gap, piece.bottom - gap);
                canvas.drawBitmap(bitmap, piece, dst, null);
            }
        }
        return result;
    }

    /**
     * A venetian blind closing over the picture: 10 horizontal slats, each showing the picture
     * over (10 - step) / 10 of its height and transparent below that. step 0 shows all of the
     * picture, step 10 or more none of it.
     */
    public static Bitmap Blind(Bitmap bitmap, int step) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        step = Function.FClamp(step, 0, BLIND_SLATS);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float slat = (float) h / BLIND_SLATS;
        float open = slat * (BLIND_SLATS - step) / BLIND_SLATS;
        for (int i = 0; i < BLIND_SLATS; i++) {
            int top = Math.round(i * slat);
            int bottom = Math.round(i * slat + open);
            if (bottom > top) {
                Rect rect = new Rect(0, top, w, bottom);
                canvas.drawBitmap(bitmap, rect, rect, null);
            }
        }
        return result;
    }

    private static int blend(int a, int b) {
        if (a < 128) {
            return Function.FClamp0255(2.0 * a * b / 255);
        }
        return Function.FClamp0255(255 - 2.0 * (255 - a) * (255 - b) / 255);
    }
}
