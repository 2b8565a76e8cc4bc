package com.talrivik.tosing.module.musicInfo;

import android.view.View;

/**
 * Called when the user asks to search lyrics for the song shown.
 */
public interface OnLrcSearchClickListener {
    void onLrcSearchClicked(View view);
}
