/*
 * Stores one row per downloaded song, identified by songId together with musicType, in a table
 * built through TableManager. One shared instance is created lazily and given the caller's context
 * on every getDownloadManager call. Updates, deletes and lookups all target that pair through a
 * single WHERE clause. Reads map each cursor row back into a SongDetail field by field. selectSong
 * returns an empty SongDetail for a missing song, and isAllDownload and getLrcUrl rely on that to
 * answer without a null check.
 */
package com.talrivik.tosing.module.ui.music_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrivik.tosing.module.db.TableManager;

import java.util.List;

/**
 * 已下载歌曲的数据库（单例）。每首歌按 songId + musicType 一行，
 * DownloadAllService 先插入歌曲信息，再随每个文件下载完成写入路径，最后把 isAllDownload 置为 2。
 * Mp3Manager 用同样的表结构存在另一个数据库里。
 */
public class DownloadManager extends TableManager<SongDetail> implements IDownloadTable {

    /**
     * Every targeted update, delete and lookup uses this clause, so a songId matches only together
     * with its musicType.
     */
    private static final String WHERE = DOWNLOAD_SONG_ID + "=? AND " + DOWNLOAD_MUSIC_TYPE + "=?";

    private static DownloadManager manager;

    DownloadManager(String dbName, String table) {
        // The UNIQUE constraint lets a song be stored once per music type. The constructor is
        // package-private, so only code in this package can build another database with this
        // schema.
        super(dbName, table, DOWNLOAD_SONG_ID + " TEXT, "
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
                + "UNIQUE (" + DOWNLOAD_SONG_ID + ", " + DOWNLOAD_MUSIC_TYPE + ")");
    }

    /**
     * context 可以为 null，也可以是还没有 attach 的 Activity，见 TableManager。
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (manager == null) {
            manager = new DownloadManager(DOWNLOAD_DB_NAME, DOWNLOAD_TABLE);
        }
        // setContext runs on every call, not only when the instance is created.
        manager.setContext(context);
        return manager;
    }

    /**
     * 插入一首歌；同一 songId + musicType 已有记录时整行替换。
     */
    public void insertSong(SongDetail song) {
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
        insert(values);
    }

    /**
     * 更新一列，例如 updateSong("oriPath", path, songId, musicType)
     */
    public void updateSong(String column, String value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(values, songId, musicType);
    }

    /**
     * 更新一个整数列，例如 updateSong("isAllDownload", 2, songId, musicType)
     */
    public void updateSong(String column, int value, String songId, String musicType) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        update(values, songId, musicType);
    }

    /**
     * 把一列置空（本地文件已不存在时清掉它的路径），value 通常为 null。
     */
    public void setFieldNull(String column, String value, String songId, String musicType) {
        // Delegates to the string version of updateSong; a null value stores SQL NULL in the
        // column.
        updateSong(column, value, songId, musicType);
    }

    /**
     * 从不返回 null：没有这首歌时返回字段全为 null 的 SongDetail。
     */
    public SongDetail selectSong(String songId, String musicType) {
        List<SongDetail> rows = query(WHERE, args(songId, musicType));
        // Takes the first matching row; the UNIQUE pair keeps the match to at most one row.
        return rows.isEmpty() ? new SongDetail() : rows.get(0);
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
        // A null selection and null arguments ask TableManager for every row.
        return query(null, null);
    }

    public void deleteLocalSong(String songId, String musicType) {
        // Only the database row is deleted; files at the stored paths are left untouched.
        getDb().delete(table, WHERE, args(songId, musicType));
    }

    private void update(ContentValues values, String songId, String musicType) {
        getDb().update(table, values, WHERE, args(songId, musicType));
    }

    private static String[] args(String songId, String musicType) {
        // String.valueOf turns a null id or type into the text "null" instead of passing null to
        // SQLite.
        return new String[]{String.valueOf(songId), String.valueOf(musicType)};
    }

    @Override
    protected SongDetail read(Cursor c) {
        SongDetail song = new SongDetail();
        song.songId = getString(c, DOWNLOAD_SONG_ID);
        song.songName = getString(c, DOWNLOAD_SONG_NAME);
        song.singerName = getString(c, DOWNLOAD_SINGER_NAME);
        song.type = getString(c, DOWNLOAD_MUSIC_TYPE);
        song.num = getInt(c, DOWNLOAD_PLAYED_NUM);
        song.lrcPath = getString(c, DOWNLOAD_LRC_PATH);
        song.krcPath = getString(c, DOWNLOAD_KRC_PATH);
        song.oriPath = getString(c, DOWNLOAD_ORI_PATH);
        song.accPath = getString(c, DOWNLOAD_ACC_PATH);
        song.imgAlbumUrl = getString(c, DOWNLOAD_IMG_COVER);
        song.imgHead = getString(c, DOWNLOAD_IMG_HEAD);
        song.qzTime = getString(c, DOWNLOAD_QZ_TIME);
        song.size = getString(c, DOWNLOAD_SIZE);
        song.isAllDownload = getInt(c, DOWNLOAD_IS_ALL);
        return song;
    }
}
