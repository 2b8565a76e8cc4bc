// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): the
// app's pictures for unicode emoji.
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.graphics.drawable.Drawable;

public interface IBQMMUnicodeEmojiProvider {

    /**
     * The picture for the emoji, or null to show the emoji as text.
     */
    Drawable getDrawableFromCodePoint(int unicode);
}
