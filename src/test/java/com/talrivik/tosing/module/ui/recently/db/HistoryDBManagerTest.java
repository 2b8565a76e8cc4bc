/*
 * Exercises the play-history database manager directly: inserting a PlayedHistory and reading
 * every field back, the order queryAll returns, replacement when a song is inserted again, and
 * deletion by song id. setUp calls init with the Robolectric application before fetching the
 * manager, and the plain Application config keeps the app's own application class out of the run.
 * The first test expects an empty table before its insert.
 */
package com.talrivik.tosing.module.ui.recently.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 最近播放表：插入、查询、删除。用普通 Application 运行，init 由测试调用
 * （应用里由 BaseApplication.onCreate 调用）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryDBManagerTest {

    private HistoryDBManager manager;

    @Before
    public void setUp() {
        // init must run before getHistoryManager; here the test calls it because the plain
        // Application does not.
        HistoryDBManager.init(RuntimeEnvironment.getApplication());
        manager = HistoryDBManager.getHistoryManager();
    }

    @Test
    public void insertThenQueryReturnsAllFields() {
        assertNotNull(manager);
        assertTrue(manager.queryAll().isEmpty());

        // Every field gets a value except path, which is null, so each column's round trip is
        // checked and a null comes back as null.
        manager.insert(new PlayedHistory("11", "Song", "Singer", "video", 1000L, "head.png", 5,
                null, "cover.png", "4.5"));

        List<PlayedHistory> all = manager.queryAll();
        assertEquals(1, all.size());
        PlayedHistory h = all.get(0);
        assertEquals("11", h.getSongId());
        assertEquals("Song", h.getSongName());
        assertEquals("Singer", h.getSingerName());
        assertEquals("video", h.getMusicType());
        assertEquals(1000L, h.getTime());
        assertEquals("head.png", h.getImgHead());
        assertEquals(5, h.getNum());
        assertNull(h.getPath());
        assertEquals("cover.png", h.getImgAlbumUrl());
        assertEquals("4.5", h.getSize());
    }


    @Test
    public void newestPlayComesFirstAndReplayReplacesTheRow() {
        manager.insert(new PlayedHistory("21", "A", "S", "audio", 1000L, null, 0, null, null));
        manager.insert(new PlayedHistory("22", "B", "S", "audio", 2000L, null, 0, null, null));
        // Inserting song 21 again at time 3000 replaces its row: two rows remain, and 21 comes
        // first because 3000 is the newest time.
        manager.insert(new PlayedHistory("21", "A", "S", "audio", 3000L, null, 0, null, null));

        List<PlayedHistory> all = manager.queryAll();
        assertEquals(2, all.size());
        assertEquals("21", all.get(0).getSongId());
        assertEquals(3000L, all.get(0).getTime());
        assertEquals("22", all.get(1).getSongId());
    }

    @Test
    public void deleteRemovesThatSongOnly() {
        manager.insert(new PlayedHistory("31", "A", "S", "audio", 1000L, null, 0, null, null));
        manager.insert(new PlayedHistory("32", "B", "S", "video", 2000L, null, 0, null, null));

        manager.delete("31");

        List<PlayedHistory> all = manager.queryAll();
        assertEquals(1, all.size());
        assertEquals("32", all.get(0).getSongId());

        // Deleting an unknown id throws nothing and leaves the one remaining row in place.
        manager.delete("no-such-song");
        assertEquals(1, manager.queryAll().size());
    }
}
