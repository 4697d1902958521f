package com.fennora.sdk.download;

/**
 * The queue for play icon videos, with its own workers apart from the other two managers.
 */
public class H5DownloadManager {
    private static H5DownloadManager instance = null;
    private final DownloadDispatcher downloader;

    private H5DownloadManager() {
        downloader = new DownloadDispatcher(2);
        downloader.start();
    }

    public static synchronized H5DownloadManager getInstance() {
        if (instance == null) {
            instance = new H5DownloadManager();
        }
        return instance;
    }

    /**
     * @return downloadId for this request
     */
    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        return downloader.add(request);
    }

    /**
     * @return 64 when no queued or running request has this url
     */
    public int query(String url) {
        return downloader.query(url);
    }

    public void cancelAll() {
        downloader.cancelAll();
    }
}
