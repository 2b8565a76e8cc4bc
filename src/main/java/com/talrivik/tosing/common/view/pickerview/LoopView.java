/*
 * Implements a wheel picker whose only scroll state is totalScrollY, measured in pixels from the
 * item at positon. Selection queries and drawing both derive the index from it by dividing by
 * itemHeight(). Touch goes through a GestureDetector: drags change totalScrollY directly, while
 * flings and taps on other rows start a Timer that runs a task every 10 ms. A drag that ends with
 * neither is settled at once in onTouchEvent. onScrollFinished snaps to a whole item and sends a
 * message to handler, and onItemSelected reports getSelectItem to the LoopListener.
 */
package com.talrivik.tosing.common.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 滚轮选择器：竖直排列的文字，中间一行是选中项；拖动滚动，抛动后减速（LoopTimerTask），
 * 停下后对齐到最近的一项并通过 LoopListener 报告选中的序号；点中间以外的行会滚到那一行（MyTimerTask）。
 * <p>
 * totalScrollY 是相对初始项 positon 的滚动距离（px），每 spacingMultiplier * textHeight 像素为一项。
 */
public class LoopView extends View {

    /**
     * This sets the default height: seven item heights.
     */
    private static final int VISIBLE_ITEMS = 7;
    private static final int CENTER_COLOR = 0xFF333333;
    private static final int OUTER_COLOR = 0xFFAFAFAF;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    final Handler handler;
    /**
     * It grows as the finger moves up, which brings later items to the centre.
     */
    int totalScrollY;
    /**
     * With looping on, indexes wrap past either end of the list.
     */
    boolean isLoop = true;
    int positon;
    /**
     * itemHeight() is spacingMultiplier * textHeight. A textHeight of 50 gives 100 px per item.
     */
    float spacingMultiplier = 2.0F;
    int textHeight;
    List<String> arrayList = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private LoopListener listener;
    private Timer timer;
    /**
     * True while a timer task owns the scrolling, so onTouchEvent does not snap on the finger's
     * UP.
     */
    private boolean flinging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // At least the text size, also where font metrics are unavailable (e.g. off-device).
        textHeight = Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) textPaint.getTextSize());
        linePaint.setColor(LINE_COLOR);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping any running scroll lets the finger take over from wherever the wheel is
                // now.
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so an upward move adds. The
                // cast drops the fraction of each event.
                totalScrollY += (int) distanceY;
                if (!isLoop) {
                    float itemHeight = itemHeight();
                    // Clamp when not looping. With positon 2, five items and an item height of
                    // 100: min is -200 (item 0) and max is 200 (item 4).
                    int min = (int) (-positon * itemHeight);
                    int max = (int) ((arrayList.size() - 1 - positon) * itemHeight);
                    totalScrollY = Math.max(min, Math.min(max, totalScrollY));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // The timer is kept in the field so cancelTimer can stop it.
                timer = new Timer();
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 10);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rows above the centre are negative, below positive.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                // With a height of 700 and an item height of 100, a tap at y = 560 gives
                // round(2.1) = 2, so the target is two rows below the current item.
                if (rows != 0) {
                    // Set here, inside the detector call, so onTouchEvent's check on this same UP
                    // sees it and does not snap the wheel back immediately.
                    flinging = true;
                    timer = new Timer();
                    timer.schedule(new MyTimerTask(LoopView.this, getSelectItem(LoopView.this) + rows, timer), 0, 10);
                }
                return false;
            }
        });
    }

    /**
     * 设置选项文字
     */
    public void setArrayList(List<String> list) {
        cancelTimer();
        // A null list becomes an empty one. A non-null list is stored as given, so later changes
        // to it show on the next draw.
        arrayList = list == null ? new ArrayList<String>() : list;
        totalScrollY = 0;
        // Resets an initial position that is out of range for the new list. For example, positon 5
        // with three items becomes 0.
        if (positon >= arrayList.size()) {
            positon = 0;
        }
        // A layout pass is requested because the width depends on the longest item.
        requestLayout();
        invalidate();
    }

    /**
     * 设置初始选中项
     */
    public void setInitPosition(int position) {
        cancelTimer();
        // There is no range check here. getSelectItem wraps or clamps the result, and onDraw wraps
        // or skips rows outside the list.
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * 选项首尾不相接（滚到第一项或最后一项就停）
     */
    public void setNotLoop() {
        // Clamping only applies from the next drag and the next draw.
        isLoop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * 当前选中项的序号
     */
    public int getSelectedItem() {
        return getSelectItem(this);
    }

    private float itemHeight() {
        return spacingMultiplier * textHeight;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Also drops any queued handler message with what 2000.
        handler.removeMessages(2000);
        flinging = false;
    }

    /**
     * 当前停在中间（最近）的那一项的序号。
     */
    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        // Example: positon 3, totalScrollY 250 and an item height of 100 give round(2.5) = 3, so
        // index 6. With five items and looping, that wraps to 1.
        int index = loopView.positon + Math.round(loopView.totalScrollY / loopView.itemHeight());
        if (loopView.isLoop) {
            // The double modulo keeps negative indexes in range: -2 with five items gives ((-2 %
            // 5) + 5) % 5 = 3.
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    /**
     * 滚动结束：对齐到最近的一项（不足半项的差距直接补齐），再报告选中项。
     */
    static void onScrollFinished(LoopView loopView) {
        // The timer reference is cleared and flinging turned off, so the next UP with no fling or
        // tap-scroll can snap again.
        loopView.timer = null;
        loopView.flinging = false;
        float itemHeight = loopView.itemHeight();
        if (itemHeight > 0) {
            // Snaps to the nearest whole item. With an item height of 100, 260 becomes 300 and
            // -260 becomes round(-2.6) * 100 = -300.
            loopView.totalScrollY = Math.round(Math.round(loopView.totalScrollY / itemHeight) * itemHeight);
        }
        loopView.invalidate();
        // The message is sent after the snap, so whatever handles it sees the final totalScrollY.
        loopView.handler.sendEmptyMessage(3000);
    }

    void onItemSelected() {
        // Nothing is reported for an empty list.
        if (listener != null && !arrayList.isEmpty()) {
            listener.onItemSelect(getSelectItem(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so its callbacks can set flinging before the check below.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            // A drag that ended without a fling or a tap-scroll settles here.
            onScrollFinished(this);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        for (String item : arrayList) {
            // String.valueOf turns a null item into the text "null" instead of failing.
            maxWidth = Math.max(maxWidth, (int) textPaint.measureText(String.valueOf(item)));
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // For example, an item height of 100 asks for 700 px.
        int height = resolveSize((int) (VISIBLE_ITEMS * itemHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = arrayList.size();
        float itemHeight = itemHeight();
        // Nothing is drawn with no items, or while the item height is zero.
        if (size == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2;
        float bottom = centerY + itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        // Using floor instead of a cast keeps frac in 0..itemHeight even for negative scrolls.
        // totalScrollY -250 with an item height of 100 gives base -3 and frac 50.
        int base = (int) Math.floor(totalScrollY / itemHeight);
        float frac = totalScrollY - base * itemHeight;
        // Draws rows -4..4, nine rows in total: one more on each side than the seven visible, so
        // rows partly in view at the edges still appear while scrolling.
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offsetting the baseline by -(ascent + descent) / 2 centres each item's glyphs on its row
        // y.
        float textOffset = -(fm.ascent + fm.descent) / 2;
        for (int row = -half; row <= half; row++) {
            int index = positon + base + row;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            // With frac 50 and an item height of 100, the row-0 item sits 50 px above the centre.
            float y = centerY + row * itemHeight - frac;
            // Only a row within half an item of the centre gets the centre colour.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? CENTER_COLOR : OUTER_COLOR);
            canvas.drawText(String.valueOf(arrayList.get(index)), getWidth() / 2f, y + textOffset, textPaint);
        }
    }
}
