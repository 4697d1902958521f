/*
 * Stand-in for the AppLovin SDK (an ad service, not part of this SDK), with only the members
 * ApplovinBridgeUtil uses: one instance per app, which must be initialised before it serves ads.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService(this);
    boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context) {
        getInstance(context).initialized = true;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
