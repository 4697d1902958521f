/*
 * Stand-in for the AppLovin SDK's load listener (an ad service, not part of this SDK).
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
