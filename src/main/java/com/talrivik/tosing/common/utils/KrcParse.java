/*
 * KRC lyric format read here (word-timed, UTF-8 text, one lyric line per text line):
 *
 *     [lineStartMs,lineDurationMs]<wordOffsetMs,wordDurationMs,0>word<wordOffsetMs,wordDurationMs,0>word...
 *
 * e.g. "[1000,2500]<0,500,0>你<500,700,0>好<1200,1300,0>吗". lineStartMs is the time from the start
 * of the song, wordOffsetMs is counted from the line's start; the third number of a word tag is
 * unused (0). The line's text is its words joined ("你好吗"). A line with no word tag is one word
 * over the whole line. Other lines, such as the tags [ar:..], [ti:..], [offset:..], and blank
 * lines, are skipped; lines keep the order of the file.
 */
package com.talrivik.tosing.common.utils;

import com.talrivik.tosing.module.entry.KrcLine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 krc 逐字歌词
 */
public class KrcParse {

    private static final Pattern LINE_TAG = Pattern.compile("^\\[(\\d+),(\\d+)\\]");
    private static final Pattern WORD_TAG = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");

    /**
     * Reads the krc lyric at path, a local file path or an http(s) url (read on the calling
     * thread, so not on the main one). Throws IOException when it cannot be read; a text with no
     * timed line gives an empty list. encrypted is for Kugou's binary-encoded .krc files, which
     * the app does not use: every caller passes false (plain text), and true throws IOException.
     */
    public static List<KrcLine> setKrcPath(String path, boolean encrypted) throws IOException {
        if (encrypted) {
            throw new IOException("encoded krc files are not supported: " + path);
        }
        byte[] data = readAll(path);
        BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
        List<KrcLine> lines = new ArrayList<KrcLine>();
        String line;
        while ((line = br.readLine()) != null) {
            KrcLine krcLine = parseLine(line.replace("\uFEFF", "").trim());
            if (krcLine != null) {
                lines.add(krcLine);
            }
        }
        return lines;
    }

    private static KrcLine parseLine(String line) {
        Matcher m = LINE_TAG.matcher(line);
        if (!m.find()) {
            return null;
        }
        int lineStart = Integer.parseInt(m.group(1));
        int lineSpan = Integer.parseInt(m.group(2));
        String rest = line.substring(m.end());

        List<KrcLine.Word> words = new ArrayList<KrcLine.Word>();
        StringBuilder text = new StringBuilder();
        Matcher w = WORD_TAG.matcher(rest);
        while (w.find()) {
            String str = w.group(3);
            words.add(new KrcLine.Word(Integer.parseInt(w.group(1)), Integer.parseInt(w.group(2)), str));
            text.append(str);
        }
        if (words.isEmpty() && rest.length() > 0) {
            words.add(new KrcLine.Word(0, lineSpan, rest));
            text.append(rest);
        }
        return new KrcLine(new KrcLine.LineTime(lineStart, lineSpan), text.toString(), words);
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + path);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
