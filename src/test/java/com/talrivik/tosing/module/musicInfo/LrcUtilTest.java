/*
 * Writes LRC files into a temporary folder and checks what LrcUtil.loadLrc builds from them: start
 * and end times, line texts, ordering, and a missing file. The end of each line is taken from the
 * start of the next line, so the expected ends follow from the next tags.
 */
package com.talrivik.tosing.module.musicInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LrcUtil reads "[mm:ss.xx]text" lines into LrcContent sorted by start, each ending where the next
 * starts and the last one LAST_LINE_MS after its start.
 */
public class LrcUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String text) throws IOException {
        File file = tmp.newFile("song.lrc");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void readsStartEndAndText() throws IOException {
        File file = write("[ti:歌名]\n[ar:歌手]\n"
                + "[00:01.00]第一句\n"
                + "[00:04.50]第二句\n"
                + "[01:02.05]第三句\n");

        // [01:02.05] is 62 seconds plus 5 hundredths, giving 62050 ms; [00:04.50] gives 4500 ms.
        List<LrcContent> lines = LrcUtil.loadLrc(file);

        assertEquals(3, lines.size());
        assertEquals(1000, lines.get(0).getLrcTime());
        assertEquals(4500, lines.get(0).getEndLrcTime());
        assertEquals("第一句", lines.get(0).getLrcStr());
        assertEquals(4500, lines.get(1).getLrcTime());
        assertEquals(62050, lines.get(1).getEndLrcTime());
        assertEquals("第二句", lines.get(1).getLrcStr());
        assertEquals(62050, lines.get(2).getLrcTime());
        // The last line has no line after it, so its end is its start plus LAST_LINE_MS.
        assertEquals(62050 + LrcUtil.LAST_LINE_MS, lines.get(2).getEndLrcTime());
        assertEquals("第三句", lines.get(2).getLrcStr());
    }

    @Test
    public void sharedTagsAreSortedByTime() throws IOException {
        // One line with two tags becomes two entries with the same text, one at each time.
        File file = write("[00:10.00][00:30.00]副歌\n[00:20.00]主歌\n");

        List<LrcContent> lines = LrcUtil.loadLrc(file);

        // The entries are sorted to 10000, 20000 and 30000 ms, so the entries of 副歌 are split by
        // 主歌, and each end is the next entry's start.
        assertEquals(3, lines.size());
        assertEquals("副歌", lines.get(0).getLrcStr());
        assertEquals(10000, lines.get(0).getLrcTime());
        assertEquals(20000, lines.get(0).getEndLrcTime());
        assertEquals("主歌", lines.get(1).getLrcStr());
        assertEquals(30000, lines.get(1).getEndLrcTime());
        assertEquals("副歌", lines.get(2).getLrcStr());
        assertEquals(30000, lines.get(2).getLrcTime());
    }

    @Test
    public void missingFileGivesEmptyList() {
        // Unlike KrcParse, a missing file gives an empty list here, not an exception.
        assertTrue(LrcUtil.loadLrc(new File(tmp.getRoot(), "none.lrc")).isEmpty());
    }
}
