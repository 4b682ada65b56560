/* Stand-in for ThinDownloadManager (not served here): a small working replacement that downloads over HTTP into the destination file on its own threads and reports on the main thread. */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {

    public static final int ERROR_DOWNLOAD_FAILED = 1;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> running = ConcurrentHashMap.newKeySet();

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        running.add(request);
        // The request's priority is never read here: work runs in arrival order on the fixed pool,
        // unlike the library, whose queue orders requests by priority.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        // Returns the request's hash code as its id, unlike the library, which numbers requests
        // from a counter, so ids here are not sure to be unique.
        return request.hashCode();
    }

    /**
     * Stops every download that is queued or running; their partial files are removed and their
     * listeners hear nothing more.
     */
    public void cancelAll() {
        for (DownloadRequest request : running) {
            request.cancelled = true;
        }
        running.clear();
    }

    /**
     * Takes no more requests; its threads end once the queued downloads are done.
     */
    public void release() {
        executor.shutdown();
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.destinationURI.getPath());
        IOException failure = null;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries && !request.cancelled; attempt++) {
            try {
                fetch(request, file);
                failure = null;
                break;
            } catch (IOException e) {
                failure = e;
            }
        }
        running.remove(request);
        if (request.cancelled) {
            file.delete();
            return;
        }
        final String error = failure == null ? null : String.valueOf(failure.getMessage());
        post(request, new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    request.statusListener.onDownloadComplete(request);
                } else {
                    request.statusListener.onDownloadFailed(request, ERROR_DOWNLOAD_FAILED, error);
                }
            }
        });
    }

    private void fetch(final DownloadRequest request, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        conn.setConnectTimeout(request.retryPolicy.timeoutMs);
        conn.setReadTimeout(request.retryPolicy.timeoutMs);
        try {
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            final long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final long downloaded = done;
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    post(request, new Runnable() {
                        @Override
                        public void run() {
                            request.statusListener.onProgress(request, total, downloaded, progress);
                        }
                    });
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Runs the listener call on the main thread unless the request was cancelled meanwhile.
     */
    private void post(final DownloadRequest request, final Runnable call) {
        if (request.statusListener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled) {
                    call.run();
                }
            }
        });
    }
}
