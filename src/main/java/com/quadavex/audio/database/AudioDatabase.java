/*
 * Creates the SQLite database holding a single Audio table of audio download records, one row per
 * audio with its url, names, status, progress and course fields. The framework calls onCreate the
 * first time the file is opened.
 */
package com.quadavex.audio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the single Audio table inside 268Audio.db (the audio downloads, keyed by url).
 */
public class AudioDatabase extends SQLiteOpenHelper {
    /**
     * This is passed to SQLiteOpenHelper; raising it sends existing databases through onUpgrade
     * instead of onCreate.
     */
    private static final int VERSION = 1;

    public AudioDatabase(Context context) {
        super(context, "268Audio.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns match the fields of AudioDownloadInfo by name. IF NOT EXISTS makes the
        // statement harmless when the table is already present.
        String sql = "CREATE TABLE IF NOT EXISTS Audio" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url VARCHAR(400)," +
                "audioName VARCHAR(255)," +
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
                "parentId INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
