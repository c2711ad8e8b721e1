/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here): why a download ended in the error state.
 */
package com.calvelia.sdk;

public class FileDownloadStatusFailReason extends Exception {

    public FileDownloadStatusFailReason(String message, Throwable cause) {
        super(message, cause);
    }
}
