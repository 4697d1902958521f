package com.fennora.sdk.download;

public interface RetryPolicy {

    int getRetryCount();

    /**
     * Called during a retry attempt
     */
    void retry();
}
