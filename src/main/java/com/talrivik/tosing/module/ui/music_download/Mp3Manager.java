package com.talrivik.tosing.module.ui.music_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 教唱（TeachMp3Activity）下载的歌词、原唱、伴奏记录（单例），与 DownloadManager 同样的表结构，
 * 存在自己的数据库里。
 */
public class Mp3Manager implements IDownloadTable {

    private static Mp3Manager manager;

    private Context context;
    private DownloadManager.SongDBHelper helper;

    private Mp3Manager() {
    }

    /**
     * context 在第一次读写数据库时才用到，见 DownloadManager.getDownloadManager
     */
    public static synchronized Mp3Manager getManager(Context context) {
        if (manager == null) {
            manager = new Mp3Manager();
        }
        if (context != null) {
            manager.context = context;
        }
        return manager;
    }

    private synchronized SQLiteDatabase getDb() {
        Context app = DownloadManager.appContext(context);
        context = app;
        if (helper == null || helper.appContext != app) {
            helper = new DownloadManager.SongDBHelper(app, MP3_DB_NAME, MP3_TABLE);
        }
        return helper.getWritableDatabase();
    }

    /**
     * 同一 songId + musicType 已有记录时整行替换
     */
    public void insertSong(SongDetail song) {
        getDb().insertWithOnConflict(MP3_TABLE, null, DownloadManager.toValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateSong(String column, String value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DownloadManager.update(getDb(), MP3_TABLE, values, songId, musicType);
    }

    public void updateSong(String column, int value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DownloadManager.update(getDb(), MP3_TABLE, values, songId, musicType);
    }

    /**
     * 从不返回 null：没有记录时各路径为 null
     */
    public SongDetail selectMp3Song(String songId, String musicType) {
        return DownloadManager.select(getDb(), MP3_TABLE, songId, musicType);
    }

    public boolean isAllDownload(String songId, String musicType) {
        return selectMp3Song(songId, musicType).getIsAllDownload() == 2;
    }
}
