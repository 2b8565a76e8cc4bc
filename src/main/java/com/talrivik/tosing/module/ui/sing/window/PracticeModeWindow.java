/*
 * Shows a popup of four practice modes above and to the right of an anchor view. It reports the
 * chosen mode, 0 to 3, to ISetMode and then closes the popup. Each call to showModeWindow inflates
 * a new layout and popup, and onClick dismisses whichever popup was built last.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.ui.sing.ISetMode;

public class PracticeModeWindow implements View.OnClickListener{
    private Context context;

    public PracticeModeWindow(Context context) {
        this.context = context;
    }
    private PopupWindow mPopupWindow;
    private TextView free;
    private TextView part;
    private TextView chorus;

    public void showModeWindow(View v){
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_mode, null);
        TextView free=contentView.findViewById(R.id.free);
        TextView part=contentView.findViewById(R.id.part);
        TextView chorus=contentView.findViewById(R.id.chorus);
        TextView teach=contentView.findViewById(R.id.teach);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Here the whole content is measured, and its natural height both sizes ll and sets how
        // far the popup is lifted above the anchor.
        contentView.measure(w, h);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        LinearLayout ll=contentView.findViewById(R.id.ll);
        // Needs ll's parent in popup_mode to be a RelativeLayout, or the cast throws.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) ll.getLayoutParams();
        params.height=height;
        ll.setLayoutParams(params);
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

        int[] location=new int[2];
        v.getLocationOnScreen(location);

        // x is the anchor's left edge plus its width minus a seventh of it, with integer division,
        // so a width of 140 adds 140 - 20 = 120. y is the anchor's top minus the content height
        // minus dip2px(10).
        mPopupWindow.showAtLocation(v,
                Gravity.NO_GRAVITY,location[0]+v.getWidth()-v.getWidth()/7,location[1]-height-DisplayUtil.dip2px(context,10));

        free.setOnClickListener(this);
        part.setOnClickListener(this);
        chorus.setOnClickListener(this);
        teach.setOnClickListener(this);
    }

    private ISetMode iSetMode;

    public void setiSetMode(ISetMode iSetMode) {
        this.iSetMode = iSetMode;
    }

    public void setMode(int tag){
        // A null callback means the choice is ignored, though onClick still dismisses the popup.
        if (iSetMode!=null){
            iSetMode.setPracticeMode(tag);
        }
    }

    @Override
    public void onClick(View v) {
        // free, part, chorus and teach map to 0, 1, 2 and 3, and each choice then closes the
        // popup.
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
            case R.id.teach:
                setMode(3);
                mPopupWindow.dismiss();
                break;
        }
    }
}
