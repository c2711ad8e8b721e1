/*
 * Wraps a file-download library behind a static facade and exposes its download records as
 * DownloadInfo snapshots with a simplified status code. init passes the root directory and a retry
 * count of zero to FileDownloader.init. start, pause, pauseAll and delete are forwarded by URL.
 * Status changes reach one DownloadStatusListener through an adapter kept in a static field, so
 * each registration replaces the last. prepare resolves a playable URL separately, through Helper
 * and a Handler built in _prepare.
 */
package com.calvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载器
 */
public final class Downloader {
    /**
     * Public status codes returned by DownloadInfo.getStatus; the values 2 and 3 are never
     * produced, and any library status without a mapping comes back as DOWNLOAD_UNKNOWN.
     */
    public static final class Status {
        public static final int DOWNLOAD_UNKNOWN = 0;
        public static final int DOWNLOAD_WAITING = 1;
        public static final int DOWNLOAD_DOWNLOADING = 4;
        public static final int DOWNLOAD_COMPLETED = 5;
        public static final int DOWNLOAD_PAUSED = 6;
        public static final int DOWNLOAD_ERROR = 7;

        private Status() { }
    }

    public interface OnPrepareEventListener {
        void onSuccess(String url);
        void onFailure();
    }

    public interface DeleteFileListener {
        void onFileDeleted(DownloadInfo downloadInfo, boolean success);
    }

    public interface DownloadStatusListener {
        void onDownloadStatusChanged(DownloadInfo downloadInfo);
    }

    /**
     * Each instance is built on demand around the library's record, so its getters read live
     * values from downloadFileInfo; only url and downloadSpeed are fixed when it is created.
     */
    public static final class DownloadInfo {
        String url;
        float downloadSpeed;
        DownloadFileInfo downloadFileInfo;

        private DownloadInfo() { }

        DownloadInfo(String url, DownloadFileInfo downloadFileInfo) {
            this(url, downloadFileInfo, 0f);
        }

        DownloadInfo(String url, DownloadFileInfo downloadFileInfo, float downloadSpeed) {
            this.url = url;
            this.downloadSpeed = downloadSpeed;
            this.downloadFileInfo = downloadFileInfo;
        }

        /**
         * 获取下载文件对应的URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * 获取下载文件保存路径
         */
        public String getFilePath() {
            return downloadFileInfo.getFilePath();
        }

        /**
         * 获取下载文件的名字
         */
        public String getFileName() {
            return downloadFileInfo.getFileName();
        }

        /**
         * 获取下载文件总长度, 单位字节
         */
        public int getFileSize() {
            // The long size is narrowed to int, so the result only matches the real size while
            // that size stays at or below 2147483647 bytes.
            return (int) downloadFileInfo.getFileSizeLong();
        }

        /**
         * 获取下载进度百分比, 0-100
         */
        public float getProgress() {
            // Float arithmetic comes from the 100f factor, so 2500 downloaded of 10000 gives 25.0
            // rather than a truncated integer; a size of zero or less returns 0 and avoids
            // dividing by zero.
            return getFileSize() > 0 ? 100f * getDownloadedSize() / getFileSize() : 0f;
        }

        /**
         * 获取已经下载的文件大小
         */
        public int getDownloadedSize() {
            return (int) downloadFileInfo.getDownloadedSizeLong();
        }

        /**
         * 获取当前下载状态
         * @return Status
         */
        public int getStatus() {
            int status;
            // map the underlying library's status codes onto Status values
            switch (downloadFileInfo.getStatus()) {
                case 1:
                    status = Status.DOWNLOAD_WAITING;
                    break;
                case 2:
                case 3:
                case 4:
                case 9:
                    status = Status.DOWNLOAD_DOWNLOADING;
                    break;
                case 5:
                    status = Status.DOWNLOAD_COMPLETED;
                    break;
                case 6:
                    status = Status.DOWNLOAD_PAUSED;
                    break;
                case 7:
                    status = Status.DOWNLOAD_ERROR;
                    break;
                default:
                    status = Status.DOWNLOAD_UNKNOWN;
                    break;
            }
            return status;
        }

        /**
         * 获取当前下载速度
         */
        public float getSpeed() {
            return downloadSpeed;
        }
    }

    /**
     * 最高和最低音频采样频道率的下载地址
     * @param url 网络API URL
     */
    public synchronized static void prepare(String url, int channel, OnPrepareEventListener listener) {
        // The result is not returned here: Helper.getURL is given the Handler from _prepare, and
        // the listener is called when that Handler receives a message. Channel 1 selects the low
        // URL, 2 the high URL, and any other value the default audio URL.
        Helper.getURL(url, _prepare(listener, channel));
    }

    private Downloader() { }

    /**
     * Holds the adapter currently registered with FileDownloader, so the next call to
     * setDownloadStatusListener can unregister it before it is replaced.
     */
    static OnFileDownloadStatusListener listener;

