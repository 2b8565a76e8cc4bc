/*
 * Draws count dots in one centred row: the dot at index is white and the others are
 * half-transparent white. Radius and gap start at 4 and 8 dp and can be changed in pixels.
 * Changing the count, radius or gap requests a new layout because the measured width changes,
 * while setIndex only redraws.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图的圆点指示器：count 个圆点排成一行，第 index 个高亮。
 */
public class Indicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int index;
    private int radius;
    private int padding;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = (int) (4 * density);
        padding = (int) (8 * density);
    }

    /**
     * 圆点个数
     */
    public void setCount(int count) {
        this.count = count;
        // Keeps the highlight inside the new range by moving it back to the first dot. setIndex
        // does no such check; an index outside 0 to count-1 simply leaves every dot unhighlighted.
        if (index >= count) {
            index = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * 高亮第 index 个圆点（从 0 起）
     */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    /**
     * 圆点之间的距离（px）
     */
    public void setPadding(int padding) {
        this.padding = padding;
        requestLayout();
        invalidate();
    }

    /**
     * 圆点半径（px）
     */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        // The width of the dots plus the gaps between them. For example, 3 dots of radius 8 with
        // padding 16 give 3·16 + 2·16 = 80 px; a count of zero or less gives 0.
        return count <= 0 ? 0 : count * 2 * radius + (count - 1) * padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize(contentWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(2 * radius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre of the first dot, chosen so the row sits in the middle even when the view is
        // wider than its content. Each following centre is one diameter plus the gap further to
        // the right.
        float startX = (getWidth() - contentWidth()) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == index ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(startX + i * (2 * radius + padding), cy, radius, paint);
        }
    }
}
