/*
 * Shows one line of karaoke lyrics at a time. updateLrc picks the line for the playback time and
 * sets it as the text. onDraw then puts a hard-edged two-colour gradient shader on the text paint.
 * The split point is the width that SKrcView.sungWidth returns for the current line and time,
 * divided by the drawn width of the line. Until setLrcLists is given lines, updateLrc only records
 * the time.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrivik.tosing.module.entry.KrcLine;

import java.util.List;

/**
 * 单行 KRC 歌词：显示播放时间所在的那一行，已唱部分用红色、未唱部分用文字颜色，
 * 分界随每个字的时间从左向右移动（updateLrc 传入播放时间）。
 */
public class LinearGradientTextView extends TextView {

    private static final int SUNG_COLOR = 0xFFE63C5A;

    private List<KrcLine> lrcLists;
    private int current = -1;
    private int time;

    public LinearGradientTextView(Context context) {
        super(context);
    }

    public LinearGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLrcLists(List<KrcLine> lrcLists) {
        this.lrcLists = lrcLists;
        current = -1;
        time = 0;
        setText("");
    }

    /**
     * 播放到 time（毫秒）：显示开始时间不晚于它的最后一行，并更新已唱的部分。
     */
    public void updateLrc(int time) {
        this.time = time;
        if (lrcLists == null || lrcLists.isEmpty()) {
            return;
        }
        // Stays 0 while time is before the first line, so the first line is shown early. The loop
        // stops at the first line that starts later, so it relies on the lines being sorted by
        // start time.
        int found = 0;
        for (int i = 0; i < lrcLists.size(); i++) {
            if (lrcLists.get(i).getLineTime().getStartTime() <= time) {
                found = i;
            } else {
                break;
            }
        }
        // Sets the text only when the line changes, which avoids a relayout on every time update.
        // The invalidate below still redraws the sung part.
        if (found != current) {
            current = found;
            setText(lrcLists.get(found).getLineStr());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null && lrcLists != null && current >= 0 && current < lrcLists.size() && layout.getLineCount() > 0) {
            float left = getCompoundPaddingLeft() + layout.getLineLeft(0);
            float width = layout.getLineWidth(0);
            if (width > 0) {
                // The share of the line already sung, capped at 1. For example, 60 px sung on a
                // 240 px line gives 0.25.
                float fraction = Math.min(1f, SKrcView.sungWidth(lrcLists.get(current), time, getPaint()) / width);
                int normal = getCurrentTextColor();
                // Two stops at the same fraction make a sharp edge instead of a blend. With a
                // fraction of 0.25, the first quarter of the line is in the sung colour and the
                // rest in the normal colour.
                getPaint().setShader(new LinearGradient(left, 0, left + width, 0,
                        new int[]{SUNG_COLOR, SUNG_COLOR, normal, normal},
                        new float[]{0f, fraction, fraction, 1f}, Shader.TileMode.CLAMP));
            }
        } else {
            // The shader stays on the paint between draws, so it is removed here when there is no
            // line to colour.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
