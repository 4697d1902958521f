package com.fennora.sdk.download;

/**
 * The queue for small creatives: wall icons, endcard zips, play icon and coin H5 pages. It has its
 * own workers, apart from DownloadManager's videos.
 */
public class DownloadManager2 {
    private static DownloadManager2 instance = null;
    private final DownloadDispatcher downloader;

    protected DownloadManager2() {
        downloader = new DownloadDispatcher(2);
        downloader.start();
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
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
