/*
 * Gives every RecyclerView item the same offsets: half the space on the left and right, the full
 * space below, and none above.
 */
package com.talrivik.tosing.common.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：左右各留一半间距，底部留整个间距。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    /**
     * @param space 间距（px）
     */
    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The halves of two neighbours add up to one gap. An odd space loses a pixel: 15 gives 7 +
        // 7 = 14.
        outRect.left = space / 2;
        outRect.right = space / 2;
        outRect.bottom = space;
    }
}
