/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here): why a download record could not be deleted.
 */
package com.calvelia.sdk;

public class DeleteDownloadFileFailReason extends Exception {

    public DeleteDownloadFileFailReason(String message) {
        super(message);
    }
}
