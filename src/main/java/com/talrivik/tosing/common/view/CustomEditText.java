/*
 * An EditText subclass with no behaviour of its own; both constructors only pass their arguments
 * to EditText.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 应用统一使用的输入框，行为与 EditText 相同。
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
