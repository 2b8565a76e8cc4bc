/*
 * Dialog that sets its layout in onCreate from the id given to its constructor; show() then passes
 * the dialog to an optional helper, which finds the layout's views and fills them.
 */
package com.talrivik.tosing.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 以给定布局为内容的对话框；每次显示后调用 CustomDialogHelper.showDialog，由调用者在其中
 * 找到布局里的控件并填写内容、设置点击。
 */
public class CustomDialog extends Dialog {

    private final int layoutRes;
    private CustomDialogHelper cdHelper;

    public CustomDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here rather than in the constructor, so it is inflated only at the
        // first show.
        setContentView(layoutRes);
    }

    public void setCdHelper(CustomDialogHelper cdHelper) {
        this.cdHelper = cdHelper;
    }

    @Override
    public void show() {
        // super.show() runs onCreate the first time, so the layout's views exist for the helper.
        super.show();
        if (cdHelper != null) {
            // Runs on every show, not only the first, so the helper can refresh the content each
            // time; with no helper set, show does nothing more.
            cdHelper.showDialog(this);
        }
    }

    public interface CustomDialogHelper {
        void showDialog(CustomDialog customDialog);
    }
}
