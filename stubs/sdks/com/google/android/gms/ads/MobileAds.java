/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not part of this SDK): remembers the app id
 * it was initialized with, which InterstitialAd needs before it can load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static volatile String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
