/*
 * Supplies LyricsView's per-line hooks for KrcLine: the line's start time, its text and the width
 * of its sung part. This class adds one piece of state, currentTime. changeCurrent and setIndex
 * set it, and sung reads it through sungWidth. lineAt turns a y position into a line index using
 * the same scroll value as the drag, and it is package-visible so TeachKrcView can map taps to
 * lines.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talrivik.tosing.module.entry.KrcLine;

import java.util.List;

/**
 * KRC 逐字歌词：当前行在中间、字号大（setLightTextSize），其中已唱的部分按每个字的时间
 * 从左向右变成红色（changeCurrent 传入播放时间）；其余行上下排开（见 LyricsView）。
 * 手指上下拖动可以浏览歌词：按下时 touchDown，拖到新的一行时 scrollPosition，松手时 touchUp；
 * 松手后停在浏览到的那一行，3 秒后（或 upAction 时）回到当前行。
 */
public class SKrcView extends LyricsView<KrcLine> {

    private int currentTime;

    public SKrcView(Context context) {
        this(context, null);
    }

    public SKrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fit = true;
        setLightTextSize(18);
    }

    @Override
    public void setLrcLists(List<KrcLine> lrcLists) {
        // currentTime is reset before the new lines are installed, so none of them appears sung
        // based on the previous song's time.
        currentTime = 0;
        super.setLrcLists(lrcLists);
    }

    /**
     * 把第 index 行设为当前行（从它的开头唱起）。
     */
    @Override
    public void setIndex(int index) {
        super.setIndex(index);
        // currentTime moves to the chosen line's start. sungWidth then returns 0 for that line
        // until changeCurrent moves time forward.
        currentTime = hasLines() ? startTime(lrcLists.get(clampIndex(index))) : 0;
    }

    /**
     * 播放到 time（毫秒）：当前行是开始时间不晚于它的最后一行，已唱的字变色。
     */
    public void changeCurrent(int time) {
        currentTime = time;
        index = indexAt(time);
        // This uses invalidate, not postInvalidate, so changeCurrent must be called on the UI
        // thread.
        invalidate();
    }

    /**
     * 当前行的字号（sp）
     */
    public void setLightTextSize(int sp) {
        setTextSizes(15, sp);
        invalidate();
    }

    public void setItouchListener(ItouchListener itouchListener) {
        this.itouchListener = itouchListener;
    }

    /**
     * 显示在 y 处的那一行（没有歌词时为 -1）。
     */
    int lineAt(float y) {
        if (!hasLines()) {
            return -1;
        }
        // While dragging, the live drag offset is used. Otherwise the current line sits at the
        // vertical middle. For example, with lineHeight 60, index 4, a height of 600 and y = 420:
        // (240 + 420 - 300) / 60 = 6, two rows below the centre line.
        float scroll = dragging ? dragScroll : clampIndex(index) * lineHeight;
        return Math.round((scroll + y - getHeight() / 2f) / lineHeight);
    }

    @Override
    int startTime(KrcLine line) {
        return line.getLineTime().getStartTime();
    }

    @Override
    String text(KrcLine line) {
        // A null line string becomes empty, so measuring and drawing always get text.
        return line.getLineStr() == null ? "" : line.getLineStr();
    }

    @Override
    float sung(KrcLine line, Paint paint, float width) {
        return sungWidth(line, currentTime, paint);
    }

    /**
     * 播放到 time 时这一行已唱部分的宽度：唱完的字算整个字宽，正在唱的字按已唱时间的比例算。
     */
    static float sungWidth(KrcLine line, int time, Paint paint) {
        // Word start times are compared with this offset, so they are taken relative to the line's
        // start.
        int offset = time - line.getLineTime().getStartTime();
        float width = 0;
        // Before the line starts, or when it has no words, nothing is sung.
        if (offset <= 0 || line.getWords() == null) {
            return 0;
        }
        for (KrcLine.Word word : line.getWords()) {
            float wordWidth = paint.measureText(word.getStr() == null ? "" : word.getStr());
            // Example: two words of 20 px each, timed (0, 300) and (300, 400). At offset 500 the
            // first word counts fully (20). The second counts (500 - 300) / 400 of its width (10),
            // for 30 in total. Words are assumed to be in time order, so the loop stops at the
            // first unfinished word.
            if (offset >= word.getStartTime() + word.getSpanTime()) {
                width += wordWidth;
            } else {
                // The spanTime check avoids dividing by zero. A zero-span word counts in full once
                // offset reaches its start, through the branch above.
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
