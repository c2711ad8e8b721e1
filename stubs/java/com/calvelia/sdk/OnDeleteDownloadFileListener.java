/*
 * Stand-in for the file-download library the SDK's Downloader calls (that library cannot be had
 * here): the stages of deleting a download record, delivered on the main thread.
 */
package com.calvelia.sdk;

public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);
}
