/*
 * A SeekBar that ignores all touches, so only code can change its progress.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只显示进度的 SeekBar：用户不能拖动，进度只由代码设置。
 */
public class NoMoveSeekbar extends SeekBar {

    public NoMoveSeekbar(Context context) {
        super(context);
    }

    public NoMoveSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means the bar never starts tracking a touch.
        return false;
    }
}
