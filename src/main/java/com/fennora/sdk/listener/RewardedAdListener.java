/*
 * App callbacks for rewarded ads by placement id: availability, open, close, start, end, reward,
 * show failure and click. The reward arrives as strings, including the coin count and creative id.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface RewardedAdListener {

    void onRewardedAdAvailabilityChanged(String placementId, boolean isAvailable);

    void onRewardedAdOpened(String placementId);

    void onRewardedAdClosed(String placementId);

    void onRewardedAdStarted(String placementId);

    void onRewardedAdEnded(String placementId);

    void onRewardedAdRewarded(String placementId, String rewardName, String nOfCoins, String creativeId);

    void onRewardedAdShowFailed(String placementId, SENError error);

    void onRewardedAdClicked(String placementId, String url);

}
