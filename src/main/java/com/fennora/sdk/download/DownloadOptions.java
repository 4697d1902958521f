package com.fennora.sdk.download;

/**
 * The retry policy of one request: a failed transfer is tried again up to MAX_RETRIES times,
 * after which retry() raises DownloadRetryException.
 */
public class DownloadOptions implements RetryPolicy {
    private static final int MAX_RETRIES = 2;
    private int retryCount = 0;

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void retry() throws DownloadRetryException {
        if (retryCount >= MAX_RETRIES) {
            throw new DownloadRetryException();
        }
        retryCount++;
    }
}
