package com.fennora.sdk.listener;

/**
 * Receives the errors the SDK logs (SenLogger.e), so the app can show or forward them.
 */
public interface LogListener {
    void onErrorCallback(String tag, String message);
}
