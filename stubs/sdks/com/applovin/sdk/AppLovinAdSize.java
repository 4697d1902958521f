/*
 * Stand-in for the AppLovin SDK's ad sizes (an ad service, not part of this SDK).
 */
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTERSTITIAL");

    final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }
}
