/*
 * Downloads pending audio records one after another on a worker thread, saving each into a folder
 * under the shared Pictures directory and writing progress and completion back through
 * AudioDataSet. onStartCommand launches a worker only when the stop flag shows none is running,
 * and it checks that flag under the service lock; the binder lets clients ask the same question. A
 * finished file sends an "audio_success" broadcast. A failed one is logged, its partial file is
 * deleted, and it is skipped for the rest of that run.
 */
package com.quadavex.audio.database;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.quadavex.utils.Address;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 后台下载音频: 依次下载 AudioDataSet 中状态为 0 的记录 (Address.IMAGE_NET + url) 到
 * Pictures/268audiodownload/<url 中 "/" 换成 "_">, 完成后状态置为 1、写入大小, 并发送 "audio_success" 广播
 */
public class AudioDownloadService extends Service {
    /**
     * True while no worker thread runs. It is read and written only under the service's monitor,
     * so start commands and the binder query see the same value.
     */
    private boolean stop = true;
    private final AudioDownloadBinder binder = new AudioDownloadBinder();

    public class AudioDownloadBinder extends Binder {
        /**
         * 没有正在下载的音频时为 true
         */
        public boolean isStop() {
            synchronized (AudioDownloadService.this) {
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
        synchronized (this) {
            if (stop) {
                stop = false;
                // While a worker runs, further start commands just return. The running loop
                // rescans the data set on each pass, so it also picks up records added meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAll();
                    }
                }, "AudioDownloadService").start();
            }
        }
        return START_NOT_STICKY;
    }

    private void downloadAll() {
        // 失败的记录本轮不再重试
        Set<String> tried = new HashSet<String>();
        while (true) {
            AudioDownloadInfo next = null;
            // The scan and the final stop = true happen under the same lock that onStartCommand
            // uses. A start arriving after the last empty scan therefore sees stop true and
            // launches a fresh worker instead of being dropped.
            synchronized (this) {
                for (AudioDownloadInfo info : AudioDataSet.getDownloadInfos()) {
                    if (info.getStatus() == 0 && !tried.contains(info.getUrl())) {
                        next = info;
                        break;
                    }
                }
                if (next == null) {
                    stop = true;
                    break;
                }
            }
            // The url is recorded before the download, so a record that fails keeps status 0 but
            // is not chosen again in this run. A later start command tries it again.
            tried.add(next.getUrl());
            download(next);
        }
        stopSelf();
    }

    private void download(AudioDownloadInfo info) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "268audiodownload");
        // Replacing the slashes turns the whole url path into one flat file name inside the
        // folder.
        File file = new File(dir, info.getUrl().replace("/", "_"));
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(Address.IMAGE_NET + info.getUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-200 answer becomes an exception, so it takes the same failure path: the error
            // is logged and the partial file is deleted.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long downloaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // The percent is computed from the bytes received so far; for example,
                    // 4,500,000 of 9,000,000 bytes gives 50. When the length is unknown (-1), it
                    // stays 0.
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    // The record is saved only when the whole percent changes, so there is one
                    // update per percent step rather than one per 8 KB buffer.
                    if (progress != info.getProgress()) {
                        info.setProgress(progress);
                        AudioDataSet.updateDownloadInfo(info, info.getUrl());
                    }
                }
            }
            info.setStatus(1);
            info.setProgress(100);
            // Rounds the megabytes to two decimals; for example, 5,242,880 bytes is 5.0 MB, giving
            // "5.0M".
            info.setOverallprogress(Math.round(downloaded / 1024f / 1024f * 100) / 100f + "M");
            AudioDataSet.updateDownloadInfo(info, info.getUrl());
            Intent intent = new Intent();
            intent.setAction("audio_success");
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("AudioDownloadService", "download failed: " + info.getUrl(), e);
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
