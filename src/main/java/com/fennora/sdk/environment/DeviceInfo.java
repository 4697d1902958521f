package com.fennora.sdk.environment;

import android.content.Context;

import com.fennora.sdk.sen.MediationPrefs;

public class DeviceInfo {

    /**
     * "wifi", "cellular" or "none".
     */
    public static String getNetworkType(Context context) {
        return MediationPrefs.getNetworkType(context);
    }

    /**
     * The network environment the tracking events report (see NetworkEnvironment).
     */
    public static String getEnvironmentInfo(Context context) {
        return NetworkEnvironment.getNetTypeForIge(context);
    }
}
