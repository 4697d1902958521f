/*
 * Stand-in for the AppLovin SDK's display listener (an ad service, not part of this SDK).
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
