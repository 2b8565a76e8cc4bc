package com.talrivik.tosing.module.ui.music_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrivik.tosing.module.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载歌曲的数据库（单例）。每首歌按 songId + musicType 一行，
 * DownloadAllService 先插入歌曲信息，再随每个文件下载完成写入路径，最后把 isAllDownload 置为 2。
 */
public class DownloadManager implements IDownloadTable {

    private static DownloadManager manager;

    private Context context;
    private SongDBHelper helper;

    private DownloadManager() {
    }

    /**
     * context 可以为 null，也可以是还没有 attach 的 Activity：这里只记下它，第一次读写数据库时
     * 才取它的 ApplicationContext；没有可用的 context 时用 BaseApplication 的。
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        if (context != null) {
            manager.context = context;
        }
        return manager;
    }

    private synchronized SQLiteDatabase getDb() {
        Context app = appContext(context);
        context = app;
        // 换了 Application（同一进程里新的 Application 实例）时重新打开数据库
        if (helper == null || helper.appContext != app) {
            helper = new SongDBHelper(app, DOWNLOAD_DB_NAME, DOWNLOAD_TABLE);
        }
        return helper.getWritableDatabase();
    }

    /**
     * 插入一首歌；同一 songId + musicType 已有记录时整行替换。
     */
    public void insertSong(SongDetail song) {
        getDb().insertWithOnConflict(DOWNLOAD_TABLE, null, toValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新一列，例如 updateSong("oriPath", path, songId, musicType)
     */
    public void updateSong(String column, String value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(getDb(), DOWNLOAD_TABLE, values, songId, musicType);
    }

    /**
     * 更新一个整数列，例如 updateSong("isAllDownload", 2, songId, musicType)
     */
    public void updateSong(String column, int value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(getDb(), DOWNLOAD_TABLE, values, songId, musicType);
    }

    /**
     * 把一列置空（本地文件已不存在时清掉它的路径），value 通常为 null。
     */
    public void setFieldNull(String column, String value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(getDb(), DOWNLOAD_TABLE, values, songId, musicType);
    }

    /**
     * 从不返回 null：没有这首歌时返回字段全为 null 的 SongDetail。
     */
    public SongDetail selectSong(String songId, String musicType) {
        return select(getDb(), DOWNLOAD_TABLE, songId, musicType);
    }

    /**
     * 记录存在且 isAllDownload 为 2
     */
    public boolean isAllDownload(String songId, String musicType) {
        return selectSong(songId, musicType).getIsAllDownload() == 2;
    }

    /**
     * 本地歌词路径，没有记录时为 null
     */
    public String getLrcUrl(String songId, String musicType) {
        return selectSong(songId, musicType).getLrcPath();
    }

    /**
     * 全部记录，最近插入的在前；没有记录时返回空列表。
     */
    public List<SongDetail> queryAllDownload() {
        return queryAll(getDb(), DOWNLOAD_TABLE);
    }

    public void deleteLocalSong(String songId, String musicType) {
        getDb().delete(DOWNLOAD_TABLE, DOWNLOAD_SONG_ID + "=? AND " + DOWNLOAD_MUSIC_TYPE + "=?",
                new String[]{String.valueOf(songId), String.valueOf(musicType)});
    }

    // ---- 与 Mp3Manager 共用的表操作 ----

    static Context appContext(Context context) {
        Context app = null;
        if (context != null) {
            app = context.getApplicationContext();
            if (app == null) {
                app = context;
            }
        }
        if (app == null) {
            app = BaseApplication.getContext();
        }
        return app;
    }

    static void update(SQLiteDatabase db, String table, ContentValues values, String songId,
                       String musicType) {
        db.update(table, values, DOWNLOAD_SONG_ID + "=? AND " + DOWNLOAD_MUSIC_TYPE + "=?",
                new String[]{String.valueOf(songId), String.valueOf(musicType)});
    }

    static SongDetail select(SQLiteDatabase db, String table, String songId, String musicType) {
        SongDetail song = new SongDetail();
        Cursor cursor = db.query(table, null,
                DOWNLOAD_SONG_ID + "=? AND " + DOWNLOAD_MUSIC_TYPE + "=?",
                new String[]{String.valueOf(songId), String.valueOf(musicType)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                song = fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return song;
    }

    static List<SongDetail> queryAll(SQLiteDatabase db, String table) {
        List<SongDetail> list = new ArrayList<>();
        Cursor cursor = db.query(table, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    static ContentValues toValues(SongDetail song) {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_SONG_ID, song.songId);
        values.put(DOWNLOAD_SONG_NAME, song.songName);
        values.put(DOWNLOAD_SINGER_NAME, song.singerName);
        values.put(DOWNLOAD_MUSIC_TYPE, song.type);
        values.put(DOWNLOAD_PLAYED_NUM, song.num);
        values.put(DOWNLOAD_LRC_PATH, song.lrcPath);
        values.put(DOWNLOAD_KRC_PATH, song.krcPath);
        values.put(DOWNLOAD_ORI_PATH, song.oriPath);
        values.put(DOWNLOAD_ACC_PATH, song.accPath);
        values.put(DOWNLOAD_IMG_COVER, song.imgAlbumUrl);
        values.put(DOWNLOAD_IMG_HEAD, song.imgHead);
        values.put(DOWNLOAD_QZ_TIME, song.qzTime);
        values.put(DOWNLOAD_SIZE, song.size);
        values.put(DOWNLOAD_IS_ALL, song.isAllDownload);
        return values;
    }

    static SongDetail fromCursor(Cursor c) {
        SongDetail song = new SongDetail();
        song.songId = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_SONG_ID));
        song.songName = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_SONG_NAME));
        song.singerName = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_SINGER_NAME));
        song.type = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_MUSIC_TYPE));
        song.num = c.getInt(c.getColumnIndexOrThrow(DOWNLOAD_PLAYED_NUM));
        song.lrcPath = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_LRC_PATH));
        song.krcPath = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_KRC_PATH));
        song.oriPath = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_ORI_PATH));
        song.accPath = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_ACC_PATH));
        song.imgAlbumUrl = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_IMG_COVER));
        song.imgHead = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_IMG_HEAD));
        song.qzTime = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_QZ_TIME));
        song.size = c.getString(c.getColumnIndexOrThrow(DOWNLOAD_SIZE));
        song.isAllDownload = c.getInt(c.getColumnIndexOrThrow(DOWNLOAD_IS_ALL));
        return song;
    }

    /**
     * 一个数据库文件里一张歌曲表
     */
    static class SongDBHelper extends SQLiteOpenHelper {
        final Context appContext;
        private final String table;

        SongDBHelper(Context appContext, String dbName, String table) {
            super(appContext, dbName, null, 1);
            this.appContext = appContext;
            this.table = table;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + table + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DOWNLOAD_SONG_ID + " TEXT, "
                    + DOWNLOAD_SONG_NAME + " TEXT, "
                    + DOWNLOAD_SINGER_NAME + " TEXT, "
                    + DOWNLOAD_MUSIC_TYPE + " TEXT, "
                    + DOWNLOAD_PLAYED_NUM + " INTEGER DEFAULT 0, "
                    + DOWNLOAD_LRC_PATH + " TEXT, "
                    + DOWNLOAD_KRC_PATH + " TEXT, "
                    + DOWNLOAD_ORI_PATH + " TEXT, "
                    + DOWNLOAD_ACC_PATH + " TEXT, "
                    + DOWNLOAD_IMG_COVER + " TEXT, "
                    + DOWNLOAD_IMG_HEAD + " TEXT, "
                    + DOWNLOAD_QZ_TIME + " TEXT, "
                    + DOWNLOAD_SIZE + " TEXT, "
                    + DOWNLOAD_IS_ALL + " INTEGER DEFAULT 0, "
                    + "UNIQUE (" + DOWNLOAD_SONG_ID + ", " + DOWNLOAD_MUSIC_TYPE + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
