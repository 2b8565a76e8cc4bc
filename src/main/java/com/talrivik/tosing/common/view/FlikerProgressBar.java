/*
 * Draws a pill-shaped download bar: a stroked outline, a fill whose right edge moves with a
 * progress value from 0 to 100, and a centred status text. The text is in the bar colour over the
 * empty part and white over the filled part. setProgress and reset only store the value and
 * invalidate; onDraw works out everything else from the current width, height and progress.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrivik.tosing.R;

/**
 * 下载进度条：圆角边框，按进度从左向右填充，中间显示“下载中 n%”，满 100 显示“下载完成”。
 * 被填充部分上的文字为白色。
 */
public class FlikerProgressBar extends View {

    private static final int COLOR = 0xFFE63C5A;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(COLOR);
        fillPaint.setColor(COLOR);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /**
     * @param progress 0–100
     */
    public void setProgress(float progress) {
        // Clamps the value so the fill never runs past either edge. For example, 120 is stored as
        // 100, which also switches the text to the done string.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * 回到未开始的状态（进度 0）
     */
    public void reset() {
        progress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred size is 80×28 dp, for example 160×56 px at density 2. resolveSize lets an
        // exact size, or a smaller limit from the parent, win over it.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the outline by half the stroke width so the outer half of the stroke is not cut
        // off at the view edges.
        float half = borderPaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // A radius of half the height makes both ends fully round.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, borderPaint);

        // The x position where the fill ends: a bar 200 px wide at progress 40 fills up to 80 px.
        float fillRight = getWidth() * progress / 100f;
        // The (int) cast truncates, so 99.9 still shows 99 until the value reaches 100.
        String text = progress >= 100 ? getContext().getString(R.string.views_download_done)
                : getContext().getString(R.string.views_downloading, (int) progress);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline by the midpoint of ascent and descent so the glyphs are centred
        // vertically in the view.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;

        // Text over the empty part in the bar colour.
        int save = canvas.save();
        canvas.clipRect(fillRight, 0, getWidth(), getHeight());
        textPaint.setColor(COLOR);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        canvas.restoreToCount(save);

        // The filled part, with white text on it.
        save = canvas.save();
        canvas.clipRect(0, 0, fillRight, getHeight());
        // The whole rounded shape is drawn and then clipped to the filled width. The fill keeps
        // the round left end, and its right edge is straight.
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        canvas.restoreToCount(save);
    }
}
