/*
 * Keeps the Activity passed to its constructor in mActivity.
 */
package com.talrivik.tosing.module.ui.singermusic;

import android.app.Activity;

/**
 * 讯飞语音组件的安装助手：创建时记下所在的界面。
 */
public class ApkInstaller {

    private Activity mActivity;

    public ApkInstaller(Activity activity) {
        mActivity = activity;
    }
}
