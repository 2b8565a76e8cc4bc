/*
 * Checks the device's current connection on each call and reports it through a NetChangeListener,
 * taking into account the wifi value of the locally stored Setting. getCurrentNetWorkState reloads
 * that Setting each time, then follows one of two paths by API level. Before Lollipop it queries
 * the wifi and mobile NetworkInfo separately; from Lollipop on it looks only at the active
 * network. Each call makes at most one listener call, and none when the listener is null.
 */
package com.talrivik.tosing.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

/**
 * 获取当前网络状态
 */
public class CurrentNetWorkState {
    private Context context;
    private NetChangeListener netChangeListener;
    /**
     * Reloaded from SharedPrefLogin on every check. On the mobile path, null is treated like a
     * wifi value of 1 or 2; on the wifi path, like any value other than 3.
     */
    Setting mSetting;

    /**
     * 构造方法
     * 调用时 new CurrentNetWorkState()
     *
     * @param context :上下文
     */
    public CurrentNetWorkState(Context context, NetChangeListener netChangeListener) {
        this.context = context;
        this.netChangeListener = netChangeListener;
    }

    public void getCurrentNetWorkState() {
        mSetting = SharedPrefLogin.getInstance().getSettingFromLocal();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null for a network type the device does not support, so the
            // mobile info is null-checked before isConnected.
            boolean dataConnected = dataNetworkInfo != null && dataNetworkInfo.isConnected();
            // When wifi is connected, wifiConnect is sent whether or not mobile data is up, and
            // this path does not consult the stored wifi setting.
            if (wifiNetworkInfo.isConnected() && dataConnected) {
                // 无线网络已连接

                if (netChangeListener != null) {
                    netChangeListener.wifiConnect();
                }
            } else if (wifiNetworkInfo.isConnected() && !dataConnected) {
                //无线网络已连接

                if (netChangeListener != null) {
                    netChangeListener.wifiConnect();
                }

            } else if (!wifiNetworkInfo.isConnected() && dataConnected) {
                //移动网络已连接

                if (mSetting == null) {
                    if (netChangeListener != null) {
                        netChangeListener.wifiDisconnect();
                    }
                } else {
                    if (mSetting.getWifi() == 1) {
                        if (netChangeListener != null) {
                            netChangeListener.wifiDisconnect();
                        }
                    } else if (mSetting.getWifi() == 2) {
                        if (netChangeListener != null) {
                            netChangeListener.wifiDisconnect();
                        }
                    }
                }

            } else {
                //没有连接网络

                if (netChangeListener != null) {
                    netChangeListener.dataDisconnect();
                }
            }
        } else {
            System.out.println("API level 大于21");
            //　获取ConnectivityManager对象对应的NetworkInfo对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            connMgr.getAllNetworks();
            // getActiveNetworkInfo returns null when there is no default network, which leads to
            // the dataDisconnect branch below.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()) {
                String name = networkInfo.getTypeName();
                // Any active type other than WIFI, for example mobile, is handled as the mobile
                // case.
                if ("WIFI".equals(name)) {
                    // 无线网络已连接
                    if (mSetting == null) {
                        if (netChangeListener != null) {
                            netChangeListener.wifiConnect();
                        }
                    } else {
                        // A stored wifi value of 3 suppresses wifiConnect; null or any other value
                        // sends it.
                        if (mSetting.getWifi() != 3) {
                            if (netChangeListener != null) {
                                netChangeListener.wifiConnect();
                            }
                        }
                    }
                } else {
                    //移动网络已连接
                    if (mSetting == null) {
                        if (netChangeListener != null) {
                            netChangeListener.wifiDisconnect();
                        }
                    } else {
                        // Same rule as the pre-Lollipop mobile case: only a value of 1 or 2, or no
                        // Setting, sends wifiDisconnect.
                        if (mSetting.getWifi() == 1) {
                            if (netChangeListener != null) {
                                netChangeListener.wifiDisconnect();
                            }
                        } else if (mSetting.getWifi() == 2) {
                            if (netChangeListener != null) {
                                netChangeListener.wifiDisconnect();
                            }
                        }
                    }
                }
            } else {
                //没有连接网络

                if (netChangeListener != null) {
                    netChangeListener.dataDisconnect();
                }
            }
        }
    }

    /**
     * Replaces the listener given to the constructor; passing null silences all callbacks.
     */
    public void setNetChangeListener(NetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    /**
     * 设置接口
     */
    public interface NetChangeListener {
        void wifiConnect();

        void dataConnect();

        void wifiDisconnect();

        void dataDisconnect();
    }
}
