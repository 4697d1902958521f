/*
 * Stand-in for the AppLovin SDK's reward listener (an ad service, not part of this SDK). The
 * response holds the reward as "currency" and "amount".
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

    void userRewardVerified(AppLovinAd ad, Map<String, String> response);
}
