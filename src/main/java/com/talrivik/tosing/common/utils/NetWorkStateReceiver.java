package com.talrivik.tosing.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

/**
 * 网络状态变化监听 (registered for ConnectivityManager.CONNECTIVITY_ACTION)
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private NetChangeListener netChangeListener;

    public void setNetChangeListener(NetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    /**
     * Reports the active network once per change: wifiConnect on Wi-Fi, dataDisconnect with no
     * connected network, and otherwise (mobile data) dataConnect with the user's mobile-data
     * prompt setting from "Wi-Fi提醒": 1 prompt every time, 2 prompt once, 3 never prompt, and 0
     * when it was never set (prompt every time).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (netChangeListener == null) {
            return;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            netChangeListener.dataDisconnect();
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netChangeListener.wifiConnect();
        } else {
            Setting setting = SharedPrefLogin.getInstance().getSettingFromLocal();
            netChangeListener.dataConnect(setting == null ? 0 : setting.getWifi());
        }
    }

    /**
     * 网络变化回调
     */
    public interface NetChangeListener {
        void dataDisconnect();

        void dataConnect(int wifiSetting);

        void wifiConnect();
    }
}
