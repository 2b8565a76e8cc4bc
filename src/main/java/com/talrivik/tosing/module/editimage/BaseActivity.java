/*
 * Builds a ProgressDialog with the given message and cancel flag, and returns it without showing
 * it; the caller must show and dismiss it.
 */
package com.talrivik.tosing.module.editimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 编辑图片页面共用的东西。
 */
public class BaseActivity {

    /** 带文字的等待框（未显示）。 */
    public static Dialog getLoadingDialog(Context context, String title, boolean canCancel) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(canCancel);
        dialog.setMessage(title);
        return dialog;
    }
}
