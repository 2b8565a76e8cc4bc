package com.talrivik.tosing.common.utils;

import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * 控件工具
 */
public class ViewUtil {

    /**
     * Sets the hint text in its own size (sp), independent of the size of the typed text.
     */
    public static void setHintSize(EditText editText, String hint, int sizeSp) {
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }
}
