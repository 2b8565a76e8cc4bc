// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): the
// message input, a plain EditText that BQMMKeyboard inserts emoji into.
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BQMMEditView extends EditText {

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
