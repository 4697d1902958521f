package com.fennora.sdk.download;

/**
 * The queue for play icon videos, with its own workers apart from the other two managers.
 */
public class H5DownloadManager extends DownloadManager2 {
    private static H5DownloadManager instance = null;

    public static synchronized H5DownloadManager getInstance() {
        if (instance == null) {
            instance = new H5DownloadManager();
        }
        return instance;
    }
}
