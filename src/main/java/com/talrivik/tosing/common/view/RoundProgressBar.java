package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从顶部顺时针画出进度弧，中间显示百分比。
 * setMax / setProgress 可以在任意线程调用（用 postInvalidate 重绘）。
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFFE63C5A;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile int max = 100;
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(PROGRESS_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringPaint.setColor(RING_COLOR);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        int m = max;
        int p = Math.max(0, Math.min(progress, m));
        float fraction = m > 0 ? (float) p / m : 0f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setColor(PROGRESS_COLOR);
        canvas.drawArc(oval, -90, 360 * fraction, false, ringPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText((int) (fraction * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
