package com.fennora.websdk.callback;

/**
 * Result of IgeSdk.init's update check. Called from UpdateTask's worker thread, not the main thread.
 */
public interface IgeInitCallback {
    /** the web game package is ready (h5/index.html exists) */
    void onSuccess();

    /** the check or download failed */
    void onFailure();
}
