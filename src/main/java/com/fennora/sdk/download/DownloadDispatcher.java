/*
 * Runs download requests on daemon worker threads that take from a priority queue ordered by
 * priority, then by id. add assigns the id and records the request in current; execute marks it
 * running, retries transfer on plain IOExceptions with a growing delay, then drops it from both
 * lists and calls onComplete or onError. A Failure carries a final error code and ends the
 * retries. Cancelling sets a flag: queued requests report it at once, and running transfers notice
 * it between reads. The two lists are guarded by the dispatcher's monitor; the queue is
 * thread-safe on its own.
 */
package com.fennora.sdk.download;

import com.fennora.sdk.utils.SenLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The download queue and its worker threads. HIGH requests are taken before NORMAL ones, each in
 * the order added. A request counts as queued (see query) from add until it completes, fails or is
 * cancelled; the listener is called on the worker thread.
 */
class DownloadDispatcher {
    private static final String TAG = "DownloadDispatcher";
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_RUNNING = 1 << 3;
    private static final int STATUS_NOT_FOUND = 1 << 6;
    private static final int ERROR_FILE = 1001;
    private static final int ERROR_HTTP = 1002;
    private static final int ERROR_CANCELLED = 1008;
    private static final int ERROR_RETRIES_EXCEEDED = 1009;
    private static final int ERROR_BAD_URI = 1010;
    private static final int TIMEOUT_MS = 30000;
    private static final long RETRY_DELAY_MS = 500;

    /**
     * The number of workers each start call creates; the no-argument constructor uses the
     * processor count.
     */
    private final int poolSize;
    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>(16, new Comparator<DownloadRequest>() {
        @Override
        public int compare(DownloadRequest a, DownloadRequest b) {
            if (a.getPriority() != b.getPriority()) {
                // Descending ordinal, so the priority declared later in the enum leaves the queue
                // first.
                return b.getPriority().ordinal() - a.getPriority().ordinal();
            }
            // ids grow with each add, so equal priorities leave in the order added; both are
            // positive, so the subtraction cannot overflow.
            return a.id - b.id;
        }
    });
    // Requests added and not yet ended, queued or running.
    private final List<DownloadRequest> current = new ArrayList<>();
    /**
     * The part of current that a worker is executing; query uses it to tell running from pending.
     */
    private final List<DownloadRequest> running = new ArrayList<>();
    private int nextId = 1;

    DownloadDispatcher() {
        this(Runtime.getRuntime().availableProcessors());
    }

