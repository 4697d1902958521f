package com.fennora.sdk.download;

public class DownloadRetryException extends Exception {

    /**
     * Used for Exception when Retry fails.
     */
    public DownloadRetryException() {
        super("Maximum retry exceeded");
    }

    /**
     * Used for Exception when Retry fails.
     */
    public DownloadRetryException(Throwable cause) {
        super(cause);
    }
}
