/*
 * LRC lyric format read here (UTF-8 text, one lyric line per text line):
 *
 *     [mm:ss.xx]text
 *
 * e.g. "[00:12.50]第一句歌词". mm is minutes, ss seconds and xx a decimal fraction of a second
 * (any number of digits; "mm:ss" alone and "mm:ss:xx" are read too). A line may carry several
 * time tags that share its text ("[00:12.50][01:30.00]text"); a time tag with no text is an empty
 * line, which marks where the line before it ends. Other lines, such as the tags [ar:..], [ti:..],
 * [al:..], [by:..], [offset:..], and blank lines, are skipped.
 * Each line ends where the next one (by time) starts; the last line ends 5 seconds after it starts.
 */
package com.talrivik.tosing.module.musicInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 lrc 歌词文件
 */
public class LrcUtil {

    /** How long the last line lasts, since no next line gives its end. */
    public static final int LAST_LINE_MS = 5000;

    /** One time tag at the start of what is left of a line. */
    private static final Pattern TIME_TAG = Pattern.compile("^\\[(\\d+:\\d{1,2}(?:[.:]\\d+)?)\\]");

    /**
     * The lines of the lrc file sorted by start time, each with its end time. Never null: a file
     * that is missing, unreadable or has no timed line gives an empty list.
     */
    public static List<LrcContent> loadLrc(File file) {
        List<LrcContent> lrcLists = new ArrayList<LrcContent>();
        if (file == null || !file.isFile()) {
            return lrcLists;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                handleOneLine(line, lrcLists);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(lrcLists, new LrcComparator());
        for (int i = 0; i < lrcLists.size(); i++) {
            LrcContent content = lrcLists.get(i);
            if (i + 1 < lrcLists.size()) {
                content.setEndLrcTime(lrcLists.get(i + 1).getLrcTime());
            } else {
                content.setEndLrcTime(content.getLrcTime() + LAST_LINE_MS);
            }
        }
        return lrcLists;
    }

    /**
     * Adds one entry per leading time tag of the line, all with the text after the tags.
     */
    private static void handleOneLine(String line, List<LrcContent> lrcLists) {
        // A UTF-8 byte order mark may precede the first line.
        String rest = line.replace("\uFEFF", "").trim();
        List<Integer> times = new ArrayList<Integer>();
        Matcher m = TIME_TAG.matcher(rest);
        while (m.find()) {
            times.add(TimeUtil.getLrcMillTime(m.group(1)));
            rest = rest.substring(m.end());
            m = TIME_TAG.matcher(rest);
        }
        String text = rest.trim();
        for (int time : times) {
            LrcContent content = new LrcContent();
            content.setLrcTime(time);
            content.setLrcStr(text);
            lrcLists.add(content);
        }
    }
}
