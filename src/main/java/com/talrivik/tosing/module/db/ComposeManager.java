/*
 * Keeps the user's works in the "compose" table of compose.db, one row per compose_id, through the
 * shared open, insert and query logic of TableManager. getComposeManager hands out one lazily
 * created instance and passes each caller's context on to it. insertCompose writes a whole
 * LocalCompose, while updateCompose and deleteCompose change rows found by compose_id. Every list
 * query returns newest rows first, and read maps each column back into a field. compose_delete set
 * to "1" divides the works into those marked for deletion and all the others.
 */
package com.talrivik.tosing.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * 我的作品数据库（单例），每个作品按 compose_id 一行。
 */
public class ComposeManager extends TableManager<LocalCompose> {

    /**
     * These names are used by the CREATE TABLE text, by insertCompose and by read; read throws
     * through getColumnIndexOrThrow when a name is not in the table, and an existing compose.db
     * keeps its old table because the helper stays at version 1 with an empty onUpgrade.
     */
    private static final String COMPOSE_ID = "compose_id";
    private static final String COMPOSE_NAME = "compose_name";
    private static final String COMPOSE_IMAGE = "compose_image";
    private static final String COMPOSE_FILE = "compose_file";
    private static final String COMPOSE_TYPE = "compose_type";
    private static final String COMPOSE_BEGIN = "compose_begin";
    private static final String COMPOSE_FINISH = "compose_finish";
    private static final String COMPOSE_REMARK = "compose_remark";
    private static final String COMPOSE_DELETE = "compose_delete";
    private static final String COMPOSE_MUXER_TASK = "compose_MuxerTask";
    private static final String CREATE_DATE = "createDate";
    /**
     * 调用方 updateCompose 时用的列名
     */
    private static final String IS_UPLOAD = "isUpload";
    private static final String IS_EXPORT = "isExport";
    private static final String SONG_ID = "songId";
    private static final String RECORD_URL = "recordUrl";
    private static final String BZ_URL = "bzUrl";

    /**
     * The one shared instance; it is only created inside the synchronized getComposeManager.
     */
    private static ComposeManager manager;

    private ComposeManager() {
        // The columns that follow _id; because compose_id is UNIQUE, the CONFLICT_REPLACE in
        // insert replaces a work's row rather than adding a second one.
        super("compose.db", "compose", COMPOSE_ID + " TEXT UNIQUE, "
                + COMPOSE_NAME + " TEXT, "
                + COMPOSE_IMAGE + " TEXT, "
                + COMPOSE_FILE + " TEXT, "
                + COMPOSE_TYPE + " TEXT, "
                + COMPOSE_BEGIN + " TEXT, "
                + COMPOSE_FINISH + " TEXT, "
                + COMPOSE_REMARK + " TEXT, "
                + COMPOSE_DELETE + " TEXT, "
                + COMPOSE_MUXER_TASK + " TEXT, "
                + CREATE_DATE + " TEXT, "
                + IS_UPLOAD + " TEXT DEFAULT '0', "
                + IS_EXPORT + " TEXT, "
                + SONG_ID + " TEXT, "
                + RECORD_URL + " TEXT, "
                + BZ_URL + " TEXT");
    }

    /**
     * context 只记下，见 TableManager
     */
    public static synchronized ComposeManager getComposeManager(Context context) {
        // The method is synchronized so two threads cannot build two managers; setContext ignores
        // null, so the most recent non-null context is the one kept.
        if (manager == null) {
            manager = new ComposeManager();
        }
        manager.setContext(context);
        return manager;
    }

