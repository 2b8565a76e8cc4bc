package com.talrivik.tosing.module.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrivik.tosing.module.ui.login.LoginActivityOther;

/**
 * 未登录时的提示登录对话框
 */
public class LoginedDialog {

    /**
     * Shows "请登录"; "马上登陆" opens LoginActivityOther, "稍后再说" just closes the prompt. Called with
     * an Activity; nothing is shown when that activity is already finishing.
     */
    public static void loginedcheck(final Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请登录")
                .setMessage("检测到您还没有登陆，是否登陆？")
                .setPositiveButton("马上登陆", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivityOther.class));
                    }
                })
                .setNegativeButton("稍后再说", null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
