/*
 * Shows a focusable tone popup at an x offset of dip2px(20) from the screen's left edge, just
 * above an anchor view, and keeps references to its down, up and number views. Each
 * showPopupWindow call inflates popupwindow_sing_tone again and replaces mPopupWindow and those
 * fields.
 */
package com.talrivik.tosing.module.ui.sing.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DensityUtil;

public class SingToneWindow implements View.OnClickListener {
    Context context;

    public SingToneWindow(Context context) {
        this.context = context;
    }

    private PopupWindow mPopupWindow;
    private ImageView   toneDown;
    private ImageView   toneUp;
    private TextView    toneNum;


    public void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_sing_tone, null);
        toneDown = contentView.findViewById(R.id.decrease_tone);
        toneUp = contentView.findViewById(R.id.increase_tone);
        toneNum = contentView.findViewById(R.id.tone_num);

        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // 为了使点击非PopupWindow区域时，PopupWindow可以消失，设置PopupWindow的背景对象。
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        // The natural height from an unspecified measure is needed before the popup is shown,
        // because y is computed from it.
        contentView.measure(w, h);
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int mw = context.getResources().getDisplayMetrics().widthPixels;
        // y is the anchor's top minus the content height minus dip2px(10). With an anchor top of
        // 1600, a height of 300 and a 30 px offset, the popup's top lands at 1270. The anchor's x
        // is not used.
        mPopupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY, DensityUtil.dip2px(context, 20), location[1] - height - DensityUtil.dip2px(context, 10));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only a default branch exists, so a click that arrives here does nothing.
        switch (v.getId()){
            default:
                break;
        }
    }
}
