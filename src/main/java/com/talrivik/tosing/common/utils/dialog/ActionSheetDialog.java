package com.talrivik.tosing.common.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS 风格的底部选择框: new ActionSheetDialog(context).builder().setTitle(..)
 * .addSheetItem(..).addSheetItem(..).show(). A tap on an item closes the sheet and then runs the
 * item's listener, which may refill the same sheet (removeAllItem, addSheetItem) and show it again.
 * "取消" only closes it.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout itemsLayout;
    private final List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the sheet: full screen width, at the bottom. Call it once, before the other calls.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.utils_action_sheet, null);
        txtTitle = (TextView) view.findViewById(R.id.utils_sheet_title);
        itemsLayout = (LinearLayout) view.findViewById(R.id.utils_sheet_items);
        view.findViewById(R.id.utils_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.UtilsActionSheetStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    /**
     * A grey line above the items.
     */
    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Whether the back key closes the sheet.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Whether a tap outside the sheet closes it.
     */
    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item below the ones already added.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(text, color, listener));
        return this;
    }

    /**
     * Drops all items, so the sheet can be filled again.
     */
    public ActionSheetDialog removeAllItem() {
        sheetItems.clear();
        return this;
    }

    /**
     * Lays out the current items and shows the sheet.
     */
    public void show() {
        itemsLayout.removeAllViews();
        int height = DensityUtil.dip2px(context, 50);
        for (int i = 0; i < sheetItems.size(); i++) {
            final int which = i;
            final SheetItem item = sheetItems.get(i);
            if (i > 0 || txtTitle.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundResource(R.color.utils_dialog_divider);
                itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(item.color.colorRes));
            textView.setBackgroundResource(R.drawable.utils_dialog_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            itemsLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.show();
    }

    /**
     * Item tap; which is the item's position, 0 for the first.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * 选项文字颜色
     */
    public enum SheetItemColor {
        Blue(R.color.utils_dialog_blue);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
