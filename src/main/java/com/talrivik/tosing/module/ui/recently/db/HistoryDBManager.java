/*
 * Stores play history in a SQLite table through TableManager. The private constructor passes the
 * database name, table and column definitions. init builds the single shared instance that
 * getHistoryManager returns. insert maps a PlayedHistory to columns and read maps a cursor row
 * back. queryAll lists rows newest first, and delete removes by song id.
 */
package com.talrivik.tosing.module.ui.recently.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivik.tosing.module.db.TableManager;

import java.util.List;

/**
 * 最近播放的数据库。BaseApplication.onCreate 调用 init 之后，任何地方都用 getHistoryManager()。
 * 每首歌（songId + musicType）只留一行，再次播放时替换成最新的一行。
 */
public class HistoryDBManager extends TableManager<PlayedHistory> {

    private static final String DB_NAME = "history.db";
    private static final String TABLE = "played_history";

    private static final String SONG_ID = "songId";
    private static final String SONG_NAME = "songName";
    private static final String SINGER_NAME = "singerName";
    private static final String MUSIC_TYPE = "musicType";
    private static final String TIME = "playTime";
    private static final String IMG_HEAD = "imgHead";
    private static final String NUM = "num";
    private static final String PATH = "path";
    private static final String IMG_ALBUM_URL = "imgAlbumUrl";
    private static final String SIZE = "size";

    /**
     * Set only by init; calling init again replaces the shared instance.
     */
    private static HistoryDBManager manager;

    private HistoryDBManager(Context context) {
        // The column list goes in as one string. The trailing UNIQUE clause makes songId plus
        // musicType the key, so one songId can appear once per musicType.
        super(DB_NAME, TABLE, SONG_ID + " TEXT, "
                + SONG_NAME + " TEXT, "
                + SINGER_NAME + " TEXT, "
                + MUSIC_TYPE + " TEXT, "
                + TIME + " INTEGER, "
                + IMG_HEAD + " TEXT, "
                + NUM + " INTEGER DEFAULT 0, "
                + PATH + " TEXT, "
                + IMG_ALBUM_URL + " TEXT, "
                + SIZE + " TEXT, "
                + "UNIQUE (" + SONG_ID + ", " + MUSIC_TYPE + ")");
        setContext(context);
    }

    public static synchronized void init(Context context) {
        manager = new HistoryDBManager(context);
    }

    /**
     * init 之前为 null
     */
    public static synchronized HistoryDBManager getHistoryManager() {
        return manager;
    }

    /**
     * Every column is written, num included, so the column's DEFAULT 0 never applies to rows
     * inserted here.
     */
    public void insert(PlayedHistory history) {
        ContentValues values = new ContentValues();
        values.put(SONG_ID, history.getSongId());
        values.put(SONG_NAME, history.getSongName());
        values.put(SINGER_NAME, history.getSingerName());
        values.put(MUSIC_TYPE, history.getMusicType());
        values.put(TIME, history.getTime());
        values.put(IMG_HEAD, history.getImgHead());
        values.put(NUM, history.getNum());
        values.put(PATH, history.getPath());
        values.put(IMG_ALBUM_URL, history.getImgAlbumUrl());
        values.put(SIZE, history.getSize());
        insert(values);
    }

    /**
     * 删掉这首歌的播放记录
     */
    public void delete(String songId) {
        // Matches on songId alone, so rows for that id under every musicType are removed. A null
        // id becomes the text "null" through String.valueOf.
        getDb().delete(table, SONG_ID + "=?", new String[]{String.valueOf(songId)});
    }

    /**
     * 全部播放记录，最近播放的在前
     */
    public List<PlayedHistory> queryAll() {
        // Sorts on play time, newest first. Equal times fall back to _id descending, so the
        // later-inserted row comes first.
        return query(null, null, TIME + " DESC, _id DESC");
    }

    @Override
    protected PlayedHistory read(Cursor c) {
        // Play time is read with getLong because the column holds a millisecond timestamp.
        return new PlayedHistory(getString(c, SONG_ID), getString(c, SONG_NAME), getString(c, SINGER_NAME),
                getString(c, MUSIC_TYPE), c.getLong(c.getColumnIndexOrThrow(TIME)), getString(c, IMG_HEAD),
                getInt(c, NUM), getString(c, PATH), getString(c, IMG_ALBUM_URL), getString(c, SIZE));
    }
}
