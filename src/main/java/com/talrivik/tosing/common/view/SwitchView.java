/*
 * Draws a toggle switch as a rounded pill with a white knob. The state lives in opened, changes
 * only through setOpened, and each change redraws. The view is its own click listener. With no
 * OnStateChangedListener, a click flips the state directly. With a listener, a click only notifies
 * it, and the listener must call setOpened for the switch to move.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：打开时底色为红色、圆钮在右边，关闭时灰色、圆钮在左边。
 * 点击时不自己切换，而是通知监听者（关着时 toggleToOn，开着时 toggleToOff），
 * 由监听者决定后调用 setOpened；没有监听者时直接切换。
 */
public class SwitchView extends View implements View.OnClickListener {

    private static final int ON_COLOR = 0xFFE63C5A;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If outside code later calls setOnClickListener, that replaces this listener, and clicks
        // then neither toggle the switch nor reach OnStateChangedListener.
        setOnClickListener(this);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            // The state is not changed here, so a listener can refuse the change by not calling
            // setOpened.
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28 dp, adjusted by resolveSize to the layout's constraints.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(opened ? ON_COLOR : OFF_COLOR);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // The knob leaves a 2 dp gap to the track. For a 56 px height at density 2, r = 28 - 4 =
        // 24.
        float r = h / 2 - 2 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // The knob's centre is half the height in from the left or right edge. In a 96 by 56 view
        // it sits at x = 28 when closed and x = 68 when open.
        canvas.drawCircle(opened ? getWidth() - h / 2 : h / 2, h / 2, r, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
