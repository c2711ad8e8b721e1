/*
 * Manages video download files and downloaders. createFile makes the ".pcm" file for a name under
 * 268VideoDownload in external storage. set and get share Downloader objects by video id between
 * threads.
 */
package com.quadavex.utils;

import android.os.Environment;

import com.bokecc.sdk.mobile.download.Downloader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频下载的文件与下载器: 文件在 <外部存储>/268VideoDownload/<name>.pcm (DownloadedFragment 删除的也是这个文件),
 * 下载器按 videoId 保存, 由 DownloadService 取出下载
 */
public class Const {

    /**
     * Guarded by its own lock, because the download thread reads it while callers of set may add
     * to it.
     */
    private static final Map<String, Downloader> downloaderMap = new HashMap<String, Downloader>();

    /**
     * 创建下载文件, 失败时返回 null
     */
    public static File createFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "268VideoDownload");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // For name "abc" this is "<external storage>/268VideoDownload/abc.pcm"; an existing file
        // is returned as is.
        File file = new File(dir, name + ".pcm");
        try {
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static void set(String key, Downloader downloader) {
        synchronized (downloaderMap) {
            downloaderMap.put(key, downloader);
        }
    }

    public static Downloader get(String key) {
        synchronized (downloaderMap) {
            return downloaderMap.get(key);
        }
    }
}
