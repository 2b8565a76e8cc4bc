/*
 * Shows teach-mode lyrics with SKrcView's drawing but its own touch handling. It consumes every
 * event without passing any to the base class, so lines cannot be dragged. A tap is turned into a
 * line index through lineAt and handed to IOnClickListener.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 教唱模式的 KRC 歌词：显示与 SKrcView 相同（当前行按字变色），不能拖动；
 * 点一行歌词时把它的行号交给 IOnClickListener。
 */
public class TeachKrcView extends SKrcView {

    private final int touchSlop;
    private IOnClickListener iOnClickListener;
    private float downX;
    private float downY;

    public TeachKrcView(Context context) {
        this(context, null);
    }

    public TeachKrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop is scaled to the device, in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setiOnClickListener(IOnClickListener iOnClickListener) {
        this.iOnClickListener = iOnClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on DOWN is what makes the later UP arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap must move less than the slop on both axes. With a slop of 24, a 30 px
                // vertical move is not a tap.
                boolean tap = Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop;
                int line = lineAt(event.getY());
                // The line >= 0 check filters out the no-lyrics case (-1) and taps far enough
                // above the first line.
                if (tap && line >= 0 && iOnClickListener != null) {
                    iOnClickListener.onClickLrc(line);
                }
                return true;
        }
        // MOVE and every other action are consumed too, so the base view never sees a drag.
        return true;
    }

    public interface IOnClickListener {
        void onClickLrc(int line);
    }
}
