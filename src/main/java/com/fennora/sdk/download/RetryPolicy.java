package com.fennora.sdk.download;

public interface RetryPolicy {

    int getRetryCount();

    /**
     * Called during a retry attempt
     *
     * @throws DownloadRetryException when no retry is left
     */
    void retry() throws DownloadRetryException;
}
