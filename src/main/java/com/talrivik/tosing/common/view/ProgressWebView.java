/*
 * Overlays a thin horizontal ProgressBar on the top edge of a WebView and drives it from the load
 * progress that its WebChromeClient receives. The bar shows while progress is below 100 and is
 * hidden at 100. closeProgressDialog removes the bar and clears the field, and after that the
 * progress callback returns at once.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView：页面加载时进度条显示进度，加载完隐藏。
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is 3 dp tall and fixed at x = 0, y = 0 by AbsoluteLayout params, which the
        // WebView uses for its child views.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        // A later setWebChromeClient call from outside replaces this client, and then the bar
        // stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The field is null once closeProgressDialog has run.
                if (progressBar == null) {
                    return;
                }
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                // The base callback still runs whether or not the bar was updated.
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * 关闭加载进度显示（页面关闭时调用），之后的加载不再显示进度条。
     */
    public void closeProgressDialog() {
        // The null check makes repeated calls harmless.
        if (progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }
}
