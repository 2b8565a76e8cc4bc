// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): a
// TextView that shows a message, plain or in the JSON form BQMMMessageHelper builds.
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;

public class BQMMMessageText extends TextView {

    public BQMMMessageText(Context context) {
        super(context);
    }

    public BQMMMessageText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a message built by BQMMMessageHelper: text parts as they are, an emoji code (this
     * stand-in has no sticker pictures) as "[code]".
     */
    public void showMessage(JSONArray msgCodes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < msgCodes.length(); i++) {
            JSONArray part = msgCodes.optJSONArray(i);
            if (part == null) {
                continue;
            }
            if ("1".equals(part.optString(1))) {
                text.append('[').append(part.optString(0)).append(']');
            } else {
                text.append(part.optString(0));
            }
        }
        setText(text);
    }
}
