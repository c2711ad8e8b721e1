/*
 * Wraps SQLiteDatabase for insert, query, update and delete. Each method asks the helper for a
 * readable or writable database and runs one call, returning its raw result.
 */
package com.quadavex.download268.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 主要用来封装数据的添加，删除，修改的操作方法
 *
 */
public class OwnSyqDao {
    /**
     * Holds whichever database the latest call fetched; each method reassigns it before use.
     */
    private SQLiteDatabase db;
    private Context mContext;
    /**
     * Static, so every new OwnSyqDao replaces it and all instances use the latest helper.
     */
    private static OwnDatabase helper;

    public OwnSyqDao(Context context) {
        mContext = context;
        helper = new OwnDatabase(mContext);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertValueAudio(String table, ContentValues values) {
        db = helper.getWritableDatabase();
        return db.insert(table, null, values);
    }

    /**
     * The caller owns the returned cursor and has to close it.
     */
    public Cursor selectValueRawAudio(String sql, String[] selectionArgs) {
        db = helper.getReadableDatabase();
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor selectValueQueryAudio(String table, String[] columns,
                                   String selection, String[] selectionArgs,
                                   String orderBy) {

        db = helper.getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, null,
                null, orderBy);
    }

    /**
     * Returns the number of rows changed; 0 when whereClause matches nothing.
     */
    public int updateValueAudio(String table, ContentValues values,
                           String whereClause, String[] whereArgs) {
        db = helper.getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteValueAudio(String table, String whereClause,
                           String[] whereArgs) {
        db = helper.getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }

}
