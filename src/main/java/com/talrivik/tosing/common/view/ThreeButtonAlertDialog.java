/*
 * Wraps a Dialog with a title, a message and three stacked buttons in a builder style. builder()
 * must run first: it inflates the layout, finds the views, creates the Dialog and sizes its
 * window, and every setter and show rely on those fields. Each setter returns this for chaining.
 * setTitle and bind make their view VISIBLE. A button click dismisses first, then calls the
 * listener given for that button.
 */
package com.talrivik.tosing.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrivik.tosing.R;

/**
 * 三个按钮的提示对话框（标题、消息、确定/中间/取消按钮上下排列）。
 * 只显示设置过的标题和按钮；点按钮先关闭对话框再执行按钮的监听。
 */
public class ThreeButtonAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeutral;
    private Button btnNeg;

    public ThreeButtonAlertDialog(Context context) {
        this.context = context;
    }

    public ThreeButtonAlertDialog builder() {
        // With a null root, layout params on the layout's root element are not applied. The window
        // size is set below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.views_three_button_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        btnNeutral = (Button) view.findViewById(R.id.btn_neutral);
        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        dialog = new Dialog(context, R.style.ViewsDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is 80% of the screen width in pixels, and its height wraps the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ThreeButtonAlertDialog setTitle(String title) {
        // Requires builder() to have run, because txtTitle is null before that.
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ThreeButtonAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public ThreeButtonAlertDialog setCancelable(boolean cancel) {
        // With false, neither the back key nor a touch outside cancels the dialog.
        dialog.setCancelable(cancel);
        return this;
    }

    public ThreeButtonAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(btnPos, text, listener);
        return this;
    }

    public ThreeButtonAlertDialog setNeutralButton(String text, View.OnClickListener listener) {
        bind(btnNeutral, text, listener);
        return this;
    }

    public ThreeButtonAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(btnNeg, text, listener);
        return this;
    }

    /**
     * Binding the same button again replaces its text and listener.
     */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // closed. A null listener just closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        // Calling show again after a dismiss reuses the same dialog and views.
        dialog.show();
    }
}
