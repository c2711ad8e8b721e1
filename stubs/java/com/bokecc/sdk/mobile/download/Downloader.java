/*
 * Stand-in for the video SDK's downloader (the SDK itself cannot be had): downloads the given
 * address to the given file over HTTP and reports progress, completion and failure to its
 * listener. It makes no key; the user id and API key are kept as given. An address that is not a
 * full URL is fetched from the video host (http://video.example/), as the SDK resolves its video ids.
 */
package com.bokecc.sdk.mobile.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    /** Receives the download's progress, completion and failure. */
    public interface DownloadListener {
        void handleProcess(long downloaded, long total, String videoUrl);

        void handleFinish(String videoUrl);

        void handleException(Exception e, String videoUrl);
    }

    private static final String VIDEO_HOST = "http://video.example/";

    private final File file;
    private final String videoUrl;
    private final String userId;
    private final String apiKey;
    private DownloadListener listener;

    public Downloader(File file, String videoUrl, String userId, String apiKey) {
        this.file = file;
        this.videoUrl = videoUrl;
        this.userId = userId;
        this.apiKey = apiKey;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads on the calling thread and returns when the file is complete or the download failed.
     */
    public void start() {
        HttpURLConnection connection = null;
        try {
            String address = videoUrl.startsWith("http://") || videoUrl.startsWith("https://")
                    ? videoUrl : VIDEO_HOST + videoUrl;
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            long total = connection.getContentLengthLong();
            long downloaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (listener != null) {
                        listener.handleProcess(downloaded, total, videoUrl);
                    }
                }
            }
            if (listener != null) {
                listener.handleFinish(videoUrl);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.handleException(e, videoUrl);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
