// Stand-in for the chat UI kit's local database: the friend and group rows, in the app's own SQLite database.
package com.hyphenate.easeui.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telbera.meshequ.MyApplication;

class EaseDb extends SQLiteOpenHelper {
    private static EaseDb instance;
    private final MyApplication app;

    private EaseDb(MyApplication app) {
        super(app, "easeui.db", null, 1);
        this.app = app;
    }

    /** The database of the running app (made again when the app has been started anew). */
    static synchronized SQLiteDatabase db() {
        if (instance == null || instance.app != MyApplication.applicationContext) {
            instance = new EaseDb(MyApplication.applicationContext);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friend (userId TEXT PRIMARY KEY, userName TEXT, avatarUrl TEXT, userType INTEGER)");
        db.execSQL("CREATE TABLE chatgroup (groupId TEXT PRIMARY KEY, id TEXT, groupName TEXT, logo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static void put(String table, ContentValues row) {
        db().insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static Cursor query(String table, String where, String... args) {
        return db().query(table, null, where, args, null, null, null);
    }
}
