package com.fennora.sdk.model;

import android.text.TextUtils;

public class PlacementInfo {
    private String placementId;
    private String adUnitId;
    /**
     * The constructor always overwrites these defaults, so type and the flags come only from its
     * arguments.
     */
    private String type = "";
    private DisplayCap frequency;
    private boolean enabled = false;
    private boolean cached = false;
    private String label;

    public PlacementInfo(String placementId, String placementAdUnitId, String type, boolean enabled, boolean cached, String label, DisplayCap frequency) {
        this.placementId = placementId;
        this.adUnitId = placementAdUnitId;
        this.type = type;
        this.enabled = enabled;
        this.cached = cached;
        this.label = label;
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

    public String getAdUnitId() {
        return adUnitId;
    }

    public String toString(){
        return "placement id: " + placementId;
    }

    public DisplayCap getFrequency() {
        return frequency;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Ready only when the placement is enabled, its id is non-empty and its type is exactly "1". A
     * null type or id makes this false rather than throwing.
     */
    public boolean isReadyToShow(){
        return isEnabled() &&
                !TextUtils.isEmpty(placementId) &&
                TextUtils.equals(getType(), "1");
    }
}
