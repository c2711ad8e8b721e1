/*
 * Wraps SQLiteDatabase with one method per operation. Each call asks the DBOpenHelper for a
 * readable or writable database and then runs insert, query, update or delete on it.
 */
package com.quadavex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SyqDao
{
    private Context mContext;

    private SQLiteDatabase db;

    /**
     * This field is static, so each new SyqDao replaces the helper that all instances share.
     */
    private static DBOpenHelper helper;

    public SyqDao(Context context)
    {
        mContext = context;
        helper = new DBOpenHelper(mContext);
    }

    public long insertValue(String table, ContentValues values)
    {
        db = helper.getWritableDatabase();
        // Per SQLiteDatabase, returns the new row id, or -1 on error.
        return db.insert(table, null, values);
    }

    public Cursor selectValueRaw(String sql, String[] selectionArgs)
    {
        db = helper.getReadableDatabase();
        // The caller owns the returned Cursor and must close it.
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor selectValueQuery(String table, String[] columns,String selection,String[] selectionArgs,String orderBy)
    {
        db = helper.getReadableDatabase();
        return db.query(table,columns,selection,selectionArgs,null,null,orderBy);
    }

    public int updateValue(String table, ContentValues values,String whereClause,String[] whereArgs)
    {
        db = helper.getWritableDatabase();
        // Returns the number of rows changed. It is 0 when the where clause matches nothing.
        return db.update(table,values,whereClause,whereArgs);
    }

    public int deleteValue(String table,String whereClause,String[] whereArgs)
    {
        db = helper.getWritableDatabase();
        return db.delete(table,whereClause,whereArgs);
    }
}
