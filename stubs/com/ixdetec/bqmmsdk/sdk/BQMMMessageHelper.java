// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): turns a
// message into its JSON form, an array of [content, type] pairs, type "0" for text and "1" for an
// emoji code.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import org.json.JSONArray;

import java.util.List;

public class BQMMMessageHelper {

    static final String TYPE_TEXT = "0";
    static final String TYPE_EMOJI = "1";

    public static JSONArray getFaceMessageData(Emoji face) {
        JSONArray data = new JSONArray();
        data.put(pair(face.getEmoCode(), TYPE_EMOJI));
        return data;
    }

    public static JSONArray getMixedMessageData(List<Object> emojis) {
        JSONArray data = new JSONArray();
        for (Object part : emojis) {
            if (part instanceof Emoji) {
                data.put(pair(((Emoji) part).getEmoCode(), TYPE_EMOJI));
            } else {
                data.put(pair(String.valueOf(part), TYPE_TEXT));
            }
        }
        return data;
    }

    private static JSONArray pair(String content, String type) {
        JSONArray pair = new JSONArray();
        pair.put(content);
        pair.put(type);
        return pair;
    }
}
