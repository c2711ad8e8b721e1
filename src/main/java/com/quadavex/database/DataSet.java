/*
 * Keeps an in-memory map of download records, keyed by video id text, and mirrors it into the
 * downloadinfo table through SyqDao. init must run before any other method, because it builds the
 * map and the dao and then fills the map from the table. Reads are served from the map alone.
 * Adding, removing and updating change the map and the table together while holding the map's
 * lock, so the in-memory view and the rows stay in step.
 */
package com.quadavex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.quadavex.entity.DownloadInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSet {

    private static DBOpenHelper sqLiteOpenHelper;

    private static final String DOWNLOADINFO = "downloadinfo";

    /**
     * Keys are "" + videoId; for example, video 42 is stored under "42". Every method except init
     * and reloadData locks on this map.
     */
    private static Map<String, DownloadInfo> downloadInfoMap;

    private  static SyqDao dao;

    /**
     * Calling init again discards the current map and rebuilds it from the table.
     */
    public static void init(Context context) {
        sqLiteOpenHelper = new DBOpenHelper(context);
        downloadInfoMap = new HashMap<String, DownloadInfo>();
        dao = new SyqDao(context);
        reloadData();
    }

    public static void reloadData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // try-with-resources closes the cursor even when a row fails. The query has no filter and
        // no ordering, so it reads every row.
        try (Cursor cursor = dao.selectValueQuery(DOWNLOADINFO, new String[]{"courseId", "parentId", "videoId", "courseName", "courseImageUrl", "parentName", "videoName", "videoImageUrl", "videoUrl", "progress", "progressText", "status", "createTime", "definition", "filePath"}, null, null, null)) {

            while (cursor.moveToNext()) {
                // createTime is stored as text in this pattern. A value that will not parse
                // throws, which ends the loop: rows read before it stay in the map and later rows
                // are skipped.
                Date createTime = formatter.parse(cursor.getString(cursor.getColumnIndex("createTime")));
                DownloadInfo downloadInfo = new DownloadInfo(cursor.getInt(cursor.getColumnIndex("courseId")), cursor.getInt(cursor.getColumnIndex("parentId")), cursor.getInt(cursor.getColumnIndex("videoId")), cursor.getString(cursor.getColumnIndex("courseName")), cursor.getString(cursor.getColumnIndex("courseImageUrl")), cursor.getString(cursor.getColumnIndex("parentName")), cursor.getString(cursor.getColumnIndex("videoName")), cursor.getString(cursor.getColumnIndex("videoImageUrl")), cursor.getString(cursor.getColumnIndex("videoUrl")), cursor.getInt(cursor.getColumnIndex("progress")), cursor.getString(cursor.getColumnIndex("progressText")), cursor.getInt(cursor.getColumnIndex("status")), createTime, cursor.getInt(cursor.getColumnIndex("definition")), cursor.getString(cursor.getColumnIndex("filePath")));
                // When two rows have the same videoId, the one read later overwrites the earlier
                // one in the map.
                downloadInfoMap.put("" + downloadInfo.getVideoId(), downloadInfo);
            }
        } catch (Exception e) {
            Log.e("cursor error", e.getMessage());
        }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock. The order follows the
     * HashMap, not insertion.
     */
    public static List<DownloadInfo> getDownloadInfos() {
        synchronized (downloadInfoMap) {
            return new ArrayList<DownloadInfo>(downloadInfoMap.values());
        }
    }

    /**
     * The key is the videoId string.
     */
    public static boolean hasDownloadInfo(String videoId) {
        synchronized (downloadInfoMap) {
            return downloadInfoMap.containsKey(videoId);
        }
    }

    public static DownloadInfo getDownloadInfo(String videoId) {
        synchronized (downloadInfoMap) {
            return downloadInfoMap.get(videoId);
        }
    }

    public static void addDownloadInfo(DownloadInfo downloadInfo) {
        synchronized (downloadInfoMap) {
            // If an entry already exists for this videoId, the call does nothing; neither the map
            // nor the table changes. Use updateDownloadInfo to change an existing record.
            if (!downloadInfoMap.containsKey(downloadInfo.getVideoId() + "")) {
                downloadInfoMap.put("" + downloadInfo.getVideoId(), downloadInfo);
                ContentValues values = new ContentValues();
                values.put("courseId", downloadInfo.getCourseId());
                values.put("parentId", downloadInfo.getParentId());
                values.put("videoId", downloadInfo.getVideoId());
                values.put("courseName", downloadInfo.getCourseName());
                values.put("courseImageUrl", downloadInfo.getCourseImageUrl());
                values.put("parentName", downloadInfo.getParentName());
                values.put("videoName", downloadInfo.getVideoName());
                values.put("videoImageUrl", downloadInfo.getVideoImageUrl());
                values.put("videoUrl", downloadInfo.getVideoUrl());
                values.put("progress", downloadInfo.getProgress());
                values.put("progressText", downloadInfo.getProgressText());
                values.put("status", downloadInfo.getStatus());
                values.put("definition", downloadInfo.getDefinition());
                values.put("parentName", downloadInfo.getParentName());
                values.put("filePath", downloadInfo.getFilePath());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Uses the same pattern that reloadData parses, so times round-trip at one-second
                // precision.
                values.put("createTime", formatter.format(downloadInfo.getCreateTime()));
                // The row id returned by the insert is not checked. The map keeps the entry
                // whatever the insert returns.
                dao.insertValue(DOWNLOADINFO, values);
            }
        }
    }

    /**
     * videoId is used both as the cache key and in the videoId match on the table.
     */
    public static void removeDownloadInfo(String videoId) {
        synchronized (downloadInfoMap) {
            // Deletes every row whose videoId matches. An unknown id leaves both the map and the
            // table unchanged.
            downloadInfoMap.remove(videoId);
            dao.deleteValue(DOWNLOADINFO, "videoId = ?", new String[]{videoId});
        }
    }

    /**
     * The cache is keyed by the record's own videoId, but the row is matched by the videoId
     * argument. The two should be equal, or the cache and the table will refer to different videos.
     * If no row matches, the table is unchanged while the cache still gets the entry.
     */
    public static void updateDownloadInfo(DownloadInfo downloadInfo, String videoId) {
        synchronized (downloadInfoMap) {
            // The map is updated before the table is written. If anything inside the try throws,
            // the map holds the new record while the row keeps its old values.
            downloadInfoMap.put("" + downloadInfo.getVideoId(), downloadInfo);
            try {
                ContentValues values = new ContentValues();
                // The ids go in as text here, whereas addDownloadInfo passes numbers. The INTEGER
                // column affinity stores numeric text such as "7" as the integer 7.
                values.put("courseId", downloadInfo.getCourseId() + "");
                values.put("parentId", downloadInfo.getParentId() + "");
                values.put("videoId", downloadInfo.getVideoId() + "");
                values.put("courseName", downloadInfo.getCourseName());
                values.put("courseImageUrl", downloadInfo.getCourseImageUrl());
                values.put("parentName", downloadInfo.getParentName());
                values.put("videoName", downloadInfo.getVideoName());
                values.put("videoImageUrl", downloadInfo.getVideoImageUrl());
                values.put("videoUrl", downloadInfo.getVideoUrl());
                values.put("progress", downloadInfo.getProgress());
                values.put("progressText", downloadInfo.getProgressText());
                values.put("status", downloadInfo.getStatus());
                values.put("definition", downloadInfo.getDefinition());
                values.put("parentName", downloadInfo.getParentName());
                values.put("filePath", downloadInfo.getFilePath());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                values.put("createTime", formatter.format(downloadInfo.getCreateTime()));
                dao.updateValue(DOWNLOADINFO, values, "videoId = ?", new String[]{videoId});
            } catch (Exception e) {
                Log.i("infd", "savederror");
                Log.e("db error", e.getMessage());
            }
        }
    }
}
