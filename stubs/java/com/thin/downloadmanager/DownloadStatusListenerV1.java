/* Stand-in for ThinDownloadManager (not served here): a small working replacement that downloads over HTTP into the destination file on its own threads and reports on the main thread. */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * total is the size in bytes, -1 when the server does not say; progress is 0 to 100.
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
