/*
 * Gives subclasses one SQLite database file holding a single table. A subclass passes the file
 * name, table name and column definitions, and DBHelper creates the table with an autoincrement
 * _id when the file is first opened. getDb works out the context only when the database is
 * actually used, and it reopens the helper when the application context changes. insert replaces
 * rows that clash on a UNIQUE column, and query hands each cursor row to the subclass's read.
 */
package com.talrivik.tosing.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrivik.tosing.module.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例数据库（一个数据库文件里一张表，每行读成一个 T）共用的打开、插入和查询。
 * context 可以为 null，也可以是还没有 attach 的 Activity：setContext 只记下它，第一次读写数据库时
 * 才取它的 ApplicationContext；没有可用的 context 时用 BaseApplication 的。
 */
public abstract class TableManager<T> {

    private final String dbName;
    /**
     * Subclasses use this directly in their own update and delete calls.
     */
    protected final String table;
    private final String columns;
    private Context context;
    /**
     * Rebuilt in getDb whenever the resolved application context is a different object.
     */
    private DBHelper helper;

    /**
     * @param columns _id 之后的列定义，例如 "songId TEXT, size TEXT"
     */
    protected TableManager(String dbName, String table, String columns) {
        this.dbName = dbName;
        this.table = table;
        this.columns = columns;
    }

    protected void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * The context is resolved in this order: the stored context's application context, then the
     * stored context itself, then BaseApplication's; synchronized keeps two threads from building
     * two helpers.
     */
    protected synchronized SQLiteDatabase getDb() {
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
        // Storing the resolved context means the manager keeps the application context rather than
        // the Activity it was given, and later calls compare against the same object.
        context = app;
        // 换了 Application（同一进程里新的 Application 实例）时重新打开数据库
        if (helper == null || helper.appContext != app) {
            helper = new DBHelper(app);
        }
        // The first open of a new file runs onCreate, which creates the table.
        return helper.getWritableDatabase();
    }

    /**
     * UNIQUE 列相同的记录已有时整行替换
     */
    protected void insert(ContentValues values) {
        getDb().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 符合条件的行，最新插入的在前；没有时返回空列表
     */
    protected List<T> query(String selection, String[] args) {
        // Highest _id first: for ids 1, 2 and 3 the order returned is 3, 2, 1.
        return query(selection, args, "_id DESC");
    }

    /**
     * 符合条件的行，按 orderBy 排序
     */
    protected List<T> query(String selection, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        // A null column array selects all columns, so read can look up any of them by name.
        Cursor c = getDb().query(table, null, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            // The cursor is closed in a finally block, so it is released even when read throws.
            c.close();
        }
        return list;
    }

    protected abstract T read(Cursor c);

    protected static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private class DBHelper extends SQLiteOpenHelper {
        final Context appContext;

        DBHelper(Context appContext) {
            // Version 1 is passed with the default cursor factory; onCreate runs only when the
            // database file does not exist yet.
            super(appContext, dbName, null, 1);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // For example, ComposeManager ends up with "CREATE TABLE compose (_id INTEGER PRIMARY
            // KEY AUTOINCREMENT, compose_id TEXT UNIQUE, ...)".
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
