/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here). It really downloads over HTTP (HttpURLConnection) into the configured folder, naming each
 * file by the last path segment of its URL, resumes a partial file with a Range request where the
 * server allows it, makes one attempt each start, and keeps its records in the app's files folder so
 * downloads are still listed after a restart. Status changes reach the registered listeners on
 * the main thread.
 */
package com.calvelia.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class FileDownloader {

    private static final String RECORDS_FILE = "file_downloader.json";
    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static FileDownloadConfiguration configuration;
    private static File recordsFile;
    private static Map<String, DownloadFileInfo> records = new LinkedHashMap<String, DownloadFileInfo>();
    private static final Map<String, Task> tasks = new HashMap<String, Task>();
    private static final List<OnFileDownloadStatusListener> listeners =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "file-downloader");
        thread.setDaemon(true);
        return thread;
    });

    private FileDownloader() {
    }

    /** May run again: records are read anew, downloads still running keep their live record. */
    public static synchronized void init(FileDownloadConfiguration config) {
        configuration = config;
        new File(config.downloadDir).mkdirs();
        recordsFile = new File(config.context.getFilesDir(), RECORDS_FILE);
        Map<String, DownloadFileInfo> loaded = new LinkedHashMap<String, DownloadFileInfo>();
        try {
            if (recordsFile.exists()) {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(recordsFile.toPath()),
                        StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    DownloadFileInfo info = DownloadFileInfo.fromJson(array.getJSONObject(i));
                    if (info.status != DownloadFileInfo.STATUS_COMPLETED) {
                        // the process that ran it is gone: it stands paused where the file ends
                        File file = new File(info.getFilePath());
                        info.downloadedSize = file.exists() ? file.length() : 0;
                        if (info.status != DownloadFileInfo.STATUS_ERROR) {
                            info.status = DownloadFileInfo.STATUS_PAUSED;
                        }
                    }
                    loaded.put(info.url, info);
                }
            }
        } catch (Exception e) {
            loaded.clear();
        }
        for (Task task : tasks.values()) {
            loaded.put(task.info.url, task.info);
        }
        records = loaded;
    }

    public static synchronized List<DownloadFileInfo> getDownloadFiles() {
        return new ArrayList<DownloadFileInfo>(records.values());
    }

    public static synchronized DownloadFileInfo getDownloadFile(String url) {
        return records.get(url);
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /** Starts a new download, or restarts a paused or failed one from where its file ends. */
    public static synchronized void start(String url) {
        if (configuration == null) {
            throw new IllegalStateException("FileDownloader.init has not run");
        }
        Task running = tasks.get(url);
        if (running != null && !running.paused) {
            return;
        }
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            info = new DownloadFileInfo(url, configuration.downloadDir, fileNameOf(url));
            records.put(url, info);
        } else if (info.status == DownloadFileInfo.STATUS_COMPLETED && new File(info.getFilePath()).exists()) {
            notifyStatus(info, 0, 0, null);
            return;
        }
        info.status = DownloadFileInfo.STATUS_WAITING;
        saveRecords();
        notifyStatus(info, 0, 0, null);
        Task task = new Task(info, running);
        tasks.put(url, task);
        executor.execute(task);
    }

    public static synchronized void pause(String url) {
        Task task = tasks.get(url);
        if (task == null || task.paused) {
            return;
        }
        task.paused = true;
        if (!task.started) {
            // still queued: it will end at once when its turn comes
            tasks.remove(url);
            task.done.countDown();
            task.info.status = DownloadFileInfo.STATUS_PAUSED;
            saveRecords();
            notifyStatus(task.info, 0, 0, null);
        }
    }

    public static synchronized void pauseAll() {
        for (String url : new ArrayList<String>(tasks.keySet())) {
            pause(url);
        }
    }

    /** Stops the download if it runs, then removes its record and, if asked, its file. */
    public static void delete(final String url, final boolean deleteDownloadedFile,
                              final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info;
        final Task task;
        synchronized (FileDownloader.class) {
            info = records.get(url);
            task = tasks.get(url);
            if (task != null) {
                task.deleted = true;
            }
        }
        if (info == null) {
            final DownloadFileInfo unknown = new DownloadFileInfo(url, "", fileNameOf(url));
            post(() -> {
                if (listener != null) {
                    listener.onDeleteDownloadFileFailed(unknown, new DeleteDownloadFileFailReason("no download for " + url));
                }
            });
            return;
        }
        final DownloadFileInfo prepared = info.snapshot();
        post(() -> {
            if (listener != null) {
                listener.onDeleteDownloadFilePrepared(prepared);
            }
        });
        new Thread(() -> {
            if (task != null) {
                try {
                    task.done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (FileDownloader.class) {
                if (records.get(url) == info) {
                    records.remove(url);
                    saveRecords();
                }
            }
            File file = new File(info.getFilePath());
            final boolean deleted = !deleteDownloadedFile || !file.exists() || file.delete();
            final DownloadFileInfo last = info.snapshot();
            post(() -> {
                if (listener == null) {
                    return;
                }
                if (deleted) {
                    listener.onDeleteDownloadFileSuccess(last);
                } else {
                    listener.onDeleteDownloadFileFailed(last, new DeleteDownloadFileFailReason("cannot delete " + last.getFilePath()));
                }
            });
        }, "file-downloader-delete").start();
    }

    static String fileNameOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }

    /** Called with the class lock held. */
    private static void saveRecords() {
        if (recordsFile == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (DownloadFileInfo info : records.values()) {
                array.put(info.toJson());
            }
            File tmp = new File(recordsFile.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(recordsFile)) {
                throw new IOException("cannot write " + recordsFile);
            }
        } catch (Exception e) {
            android.util.Log.e("FileDownloader", "records not saved", e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Tells every listener the record's current status, on the main thread. */
    private static void notifyStatus(DownloadFileInfo info, final float speed, final long remaining,
                                     final FileDownloadStatusFailReason reason) {
        final DownloadFileInfo snapshot = info.snapshot();
        post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                switch (snapshot.status) {
                    case DownloadFileInfo.STATUS_WAITING:
                        listener.onFileDownloadStatusWaiting(snapshot);
                        break;
                    case DownloadFileInfo.STATUS_PREPARING:
                        listener.onFileDownloadStatusPreparing(snapshot);
                        break;
                    case DownloadFileInfo.STATUS_PREPARED:
                        listener.onFileDownloadStatusPrepared(snapshot);
                        break;
                    case DownloadFileInfo.STATUS_DOWNLOADING:
                        listener.onFileDownloadStatusDownloading(snapshot, speed, remaining);
                        break;
                    case DownloadFileInfo.STATUS_PAUSED:
                        listener.onFileDownloadStatusPaused(snapshot);
                        break;
                    case DownloadFileInfo.STATUS_COMPLETED:
                        listener.onFileDownloadStatusCompleted(snapshot);
                        break;
                    case DownloadFileInfo.STATUS_ERROR:
                        listener.onFileDownloadStatusFailed(snapshot.url, snapshot, reason);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private static void setStatus(DownloadFileInfo info, int status) {
        synchronized (FileDownloader.class) {
            info.status = status;
            saveRecords();
        }
        notifyStatus(info, 0, 0, null);
    }

    /** One download run; a paused or deleted run ends at the next block read. */
    private static final class Task implements Runnable {
        final DownloadFileInfo info;
        final Task previous;
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean paused;
        volatile boolean deleted;
        boolean started;

        Task(DownloadFileInfo info, Task previous) {
            this.info = info;
            this.previous = previous;
        }

        @Override
        public void run() {
            try {
                if (previous != null) {
                    previous.done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                }
                synchronized (FileDownloader.class) {
                    if (paused || deleted) {
                        return;
                    }
                    started = true;
                }
                IOException last;
                try {
                    download();
                    return;
                } catch (IOException e) {
                    last = e;
                }
                if (deleted) {
                    return;
                }
                if (paused) {
                    setStatus(info, DownloadFileInfo.STATUS_PAUSED);
                    return;
                }
                synchronized (FileDownloader.class) {
                    info.status = DownloadFileInfo.STATUS_ERROR;
                    saveRecords();
                }
                notifyStatus(info, 0, 0, new FileDownloadStatusFailReason(String.valueOf(last.getMessage()), last));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (FileDownloader.class) {
                    if (tasks.get(info.url) == this) {
                        tasks.remove(info.url);
                    }
                }
                done.countDown();
            }
        }

        private void download() throws IOException {
            setStatus(info, DownloadFileInfo.STATUS_PREPARING);
            File file = new File(info.getFilePath());
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // only a file this record wrote is resumed; anything else is written anew
            long have = info.downloadedSize > 0 && file.exists() ? Math.min(file.length(), info.downloadedSize) : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            try {
                int code = connection.getResponseCode();
                long offset;
                long total;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    offset = have;
                    long length = connection.getContentLengthLong();
                    total = length >= 0 ? have + length : -1;
                } else if (code == HttpURLConnection.HTTP_OK) {
                    offset = 0;
                    total = connection.getContentLengthLong();
                } else if (code == 416 && have > 0 && have == info.fileSize) {
                    info.downloadedSize = have;
                    setStatus(info, DownloadFileInfo.STATUS_COMPLETED);
                    return;
                } else {
                    throw new IOException("HTTP " + code + " for " + info.url);
                }
                info.fileSize = Math.max(total, 0);
                info.downloadedSize = offset;
                setStatus(info, DownloadFileInfo.STATUS_PREPARED);
                setStatus(info, DownloadFileInfo.STATUS_DOWNLOADING);
                try (InputStream in = connection.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(offset);
                    out.seek(offset);
                    byte[] buffer = new byte[8192];
                    long lastTime = System.currentTimeMillis();
                    long lastSize = offset;
                    int read;
                    while (!paused && !deleted && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        info.downloadedSize += read;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                            float speed = (info.downloadedSize - lastSize) / 1024f / ((now - lastTime) / 1000f);
                            long remaining = speed > 0 && total > 0
                                    ? (long) ((total - info.downloadedSize) / 1024f / speed) : -1;
                            notifyStatus(info, speed, remaining, null);
                            lastTime = now;
                            lastSize = info.downloadedSize;
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (deleted) {
                return;
            }
            if (paused) {
                setStatus(info, DownloadFileInfo.STATUS_PAUSED);
                return;
            }
            if (info.fileSize > 0 && info.downloadedSize != info.fileSize) {
                throw new IOException("connection closed at " + info.downloadedSize + " of " + info.fileSize);
            }
            info.fileSize = info.downloadedSize;
            setStatus(info, DownloadFileInfo.STATUS_COMPLETED);
        }
    }
}
