/*
 * Keeps the Audio table's rows in a map keyed by url and writes each change to both the map and
 * the database, so reads are served from the map after loading. init creates the helper and the
 * map and then fills the map through reloadData; the other methods dereference those static
 * fields, which is why init must come first. Each mutator holds the map's lock across its database
 * write, so the map change and its row change are not interleaved with another thread calling
 * these methods.
 */
package com.quadavex.audio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static in-memory cache of the Audio table, keyed by url. init must run before any other method.
 */
public class AudioDataSet {
    private static final String DOWNLOADINFO = "Audio";
    private static AudioDatabase sqLiteOpenHelper;
    private static Map<String, AudioDownloadInfo> audioDownloadInfoMap;

    public static void init(Context context) {
        sqLiteOpenHelper = new AudioDatabase(context);
        // Each init creates a fresh map, dropping whatever an earlier init had loaded.
        audioDownloadInfoMap = new HashMap<String, AudioDownloadInfo>();
        reloadData();
    }

    public static void reloadData() {
        Cursor cursor = null;
        try {
            // All thirteen columns are queried with no filter or order, so the whole table is
            // loaded.
            cursor = sqLiteOpenHelper.getReadableDatabase().query(DOWNLOADINFO, new String[]{"url", "audioName", "status", "progress", "courseName", "videoImageUrl", "parentName", "fileType", "Overallprogress", "erreo", "teacherName", "playcount", "parentId"}, null, null, null, null, null);
            // The map is not cleared first, so rows are added to what is already cached, and a row
            // read again replaces the cached object for its url.
            while (cursor.moveToNext()) {
                AudioDownloadInfo info = new AudioDownloadInfo();
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                info.setAudioName(cursor.getString(cursor.getColumnIndex("audioName")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
                info.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
                info.setVideoImageUrl(cursor.getString(cursor.getColumnIndex("videoImageUrl")));
                info.setParentName(cursor.getString(cursor.getColumnIndex("parentName")));
                info.setFileType(cursor.getString(cursor.getColumnIndex("fileType")));
                info.setOverallprogress(cursor.getString(cursor.getColumnIndex("Overallprogress")));
                info.setErreo(cursor.getString(cursor.getColumnIndex("erreo")));
                info.setTeacherName(cursor.getString(cursor.getColumnIndex("teacherName")));
                info.setPlaycount(cursor.getInt(cursor.getColumnIndex("playcount")));
                info.setParentId(cursor.getInt(cursor.getColumnIndex("parentId")));
                // If two rows share a url, the one read last is the one kept.
                audioDownloadInfoMap.put(info.getUrl(), info);
            }
        } catch (Exception e) {
            // Any failure, such as a missing column whose index comes back as -1, is logged and
            // ends the load, leaving the rows read so far in the map.
            Log.e("cursor error", "" + e.getMessage());
        } finally {
            // The cursor is closed on every path; it stays null only when the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a copy; the order follows the HashMap.
     */
    public static List<AudioDownloadInfo> getDownloadInfos() {
        synchronized (audioDownloadInfoMap) {
            // The copy lets callers iterate without holding the lock and without seeing later map
            // changes; the info objects inside it are still shared.
            return new ArrayList<AudioDownloadInfo>(audioDownloadInfoMap.values());
        }
    }

    public static boolean hasDownloadInfo(String url) {
        synchronized (audioDownloadInfoMap) {
            return audioDownloadInfoMap.containsKey(url);
        }
    }

    /**
     * A url already present is ignored; use updateDownloadInfo to change it.
     */
    public static void addDownloadInfo(AudioDownloadInfo audioDownloadInfo) {
        synchronized (audioDownloadInfoMap) {
            // The check prevents a second entry for the same url in both the map and the table.
            if (!audioDownloadInfoMap.containsKey(audioDownloadInfo.getUrl())) {
                audioDownloadInfoMap.put(audioDownloadInfo.getUrl(), audioDownloadInfo);
                sqLiteOpenHelper.getWritableDatabase().insert(DOWNLOADINFO, null, values(audioDownloadInfo));
            }
        }
    }

    public static void removeDownloadInfo(String url) {
        synchronized (audioDownloadInfoMap) {
            // Removing a url that is not present changes nothing in either store.
            audioDownloadInfoMap.remove(url);
            sqLiteOpenHelper.getWritableDatabase().delete(DOWNLOADINFO, "url = ?", new String[]{url});
        }
    }

    public static void updateDownloadInfo(AudioDownloadInfo audioDownloadInfo, String url) {
        synchronized (audioDownloadInfoMap) {
            // The url argument, not the object's own url, is the key for both the map and the row.
            // When the table has no such row, the map still gets the entry and the update matches
            // zero rows.
            audioDownloadInfoMap.put(url, audioDownloadInfo);
            try {
                sqLiteOpenHelper.getWritableDatabase().update(DOWNLOADINFO, values(audioDownloadInfo), "url = ?", new String[]{url});
            } catch (Exception e) {
                // A database error is only logged, and the map keeps the new object.
                Log.e("db error", "" + e.getMessage());
            }
        }
    }

    /**
     * These column names must match those read in reloadData exactly as spelled, or written values
     * would not load back.
     */
    private static ContentValues values(AudioDownloadInfo audioDownloadInfo) {
        ContentValues values = new ContentValues();
        values.put("url", audioDownloadInfo.getUrl());
        values.put("audioName", audioDownloadInfo.getAudioName());
        values.put("status", audioDownloadInfo.getStatus());
        values.put("progress", audioDownloadInfo.getProgress());
        values.put("courseName", audioDownloadInfo.getCourseName());
        values.put("videoImageUrl", audioDownloadInfo.getVideoImageUrl());
        values.put("parentName", audioDownloadInfo.getParentName());
        values.put("fileType", audioDownloadInfo.getFileType());
        values.put("Overallprogress", audioDownloadInfo.getOverallprogress());
        values.put("erreo", audioDownloadInfo.getErreo());
        values.put("teacherName", audioDownloadInfo.getTeacherName());
        values.put("playcount", audioDownloadInfo.getPlaycount());
        values.put("parentId", audioDownloadInfo.getParentId());
        return values;
    }
}
