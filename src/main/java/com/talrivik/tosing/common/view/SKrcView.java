package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.KrcLine;

import java.util.List;

/**
 * KRC 逐字歌词：当前行在中间、字号大（setLightTextSize），其中已唱的部分按每个字的时间
 * 从左向右变成红色（changeCurrent 传入播放时间）；其余行上下排开。
 * 手指上下拖动可以浏览歌词：按下时 touchDown，拖到新的一行时 scrollPosition，松手时 touchUp；
 * 松手后停在浏览到的那一行，3 秒后（或 upAction 时）回到当前行。
 */
public class SKrcView extends View {

    private static final long HOLD_AFTER_DRAG = 3000;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xB3FFFFFF;
    private int lightColor = 0xFFFFFFFF;
    private int sungColor = 0xFFE63C5A;
    private float lineHeight;

    private List<KrcLine> lrcLists;
    private int lrcState;
    private int index;
    private int currentTime;
    private ItouchListener itouchListener;

    private boolean dragging;
    private float downY;
    private float dragStartScroll;
    private float dragScroll;
    private int browseIndex;

    private final Runnable endDrag = new Runnable() {
        @Override
        public void run() {
            upAction();
        }
    };

    public SKrcView(Context context) {
        this(context, null);
    }

    public SKrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        lightPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        setLightTextSize(18);
    }

    public void setLrcLists(List<KrcLine> lrcLists) {
        this.lrcLists = lrcLists;
        index = 0;
        currentTime = 0;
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

    /**
     * 把第 index 行设为当前行（从它的开头唱起）。
     */
    public void setIndex(int index) {
        this.index = index;
        currentTime = hasLines() ? lrcLists.get(clampIndex(index)).getLineTime().getStartTime() : 0;
    }

    /**
     * 播放到 time（毫秒）：当前行是开始时间不晚于它的最后一行，已唱的字变色。
     */
    public void changeCurrent(int time) {
        currentTime = time;
        int found = 0;
        if (lrcLists != null) {
            for (int i = 0; i < lrcLists.size(); i++) {
                if (lrcLists.get(i).getLineTime().getStartTime() <= time) {
                    found = i;
                } else {
                    break;
                }
            }
        }
        index = found;
        invalidate();
    }

    /**
     * 当前行的字号（sp）
     */
    public void setLightTextSize(int sp) {
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        lightPaint.setTextSize(sp * scaled);
        lineHeight = Math.max(sp * scaled, normalPaint.getTextSize()) * 2.2f;
        invalidate();
    }

    public void setItouchListener(ItouchListener itouchListener) {
        this.itouchListener = itouchListener;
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
        return Math.max(0, Math.min(lrcLists.size() - 1, i));
    }

    /**
     * 显示在 y 处的那一行（没有歌词时为 -1）。
     */
    int lineAt(float y) {
        if (!hasLines()) {
            return -1;
        }
        float scroll = dragging ? dragScroll : clampIndex(index) * lineHeight;
        return Math.round((scroll + y - getHeight() / 2f) / lineHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLines()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(endDrag);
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
                dragScroll = browseIndex * lineHeight;
                invalidate();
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
        removeCallbacks(endDrag);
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
        float scroll = dragging ? dragScroll : current * lineHeight;
        int first = clampIndex((int) ((scroll - centerY) / lineHeight) - 1);
        int last = clampIndex((int) ((scroll + centerY) / lineHeight) + 1);
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = first; i <= last; i++) {
            KrcLine line = lrcLists.get(i);
            String text = line.getLineStr() == null ? "" : line.getLineStr();
            float y = centerY + i * lineHeight - scroll;
            Paint paint = i == current ? lightPaint : normalPaint;
            float size = paint.getTextSize();
            float width = paint.measureText(text);
            if (width > maxWidth && maxWidth > 0) {
                // A line wider than the view is drawn smaller so that it fits.
                paint.setTextSize(size * maxWidth / width);
                width = maxWidth;
            }
            paint.setColor(i == current ? lightColor : normalColor);
            canvas.drawText(text, centerX, y, paint);
            if (i == current) {
                float sung = sungWidth(line, currentTime, paint);
                if (sung > 0) {
                    float left = centerX - width / 2;
                    int save = canvas.save();
                    canvas.clipRect(left, 0, left + sung, getHeight());
                    paint.setColor(sungColor);
                    canvas.drawText(text, centerX, y, paint);
                    canvas.restoreToCount(save);
                }
            }
            paint.setTextSize(size);
        }
    }

    /**
     * 播放到 time 时这一行已唱部分的宽度：唱完的字算整个字宽，正在唱的字按已唱时间的比例算。
     */
    static float sungWidth(KrcLine line, int time, Paint paint) {
        int offset = time - line.getLineTime().getStartTime();
        float width = 0;
        if (offset <= 0 || line.getWords() == null) {
            return 0;
        }
        for (KrcLine.Word word : line.getWords()) {
            float wordWidth = paint.measureText(word.getStr() == null ? "" : word.getStr());
            if (offset >= word.getStartTime() + word.getSpanTime()) {
                width += wordWidth;
            } else {
                if (offset > word.getStartTime() && word.getSpanTime() > 0) {
                    width += wordWidth * (offset - word.getStartTime()) / word.getSpanTime();
                }
                break;
            }
        }
        return width;
    }

    public interface ItouchListener {
        /**
         * 手指按下，index 为当时中间的那一行
         */
        void touchDown(int index);

        /**
         * 手指抬起
         */
        void touchUp();

        /**
         * 拖动到了新的一行
         */
        void scrollPosition(int index);
    }
}
