package com.fennora.sdk.model;

/**
 * One cached resource as the cache eviction reads it: its row _id, creative id, cache path, last
 * update time and app size. Strings start null and rowId starts at 0.
 */
public class AdDisplayInfo {
    private String updateTime, appSize, cachePath;
    private int rowId;
    private String creativeId;

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
