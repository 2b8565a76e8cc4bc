/*
 * Builds and shows a fresh popup of three mode choices above an anchor view each time
 * showModeWindow runs. The option row is sized to the natural height of the background image. A
 * tap on a choice passes a mode number to the ISetMode callback, if one is set, and then dismisses
 * the popup held in mPopupWindow. Each call replaces mPopupWindow, so onClick dismisses whichever
 * popup was built last.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.ui.sing.ISetMode;

public class CameraModeWindow implements View.OnClickListener{
    private Context context;

    public CameraModeWindow(Context context) {
        this.context = context;
    }
    private PopupWindow mPopupWindow;
    private TextView free;
    private TextView part;
    private TextView chorus;

    public void showModeWindow(View v){
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_camera_mode, null);
        TextView free=contentView.findViewById(R.id.free);
        TextView part=contentView.findViewById(R.id.part);
        TextView chorus=contentView.findViewById(R.id.chorus);
        ImageView iv= contentView.findViewById(R.id.bg);
        // A measure spec of size 0 with UNSPECIFIED lets the image report its intrinsic size
        // before the popup has been laid out on screen.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        iv.measure(w, h);
        int height =iv.getMeasuredHeight();
        int width =iv.getMeasuredWidth();
        LinearLayout ll=contentView.findViewById(R.id.ll);
        // The cast needs ll's parent in popup_camera_mode to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) ll.getLayoutParams();
        // Sets the option row to the image's measured height so the row matches the background's
        // height.
        params.height=height;
        ll.setLayoutParams(params);
        // true makes the popup focusable.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // 为了使点击非PopupWindow区域时，PopupWindow可以消失，设置PopupWindow的背景对象。
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        int mPopupWindowHeight=0;
        int mPopupWindowWidth=0;
        w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        // Measuring again with the same unspecified specs gives the same height as the first
        // measure.
        iv.measure(w, h);
        mPopupWindowHeight = iv.getMeasuredHeight();
        mPopupWindowWidth = iv.getMeasuredWidth();
        LogUtils.w("TAG",mPopupWindowHeight+",kuan:"+mPopupWindowWidth);

        // x is the anchor's left edge on screen. y lifts the popup above the anchor's top by its
        // height plus a fifth of it, so an anchor top of 1500 and a height of 200 give y = 1500 -
        // 200 - 40 = 1260.
        mPopupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY,location[0],location[1]-mPopupWindowHeight-mPopupWindowHeight/5);
        // The listeners are attached after the popup is shown, and they lead to onClick below.
        free.setOnClickListener(this);
        part.setOnClickListener(this);
        chorus.setOnClickListener(this);
    }

    private ISetMode iSetMode;

    public void setiSetMode(ISetMode iSetMode) {
        this.iSetMode = iSetMode;
    }

    public void setMode(int tag){
        // Without a callback the chosen mode is dropped, yet onClick still dismisses the popup.
        if (iSetMode!=null){
            iSetMode.setPracticeMode(tag);
        }
    }

    @Override
    public void onClick(View v) {
        // free maps to 0, part to 1 and chorus to 2, and each choice then closes the popup.
        switch (v.getId()){
            case R.id.free:
                setMode(0);
                mPopupWindow.dismiss();
                break;
            case R.id.part:
                setMode(1);
                mPopupWindow.dismiss();
                break;
            case R.id.chorus:
                setMode(2);
                mPopupWindow.dismiss();
                break;
        }
    }
}
