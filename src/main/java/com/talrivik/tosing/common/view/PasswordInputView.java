/*
 * Draws its own six-cell digit grid in place of the typed text, with a dot in each filled cell.
 * The constructor limits input to LENGTH characters and asks for a numeric password keyboard.
 * onMeasure makes the cells square when the layout leaves the height free. onDraw counts the dots
 * from the current text length on every redraw, so the dots follow typing without any extra state.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 6 位数字密码输入框：画 6 个相连的格子，每输入一位就在对应格子中间画一个圆点。
 * 输入内容照常从 getText() 取得。
 */
public class PasswordInputView extends EditText {

    private static final int LENGTH = 6;
    private static final int BORDER_COLOR = 0xFFCCCCCC;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp in pixels. For example, a density of 3 gives 3 px lines.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(BORDER_COLOR);
        dotPaint.setColor(Color.BLACK);
        // setFilters replaces any filters from XML with this single LengthFilter, which rejects
        // input past six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square cells: the height follows the width unless the layout fixes it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, a 300 px wide view becomes 50 px tall, so each of the six cells is
            // about 50 by 50.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() / LENGTH);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting everything by half the stroke keeps the
        // outer border inside the view. With a 3 px stroke and a 300 px width, half is 1.5 and
        // each cell is (300 - 3) / 6 = 49.5 px.
        float half = borderPaint.getStrokeWidth() / 2;
        float cell = (getWidth() - 2 * half) / LENGTH;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRect(rect, borderPaint);
        // Draws five dividers for six cells, each at half + i * cell.
        for (int i = 1; i < LENGTH; i++) {
            float x = half + i * cell;
            canvas.drawLine(x, half, x, getHeight() - half, borderPaint);
        }
        // The min keeps the dot count within the six cells.
        int typed = getText() == null ? 0 : Math.min(getText().length(), LENGTH);
        // For a 49.5 px cell in a 50 px tall view, the radius is 49.5 / 8, about 6.2 px.
        float radius = Math.min(cell, getHeight()) / 8;
        for (int i = 0; i < typed; i++) {
            // Each dot sits at the middle of its cell. For example, the third dot (i = 2) is at x
            // = 1.5 + 49.5 * 2.5 = 125.25.
            canvas.drawCircle(half + cell * (i + 0.5f), getHeight() / 2f, radius, dotPaint);
        }
    }
}
