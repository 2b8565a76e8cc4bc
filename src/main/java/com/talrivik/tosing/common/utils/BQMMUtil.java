package com.talrivik.tosing.common.utils;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;

import org.json.JSONArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情云(BQMM)消息显示
 */
public class BQMMUtil {

    /** An emoji code in message text: "[code]". */
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[([^\\[\\]]+)\\]");

    /**
     * Shows a comment text that may hold emoji codes written as "[code]": the text is split into
     * [content, type] parts (type "0" text, "1" emoji code), the form BQMMMessageText shows. Null
     * shows nothing.
     */
    public static void showTextContent(BQMMMessageText textView, String content) {
        JSONArray msgCodes = new JSONArray();
        if (content != null) {
            Matcher m = EMOJI_CODE.matcher(content);
            int last = 0;
            while (m.find()) {
                if (m.start() > last) {
                    msgCodes.put(part(content.substring(last, m.start()), "0"));
                }
                msgCodes.put(part(m.group(1), "1"));
                last = m.end();
            }
            if (last < content.length()) {
                msgCodes.put(part(content.substring(last), "0"));
            }
        }
        textView.showMessage(msgCodes);
    }

    private static JSONArray part(String content, String type) {
        JSONArray part = new JSONArray();
        part.put(content);
        part.put(type);
        return part;
    }
}
