/*
 * Draws outlined text by painting the same text twice: first with a private TextView that is never
 * attached and uses a stroked paint, then with this view's own fill. onMeasure copies text, size,
 * gravity and padding to the outline and measures it with the same specs. onLayout gives it the
 * same bounds. onDraw paints it before the fill, so the fill lands on top. onDraw also re-syncs
 * text that changed without a new measure pass.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 描边文字（歌词行）：先用一个同样内容的描边 TextView 画出深色轮廓，再在上面画正常文字。
 * setText / setTextColor 都作用在正文上，轮廓每次测量时跟着同步。
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = 0xFF333333;

    private final TextView outline;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Building the outline from the same attrs applies the XML attributes to both views, so
        // they lay out alike.
        outline = new TextView(context, attrs);
        Paint paint = outline.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp wide and centred on the glyph edges, so about half of it shows
        // outside the fill.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        outline.setTextColor(STROKE_COLOR);
        outline.setBackground(null);
        // Needed by TextView.setText once the outline has been laid out.
        outline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();
        if (text == null || !text.equals(outline.getText())) {
            outline.setText(text);
        }
        outline.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        outline.setGravity(getGravity());
        outline.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Using the same specs makes the outline wrap lines the same way as the fill.
        outline.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the size matters here. View.draw paints at the canvas origin, and the canvas is
        // already this view's own.
        outline.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!getText().equals(outline.getText())) {
            // Text set after the last measure (same size, so no new layout pass happened).
            outline.setText(getText());
            outline.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            outline.layout(getLeft(), getTop(), getRight(), getBottom());
        }
        // Order matters: the outline is drawn first so that super paints the fill over it.
        // Reversed, the stroke would cover the inner edges of the fill.
        outline.draw(canvas);
        super.onDraw(canvas);
    }
}
