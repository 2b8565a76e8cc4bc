/*
 * Draws a circular progress indicator in three steps: a full ring, then an arc starting at the top
 * that sweeps progress / max of 360 degrees, then centred text. The setters only store into
 * volatile fields and call postInvalidate, so any thread may call them. onDraw reads max and text
 * once into locals, so a single frame uses one value of each. Subclasses choose the stroke, the
 * text size and the default size through the protected constructor.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从顶部顺时针画出进度弧，中间显示百分比（或 setText 给的文字）。
 * setMax / setProgress 可以在任意线程调用（用 postInvalidate 重绘）。
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFFE63C5A;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * When max is zero or negative, onDraw draws no arc and shows 0%.
     */
    private volatile int max = 100;
    private volatile int progress;
    private volatile String text;
    /**
     * Kept in dp and converted to pixels on every measure.
     */
    private final int sizeDp;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 3, 12, 48);
    }

    /**
     * strokeDp the ring's width, textSp the centre text's size, sizeDp the view's size when its
     * layout leaves it free.
     */
    protected RoundProgressBar(Context context, AttributeSet attrs, int strokeDp, int textSp, int sizeDp) {
        super(context, attrs);
        this.sizeDp = sizeDp;
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke uses density. The text size uses scaledDensity, so it follows the user's font
        // scale.
        ringPaint.setStrokeWidth(strokeDp * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(PROGRESS_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * The centre text in place of the percentage (null shows the percentage again).
     */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses size when the spec is UNSPECIFIED, the smaller of the two under
        // AT_MOST, and the spec's size under EXACTLY. For example, 48 dp at density 2 is 96 px.
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // The full stroke is subtracted, leaving half a stroke of margin outside the ring. For
        // example, a 96 px view with a 6 px stroke gives a radius of 42.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringPaint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        int m = max;
        // Progress is clamped into 0..m. Progress 150 with max 100 fills the ring, and a negative
        // value draws no arc.
        int p = Math.max(0, Math.min(progress, m));
        float fraction = m > 0 ? (float) p / m : 0f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setColor(PROGRESS_COLOR);
        // An angle of -90 degrees is twelve o'clock, and a positive sweep runs clockwise. A
        // fraction of 0.25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360 * fraction, false, ringPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        String t = text;
        // The percentage is truncated, so 2/3 shows 66%. Shifting the baseline by -(ascent +
        // descent) / 2 centres the glyphs vertically on cy.
        canvas.drawText(t != null ? t : (int) (fraction * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
