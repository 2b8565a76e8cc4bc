/*
 * One parsed lyric line with its text and its start and end times in milliseconds. LrcUtil.loadLrc
 * fills it, taking the end time from the next line's start, or start plus 5000 ms for the last
 * line.
 */
package com.talrivik.tosing.module.musicInfo;

/**
 * 一行 lrc 歌词：开始时间、结束时间(ms)与文字
 */
public class LrcContent {
    private String lrcStr;
    private int lrcTime;
    private int endLrcTime;

    public String getLrcStr() {
        return lrcStr;
    }

    public void setLrcStr(String lrcStr) {
        this.lrcStr = lrcStr;
    }

    /**
     * 开始时间(ms)
     */
    public int getLrcTime() {
        return lrcTime;
    }

    public void setLrcTime(int lrcTime) {
        this.lrcTime = lrcTime;
    }

    /**
     * 结束时间(ms)，即下一行的开始时间
     */
    public int getEndLrcTime() {
        return endLrcTime;
    }

    public void setEndLrcTime(int endLrcTime) {
        this.endLrcTime = endLrcTime;
    }
}
