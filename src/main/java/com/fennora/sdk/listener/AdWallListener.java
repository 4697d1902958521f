package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

/**
 * Callbacks for offer-wall (ad wall) events, keyed by placement id.
 */
public interface AdWallListener {

    void onAdWallAvailabilityChanged(String placementId, boolean isAvailable, SENError error);

    void onAdWallOpened(String placementId);

    void onAdWallShowFailed(String placementId, SENError error);

    /**
     * Credits earned through the wall. totalCreditsFlag tells whether totalCredits is up to date.
     */
    boolean onAdWallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetAdWallAdCreditsFailed(SENError error);

    void onAdWallClosed(String placementId);
}
