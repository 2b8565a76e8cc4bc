package com.talrivik.tosing.module.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a KRC (word-timed) lyric, e.g. {@code [1000,2500]<0,500,0>Hel<500,2000,0>lo}.
 * All times are in milliseconds.
 */
public class KrcLine {

    /** Start time and duration of the whole line. */
    private LineTime lineTime;
    /** Text of the whole line, the words joined. */
    private String lineStr;
    /** The words of the line in order. */
    private List<Word> words;

    public KrcLine(LineTime lineTime, String lineStr, List<Word> words) {
        this.lineTime = lineTime;
        this.lineStr = lineStr;
        this.words = words != null ? words : new ArrayList<Word>();
    }

    public LineTime getLineTime() {
        return lineTime;
    }

    public String getLineStr() {
        return lineStr;
    }

    public List<Word> getWords() {
        return words;
    }

    @Override
    public String toString() {
        return "KrcLine{" + lineTime + " " + lineStr + "}";
    }

    /**
     * Start and duration of a line: startTime is absolute (from the start of the song),
     * spanTime how long the line lasts.
     */
    public static class LineTime {
        private int startTime;
        private int spanTime;

        public LineTime(int startTime, int spanTime) {
            this.startTime = startTime;
            this.spanTime = spanTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getSpanTime() {
            return spanTime;
        }

        @Override
        public String toString() {
            return "[" + startTime + "," + spanTime + "]";
        }
    }

    /**
     * One word of a line. As in the KRC file, startTime is the offset from the line's start time,
     * spanTime how long the word is sung.
     */
    public static class Word {
        private int startTime;
        private int spanTime;
        private String str;

        public Word(int startTime, int spanTime, String str) {
            this.startTime = startTime;
            this.spanTime = spanTime;
            this.str = str;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getSpanTime() {
            return spanTime;
        }

        public String getStr() {
            return str;
        }
    }
}
