package com.talrivik.tosing.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕常亮
 */
public class PowerManagerUtil {

    /**
     * Keeps the activity's screen on while on is true (playing or recording), and lets it turn off
     * again when on is false.
     */
    public static void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
