/*
 * Holds the name of the database used for notes.
 */
package com.quadavex.database;

public class Constants
{
    public static final String DB_NAME = "note_db";//数据库的名字
}
