// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): a big
// emoji (sticker), known by its code. This stand-in has no sticker packages, so none is sent.
package com.ixdetec.bqmmsdk.bean;

public class Emoji {

    private final String emoCode;

    public Emoji(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoCode() {
        return emoCode;
    }
}
