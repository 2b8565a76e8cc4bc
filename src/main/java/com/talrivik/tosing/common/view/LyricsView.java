/*
 * Base view for scrolling lyrics. Subclasses supply a line's start time and text, and how much of
 * the current line is sung. This class places the lines lineHeight apart, with the current line at
 * the vertical centre. Touch handling lets the user drag through the lines: during a drag, drawing
 * follows dragScroll instead of index. On release the view snaps to the nearest line, holds there
 * for HOLD_AFTER_DRAG, and then endDrag returns it to the current line. The touch listener is told
 * which line was pressed, browsed to and released.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivik.tosing.R;

import java.util.List;

/**
 * LrcView 与 SKrcView 共用的显示和拖动：当前行（index）在中间、字号大并高亮，已唱的部分从左向右
 * 变色（宽度由子类的 sung 给出），其余行上下排开。
 * 手指上下拖动可以浏览歌词，松手后停在浏览到的那一行，3 秒后（或 upAction 时）回到当前行。
 */
public abstract class LyricsView<T> extends View {

    private static final long HOLD_AFTER_DRAG = 3000;

    final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int normalColor = 0xB3FFFFFF;
    int currentColor = 0xFFFFFFFF;
    int sungColor = 0xFFE63C5A;
    /**
     * The distance between baselines, set only by setTextSizes. Drag offsets and the visible range
     * are both measured in it.
     */
    float lineHeight;
    boolean draggable = true;
    /**
     * 比 View 宽的行缩小字号画下
     */
    boolean fit;
    SKrcView.ItouchListener itouchListener;

    List<T> lrcLists;
    /**
     * A value of 0 means no lyrics; any other value allows drawing when lrcLists has lines.
     */
    int lrcState;
    /**
     * The current line. It may be out of range; every use goes through clampIndex.
     */
    int index;

    boolean dragging;
    private float downY;
    private float dragStartScroll;
    /**
     * Scroll offset in pixels, with line i at i·lineHeight. It is only read while dragging is
     * true.
     */
    float dragScroll;
    /**
     * The line nearest the centre during a drag. It is used to report a change only once per line
     * and to snap on release.
     */
    private int browseIndex;

    /**
     * Posted on finger up and removed on every new touch, reset or detach, so only the last
     * release can end the drag.
     */
    private final Runnable endDrag = new Runnable() {
        @Override
        public void run() {
            upAction();
        }
    };

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 其余行和当前行的字号（sp）
     */
    void setTextSizes(float normalSp, float currentSp) {
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextSize(normalSp * scaled);
        currentPaint.setTextSize(currentSp * scaled);
        // A fixed 2.2 times the larger size. For example, 15 and 17 sp at a scaled density of 2
        // give 17·2·2.2 = 74.8 px.
        lineHeight = Math.max(currentSp, normalSp) * scaled * 2.2f;
    }

    public void setLrcLists(List<T> lrcLists) {
        this.lrcLists = lrcLists;
        index = 0;
        // Cancels any drag in progress so that a pending return cannot act on the new list.
        removeCallbacks(endDrag);
        dragging = false;
        invalidate();
    }

    /**
     * @param lrcState 0 没有歌词（显示“暂无歌词”），1 有歌词
     */
    public void setLrcState(int lrcState) {
        this.lrcState = lrcState;
        invalidate();
    }

    public void setIndex(int index) {
        // Only stores the value; callers invalidate themselves, and a drag in progress keeps
        // showing dragScroll.
        this.index = index;
    }

    /**
     * 结束手指拖动，立即回到当前行。
     */
    public void upAction() {
        removeCallbacks(endDrag);
        dragging = false;
        invalidate();
    }

    boolean hasLines() {
        return lrcState != 0 && lrcLists != null && !lrcLists.isEmpty();
    }

    int clampIndex(int i) {
        // Requires a non-empty list. In this class, every caller runs only after hasLines has been
        // checked.
        return Math.max(0, Math.min(lrcLists.size() - 1, i));
    }

