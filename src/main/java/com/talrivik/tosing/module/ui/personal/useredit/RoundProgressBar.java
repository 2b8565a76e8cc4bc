package com.talrivik.tosing.module.ui.personal.useredit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 等级圆环：灰色底环上从顶部顺时针画出进度（0–100），环中间写一行文字（如 "Lv.2"）。
 * The centre text is also the view's content description.
 */
public class RoundProgressBar extends com.talrivik.tosing.common.view.RoundProgressBar {

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 6, 20, 100);
    }

    /**
     * progress 0–100 of the ring, text the line in its middle.
     */
    public void setProgress(int progress, String text) {
        setText(text == null ? "" : text);
        setContentDescription(text == null ? "" : text);
        setProgress(progress);
    }
}
