/*
 * App callbacks for play icon ads by placement id: availability, display, hide, display failure
 * with an error, and clicks with a URL.
 */
package com.fennora.sdk.listener;

import com.fennora.sdk.model.SENError;

public interface PlayIconAdListener {
    void onPlayIconAdAvailabilityChanged(String placementId, boolean isAvailable);

    void onPlayIconAdDisplayed(String placementId);

    void onPlayIconAdHided(String placementId);

    void onPlayIconAdDisplayFailed(String placementId, SENError error);

    void onPlayIconAdClicked(String placementId, String url);
}
