// Stand-in for lcodecore TwinklingRefreshLayout 1.0.x (com.lcodecore.tkrefreshlayout, not served by
// any registry here): a small pull-to-refresh container around its one content view (a list).
// Pulling down while the content is at its top, or startRefresh(), calls onRefresh; pulling up
// while it is at its end calls onLoadMore. A spinner shows in the gap until finishRefreshing() or
// finishLoadmore() ends the refresh or the load.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final int touchSlop;
    // How far the content must be pulled to start a refresh or a load, and where it then rests.
    private final int triggerDistance;
    private final ProgressBar header;
    private final ProgressBar footer;
    private OnRefreshListener listener;
    private boolean enableRefresh = true;
    private int state = IDLE;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = (int) (60 * density);
        int size = (int) (32 * density);
        header = addSpinner(size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addSpinner(size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A spinner centred in the gap the pulled content leaves; the content, added later, is drawn
     * over it and so hides it when not pulled.
     */
    private ProgressBar addSpinner(int size, int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.topMargin = params.bottomMargin = (triggerDistance - size) / 2;
        addView(spinner, params);
        return spinner;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void startRefresh() {
        if (state != IDLE || !enableRefresh) {
            return;
        }
        state = REFRESHING;
        header.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.animate().translationY(triggerDistance);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (state == REFRESHING) {
            reset();
        }
    }

    public void finishLoadmore() {
        if (state == LOADING) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startsPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startsPull(ev.getY())) {
                    // Half the finger's travel, up to twice the trigger distance.
                    float offset = (ev.getY() - downY) / 2;
                    offset = state == PULLING_DOWN
                            ? Math.min(Math.max(offset, 0), 2 * triggerDistance)
                            : Math.max(Math.min(offset, 0), -2 * triggerDistance);
                    content().setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Whether this move is (now) a pull. While the content can still scroll the way the finger
     * goes, the start point follows the finger, so a pull is measured from where the content
     * reached its top or end.
     */
    private boolean startsPull(float y) {
        if (state == PULLING_DOWN || state == PULLING_UP) {
            return true;
        }
        View content = content();
        if (state != IDLE || content == null) {
            return false;
        }
        float dy = y - downY;
        if (dy > 0 ? content.canScrollVertically(-1) : content.canScrollVertically(1)) {
            downY = y;
            return false;
        }
        if (dy > touchSlop && enableRefresh) {
            state = PULLING_DOWN;
            header.setVisibility(VISIBLE);
            return true;
        }
        if (dy < -touchSlop) {
            state = PULLING_UP;
            footer.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * At the end of a pull: far enough starts the refresh or the load, otherwise the content
     * goes back.
     */
    private void release() {
        View content = content();
        if (state == PULLING_DOWN && content.getTranslationY() >= triggerDistance) {
            state = REFRESHING;
            content.animate().translationY(triggerDistance);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == PULLING_UP && -content.getTranslationY() >= triggerDistance) {
            state = LOADING;
            content.animate().translationY(-triggerDistance);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else if (state == PULLING_DOWN || state == PULLING_UP) {
            reset();
        }
    }

    private void reset() {
        state = IDLE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        View content = content();
        if (content != null) {
            content.animate().translationY(0);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * Told when a refresh or a load starts; both do nothing unless overridden.
     */
    public abstract static class OnRefreshListener {

        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        }

        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        }
    }
}
