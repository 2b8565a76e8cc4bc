/*
 * Shows a stored message in a focusable popup at the center of the anchor's window, using the
 * dialog_home_score_rank layout.
 */
package com.talrivik.tosing.module.ui.sing.window;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;

public class EndRecordDialog implements View.OnClickListener {
    private Context context;
    private PopupWindow mPopupWindow;
    private TextView content;
    private String text;
    private TextView sure;

    /**
     * text is stored here; showDialog puts it into the content view.
     */
    public EndRecordDialog(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void showDialog(View v){
        // A new view and popup are built on every call, so the constructor's text is applied again
        // each time and mPopupWindow refers to the last popup.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_home_score_rank, null);

        // true makes the popup focusable.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        content=contentView.findViewById(R.id.dialog_text);
        content.setText(text);
        sure=contentView.findViewById(R.id.dialog_sure);
        // CENTER with zero offsets places the popup in the middle of the window that holds v.
        mPopupWindow.showAtLocation(v,
                Gravity.CENTER, 0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