    /**
     * 同一 compose_id 已有记录时整行替换；isUpload 为空时记为 "0"（未上传）
     */
    public void insertCompose(LocalCompose compose) {
        ContentValues values = new ContentValues();
        values.put(COMPOSE_ID, compose.compose_id);
        values.put(COMPOSE_NAME, compose.compose_name);
        values.put(COMPOSE_IMAGE, compose.compose_image);
        values.put(COMPOSE_FILE, compose.compose_file);
        values.put(COMPOSE_TYPE, compose.compose_type);
        values.put(COMPOSE_BEGIN, compose.compose_begin);
        values.put(COMPOSE_FINISH, compose.compose_finish);
        values.put(COMPOSE_REMARK, compose.compose_remark);
        values.put(COMPOSE_DELETE, compose.compose_delete);
        values.put(COMPOSE_MUXER_TASK, compose.compose_MuxerTask);
        values.put(CREATE_DATE, compose.createDate);
        // An explicit null would be stored as NULL rather than taking the column DEFAULT, so a
        // missing flag is written as "0" here.
        values.put(IS_UPLOAD, compose.isUpload == null ? "0" : compose.isUpload);
        values.put(IS_EXPORT, compose.isExport);
        values.put(SONG_ID, compose.songId);
        values.put(RECORD_URL, compose.recordUrl);
        values.put(BZ_URL, compose.bzUrl);
        // A replaced row is deleted and inserted again with a new _id. For example, re-inserting
        // the work with _id 2 when the highest _id is 5 gives it _id 6, so it moves to the front
        // of queryAll.
        insert(values);
    }

    /**
     * 改一列，例如 updateCompose(id, "isUpload", "0")
     */
    public void updateCompose(String composeId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // column is placed into the SQL unchanged and must be a real column name; a null composeId
        // becomes the text "null" and normally matches no row, so nothing is updated.
        getDb().update(table, values, COMPOSE_ID + "=?", new String[]{String.valueOf(composeId)});
    }

    public void deleteCompose(String composeId) {
        // When no row has this compose_id, nothing is deleted and no error is raised.
        getDb().delete(table, COMPOSE_ID + "=?", new String[]{String.valueOf(composeId)});
    }

    /**
     * 全部作品，最新的在前
     */
    public List<LocalCompose> queryAll() {
        return query(null, null);
    }

    /**
     * 没有标记为待删除的作品
     */
    public List<LocalCompose> queryNoDelect() {
        // The IS NULL test is needed because in SQL NULL <> '1' is not true, so rows never marked
        // would otherwise be left out.
        return query(COMPOSE_DELETE + " IS NULL OR " + COMPOSE_DELETE + "<>?", new String[]{"1"});
    }

    /**
     * 标记为待删除（compose_delete 为 "1"）的作品
     */
    public List<LocalCompose> queryDelect() {
        // Only the exact text "1" matches; NULL or any other value counts as unmarked.
        return query(COMPOSE_DELETE + "=?", new String[]{"1"});
    }

    /**
     * 名称包含 text 且没有标记为待删除的作品
     */
    public List<LocalCompose> fuzzyQuery(String text) {
        // The parentheses keep the OR inside the delete test; without them AND binds first and
        // every unmarked row would match whatever its name. A null or empty text gives "%%", which
        // matches every non-NULL name, and any % or _ inside text acts as a wildcard.
        return query(COMPOSE_NAME + " LIKE ? AND (" + COMPOSE_DELETE + " IS NULL OR "
                        + COMPOSE_DELETE + "<>?)",
                new String[]{"%" + (text == null ? "" : text) + "%", "1"});
    }

    @Override
    protected LocalCompose read(Cursor c) {
        // Each column is read as text with getString, so a SQL NULL comes back as a null field.
        LocalCompose compose = new LocalCompose();
        compose.compose_id = getString(c, COMPOSE_ID);
        compose.compose_name = getString(c, COMPOSE_NAME);
        compose.compose_image = getString(c, COMPOSE_IMAGE);
        compose.compose_file = getString(c, COMPOSE_FILE);
        compose.compose_type = getString(c, COMPOSE_TYPE);
        compose.compose_begin = getString(c, COMPOSE_BEGIN);
        compose.compose_finish = getString(c, COMPOSE_FINISH);
        compose.compose_remark = getString(c, COMPOSE_REMARK);
        compose.compose_delete = getString(c, COMPOSE_DELETE);
        compose.compose_MuxerTask = getString(c, COMPOSE_MUXER_TASK);
        compose.createDate = getString(c, CREATE_DATE);
        compose.isUpload = getString(c, IS_UPLOAD);
        compose.isExport = getString(c, IS_EXPORT);
        compose.songId = getString(c, SONG_ID);
        compose.recordUrl = getString(c, RECORD_URL);
        compose.bzUrl = getString(c, BZ_URL);
        return compose;
    }
}
