package com.fennora.sdk.utils;

import com.fennora.sdk.model.SENError;

/**
 * Builds the SENErrors handed to the app's listeners. The codes follow the 5xx numbering the
 * manager already uses (506 for an invalid app key).
 */
public class MessageUtils {
    private static final int ERROR_INVALID_VALUE = 506;
    private static final int ERROR_SHOW_FAILED = 509;
    private static final int ERROR_DISPLAY_FAILED = 510;
    private static final int ERROR_INVALID_PLACEMENT = 511;
    private static final int ERROR_NO_INTERNET = 520;
    private static final int ERROR_SHOW = 521;
    private static final int ERROR_CAPPED = 524;

    public static SENError buildShowFailedError(String msg, String adUnit) {
        return new SENError(ERROR_SHOW_FAILED, adUnit + " Show Fail - " + msg);
    }

    public static SENError buildInvalidPlacementError(String msg) {
        return new SENError(ERROR_INVALID_PLACEMENT, "Invalid placement" + (msg == null || msg.isEmpty() ? "" : " - " + msg));
    }

    public static SENError buildDisplayFailedError(String msg) {
        return new SENError(ERROR_DISPLAY_FAILED, "Display Fail - " + msg);
    }

    public static SENError buildCappedError(String adUnit, String msg) {
        return new SENError(ERROR_CAPPED, adUnit + " Show Fail - Placement is capped - " + msg);
    }

    public static SENError buildInvalidValueError(String key, String value, String reason) {
        return new SENError(ERROR_INVALID_VALUE, "Init Fail - " + key + " value " + value + " is not valid - " + reason);
    }

    public static SENError buildShowError(String placementId) {
        return new SENError(ERROR_SHOW, "Show Fail - the ad of placement " + placementId + " failed while showing");
    }

    public static SENError noInternetError(String adUnit) {
        return new SENError(ERROR_NO_INTERNET, adUnit + " Show Fail - No internet connection");
    }

    /**
     * The log line written when the config was loaded from the local cache.
     */
    public static String buildCachedConfigInfo(String appKey, String placementId) {
        return "Config loaded from cache - appKey: " + appKey + ", placementId: " + placementId;
    }
}
