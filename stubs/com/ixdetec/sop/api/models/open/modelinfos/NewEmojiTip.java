// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): how many new emoji the store has, and since when.
package com.ixdetec.sop.api.models.open.modelinfos;

public class NewEmojiTip {

    private int newEmojiCount;
    private String newEmojiCountTimestamp;

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }
}
