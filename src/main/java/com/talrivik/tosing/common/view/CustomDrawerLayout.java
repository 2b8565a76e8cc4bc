package com.talrivik.tosing.common.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout that can sit in a wrap_content parent: DrawerLayout itself throws unless it is
 * measured EXACTLY, so a wrap_content side takes all the room the parent allows, and an
 * unbounded one the screen's size.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(exactly(widthMeasureSpec, getResources().getDisplayMetrics().widthPixels),
                exactly(heightMeasureSpec, getResources().getDisplayMetrics().heightPixels));
    }

    private static int exactly(int spec, int fallback) {
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return spec;
        }
        int size = mode == MeasureSpec.AT_MOST ? MeasureSpec.getSize(spec) : fallback;
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }
}
