/*
 * Shows a one-button message dialog. The constructor only stores the title, message, button text
 * and callback. onCreate runs when the dialog is first shown: it inflates the layout, sizes the
 * window and binds the stored values, and those values cannot change after construction. A click
 * on the button runs helper.go() if a helper was given, then dismisses.
 */
package com.talrivik.tosing.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrivik.tosing.R;

/**
 * 单按钮提示对话框：标题、消息和一个确认按钮；点确认先执行 ConfirmDialogHelper.go() 再关闭。
 */
public class SingDialog extends Dialog {

    private final String title;
    private final String msg;
    private final String button;
    private final ConfirmDialogHelper helper;

    public SingDialog(Context context, String title, String msg, String button, ConfirmDialogHelper helper) {
        super(context, R.style.ViewsDialog);
        this.title = title;
        this.msg = msg;
        this.button = button;
        this.helper = helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_sing_dialog);
        Window window = getWindow();
        if (window != null) {
            // The width is 80% of the screen width in pixels, so 1080 px gives 864 px. The height
            // wraps the content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        ((TextView) findViewById(R.id.txt_msg)).setText(msg);
        Button confirm = (Button) findViewById(R.id.btn_pos);
        confirm.setText(button);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is optional, so null just dismisses. go() runs while the dialog is
                // still showing, before dismiss.
                if (helper != null) {
                    helper.go();
                }
                dismiss();
            }
        });
    }

    public interface ConfirmDialogHelper {
        void go();
    }
}
