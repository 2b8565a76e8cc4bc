/*
 * Reads the screen width and height in pixels from the display metrics of the given context's
 * resources, afresh on each call.
 */
package com.talrivik.tosing.common.utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class SuperPlayerUtils {

    /**
     * 屏幕宽度(px)，随横竖屏变化
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)，随横竖屏变化
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
