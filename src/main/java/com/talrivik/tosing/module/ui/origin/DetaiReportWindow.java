/*
 * Shows a popup just below a given anchor view, with its right edge aligned to the anchor's right
 * edge. The popup offers three choices, which pass modes 0, 1 and 2 to an ISetMode listener.
 * showModeWindow must run before onClick, because it creates the popup and the three TextViews; if
 * no listener is set, a choice only closes the popup.
 */
package com.talrivik.tosing.module.ui.origin;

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
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.ui.sing.ISetMode;

public class DetaiReportWindow implements View.OnClickListener {
    private Context context;
    private PopupWindow mPopupWindow;

    private ISetMode iSetMode;

    private TextView free, part, chorus;

    /**
     * Only stores the context; the popup views are built again on each showModeWindow call.
     */
    public DetaiReportWindow(Context context) {
        this.context = context;
    }

    public void showModeWindow(View v) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_detail, null);
        free = (TextView) contentView.findViewById(R.id.free);
        part = (TextView) contentView.findViewById(R.id.part);
        chorus = (TextView) contentView.findViewById(R.id.chorus);
        // Measuring with UNSPECIFIED specs gives the content's natural size, which is used both
        // for the inner layout's height and for the x offset below.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(w, h);
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();

        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
        // The cast requires the ll view's parent in popup_detail to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        params.height = height;
        ll.setLayoutParams(params);
        // The last argument makes the popup focusable, so it takes touch and key input while
        // shown.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Returning false passes every touch on to normal popup handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A background together with outside touchability lets a tap outside the popup close it.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setOutsideTouchable(true);
        //左上角位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        int pheight = v.getMeasuredHeight();
        int pwidth = v.getMeasuredWidth();
        LogUtils.w("TAG", pheight + ",kuan:" + pwidth);
        // x = anchor left - popup width + anchor width, and y = anchor top + anchor height. For
        // example, an anchor at (600, 200) measuring 80 by 40 with a 300 px popup gives (380,
        // 240).
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - width + pwidth, location[1] + pheight);
        free.setOnClickListener(this);
        part.setOnClickListener(this);
        chorus.setOnClickListener(this);
    }

    public void setiSetMode(ISetMode iSetMode) {
        this.iSetMode = iSetMode;
    }

    /**
     * With no listener set, this does nothing.
     */
    public void setMode(int tag) {
        if (iSetMode != null) {
            iSetMode.setPracticeMode(tag);
        }
    }


    /**
     * free, part and chorus map to modes 0, 1 and 2, and each closes the popup after reporting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.free: {

                setMode(0);
                mPopupWindow.dismiss();
            }
            break;
            case R.id.part: {
                setMode(1);
                mPopupWindow.dismiss();
            }
            break;
            case R.id.chorus: {

                setMode(2);
                mPopupWindow.dismiss();
            }
            break;


        }
    }
}