    /**
     * 播放到 time（毫秒）时的当前行：开始时间不晚于 time 的最后一行；还没到第一行时为 0。
     */
    int indexAt(int time) {
        // Scanning stops at the first later start, so the lines must be sorted by start time. A
        // null or empty list gives 0.
        int found = 0;
        if (lrcLists != null) {
            for (int i = 0; i < lrcLists.size(); i++) {
                if (startTime(lrcLists.get(i)) <= time) {
                    found = i;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    abstract int startTime(T line);

    /**
     * 这一行的文字；为 null 时这一行不画
     */
    abstract String text(T line);

    /**
     * 当前行已唱部分的宽度，width 是整行画出来的宽度
     */
    abstract float sung(T line, Paint paint, float width);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches fall through to View when dragging is off or there is nothing to scroll.
        if (!draggable || !hasLines()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(endDrag);
                // A new touch during the hold continues from where the last drag stopped, instead
                // of jumping back to the current line.
                dragStartScroll = dragging ? dragScroll : clampIndex(index) * lineHeight;
                dragScroll = dragStartScroll;
                browseIndex = Math.round(dragScroll / lineHeight);
                downY = event.getY();
                dragging = true;
                if (itouchListener != null) {
                    itouchListener.touchDown(browseIndex);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up scrolls forward. The offset stays between the first and
                // last line; for example, 10 lines of 74.8 px allow 0 to 673.2.
                dragScroll = Math.max(0, Math.min((lrcLists.size() - 1) * lineHeight,
                        dragStartScroll + downY - event.getY()));
                int line = Math.round(dragScroll / lineHeight);
                if (line != browseIndex) {
                    browseIndex = line;
                    if (itouchListener != null) {
                        itouchListener.scrollPosition(browseIndex);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the browsed line so the held view rests exactly on a line.
                dragScroll = browseIndex * lineHeight;
                invalidate();
                // dragging stays true during this wait, so the browsed line stays centred until
                // endDrag runs or upAction is called.
                postDelayed(endDrag, HOLD_AFTER_DRAG);
                if (itouchListener != null) {
                    itouchListener.touchUp();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending return from running after the view is detached.
        removeCallbacks(endDrag);
        dragging = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (!hasLines()) {
            normalPaint.setColor(normalColor);
            canvas.drawText(getContext().getString(R.string.views_no_lrc), centerX, centerY, normalPaint);
            return;
        }
        int current = clampIndex(index);
        // Line i is drawn at centerY + i·lineHeight − scroll, so the line at the scroll position
        // lands at the centre.
        float scroll = dragging ? dragScroll : current * lineHeight;
        int first = clampIndex((int) ((scroll - centerY) / lineHeight) - 1);
        int last = clampIndex((int) ((scroll + centerY) / lineHeight) + 1);
        // A value of 0 turns shrinking off, because the check below requires a positive maxWidth.
        float maxWidth = fit ? getWidth() - getPaddingLeft() - getPaddingRight() : 0;
        for (int i = first; i <= last; i++) {
            String text = text(lrcLists.get(i));
            if (text == null) {
                continue;
            }
            float y = centerY + i * lineHeight - scroll;
            Paint paint = i == current ? currentPaint : normalPaint;
            float size = paint.getTextSize();
            float width = paint.measureText(text);
            if (width > maxWidth && maxWidth > 0) {
                // Scales the size by the overflow ratio so the line just fits. For example, a 600
                // px line in 400 px is drawn at two thirds of its size.
                paint.setTextSize(size * maxWidth / width);
                width = maxWidth;
            }
            paint.setColor(i == current ? currentColor : normalColor);
            canvas.drawText(text, centerX, y, paint);
            // Only the current line asks the subclass for a sung width, and it passes the width
            // after any shrinking.
            float sung = i == current ? sung(lrcLists.get(i), paint, width) : 0;
            if (sung > 0) {
                float left = centerX - width / 2;
                int save = canvas.save();
                // Draws the text again in sungColor, clipped to the sung width measured from the
                // line's left edge. This lines up because the text is centred on centerX.
                canvas.clipRect(left, 0, left + sung, getHeight());
                paint.setColor(sungColor);
                canvas.drawText(text, centerX, y, paint);
                canvas.restoreToCount(save);
            }
            // Restores the original size, because both paints are shared by all lines.
            paint.setTextSize(size);
        }
    }
}