    DownloadDispatcher(int poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * Each call starts poolSize more workers, which run until interrupted.
     */
    void start() {
        for (int i = 0; i < poolSize; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take blocks while the queue is empty.
                            execute(queue.take());
                        } catch (InterruptedException e) {
                            // An interrupt ends only this worker; queued requests stay for the
                            // others.
                            return;
                        } catch (RuntimeException e) {
                            // A listener's fault must not stop this worker.
                            SenLogger.e(TAG, "download listener failed", e);
                        }
                    }
                }
            }, TAG + "-" + i);
            // Daemon threads, so idle workers do not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    synchronized int add(DownloadRequest request) {
        // The id is set before queue.add, because the comparator reads it on insertion.
        request.id = nextId++;
        current.add(request);
        queue.add(request);
        return request.id;
    }

    synchronized int query(String url) {
        for (DownloadRequest request : current) {
            // Matches on URL text and returns the first match in add order; a null url always
            // gives STATUS_NOT_FOUND.
            if (url != null && url.equals(request.getUri().toString())) {
                // A request already taken from the queue but not yet marked running also shows as
                // pending.
                return running.contains(request) ? STATUS_RUNNING : STATUS_PENDING;
            }
        }
        return STATUS_NOT_FOUND;
    }

    void cancelAllNotHigh() {
        cancel(false);
    }

    void cancelAll() {
        cancel(true);
    }

    // Nothing resumes a paused request: the next trigger that finds its file missing adds it again.
    void pauseAll() {
        cancelAll();
    }

    private void cancel(boolean high) {
        List<DownloadRequest> pending = new ArrayList<>();
        synchronized (this) {
            Iterator<DownloadRequest> it = current.iterator();
            while (it.hasNext()) {
                DownloadRequest request = it.next();
                // high true cancels everything; false spares HIGH requests.
                if (high || request.getPriority() != DownloadRequest.Priority.HIGH) {
                    request.cancelled = true;
                    it.remove();
                    // remove is true only while the request still waits; no worker will take it,
                    // so it is reported here.
                    if (queue.remove(request)) {
                        pending.add(request);
                    }
                }
            }
        }
        // A running request reports its cancellation from its worker when it stops.
        for (DownloadRequest request : pending) {
            // These errors reach the listener on the thread that called cancel, outside the lock.
            notifyError(request, ERROR_CANCELLED, "Download cancelled");
        }
    }

    private void execute(DownloadRequest request) {
        boolean cancelled;
        synchronized (this) {
            // Read and marked under one lock, so a request cancelled before this point never
            // enters running.
            cancelled = request.cancelled;
            if (!cancelled) {
                running.add(request);
            }
        }
        if (cancelled) {
            // A request taken just before cancel set its flag ends here; cancel has already
            // removed it from current.
            notifyError(request, ERROR_CANCELLED, "Download cancelled");
            return;
        }
        int code = 0;
        String message = null;
        String url = request.getUri().toString();
        // code 0 means no final error yet; the loop ends on success or once a code is set.
        while (code == 0) {
            try {
                transfer(request, url);
                break;
            } catch (Failure e) {
                // Failure is an IOException, so this catch must come first; its code ends the loop
                // without a retry.
                code = e.code;
                message = e.getMessage();
            } catch (IOException e) {
                SenLogger.d(TAG, "download " + url + " failed: " + e);
                try {
                    request.getOptions().retry();
                    // When retry throws DownloadRetryException the loop ends; otherwise the wait
                    // is 500 ms times the retry count, for example 1500 ms for a count of 3.
                    Thread.sleep(RETRY_DELAY_MS * request.getOptions().getRetryCount());
                } catch (DownloadRetryException | InterruptedException ex) {
                    // An interrupt during the wait also ends the download with this code.
                    code = ERROR_RETRIES_EXCEEDED;
                    message = ex.getMessage() + ": " + e.getMessage();
                }
            }
        }
        synchronized (this) {
            running.remove(request);
            // Removed before the listener runs, so inside a callback query gives STATUS_NOT_FOUND
            // and the same URL can be added again.
            current.remove(request);
        }
        if (code != 0) {
            notifyError(request, code, message);
        } else {
            DownloadListener listener = request.getListener();
            if (listener != null) {
                listener.onComplete(request);
            }
        }
    }

    // Writes to a temporary file beside the destination and renames it once complete, so the
    // destination never holds part of a file. Callers give the destination as a plain path.
    // Stops when the request is cancelled or the thread interrupted.
    static void transfer(DownloadRequest request, String url) throws IOException {
        // The scheme check is case-sensitive and runs before any file work.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new Failure(ERROR_BAD_URI, "Download uri is not http(s): " + url);
        } else if (request.getDestinationUri() == null) {
            throw new Failure(ERROR_FILE, "No destination for " + url);
        }
        File dest = new File(request.getDestinationUri().toString());
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new Failure(ERROR_FILE, "Cannot create folder " + parent);
        }
        if (request.cancelled) {
            throw new Failure(ERROR_CANCELLED, "Download cancelled");
        }
        // The thread id in the name keeps two workers writing to one destination from sharing a
        // temporary file.
        File temp = new File(dest.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Asks for no compression, so Content-Length counts the same bytes the loop reads.
        connection.setRequestProperty("Accept-Encoding", "identity");
        try {
            int status = connection.getResponseCode();
            // 5xx becomes a plain IOException and is retried; any other status but 200, such as
            // 206 or 404, ends at once.
            if (status >= 500) {
                throw new IOException("HTTP " + status + " for " + url);
            } else if (status != HttpURLConnection.HTTP_OK) {
                throw new Failure(ERROR_HTTP, "HTTP " + status + " for " + url);
            }
            // -1 when the length is unknown; progress reports and the length check below are then
            // skipped.
            long total = connection.getContentLength();
            long done = 0;
            int percent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.cancelled || Thread.currentThread().isInterrupted()) {
                        throw new Failure(ERROR_CANCELLED, "Download cancelled");
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    // Reports only when the whole percent changes: a 10000-byte body read as 8192
                    // then 1808 bytes reports 81, then 100.
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        DownloadListener listener = request.getListener();
                        if (listener != null) {
                            listener.onProgress(request, total, done, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A short body is a plain IOException, so it is retried.
            if (total > 0 && done != total) {
                throw new IOException("Got " + done + " of " + total + " bytes from " + url);
            }
            if (request.cancelled) {
                throw new Failure(ERROR_CANCELLED, "Download cancelled");
            }
            // The old destination is deleted first, since renameTo can fail when the target
            // exists.
            if ((dest.exists() && !dest.delete()) || !temp.renameTo(dest)) {
                throw new Failure(ERROR_FILE, "Cannot write " + dest);
            }
        } finally {
            connection.disconnect();
            // Clears the temporary file on every failure path; after a successful rename it no
            // longer exists.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private void notifyError(DownloadRequest request, int code, String message) {
        // Called both from workers and from cancel's thread.
        SenLogger.d(TAG, "download " + request.getUri() + " error " + code + ": " + message);
        DownloadListener listener = request.getListener();
        if (listener != null) {
            listener.onError(request, code, message);
        }
    }

    // A failure that a retry would not change, with the code to report.
    private static class Failure extends IOException {
        /**
         * One of the ERROR_ constants, passed to onError unchanged.
         */
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
