/*
 * Wraps a single DownloadDispatcher behind a lazily created singleton and forwards add, cancel,
 * pause and query calls to it. getInstance builds the instance with a pool size of 2 and starts
 * the dispatcher during construction, so requests can be added at once. Each public operation
 * first checks that the dispatcher is still present, and throws IllegalStateException otherwise.
 */
package com.fennora.sdk.download;

import com.fennora.sdk.utils.SenLogger;

public class DownloadManager {
    private static DownloadManager instance = null;
    private DownloadDispatcher downloader;

    private DownloadManager() {
        this(true);
    }

    private DownloadManager(boolean debug) {
        downloader = new DownloadDispatcher();
        downloader.start();
        setDebug(debug);
    }

    private DownloadManager(int poolSize) {
        downloader = new DownloadDispatcher(poolSize);
        downloader.start();
        setDebug(true);
    }

    private static void setDebug(boolean debug) {
    }

    /**
     * Synchronized so concurrent first calls cannot create two managers and start two dispatchers.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(2);
        }
        return instance;
    }

    /**
     * Adds DownloadRequest to Queue
     *
     * @param request {@link DownloadRequest}
     * @return downloadId for this request
     */
    public int add(DownloadRequest request) {
        checkNotReleased("add(...) called on a released ThinDownloadManager.");
        // A null request is rejected before it reaches the dispatcher, which supplies the returned
        // id.
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        return downloader.add(request);
    }

    public void cancelAllNotHigh() {
        checkNotReleased("cancelAllNotHigh() called on a released ThinDownloadManager.");
        SenLogger.d("ThinDOwnload", "cancelAllNotHigh() called");
        downloader.cancelAllNotHigh();
    }

    public void pauseAll() {
        checkNotReleased("pauseAll() called on a released ThinDownloadManager.");
        downloader.pauseAll();
    }

    /**
     * Queries the status of a particular download
     *
     * @param downloadId id of the download
     * @return download status
     */
    public int query(String downloadId) {
        checkNotReleased("query(...) called on a released ThinDownloadManager.");
        return downloader.query(downloadId);
    }





    /**
     * Released means the dispatcher reference is null; checkNotReleased relies on this.
     */
    public boolean isReleased() {
        return downloader == null;
    }

    private void checkNotReleased(String message) {
        if (isReleased()) {
            throw new IllegalStateException(message);
        }
    }
}
