/*
 * Creates CustomDialogs with the ViewsDialog theme, from a singleton made on first use.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;

import com.talrivik.tosing.R;

/**
 * 创建应用统一样式（无标题、透明窗口背景）的 CustomDialog。
 */
public class CommonDialogManager {

    private static CommonDialogManager instance;

    private CommonDialogManager() {
    }

    /**
     * Synchronized so that calls racing on first use still make only one instance.
     */
    public static synchronized CommonDialogManager getInstance() {
        if (instance == null) {
            instance = new CommonDialogManager();
        }
        return instance;
    }

    /**
     * @param layoutRes 对话框的内容布局
     */
    public CustomDialog createDialog(Context context, int layoutRes) {
        // Each call returns a new dialog; its layout is set in onCreate, at the first show.
        return new CustomDialog(context, R.style.ViewsDialog, layoutRes);
    }
}
