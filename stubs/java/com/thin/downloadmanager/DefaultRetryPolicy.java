/* Stand-in for ThinDownloadManager (not served here): a small working replacement that downloads over HTTP into the destination file on its own threads and reports on the main thread. */
package com.thin.downloadmanager;

/**
 * How long a connection may wait and how many times a failed download is tried again.
 */
public class DefaultRetryPolicy {

    final int timeoutMs = 5000;
    final int maxRetries = 1;
}
