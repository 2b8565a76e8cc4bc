package com.talrivik.tosing.common.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

/**
 * TabLayout 下划线宽度
 */
public class TabIndicatorDefine {

    /**
     * Narrows the tab indicator by giving every tab left and right margins (in dp). The indicator
     * follows the tab views, so it gets shorter by the same amount. Call it once the tab layout
     * has its tabs (the caller posts it).
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // The first child of a TabLayout is the strip that holds the tab views.
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        int left = DensityUtil.dip2px(tabs.getContext(), leftDip);
        int right = DensityUtil.dip2px(tabs.getContext(), rightDip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
