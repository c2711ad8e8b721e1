/*
 * Creates and opens the SQLite file that stores download records, with the table defined on first
 * creation.
 */
package com.quadavex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    private String download_tableName = "downloadinfo";

    private String downLoadName = "downLoadInFo";

    private static int VERSION = 1;

    /**
     * SQLite compares table names without regard to case, so this table is the one that DataSet
     * and SyqDao reach as "downloadinfo".
     */
    private String mySql = "CREATE TABLE IF NOT EXISTS " + downLoadName
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT, courseId INTEGER, parentId INTEGER, videoId INTEGER, courseName VERCHAR, courseImageUrl VERCHAR, parentName VERCHAR, videoName VERCHAR, videoUrl VERCHAR, videoImageUrl VERCHAR, progress INTEGER, progressText VERCHAR, status INTEGER, createTime DATETIME, definition INTEGER,filePath VERCHAR)";

    public DBOpenHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when this file does not exist yet. An existing file
        // keeps its table unchanged at version 1.
        super(context, "268xue.db", null, VERSION);
    }

    // 第一次新建数据库的时候
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
