/*
 * Checks that KrcParse turns a word-timed lyric file into KrcLine objects. Each test writes a
 * small file into a temporary folder and parses it. The first test traces line and word times and
 * texts, the second shows text with no timed lines giving an empty list, and the third shows a
 * missing path raising IOException.
 */
package com.talrivik.tosing.common.utils;

import com.talrivik.tosing.module.entry.KrcLine;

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
 * KrcParse reads "[lineStart,lineDuration]<offset,duration,0>word..." lines from a file.
 */
public class KrcParseTest {

    /**
     * Gives each test a fresh folder, deleted afterwards, so every test can reuse the name
     * song.krc.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 so the Chinese words reach the parser unchanged.
     */
    private File write(String text) throws IOException {
        File file = tmp.newFile("song.krc");
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void readsLinesAndWords() throws IOException {
        // Holds two tag lines and a blank line among three timed lines, so the parser must skip
        // everything that is not a timed line.
        File file = write("[ti:歌名]\n[ar:歌手]\n"
                + "[1000,2500]<0,500,0>你<500,700,0>好<1200,1300,0>吗\n"
                + "[4000,1800]<0,900,0>Hel<900,900,0>lo\n"
                + "\n"
                + "[6500,2000]<0,1000,0>再<1000,1000,0>见\n");

        List<KrcLine> lines = KrcParse.setKrcPath(file.getAbsolutePath(), false);

        // Three lines mean the tag lines and the blank line were all dropped.
        assertEquals(3, lines.size());

        KrcLine first = lines.get(0);
        assertEquals(1000, first.getLineTime().getStartTime());
        assertEquals(2500, first.getLineTime().getSpanTime());
        assertEquals("你好吗", first.getLineStr());
        assertEquals(3, first.getWords().size());
        assertEquals("好", first.getWords().get(1).getStr());
        // A word's start is kept as written in the file (500), not added to the line's start of
        // 1000.
        assertEquals(500, first.getWords().get(1).getStartTime());
        assertEquals(700, first.getWords().get(1).getSpanTime());
        assertEquals(1200, first.getWords().get(2).getStartTime());
        assertEquals(1300, first.getWords().get(2).getSpanTime());

        KrcLine second = lines.get(1);
        assertEquals(4000, second.getLineTime().getStartTime());
        assertEquals(1800, second.getLineTime().getSpanTime());
        // The line text joins its words in order: "Hel" + "lo" gives "Hello".
        assertEquals("Hello", second.getLineStr());
        assertEquals(2, second.getWords().size());

        KrcLine third = lines.get(2);
        assertEquals(6500, third.getLineTime().getStartTime());
        assertEquals(2000, third.getLineTime().getSpanTime());
        assertEquals("再见", third.getLineStr());
        assertEquals("见", third.getWords().get(1).getStr());
    }

    @Test
    public void textWithoutTimedLinesGivesEmptyList() throws IOException {
        File file = write("[ti:歌名]\nno lyric here\n");
        // A file with no timed line gives an empty list, not an exception.
        assertTrue(KrcParse.setKrcPath(file.getAbsolutePath(), false).isEmpty());
    }

    @Test(expected = IOException.class)
    public void missingFileThrows() throws IOException {
        // A missing file raises IOException, whereas LrcUtil returns an empty list in that case.
        KrcParse.setKrcPath(new File(tmp.getRoot(), "none.krc").getAbsolutePath(), false);
    }
}
