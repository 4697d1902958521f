/*
 * Holds one placement's settings, fixed by its only constructor and read through getters. They
 * include a DisplayCap stored as given, null included. That constructor always overwrites the
 * field defaults "" and false.
 */
package com.fennora.sdk.model;

import android.text.TextUtils;

public class PlacementInfo {
    private String placementId;
    private String adType;
    private String type = "";
    private DisplayCap frequency;
    private boolean enabled = false;
    private boolean showReward = false;
    private String appWallType;

    public PlacementInfo(String placementId, String adType, String type, boolean enabled, boolean showReward, String appWallType, DisplayCap frequency) {
        this.placementId = placementId;
        this.adType = adType;
        this.type = type;
        this.enabled = enabled;
        this.showReward = showReward;
        this.appWallType = appWallType;
        this.frequency = frequency;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdType() {
        return adType;
    }

    public String toString(){
        return "placement id: " + placementId;
    }

    public DisplayCap getFrequency() {
        return frequency;
    }

    public String getAppWallType() {
        return appWallType;
    }

    /**
     * All three must hold: the placement is enabled, the id is non-null and non-empty, and the
     * type equals exactly "1". Type "1" passes, while "01", " 1" or null fail.
     */
    public boolean isReadyToShow(){
        return isEnabled() &&
                !TextUtils.isEmpty(placementId) &&
                TextUtils.equals(getType(), "1");
    }
}
