/*
 * Stand-in for the AppLovin SDK's ad service (an ad service, not part of this SDK). It serves a
 * blank stand-in ad and reports the result later on the main thread, as the network would; an SDK
 * that was never initialised gets no ad.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinAdService {

    /** Error code of a load made before AppLovinSdk.initializeSdk. */
    private static final int ERROR_SDK_NOT_INITIALIZED = -22;

    private final AppLovinSdk sdk;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final boolean served = sdk.initialized;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (served) {
                    AppLovinAd ad = new AppLovinAd();
                    Log.d("AppLovinSdk", "loaded blank " + size.label + " ad " + ad.getAdIdNumber());
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(ERROR_SDK_NOT_INITIALIZED);
                }
            }
        });
    }
}
