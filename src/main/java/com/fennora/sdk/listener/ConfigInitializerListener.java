package com.fennora.sdk.listener;

/**
 * Callbacks for the SDK start-up (config download).
 */
public interface ConfigInitializerListener {

    /**
     * @param initializedFromCache true when the config came from the local cache
     */
    void onInitSuccess(boolean initializedFromCache);

    void onInitFailed(String reason);

    void onStillInProgressAfter15Secs();
}
