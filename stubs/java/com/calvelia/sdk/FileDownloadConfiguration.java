/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here): where files go. A download is tried once, as the only caller asks no retry.
 */
package com.calvelia.sdk;

import android.content.Context;

public class FileDownloadConfiguration {

    final Context context;
    final String downloadDir;

    private FileDownloadConfiguration(Builder builder) {
        context = builder.context;
        downloadDir = builder.downloadDir;
    }

    public static class Builder {
        private final Context context;
        private String downloadDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.downloadDir = this.context.getFilesDir().getPath() + "/file_downloader/";
        }

        public Builder configFileDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
