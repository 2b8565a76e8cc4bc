package com.talrivik.tosing.module.ui.music_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载到本地的别人的作品的数据库（单例），每个作品按 workId + musicType 一行。
 */
public class WorksManager {

    private static final String DB_NAME = "works.db";
    private static final String TABLE = "works";

    private static final String WORK_ID = "workId";
    private static final String YC_VIP_ID = "ycVipId";
    private static final String IMG_ALBUM_URL = "imgAlbumUrl";
    private static final String MUSIC_TYPE = "musicType";
    private static final String LISTEN_NUM = "listenNum";
    private static final String FLOWER_NUM = "flowerNum";
    private static final String COMMENT_NUM = "commentNum";
    private static final String TRANS_NUM = "transNum";
    private static final String SONG_NAME = "songName";
    private static final String KIND = "kind";
    private static final String OTHER = "other";
    private static final String SONG_ID = "songId";
    private static final String SONG_TYPE = "songType";
    private static final String SKIP_PRELUDE = "skipPrelude";

    private static WorksManager manager;

    private Context context;
    private WorksDBHelper helper;

    private WorksManager() {
    }

    /**
     * context 在第一次读写数据库时才用到，见 DownloadManager.getDownloadManager
     */
    public static synchronized WorksManager getWorksManager(Context context) {
        if (manager == null) {
            manager = new WorksManager();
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
            helper = new WorksDBHelper(app);
        }
        return helper.getWritableDatabase();
    }

    /**
     * 同一 workId + musicType 已有记录时整行替换
     */
    public void insertWork(WorksBean bean) {
        ContentValues values = new ContentValues();
        values.put(WORK_ID, bean.workId);
        values.put(YC_VIP_ID, bean.ycVipId);
        values.put(IMG_ALBUM_URL, bean.imgAlbumUrl);
        values.put(MUSIC_TYPE, bean.musicType);
        values.put(LISTEN_NUM, bean.listenNum);
        values.put(FLOWER_NUM, bean.flowerNum);
        values.put(COMMENT_NUM, bean.commentNum);
        values.put(TRANS_NUM, bean.transNum);
        values.put(SONG_NAME, bean.songName);
        values.put(KIND, bean.kind);
        values.put(OTHER, bean.other);
        values.put(SONG_ID, bean.songId);
        values.put(SONG_TYPE, bean.songType);
        values.put(SKIP_PRELUDE, bean.skipPrelude);
        getDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWorks(String workId, String musicType) {
        getDb().delete(TABLE, WORK_ID + "=? AND " + MUSIC_TYPE + "=?",
                new String[]{String.valueOf(workId), String.valueOf(musicType)});
    }

    /**
     * 是否有这个作品的记录
     */
    public boolean isExit(String workId, String musicType) {
        Cursor cursor = getDb().query(TABLE, new String[]{WORK_ID},
                WORK_ID + "=? AND " + MUSIC_TYPE + "=?",
                new String[]{String.valueOf(workId), String.valueOf(musicType)},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * 全部作品，最近下载的在前；没有时返回空列表
     */
    public List<WorksBean> queryAllWorks() {
        return query(null, null);
    }

    /**
     * 歌名包含 text 的作品
     */
    public List<WorksBean> fuzzyQuery(String text) {
        return query(SONG_NAME + " LIKE ?", new String[]{"%" + (text == null ? "" : text) + "%"});
    }

    private List<WorksBean> query(String selection, String[] args) {
        List<WorksBean> list = new ArrayList<>();
        Cursor c = getDb().query(TABLE, null, selection, args, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                list.add(new WorksBean(
                        c.getString(c.getColumnIndexOrThrow(WORK_ID)),
                        c.getString(c.getColumnIndexOrThrow(YC_VIP_ID)),
                        c.getString(c.getColumnIndexOrThrow(IMG_ALBUM_URL)),
                        c.getString(c.getColumnIndexOrThrow(MUSIC_TYPE)),
                        c.getInt(c.getColumnIndexOrThrow(LISTEN_NUM)),
                        c.getInt(c.getColumnIndexOrThrow(FLOWER_NUM)),
                        c.getInt(c.getColumnIndexOrThrow(COMMENT_NUM)),
                        c.getInt(c.getColumnIndexOrThrow(TRANS_NUM)),
                        c.getString(c.getColumnIndexOrThrow(SONG_NAME)),
                        c.getString(c.getColumnIndexOrThrow(KIND)),
                        c.getString(c.getColumnIndexOrThrow(OTHER)),
                        c.getString(c.getColumnIndexOrThrow(SONG_ID)),
                        c.getString(c.getColumnIndexOrThrow(SONG_TYPE)),
                        c.getString(c.getColumnIndexOrThrow(SKIP_PRELUDE))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static class WorksDBHelper extends SQLiteOpenHelper {
        final Context appContext;

        WorksDBHelper(Context appContext) {
            super(appContext, DB_NAME, null, 1);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + WORK_ID + " TEXT, "
                    + YC_VIP_ID + " TEXT, "
                    + IMG_ALBUM_URL + " TEXT, "
                    + MUSIC_TYPE + " TEXT, "
                    + LISTEN_NUM + " INTEGER DEFAULT 0, "
                    + FLOWER_NUM + " INTEGER DEFAULT 0, "
                    + COMMENT_NUM + " INTEGER DEFAULT 0, "
                    + TRANS_NUM + " INTEGER DEFAULT 0, "
                    + SONG_NAME + " TEXT, "
                    + KIND + " TEXT, "
                    + OTHER + " TEXT, "
                    + SONG_ID + " TEXT, "
                    + SONG_TYPE + " TEXT, "
                    + SKIP_PRELUDE + " TEXT, "
                    + "UNIQUE (" + WORK_ID + ", " + MUSIC_TYPE + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
