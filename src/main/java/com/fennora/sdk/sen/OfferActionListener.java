package com.fennora.sdk.sen;

import com.fennora.sdk.model.AppDownloadItem;

/**
 * Callback for an action on an offer and its download item.
 */
public interface OfferActionListener {

    void onOfferAction(String offerId, AppDownloadItem downloadItem);
    /**
     * Variant that also reports whether the action was cancelled.
     */
    void onOfferActionWithFlag(String offerId, AppDownloadItem downloadItem, boolean cancel);
}
