/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here): one download record. Status codes: 0 unknown, 1 waiting, 2 preparing, 3 prepared,
 * 4 downloading, 5 completed, 6 paused, 7 error.
 */
package com.calvelia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class DownloadFileInfo {

    static final int STATUS_UNKNOWN = 0;
    static final int STATUS_WAITING = 1;
    static final int STATUS_PREPARING = 2;
    static final int STATUS_PREPARED = 3;
    static final int STATUS_DOWNLOADING = 4;
    static final int STATUS_COMPLETED = 5;
    static final int STATUS_PAUSED = 6;
    static final int STATUS_ERROR = 7;

    final String url;
    final String fileDir;
    final String fileName;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return new File(fileDir, fileName).getPath();
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    /** A copy as it is now, handed to listeners so later changes don't show through. */
    DownloadFileInfo snapshot() {
        DownloadFileInfo copy = new DownloadFileInfo(url, fileDir, fileName);
        copy.fileSize = fileSize;
        copy.downloadedSize = downloadedSize;
        copy.status = status;
        return copy;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("fileDir", fileDir).put("fileName", fileName)
                .put("fileSize", fileSize).put("downloadedSize", downloadedSize).put("status", status);
    }

    static DownloadFileInfo fromJson(JSONObject json) throws JSONException {
        DownloadFileInfo info = new DownloadFileInfo(json.getString("url"), json.getString("fileDir"),
                json.getString("fileName"));
        info.fileSize = json.getLong("fileSize");
        info.downloadedSize = json.getLong("downloadedSize");
        info.status = json.getInt("status");
        return info;
    }
}
