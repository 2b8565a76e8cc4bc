// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): its log
// helper, writing to android.util.Log.
package com.umeng.socialize.utils;

public class Log {

    private static final String TAG = "umengsocial";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
