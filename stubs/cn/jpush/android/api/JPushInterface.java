// Stand-in for the JPush Android client (cn.jpush.android.api, not served by any registry here):
// no push service is reached. The alias and the stopped flag are only kept on the device, in the
// SharedPreferences file "jpush_standin" (keys "alias" and "push_stopped").
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "push_stopped";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * There is no push server to register with; the stored state is kept as it was.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * Records the alias; the sequence only tells calls apart in the real SDK's callback.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
