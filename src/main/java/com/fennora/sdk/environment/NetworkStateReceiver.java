package com.fennora.sdk.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennora.sdk.sen.MediationPrefs;

/**
 * Registered for CONNECTIVITY_CHANGE; tells its listener on every change whether a network is
 * connected (the listener looks up which kind itself).
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private final NetworkStateListener listener;

    public NetworkStateReceiver(Context context, NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkStateChanged(MediationPrefs.isNetworkConnected(context));
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
