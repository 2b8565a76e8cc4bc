// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): the
// emoji panel, a plain panel of a few unicode emoji. A tapped emoji is inserted into the edit view
// at the cursor. The panel starts hidden.
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BQMMKeyboard extends LinearLayout {

    /**
     * The emoji the panel offers, as unicode code points.
     */
    public static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E,
            0x1F62D, 0x1F621, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F339, 0x1F3B5, 0x1F3A4
    };
    private static final int KEYS_PER_ROW = 8;

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    /**
     * Builds the keys. Each key shows the provider's picture for its emoji when there is one.
     */
    public void bind(final EditText editView, IBQMMUnicodeEmojiProvider provider) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < EMOJI_CODE_POINTS.length; i++) {
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String emoji = new String(Character.toChars(EMOJI_CODE_POINTS[i]));
            TextView key = new TextView(getContext());
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            key.setPadding(0, pad, 0, pad);
            Drawable picture = provider == null ? null : provider.getDrawableFromCodePoint(EMOJI_CODE_POINTS[i]);
            if (picture != null) {
                if (picture.getBounds().isEmpty()) {
                    int size = (int) key.getTextSize();
                    picture.setBounds(0, 0, size, size);
                }
                SpannableString label = new SpannableString(emoji);
                label.setSpan(new ImageSpan(picture), 0, emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                key.setText(label);
            } else {
                key.setText(emoji);
            }
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Editable text = editView.getEditableText();
                    int start = Math.max(editView.getSelectionStart(), 0);
                    int end = Math.max(editView.getSelectionEnd(), 0);
                    text.replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == VISIBLE;
    }
}
