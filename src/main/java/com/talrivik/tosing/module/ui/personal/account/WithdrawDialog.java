/*
 * Wraps the withdraw password layout in a dialog. The caller can attach a text watcher to the
 * password field and a click handler to the forget-password text. The layout is set in the
 * constructor, so both setters can be called right after construction.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.PasswordInputView;

/**
 * 提现密码输入框：6 位密码和“忘记密码”。
 */
public class WithdrawDialog extends Dialog {

    private PasswordInputView pwd;
    private TextView forget;

    public WithdrawDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.account_withdraw_dialog);
        pwd = (PasswordInputView) findViewById(R.id.withdraw_dialog_pwd);
        forget = (TextView) findViewById(R.id.withdraw_dialog_forget);
    }

    /**
     * 点击“忘记密码”：关闭输入框，再交给 listener
     */
    public void setForgetPwdButton(final View.OnClickListener listener) {
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs. The listener must not be null, or
                // the click throws.
                dismiss();
                listener.onClick(v);
            }
        });
    }

    /**
     * 监听密码的输入
     */
    public void setInputPwd(TextWatcher watcher) {
        pwd.addTextChangedListener(watcher);
    }
}
