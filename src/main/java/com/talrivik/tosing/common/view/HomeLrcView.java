/*
 * A lyric view for the home page that keeps all of LrcView's behaviour. It calls setStyle with
 * smaller text, grey for the other lines, one colour for both the current line and its sung part,
 * and dragging turned off.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 唱歌首页的 LRC 歌词：与 LrcView 相同的逐行显示，字小一些、当前行用红色，且不能拖动
 * （首页的歌词区很小，拖动会和页面滚动冲突）。
 */
public class HomeLrcView extends LrcView {

    public HomeLrcView(Context context) {
        this(context, null);
    }

    public HomeLrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(13, 15, 0xFF999999, 0xFFE63C5A, 0xFFE63C5A, false);
    }
}
