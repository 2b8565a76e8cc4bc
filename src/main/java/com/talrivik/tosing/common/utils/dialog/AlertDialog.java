package com.talrivik.tosing.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivik.tosing.R;

/**
 * iOS 风格的提示框: new AlertDialog(context).builder().setTitle(..).setMsg(..)
 * .setNegativeButton(..).setPositiveButton(..).show(). Title, message and each button show only
 * when set; with both buttons the negative one is on the left.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private TextView btnNeg;
    private TextView btnPos;
    private View buttonLine;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the dialog, 80 % of the screen wide. Call it once, before the setters.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.utils_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.utils_alert_title);
        txtMsg = (TextView) view.findViewById(R.id.utils_alert_msg);
        btnNeg = (TextView) view.findViewById(R.id.utils_alert_negative);
        btnPos = (TextView) view.findViewById(R.id.utils_alert_positive);
        buttonLine = view.findViewById(R.id.utils_alert_button_line);

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        dialog = new Dialog(context, R.style.UtilsAlertDialogStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * The right button (the only one when no negative button is set); a tap runs listener and
     * closes the dialog.
     */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    /**
     * The left button (the only one when no positive button is set); a tap runs listener and
     * closes the dialog.
     */
    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public void show() {
        boolean both = btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE;
        buttonLine.setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
