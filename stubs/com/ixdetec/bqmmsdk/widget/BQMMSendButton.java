// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): the send
// button. BQMM.setSendButton makes it hand the edit view's text to the IBqmmSendMessageListener.
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BQMMSendButton extends Button {

    public BQMMSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
