package com.fennora.sdk.sen;

import com.fennora.sdk.model.AppDownloadItem;

/**
 * Callback for an action on an offer and its download item.
 */
public interface OfferActionListener {

    void onOfferAction(String campaignId, AppDownloadItem downloadItem);
    /**
     * Variant that also reports whether the download succeeded.
     */
    void onOfferActionWithFlag(String campaignId, AppDownloadItem downloadItem, boolean success);
}
