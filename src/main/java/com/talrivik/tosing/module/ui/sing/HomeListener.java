/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. A receiver reads the
 * broadcast's reason and calls onHomePressed for the home key, or onHomeLongPressed for a long
 * press or for recent apps. startWatch and stopWatch register and unregister that one receiver on
 * the given context, and the watching flag keeps the two calls paired.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 键监听：系统在按下 Home 键（或长按、打开最近任务）时发出关闭系统对话框的广播，
 * 广播的 "reason" 说明原因。startWatch 开始监听，stopWatch 停止；重复调用不会重复注册。
 */
public class HomeListener {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "globalactions";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    /**
     * Tracks registration so unregisterReceiver is never called for a receiver that is not
     * registered, which would throw IllegalArgumentException.
     */
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Broadcasts without a reason, or that arrive before a listener is set, are dropped;
            // any reason other than the three listed falls through both branches.
            if (listener == null || reason == null) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_LONG_PRESS.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeListener(Context context) {
        this.context = context;
    }

    /**
     * The listener can be replaced or cleared at any time; the receiver reads the field on each
     * broadcast.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
