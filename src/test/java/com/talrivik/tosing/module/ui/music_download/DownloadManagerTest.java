/*
 * Tests DownloadManager's table of downloaded songs, where a row is identified by song id and type
 * together. It runs under Robolectric with a plain Application, so only the database is involved.
 * setUp fetches the manager for each test, and song() builds rows whose fields follow from the id.
 * Rows are then written with insertSong, updateSong, setFieldNull and deleteLocalSong, and read
 * back through selectSong, queryAllDownload, isAllDownload and getLrcUrl. One test asserts the
 * table is empty at its start.
 */
package com.talrivik.tosing.module.ui.music_download;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 已下载歌曲表：插入、查询、更新、删除；查不到的歌返回空 SongDetail。
 * 用普通 Application 运行，只测数据库本身。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * Fetched again in setUp for every test.
     */
    private DownloadManager dao;

    @Before
    public void setUp() {
        dao = DownloadManager.getDownloadManager(RuntimeEnvironment.getApplication());
    }

    private static SongDetail song(String id, String type, String name) {
        return new SongDetail(id, name, "singer" + id, type, 7, null, null, null, null,
                "http://img/cover" + id, "http://img/head" + id, "12000", "3.2");
    }

    @Test
    public void insertThenSelectReturnsTheRow() {
        dao.insertSong(song("101", "audio", "Song A"));

        SongDetail d = dao.selectSong("101", "audio");
        assertEquals("101", d.getSongId());
        assertEquals("Song A", d.getSongName());
        assertEquals("singer101", d.getSingerName());
        assertEquals("audio", d.getType());
        assertEquals(7, d.getNum());
        assertEquals("http://img/cover101", d.getImgAlbumUrl());
        assertEquals("http://img/head101", d.getImgHead());
        assertEquals("12000", d.getQzTime());
        assertEquals("3.2", d.getSize());
        assertNull(d.getLrcPath());
        assertNull(d.getKrcPath());
        assertNull(d.getOriPath());
        assertNull(d.getAccPath());
        // A fresh row starts with isAllDownload 0, which isAllDownload() reports as false.
        assertEquals(0, d.getIsAllDownload());
        assertFalse(dao.isAllDownload("101", "audio"));
    }

    @Test
    public void selectMatchesSongIdAndTypeTogether() {
        dao.insertSong(song("102", "audio", "Audio version"));
        // The same id under two types makes two separate rows.
        dao.insertSong(song("102", "video", "Video version"));

        assertEquals("Audio version", dao.selectSong("102", "audio").getSongName());
        assertEquals("Video version", dao.selectSong("102", "video").getSongName());
        // A type with no row still returns a SongDetail, so only its fields are null.
        assertNull(dao.selectSong("102", "other").getSongName());
    }

    @Test
    public void selectUnknownSongGivesEmptySongDetail() {
        SongDetail d = dao.selectSong("no-such-song", "audio");
        // A miss gives an object, not null, with every String field null and both int fields 0.
        assertNotNull(d);
        assertNull(d.getSongId());
        assertNull(d.getSongName());
        assertNull(d.getSingerName());
        assertNull(d.getType());
        assertNull(d.getLrcPath());
        assertNull(d.getKrcPath());
        assertNull(d.getOriPath());
        assertNull(d.getAccPath());
        assertNull(d.getImgAlbumUrl());
        assertNull(d.getImgHead());
        assertNull(d.getQzTime());
        assertNull(d.getSize());
        assertEquals(0, d.getNum());
        assertEquals(0, d.getIsAllDownload());

        // OriginDetailsActivity asks with empty strings before it knows the song
        assertNotNull(dao.selectSong("", ""));
        // getLrcUrl and isAllDownload return null and false for a song with no row.
        assertNull(dao.getLrcUrl("no-such-song", "audio"));
        assertFalse(dao.isAllDownload("no-such-song", "audio"));
    }

    @Test
    public void updateSongWritesPathsAndCompletion() {
        dao.insertSong(song("103", "video", "Song C"));
        // updateSong takes a column name, a value, the id and the type, and sets one column per
        // call.
        dao.updateSong("lrcPath", "/lrc/s-c.lrc", "103", "video");
        dao.updateSong("krcPath", "/krc/s-c.krc", "103", "video");
        dao.updateSong("oriPath", "/video/s-c.mp4", "103", "video");
        dao.updateSong("accPath", "/accompany/s-c.mp4", "103", "video");
        // All four paths are set, yet the song is still incomplete. isAllDownload follows the
        // stored flag, not the paths.
        assertFalse(dao.isAllDownload("103", "video"));
        // With the int value 2 in the flag column, isAllDownload reports true.
        dao.updateSong("isAllDownload", 2, "103", "video");

        SongDetail d = dao.selectSong("103", "video");
        assertEquals("/lrc/s-c.lrc", d.getLrcPath());
        assertEquals("/krc/s-c.krc", d.getKrcPath());
        assertEquals("/video/s-c.mp4", d.getOriPath());
        assertEquals("/accompany/s-c.mp4", d.getAccPath());
        assertEquals(2, d.getIsAllDownload());
        assertTrue(dao.isAllDownload("103", "video"));
        assertEquals("/lrc/s-c.lrc", dao.getLrcUrl("103", "video"));
        // the other fields are untouched
        assertEquals("Song C", d.getSongName());

        // Clears only the named column. The accompaniment path that follows is unchanged.
        dao.setFieldNull("oriPath", null, "103", "video");
        assertNull(dao.selectSong("103", "video").getOriPath());
        assertEquals("/accompany/s-c.mp4", dao.selectSong("103", "video").getAccPath());
    }

    @Test
    public void insertingTheSameSongAgainReplacesIt() {
        dao.insertSong(song("104", "audio", "Old name"));
        dao.updateSong("oriPath", "/mp3/old.mp3", "104", "audio");
        // A second insert with the same id and type replaces the row. The oriPath set above goes
        // back to null, and the loop counts a single row for "104".
        dao.insertSong(song("104", "audio", "New name"));

        SongDetail d = dao.selectSong("104", "audio");
        assertEquals("New name", d.getSongName());
        assertNull(d.getOriPath());
        int count = 0;
        for (SongDetail s : dao.queryAllDownload()) {
            if ("104".equals(s.getSongId())) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    @Test
    public void queryAllDownloadListsNewestFirst() {
        // Relies on the table being empty when this test starts.
        assertTrue(dao.queryAllDownload().isEmpty());
        dao.insertSong(song("201", "audio", "First"));
        dao.insertSong(song("202", "video", "Second"));

        List<SongDetail> all = dao.queryAllDownload();
        assertEquals(2, all.size());
        // Newest first: "202", inserted after "201", comes first.
        assertEquals("202", all.get(0).getSongId());
        assertEquals("201", all.get(1).getSongId());
    }

    @Test
    public void deleteLocalSongRemovesOnlyThatRow() {
        dao.insertSong(song("301", "audio", "Keep"));
        dao.insertSong(song("302", "audio", "Drop"));
        dao.insertSong(song("302", "video", "Keep video"));

        // Deletion matches id and type together, so the video row of "302" survives.
        dao.deleteLocalSong("302", "audio");

        assertNull(dao.selectSong("302", "audio").getSongId());
        assertEquals("Keep video", dao.selectSong("302", "video").getSongName());
        assertEquals("Keep", dao.selectSong("301", "audio").getSongName());
        // The "301" row and the video row of "302" are the two left.
        assertEquals(2, dao.queryAllDownload().size());
    }

}
