/*
 * Adapts LyricsView to LrcContent lines. Each line supplies its own start time and text, and the
 * sung width of the current line comes from an optional MediaPlayer. The view does not follow
 * playback time by itself: callers get the line from getIndexByLrcTime, pass it to setIndex and
 * invalidate. The only automatic redraw is for the sung part while the player is playing.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.talrivik.tosing.module.musicInfo.LrcContent;

/**
 * LRC 歌词：按行居中显示，当前行（index）在中间、字号大并高亮，其余行上下排开（见 LyricsView）。
 * 调用者用 getIndexByLrcTime 算出当前行再 setIndex / invalidate。
 * 设了 MediaPlayer 时，当前行按播放时间在起止时间之间的比例从左向右变色。
 * 手指上下拖动可以浏览前后的歌词，松手 3 秒后（或 upAction 时）回到当前行。
 */
public class LrcView extends LyricsView<LrcContent> {

    private MediaPlayer mediaPlayer;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes must be set here because lineHeight is derived only in setTextSizes and would
        // otherwise stay 0.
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

    public int getIndex() {
        return index;
    }

    /**
     * 播放到 time（毫秒）时的当前行：开始时间不晚于 time 的最后一行；还没到第一行时为 0。
     */
    public int getIndexByLrcTime(int time) {
        return indexAt(time);
    }

    /**
     * 让当前行按这个播放器的进度变色。
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        invalidate();
    }

    @Override
    int startTime(LrcContent line) {
        return line.getLrcTime();
    }

    @Override
    String text(LrcContent line) {
        return line.getLrcStr();
    }

    /**
     * 当前行已唱的宽度（按比例），只在设了 MediaPlayer 时按它的进度计算；播放中会继续刷新。
     */
    @Override
    float sung(LrcContent line, Paint paint, float width) {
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
            // Schedules the next frame so the colour keeps moving while the player plays, and
            // stops once it pauses or stops.
            postInvalidateDelayed(100);
        }
        int start = line.getLrcTime();
        int end = line.getEndLrcTime();
        // A line without a usable end time is coloured all at once when playback reaches its
        // start.
        if (end <= start) {
            return position >= start ? width : 0;
        }
        // A linear share of the line's time span, clamped to the range 0 to 1. For example, start
        // 1000, end 3000, position 2000 and a width of 300 px give 150 px.
        return width * Math.max(0, Math.min(1, (position - start) / (float) (end - start)));
    }
}
