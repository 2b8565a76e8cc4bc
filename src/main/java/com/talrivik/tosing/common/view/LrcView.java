package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.musicInfo.LrcContent;

import java.util.List;

/**
 * LRC 歌词：按行居中显示，当前行（index）在中间、字号大并高亮，其余行上下排开。
 * 调用者用 getIndexByLrcTime 算出当前行再 setIndex / invalidate。
 * 设了 MediaPlayer 时，当前行按播放时间在起止时间之间的比例从左向右变色。
 * 手指上下拖动可以浏览前后的歌词，松手 3 秒后（或 upAction 时）回到当前行。
 */
public class LrcView extends View {

    private static final long HOLD_AFTER_DRAG = 3000;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xB3FFFFFF;
    private int currentColor = 0xFFFFFFFF;
    private int sungColor = 0xFFE63C5A;
    private float lineHeight;
    private boolean draggable = true;

    private List<LrcContent> lrcLists;
    private int lrcState;
    private int index;
    private MediaPlayer mediaPlayer;

    private boolean dragging;
    private float downY;
    private float dragStartScroll;
    private float dragScroll;

    private final Runnable endDrag = new Runnable() {
        @Override
        public void run() {
            upAction();
        }
    };

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        setTextSizes(15, 17);
    }

    /**
     * 字号（sp）和颜色，供 HomeLrcView 换一种样式。
     */
    void setStyle(float normalSp, float currentSp, int normalColor, int currentColor, int sungColor, boolean draggable) {
        setTextSizes(normalSp, currentSp);
        this.normalColor = normalColor;
        this.currentColor = currentColor;
        this.sungColor = sungColor;
        this.draggable = draggable;
        invalidate();
    }

    private void setTextSizes(float normalSp, float currentSp) {
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setTextSize(normalSp * scaled);
        currentPaint.setTextSize(currentSp * scaled);
        lineHeight = currentSp * scaled * 2.2f;
    }

    public void setLrcLists(List<LrcContent> lrcLists) {
        this.lrcLists = lrcLists;
        index = 0;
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
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 播放到 time（毫秒）时的当前行：开始时间不晚于 time 的最后一行；还没到第一行时为 0。
     */
    public int getIndexByLrcTime(int time) {
        int found = 0;
        if (lrcLists != null) {
            for (int i = 0; i < lrcLists.size(); i++) {
                if (lrcLists.get(i).getLrcTime() <= time) {
                    found = i;
                } else {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 让当前行按这个播放器的进度变色。
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        invalidate();
    }

    /**
     * 结束手指拖动，立即回到当前行。
     */
    public void upAction() {
        removeCallbacks(endDrag);
        dragging = false;
        invalidate();
    }

    private boolean hasLines() {
        return lrcState != 0 && lrcLists != null && !lrcLists.isEmpty();
    }

    private int clampIndex(int i) {
        return Math.max(0, Math.min(lrcLists.size() - 1, i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || !hasLines()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(endDrag);
                dragStartScroll = dragging ? dragScroll : clampIndex(index) * lineHeight;
                dragScroll = dragStartScroll;
                downY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragScroll = Math.max(0, Math.min((lrcLists.size() - 1) * lineHeight,
                        dragStartScroll + downY - event.getY()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragScroll = Math.round(dragScroll / lineHeight) * lineHeight;
                invalidate();
                postDelayed(endDrag, HOLD_AFTER_DRAG);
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
        for (int i = first; i <= last; i++) {
            String text = lrcLists.get(i).getLrcStr();
            if (text == null) {
                continue;
            }
            float y = centerY + i * lineHeight - scroll;
            if (i != current) {
                normalPaint.setColor(normalColor);
                canvas.drawText(text, centerX, y, normalPaint);
                continue;
            }
            currentPaint.setColor(currentColor);
            canvas.drawText(text, centerX, y, currentPaint);
            float fraction = sungFraction(lrcLists.get(i));
            if (fraction > 0) {
                float width = currentPaint.measureText(text);
                float left = centerX - width / 2;
                int save = canvas.save();
                canvas.clipRect(left, 0, left + width * fraction, getHeight());
                currentPaint.setColor(sungColor);
                canvas.drawText(text, centerX, y, currentPaint);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * 当前行已唱的比例（0–1），只在设了 MediaPlayer 时按它的进度计算；播放中会继续刷新。
     */
    private float sungFraction(LrcContent line) {
        if (mediaPlayer == null) {
            return 0;
        }
        int position;
        boolean playing;
        try {
            position = mediaPlayer.getCurrentPosition();
            playing = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return 0;
        }
        if (playing) {
            postInvalidateDelayed(100);
        }
        int start = line.getLrcTime();
        int end = line.getEndLrcTime();
        if (end <= start) {
            return position >= start ? 1 : 0;
        }
        return Math.max(0, Math.min(1, (position - start) / (float) (end - start)));
    }
}
