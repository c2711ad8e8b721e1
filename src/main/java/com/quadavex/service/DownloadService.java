/*
 * Runs video downloads on one background thread. onStartCommand queues the given id and starts the
 * worker only when none is running. The worker refills the queue from unfinished DataSet records
 * that have a downloader in Const, takes the next id and hands it to download. download records
 * status and progress in DataSet through the downloader's callbacks. The queue set also serves as
 * the lock for itself and for the stop flag, which the binder exposes.
 */
package com.quadavex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bokecc.sdk.mobile.download.Downloader;
import com.quadavex.database.DataSet;
import com.quadavex.entity.DownloadInfo;
import com.quadavex.utils.Const;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 后台下载视频: 依次下载队列中的记录 (startService 带 "title" = videoId, 以及 DataSet 中尚未完成且在 Const 里有下载器的记录),
 * 更新 DataSet 的进度和状态, 完成后状态置为 400 并发送 "demo.service.downloaded" 广播
 */
public class DownloadService extends Service {
    public static final int STATUS_DOWNLOADING = 200;
    public static final int STATUS_FAILED = 300;
    public static final int STATUS_FINISHED = 400;

    private final Set<String> queue = new LinkedHashSet<String>();
    /**
     * True when no worker thread is running. It changes only while the queue lock is held, so two
     * start commands cannot both launch a worker.
     */
    private boolean stop = true;
    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        /**
         * 没有正在下载的视频时为 true
         */
        public boolean isStop() {
            synchronized (queue) {
                return stop;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String videoId = intent == null ? null : intent.getStringExtra("title");
        synchronized (queue) {
            if (videoId != null) {
                queue.add(videoId);
            }
            if (stop) {
                stop = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAll();
                    }
                }, "DownloadService").start();
            }
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // new start requests are pending. A null intent is still handled above.
        return START_NOT_STICKY;
    }

    private void downloadAll() {
        // Ids already tried in this run. Removing them from the queue gives each id at most one
        // attempt per run, even if that attempt failed.
        Set<String> done = new LinkedHashSet<String>();
        while (true) {
            String videoId;
            synchronized (queue) {
                // 队列空了再看 DataSet 里后来加入、还没下载的记录
                for (DownloadInfo info : DataSet.getDownloadInfos()) {
                    String key = info.getVideoId() + "";
                    if (info.getStatus() != STATUS_FINISHED && !done.contains(key) && Const.get(key) != null) {
                        queue.add(key);
                    }
                }
                queue.removeAll(done);
                if (queue.isEmpty()) {
                    // Set under the lock in the same step that finds the queue empty. A start
                    // command arriving after this therefore sees stop as true and launches a new
                    // worker.
                    stop = true;
                    break;
                }
                videoId = queue.iterator().next();
                queue.remove(videoId);
            }
            done.add(videoId);
            download(videoId);
        }
        stopSelf();
    }

    private void download(final String videoId) {
        final DownloadInfo info = DataSet.getDownloadInfo(videoId);
        Downloader downloader = Const.get(videoId);
        if (info == null || downloader == null) {
            return;
        }
        info.setStatus(STATUS_DOWNLOADING);
        DataSet.updateDownloadInfo(info, videoId);
        downloader.setDownloadListener(new Downloader.DownloadListener() {
            @Override
            public void handleProcess(long downloaded, long total, String videoUrl) {
                // Whole percent. For example, 512000 of 1024000 bytes gives 50 and the text
                // "500K/1000K"; a total of 0 gives 0.
                int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                // DataSet is written only when the whole percent changes, so one download causes
                // at most about a hundred progress writes.
                if (progress != info.getProgress()) {
                    info.setProgress(progress);
                    info.setProgressText(downloaded / 1024 + "K/" + total / 1024 + "K");
                    DataSet.updateDownloadInfo(info, videoId);
                }
            }

            @Override
            public void handleFinish(String videoUrl) {
                info.setProgress(100);
                info.setStatus(STATUS_FINISHED);
                DataSet.updateDownloadInfo(info, videoId);
                Intent intent = new Intent();
                intent.setAction("demo.service.downloaded");
                sendBroadcast(intent);
            }

            @Override
            public void handleException(Exception e, String videoUrl) {
                info.setStatus(STATUS_FAILED);
                DataSet.updateDownloadInfo(info, videoId);
            }
        });
        downloader.start();
    }
}
