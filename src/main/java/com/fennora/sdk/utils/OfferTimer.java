package com.fennora.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.fennora.sdk.sen.DalveFenManager;

/**
 * Counts down the validity of the best offer just picked: started when an offer arrives,
 * cancelled when it is shown. Its length is the config's ad_inva_time (seconds, default 3600),
 * the same span OfferManager stamps as the placement's expiry.
 */
public class OfferTimer {
    private static final String TAG = "OfferTimer";
    private static final int DEFAULT_SECONDS = 3600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private long durationMs;
    private boolean running;

    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            running = false;
            SenLogger.d(TAG, "best offer expired after " + (System.currentTimeMillis() - startTime) + " ms without a show");
        }
    };

    public synchronized void start() {
        handler.removeCallbacks(expiry);
        int seconds = DEFAULT_SECONDS;
        DalveFenManager sdk = DalveFenManager.getInstance();
        if (sdk.getConfig() != null && sdk.getConfig().getConfig() != null && sdk.getConfig().getConfig().getAdExpirySeconds() > 0) {
            seconds = sdk.getConfig().getConfig().getAdExpirySeconds();
        }
        durationMs = seconds * 1000L;
        startTime = System.currentTimeMillis();
        running = true;
        handler.postDelayed(expiry, durationMs);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(expiry);
        if (running) {
            SenLogger.d(TAG, "cancelled after " + (System.currentTimeMillis() - startTime) + " of " + durationMs + " ms");
        }
        running = false;
    }
}
