// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): told
// what the send button sends.
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface IBqmmSendMessageListener {

    void onSendFace(Emoji face);

    /**
     * emojis holds the message's parts in order: a String for text, an Emoji for a sticker.
     */
    void onSendMixedMessage(List<Object> emojis, boolean isMixedMessage);
}
