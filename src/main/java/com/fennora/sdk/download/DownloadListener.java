package com.fennora.sdk.download;

/**
 * The listener interface for receiving download events.
 */
public interface DownloadListener {
    void onComplete(DownloadRequest downloadRequest);

    /**
     * Called when an error occurs in the Download Process
     *
     * @param downloadRequest Download Request for which error occurs
     * @param errorCode error code
     * @param errorMessage error description
     */
    void onError(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * Called when download progress changes
     *
     * @param downloadRequest Download Request whose progress changed
     * @param totalBytes total bytes to be downloaded
     * @param downloadedBytes downloaded bytes
     * @param progress download progress
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
