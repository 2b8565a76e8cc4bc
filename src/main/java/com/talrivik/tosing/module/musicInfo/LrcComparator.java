package com.talrivik.tosing.module.musicInfo;

import java.util.Comparator;

/**
 * Orders lyric lines by start time, earliest first.
 */
public class LrcComparator implements Comparator<LrcContent> {
    @Override
    public int compare(LrcContent a, LrcContent b) {
        return a.getLrcTime() < b.getLrcTime() ? -1 : (a.getLrcTime() == b.getLrcTime() ? 0 : 1);
    }
}
