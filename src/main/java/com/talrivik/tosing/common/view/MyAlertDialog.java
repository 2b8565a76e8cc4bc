/*
 * Wraps a caller's layout view in a Dialog that shows a message and up to two buttons. builder
 * must run first: it finds the message, the two buttons and the divider, hides them, and creates
 * the dialog that the other setters use. show then makes visible only the buttons that were set,
 * and adds a default one when none was.
 */
package com.talrivik.tosing.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;

/**
 * 提示对话框，内容是调用者传入的 R.layout.quchang_alertdialog 视图（可重复使用）：
 * 显示消息和“取消/确定”两个按钮，点按钮先关闭对话框再执行按钮的监听。
 * 传入的视图放在一个 FrameLayout 里，调用者下次使用前按 FrameLayout 取下它。
 */
public class MyAlertDialog {

    private final Context context;
    private final View contentView;
    private Dialog dialog;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;
    private View line;
    private boolean showPos;
    private boolean showNeg;

    public MyAlertDialog(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
    }

    public MyAlertDialog builder() {
        // The view must contain these ids; if one is missing, findViewById returns null and the
        // calls below fail.
        txtMsg = (TextView) contentView.findViewById(R.id.txt_msg);
        btnPos = (Button) contentView.findViewById(R.id.btn_pos);
        btnNeg = (Button) contentView.findViewById(R.id.btn_neg);
        line = contentView.findViewById(R.id.img_line);
        btnPos.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        FrameLayout frame = new FrameLayout(context);
        // addView throws if contentView still has a parent, so a reused view must first be removed
        // from its previous frame.
        frame.addView(contentView);
        dialog = new Dialog(context, R.style.ViewsDialog);
        dialog.setContentView(frame);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog width is 80% of the screen width, for example 864 px on a 1080 px screen;
            // the height follows the content.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPos = true;
        bind(btnPos, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNeg = true;
        bind(btnNeg, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every click; a null listener only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        if (!showPos && !showNeg) {
            // A dialog without buttons could not be closed when it is not cancelable.
            setPositiveButton(context.getString(R.string.views_dialog_ok), null);
        }
        // Visibility is decided only here, so a button set after show becomes visible only on the
        // next call to show.
        btnPos.setVisibility(showPos ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNeg ? View.VISIBLE : View.GONE);
        // The divider between the buttons appears only when both buttons are shown.
        line.setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
