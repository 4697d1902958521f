package com.fennora.sdk.utils;

import android.text.TextUtils;

import com.fennora.sdk.config.HttpClient;

/**
 * Fires third-party impression URLs (the config's impression_urls) off the main thread, each on
 * its own thread so retries never hold up the SDK's queued uploads.
 */
public class ImpressionReporter {
    private static final String TAG = "ImpressionReporter";

    /**
     * Sends a GET to url, trying up to maxAttempts times until the server answers 2xx or 3xx.
     */
    public static void report(final int maxAttempts, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                    code = HttpClient.getResponseCode(url);
                    SenLogger.d(TAG, "impression " + url + " attempt " + attempt + " -> " + code);
                    if (code != null && (code.startsWith("2") || code.startsWith("3"))) {
                        break;
                    }
                }
            }
        }, "sen-impression").start();
    }
}
