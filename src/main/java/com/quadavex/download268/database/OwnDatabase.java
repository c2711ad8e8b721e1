/*
 * Creates the 268Own.db SQLite file at schema version 1 with the single Own table that OwnDataSet
 * reads and writes through OwnSyqDao.
 */
package com.quadavex.download268.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OwnDatabase extends SQLiteOpenHelper{
    private static final int VERSION = 1;

    public OwnDatabase(Context context) {
        super(context, "268Own.db", null, VERSION);
    }

    /**
     * Runs only when the database file is first created. Column names here must match the keys
     * used in OwnDataSet. The id column is filled by SQLite and never read there, and videoId has
     * no unique constraint, so one row per videoId depends on OwnDataSet's containsKey check.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS Own" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url VARCHAR(400)," +
                "Name VARCHAR(255)," +
                "status INTEGER," +
                "progress INTEGER," +
                "courseName VARCHAR(255)," +
                "videoImageUrl VARCHAR(255)," +
                "parentName VARCHAR(255)," +
                "fileType VARCHAR(255)," +
                "Overallprogress VARCHAR(255)," +
                "erreo VARCHAR(255)," +
                "teacherName VARCHAR(255)," +
                "playcount INTEGER," +
                "parentId INTEGER," +
                "videoId VARCHAR(255))";
        db.execSQL(sql);
    }

    /**
     * Empty, so raising VERSION would leave an existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
