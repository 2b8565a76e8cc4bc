/*
 * Dialog for writing a short share message, prefilled with a default line that is selected so
 * typing replaces it, with a live "length/40" counter. The views exist only after onCreate has
 * run, so setSendButton, setInputContent and getEdContentStr must be called after the dialog is
 * shown, or they hit null fields. By default the send button and the close icon both dismiss, and
 * the clear button empties the text. Callers can replace the send action with setSendButton or add
 * their own text watcher with setInputContent.
 */
package com.talrivik.tosing.module.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.CustomEditText;

public class ShareHomepagerDialog extends Dialog {
    private TextView show_count;
    private CustomEditText ed_content;
    Context context;
    private Button bt_clear;
    private Button bt_send;
    private ImageView clear;
    private String content;

    public ShareHomepagerDialog(Context context) {
        super(context);
    }

    protected ShareHomepagerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Only this constructor stores context; the other two leave the field null.
     */
    public ShareHomepagerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Returns the text with leading and trailing whitespace removed, so text of only spaces comes
     * back as an empty string.
     */
    public String getEdContentStr(){
        return ed_content.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_home_pager);

        clear = (ImageView) findViewById(R.id.iv_clear);
        ed_content = (CustomEditText) findViewById(R.id.edit_centent);
        show_count = (TextView) findViewById(R.id.tv_show_count);
        bt_clear = (Button) findViewById(R.id.bt_chang_clear);
        bt_send = (Button) findViewById(R.id.bt_send_image);

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ed_content.setText("");
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against 40 but does not itself stop longer
                // input.
                int leng = s.length();
                show_count.setText(leng + "/40");
            }
        });

        // The text is set after the counter watcher is added, so the counter shows the length of
        // this default line as soon as the dialog opens.
        ed_content.setText("你的声音已经把我给感染了！暖暖的，流进心田~ 果断转发！");
        ed_content.selectAll();
    }

    /**
     * Replaces the default send action; the caller's listener runs first and the dialog is then
     * dismissed.
     */
    public ShareHomepagerDialog setSendButton(final View.OnClickListener listener) {
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                if (content != null && !content.equals("")) {
                    ed_content.setText(ed_content.getText().toString().trim() + " ");
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * Adds a second counter watcher and then the caller's watcher, so the caller sees every later
     * edit after the counter has updated.
     */
    public ShareHomepagerDialog setInputContent(TextWatcher listener) {
        ed_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int leng = s.length();
                show_count.setText(leng + "/40");
            }
        });
        ed_content.addTextChangedListener(listener);
        return this;
    }


}
