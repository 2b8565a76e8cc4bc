/*
 * Static helpers for an Android app that build a small JSON device identifier, write a Bitmap to
 * storage, color parts of text with spans, and build two-button dialogs on one shared layout.
 * Every dialog goes through getDialog, which the collect prompt and both login prompts call with
 * fixed texts. The two login prompts open LoginActivity when the confirm button is pressed.
 * EngineUtil keeps no fields, so its methods can be called in any order.
 */
package com.talrivik.tosing.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.CommonDialogManager;
import com.talrivik.tosing.common.view.CustomDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.ui.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class EngineUtil {
    /**
     * Returns a JSON object string that holds one key, device_id, filled from the telephony device
     * ID or from ANDROID_ID.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String device_id = null;
            // Without the phone permission, and on Android 10 and later, reading the device ID
            // throws; the ANDROID_ID fallback below then applies.
            try {
                device_id = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            // 没有设备号时退回到 ANDROID_ID
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            // If both sources give nothing, device_id stays null, and org.json's put with a null
            // value removes the key, so the result is "{}".
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            // Any other failure makes this method return null rather than a JSON string.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 功能：把图片流写到sd卡中
     *
     * @param bitMap
     * @param filePath
     * @param fileName
     * @param format   图片格式
     * @throws IOException
     */
    public static void writeBitMapToSd(Bitmap bitMap, String filePath, String fileName, Bitmap.CompressFormat format) throws IOException {
        // Only an exactly empty path is replaced by the default folder under external storage; a
        // null path goes on unchanged to new File.
        if ("".equals(filePath)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hhxcjs/imgs";
        }
        // mkdirs creates any missing parent folders as well, so that the FileOutputStream below
        // can open its file.
        if (!new File(filePath).exists()) {
            new File(filePath).mkdirs();
        }

        File file = new File(filePath, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 asks for the least loss for JPEG or WEBP; PNG is lossless and ignores
            // the quality value.
            bitMap.compress(format, 100, out);
            out.flush();
        } finally {
            // Closing in finally releases the file handle even when compress or flush throws; the
            // IOException still reaches the caller.
            out.close();
        }
    }

    public static void saveFileToSD(String dirPath, String fileName) {
    }

    //    获取关键字
    public static SpannableStringBuilder getKeyStr(Context context, String str, List<String> keys) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int index = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // The search start is reset for each key, so every key is looked for across the whole
            // string.
            index = 0;
            while (true) {
                index = str.indexOf(key, index);
                // An empty key matches at index 0 but is skipped here; without the length check
                // the loop would never advance.
                if (index >= 0 && key.length() > 0) {
                    int end = index + key.length();
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_red)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resuming at the end of the match is what makes matches non-overlapping and
                    // ends the loop once indexOf returns -1.
                    index = end;
                } else {
                    break;
                }
            }

        }
        return style;
    }

    //    获取关键字之前的字段
    public static SpannableStringBuilder getKeyStrForum(Context context, String str) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int index = -1;
        // When the text does not start with "@" or is one character long, index stays -1.
        if (str != null && str.length() > 1 && str.substring(0, 1).equals("@")) {
            index = str.indexOf(":");
        }
        // With index -1, or with no ":" present, the span is 0–0 and covers nothing.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    //显示回评中回复的人员的名字
    public static SpannableStringBuilder getHadoneShow(Context context, String str) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int index = 0;
        // Searches for the full-width colon "：", not the ASCII one. For "Ann：ok" index is 3, and
        // span 0–4 colors "Ann：".
        index = str.indexOf("：");

        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    //置顶着色显示
    public static SpannableStringBuilder getTopShow(Context context, String str) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        int index = str.length();
        // The blue span covers the whole string, from 0 to its length.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * @param context
     * @param title
     * @param desc
     * @param strok     确定选项
     * @param strcancle
     * @return
     */
    public static CustomDialog getDialog(Context context, String title, String desc, String strok, String strcancle, CollteDialogHelper helper) {
        CustomDialog customDialog = CommonDialogManager.getInstance().createDialog(context, R.layout.collet_show);
        customDialog.setCdHelper(new CustomDialog.CustomDialogHelper() {
            @Override
            public void showDialog(final CustomDialog customDialog) {
                TextView tv_desc = (TextView) customDialog.findViewById(R.id.tv_collet_show_desc);
                TextView tv_title = (TextView) customDialog.findViewById(R.id.tv_collet_dialog_title);
                // With a null title, the title text from the layout is kept.
                if (title != null) {
                    tv_title.setText(title);
                }
                tv_desc.setText(desc);
                Button bt_know = (Button) customDialog.findViewById(R.id.bt_collet_show_konw);
                Button bt_look = (Button) customDialog.findViewById(R.id.bt_collet_show_look);
                // strcancle goes on the "know" button and strok on the "look" button; each click
                // runs its helper method first and then dismisses the dialog.
                bt_know.setText(strcancle);
                bt_look.setText(strok);
                bt_know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.clickKnow();
                        customDialog.dismiss();
                    }
                });

                bt_look.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helper.clickLook();
                        customDialog.dismiss();
                    }
                });
            }
        });
        return customDialog;
    }

    public static CustomDialog getCollteDialog(Context context, String desc, CollteDialogHelper helper) {
        // Fixed texts for a successful-collect notice; the caller still has to show the returned
        // dialog.
        return getDialog(context, "收藏成功", desc, "去看看", "知道了", helper);
    }

    /**
     * Callbacks for the two dialog buttons: clickLook for the confirm button and clickKnow for the
     * cancel button.
     */
    public interface CollteDialogHelper {
        void clickLook();

        void clickKnow();
    }

    /**
     * 用于未登陆时的提示登陆对话框
     *
     * @param context
     */
    public static void ShowLoginDialog(final Context context) {
        // The context is cast to Activity, so the caller must pass an Activity. Pressing the
        // confirm button starts LoginActivity for a result with request code 100, which returns to
        // that activity's onActivityResult.
        CustomDialog dialog = EngineUtil.getDialog(context, "请登录", "检测到您还没有登陆，是否登陆？", "马上登陆", "稍后再说", new EngineUtil.CollteDialogHelper() {
            @Override
            public void clickLook() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("showsearch", false);
                ((Activity) context).startActivityForResult(intent, 100);
            }

            @Override
            public void clickKnow() {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        // Showing a dialog on a finishing Activity can throw a window token error, so it is shown
        // only while the Activity is still active.
        if(!((Activity)context).isFinishing()){
            dialog.show();
        }
    }

    /**
     * 用于未登陆时的提示登陆对话框(第三方登陆)
     *
     * @param context
     */
    public static void ShowOpenidLoginDialog(final Context context) {
        // The current login is cleared before the prompt appears, so the user is logged out even
        // if they choose the cancel button.
        if (BaseApplication.app != null) {
            BaseApplication.app.exitLogin();
        }
        CustomDialog dialog = EngineUtil.getDialog(context, "请登录", "检测到您的账号登录超时或失效，是否重新登陆？", "马上登陆", "稍后再说", new EngineUtil.CollteDialogHelper() {
            @Override
            public void clickLook() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("showsearch", false);
                // Unlike ShowLoginDialog, this passes "clear" as true and starts LoginActivity
                // without waiting for a result.
                intent.putExtra("clear", true);
                context.startActivity(intent);
            }

            @Override
            public void clickKnow() {

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
