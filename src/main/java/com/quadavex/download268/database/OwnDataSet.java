/*
 * Keeps an in-memory map of OwnDownloadInfo records keyed by videoId and mirrors each change into
 * the Own table through OwnSyqDao. init must run first: it creates the map and the DAO and fills
 * the map from the table, and every other method locks on or reads that map, which is null until
 * then. Each write changes the map and then the table inside one lock on the map. getDownloadInfos
 * hands out a new list, but the records in it are the same objects the map holds, so changing one
 * changes the cached entry without touching the database.
 */
package com.quadavex.download268.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnDataSet {
    /**
     * Table name used by every query here; it has to match the table created in
     * OwnDatabase.onCreate.
     */
    private static final String DOWNLOADINFO = "Own";
    private static OwnDatabase sqLiteOpenHelper;
    private static OwnSyqDao dao;
    /**
     * One entry per videoId; a second record with the same id replaces or is refused depending on
     * the method used.
     */
    private static Map<String, OwnDownloadInfo> ownDownloadInfoMap;

    public static void init(Context context) {
        sqLiteOpenHelper = new OwnDatabase(context);
        ownDownloadInfoMap = new HashMap<String, OwnDownloadInfo>();
        dao = new OwnSyqDao(context);
        reloadData();
    }

    /**
     * Reads every row of the table, with no filter or ordering, and puts each into the map under
     * its videoId. The map is not cleared first, so rows merge with entries already cached, and if
     * two rows share a videoId the one the cursor returns later wins. Any exception stops the loop
     * and is only logged, so rows read before it stay loaded. The try-with-resources closes the
     * cursor in all cases.
     */
    public static void reloadData() {
        try (Cursor cursor = dao.selectValueQueryAudio(DOWNLOADINFO, new String[]{"url", "Name", "status", "progress", "courseName", "videoImageUrl", "parentName", "fileType", "Overallprogress", "erreo", "teacherName", "playcount", "parentId", "videoId"}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Arguments follow the constructor's order (url before Name, then status, progress
                // and so on). Columns are looked up by name, so the order of the projection array
                // above does not matter.
                OwnDownloadInfo ownDownloadInfo = new OwnDownloadInfo(cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getInt(cursor.getColumnIndex("status")),
                        cursor.getInt(cursor.getColumnIndex("progress")),
                        cursor.getString(cursor.getColumnIndex("courseName")),
                        cursor.getString(cursor.getColumnIndex("videoImageUrl")),
                        cursor.getString(cursor.getColumnIndex("parentName")),
                        cursor.getString(cursor.getColumnIndex("fileType")),
                        cursor.getString(cursor.getColumnIndex("Overallprogress")),
                        cursor.getString(cursor.getColumnIndex("erreo")),
                        cursor.getString(cursor.getColumnIndex("teacherName")),
                        cursor.getInt(cursor.getColumnIndex("playcount")),
                        cursor.getInt(cursor.getColumnIndex("parentId")),
                        cursor.getString(cursor.getColumnIndex("videoId")));
                ownDownloadInfoMap.put(ownDownloadInfo.getVideoId(), ownDownloadInfo);
                Log.i("lala","1reloadData");
            }
        } catch (Exception e) {
            Log.e("cursor error", e.getMessage());
        }
    }

    /**
     * The list's order follows HashMap iteration, not insertion order or table row order.
     */
    public static List<OwnDownloadInfo> getDownloadInfos() {
        synchronized (ownDownloadInfoMap) {
            return new ArrayList<OwnDownloadInfo>(ownDownloadInfoMap.values());
        }
    }

    public static boolean hasDownloadInfo(String videoId) {
        synchronized (ownDownloadInfoMap) {
            return ownDownloadInfoMap.containsKey(videoId);
        }
    }

    /**
     * Inserts only when the videoId is not cached yet. For example, adding a record with videoId
     * "12" twice leaves one map entry and one row; the second call does nothing. Use
     * updateDownloadInfo to change an existing entry.
     */
    public static void addDownloadInfo(OwnDownloadInfo ownDownloadInfo) {
        synchronized (ownDownloadInfoMap) {
            if (!ownDownloadInfoMap.containsKey(ownDownloadInfo.getVideoId())) {
                ownDownloadInfoMap.put(ownDownloadInfo.getVideoId(), ownDownloadInfo);
                ContentValues values = new ContentValues();
                values.put("url", ownDownloadInfo.getUrl());
                values.put("Name", ownDownloadInfo.getName());
                values.put("status", ownDownloadInfo.getStatus());
                values.put("progress", ownDownloadInfo.getProgress());
                values.put("courseName", ownDownloadInfo.getCourseName());
                values.put("videoImageUrl", ownDownloadInfo.getVideoImageUrl());
                values.put("parentName", ownDownloadInfo.getParentName());
                values.put("fileType", ownDownloadInfo.getFileType());
                values.put("Overallprogress", ownDownloadInfo.getOverallprogress());
                values.put("erreo", ownDownloadInfo.getErreo());
                values.put("teacherName", ownDownloadInfo.getTeacherName());
                values.put("playcount", ownDownloadInfo.getPlaycount());
                values.put("parentId", ownDownloadInfo.getParentId());
                values.put("videoId", ownDownloadInfo.getVideoId());
                // The map entry is added before this insert and is kept whatever the insert
                // returns.
                dao.insertValueAudio(DOWNLOADINFO, values);
                Log.i("xm",ownDownloadInfo.getVideoId()+"xmmmm");
            }
        }
    }

    /**
     * Removes the cached entry and every row whose videoId column equals the argument; an unknown
     * id changes neither.
     */
    public static void removeDownloadInfo(String videoId) {
        synchronized (ownDownloadInfoMap) {
            ownDownloadInfoMap.remove(videoId);
            dao.deleteValueAudio(DOWNLOADINFO, "videoId = ?", new String[]{videoId});
        }
    }

    /**
     * The map key is the videoId argument, while the row's videoId column is overwritten with the
     * record's own getVideoId(), so the two stay in step only when they are equal. Only rows that
     * already exist are updated: if no row has this videoId the map gains the entry but the table
     * does not. A failure in the database step is logged after the map has already changed.
     */
    public static void updateDownloadInfo(OwnDownloadInfo ownDownloadInfo, String videoId) {
        synchronized (ownDownloadInfoMap) {
            ownDownloadInfoMap.put(videoId, ownDownloadInfo);
            try {
                ContentValues values = new ContentValues();
                values.put("url", ownDownloadInfo.getUrl());
                values.put("Name", ownDownloadInfo.getName());
                values.put("status", ownDownloadInfo.getStatus());
                values.put("progress", ownDownloadInfo.getProgress());
                values.put("courseName", ownDownloadInfo.getCourseName());
                values.put("videoImageUrl", ownDownloadInfo.getVideoImageUrl());
                values.put("parentName", ownDownloadInfo.getParentName());
                values.put("fileType", ownDownloadInfo.getFileType());
                values.put("Overallprogress", ownDownloadInfo.getOverallprogress());
                values.put("erreo", ownDownloadInfo.getErreo());
                values.put("teacherName", ownDownloadInfo.getTeacherName());
                values.put("playcount", ownDownloadInfo.getPlaycount());
                values.put("parentId", ownDownloadInfo.getParentId());
                values.put("videoId", ownDownloadInfo.getVideoId());
                dao.updateValueAudio(DOWNLOADINFO, values, "videoId = ?", new String[]{videoId});
            } catch (Exception e) {
                Log.i("infd","savederror");
                Log.e("db error", e.getMessage());
            }
        }
    }
}