    /**
     * 初始化下载器, 设置下载目录
     */
    public static void init(Context applicationContext, String rootpath) {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(applicationContext);
        FileDownloadConfiguration configuration = builder.configFileDownloadDir(rootpath)
                .configRetryDownloadTimes(0).build();
        FileDownloader.init(configuration);
    }

    /**
     * 获取所有下载以及下载完成的任务
     */
    public static List<DownloadInfo> getAllDownloadInfo() {
        // Builds a fresh list of wrappers on every call, so their speed is always 0.
        List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
        List<DownloadFileInfo> files = FileDownloader.getDownloadFiles();
        for (DownloadFileInfo file : files) {
            downloadInfoList.add(new DownloadInfo(file.getUrl(), file));
        }
        return downloadInfoList;
    }

    /**
     * 获取某个URL对应的下载任务
     * @param url which download
     */
    public static DownloadInfo getDownloadInfo(String url) {
        // Speed is always 0 here, because speed is only filled in by the downloading callback.
        return new DownloadInfo(url, FileDownloader.getDownloadFile(url));
    }

    /**
     * 设置下载状态监听器
     * @param listener null is clear
     */
    public static void setDownloadStatusListener(final DownloadStatusListener listener) {
        // Each non-null listener is wrapped in a new adapter held in the static field, which
        // replaces the one registered before; passing null unregisters and drops it.
        FileDownloader.unregisterDownloadStatusListener(Downloader.listener);
        if (listener != null) {
            Downloader.listener = new OnFileDownloadStatusListener() {
                @Override
                public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                    if (listener != null) {
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo));
                    }
                }

                @Override
                public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                    if (listener != null) {
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo));
                    }
                }

                @Override
                public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                    if (listener != null) {
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo));
                    }
                }

                @Override
                public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                    if (listener != null) {
                        // This is the only callback that passes the measured speed on;
                        // remainingTime is dropped.
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo, downloadSpeed));
                    }
                }

                @Override
                public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                    if (listener != null) {
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo));
                    }
                }

                @Override
                public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                    if (listener != null) {
                        listener.onDownloadStatusChanged(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo));
                    }
                }

                @Override
                public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                    if (listener != null) {
                        // Uses the url argument from the callback instead of reading it from
                        // downloadFileInfo. failReason is not passed on, so a receiver learns of
                        // the failure only through getStatus.
                        listener.onDownloadStatusChanged(new DownloadInfo(url, downloadFileInfo));
                    }
                }
            };
            FileDownloader.registerDownloadStatusListener(Downloader.listener);
        } else {
            Downloader.listener = null;
        }
    }

    /**
     * 开始下载或重新下载某个URL
     * @param url download URL
     */
    public static void start(String url) {
        FileDownloader.start(url);
    }

    /**
     * 暂停下载某个URL
     * @param url download URL
     */
    public static void pause(String url) {
        FileDownloader.pause(url);
    }

    /**
     * 删除已经下载的文件
     * @param url download URL
     */
    public static void delete(String url, final DeleteFileListener listener) {
        // The prepared callback is left empty; only success or failure reaches the caller, as the
        // boolean flag of onFileDeleted.
        FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
            @Override
            public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {

            }

            @Override
            public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {
                if (listener != null) {
                    listener.onFileDeleted(new DownloadInfo(downloadFileDeleted.getUrl(), downloadFileDeleted), true);
                }
            }

            @Override
            public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                if (listener != null) {
                    listener.onFileDeleted(new DownloadInfo(downloadFileInfo.getUrl(), downloadFileInfo), false);
                }
            }
        });
    }

    /**
     * 暂停所有下载任务
     */
    public static void pauseAll() {
        FileDownloader.pauseAll();
    }

    /**
     * The Handler(Callback) constructor binds to the Looper of the calling thread, so prepare must
     * run on a thread that has one, and every listener callback is then delivered on that thread.
     */
    private static Handler _prepare(final OnPrepareEventListener listener, final int channel) {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // A what value of 1 means msg.obj is already the final URL string.
                    case 1:
                        // the message already carries the final URL
                        if (listener != null) {
                            listener.onSuccess((String)msg.obj);
                        }
                        break;
                    // A what value of 2 means msg.obj is a JSONObject. If the cast fails or the
                    // chosen key is missing (getString throws), the catch block reports onFailure
                    // instead.
                    case 2:
                        // the message carries a JSON object; pick the URL for the requested channel
                        try {
                            if (listener != null) {
                                String url;
                                switch (channel) {
                                    case 1:
                                        url = ((JSONObject) msg.obj).getString("96k_low_url");
                                        break;
                                    case 2:
                                        url = ((JSONObject) msg.obj).getString("96k_high_url");
                                        break;
                                    default:
                                        url = ((JSONObject) msg.obj).getString("96k_audio_url");
                                        break;
                                }
                                listener.onSuccess(url);
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                        break;
                    // Any other what value counts as a failed lookup.
                    default:
                        if (listener != null) {
                            listener.onFailure();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards; for this
                // plain Handler that method does nothing.
                return false;
            }
        });
    }
}
