/*
 * Singleton store for downloaded works, built on TableManager. The constructor supplies the file
 * name, the table name and the column definitions; insertWork maps a WorksBean to ContentValues,
 * and read maps a cursor row back to a bean. Deletes and existence checks use the shared WHERE
 * clause on workId plus musicType, which is the same pair the UNIQUE constraint covers.
 */
package com.talrivik.tosing.module.ui.music_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivik.tosing.module.db.TableManager;

import java.util.List;

/**
 * 下载到本地的别人的作品的数据库（单例），每个作品按 workId + musicType 一行。
 */
public class WorksManager extends TableManager<WorksBean> {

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
    /**
     * The two placeholders are bound in order, workId first and then musicType, so every caller
     * must pass its arguments in that order.
     */
    private static final String WHERE = WORK_ID + "=? AND " + MUSIC_TYPE + "=?";

    private static WorksManager manager;

    private WorksManager() {
        // Because the key is the pair, one work id can have two rows, for example ("w1","audio")
        // and ("w1","video").
        super("works.db", "works", WORK_ID + " TEXT, "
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
                + "UNIQUE (" + WORK_ID + ", " + MUSIC_TYPE + ")");
    }

    /**
     * context 在第一次读写数据库时才用到，见 TableManager
     */
    public static synchronized WorksManager getWorksManager(Context context) {
        if (manager == null) {
            manager = new WorksManager();
        }
        // The context is overwritten on every call, so the manager keeps the one passed most
        // recently.
        manager.setContext(context);
        return manager;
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
        insert(values);
    }

    public void deleteWorks(String workId, String musicType) {
        // String.valueOf turns a null argument into the text "null" instead of throwing, so a null
        // id then matches only a row that stores that literal text.
        getDb().delete(table, WHERE, new String[]{String.valueOf(workId), String.valueOf(musicType)});
    }

    /**
     * 是否有这个作品的记录
     */
    public boolean isExit(String workId, String musicType) {
        // Runs a full query and tests whether the list is empty; because of the unique pair, the
        // list holds at most one row.
        return !query(WHERE, new String[]{String.valueOf(workId), String.valueOf(musicType)}).isEmpty();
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
        // A null text becomes "", which gives the pattern "%%" and matches every non-null song
        // name. The text is bound as an argument, but any % or _ inside it still acts as a LIKE
        // wildcard.
        return query(SONG_NAME + " LIKE ?", new String[]{"%" + (text == null ? "" : text) + "%"});
    }

    @Override
    protected WorksBean read(Cursor c) {
        // Columns are looked up by name through the TableManager helpers, so the schema's column
        // order does not matter here; the values must still follow the WorksBean constructor's
        // order.
        return new WorksBean(getString(c, WORK_ID), getString(c, YC_VIP_ID), getString(c, IMG_ALBUM_URL),
                getString(c, MUSIC_TYPE), getInt(c, LISTEN_NUM), getInt(c, FLOWER_NUM),
                getInt(c, COMMENT_NUM), getInt(c, TRANS_NUM), getString(c, SONG_NAME), getString(c, KIND),
                getString(c, OTHER), getString(c, SONG_ID), getString(c, SONG_TYPE), getString(c, SKIP_PRELUDE));
    }
}
