package com.talrivik.tosing.common.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    /**
     * Prints to standard output (shown in logcat under System.out).
     */
    public static void sysout(String msg) {
        System.out.println(msg);
    }

    /**
     * 普通日志
     */
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * 警告日志
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
