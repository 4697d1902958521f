/*
 * Plain holder of a cover path, a source URL and create and update times, all as Strings.
 * coverPath and both times have setters. srcUrl has only a getter, so nothing in this class moves
 * it off its initial null.
 */
package com.fennora.sdk.model;

/**
 * The times are kept as strings, "0" until set. coverPath and srcUrl start null.
 */
public class AdWallCredits {

    private String coverPath;
    private String createTime = "0";
    private String updateTime = "0";
    private String srcUrl;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSrcUrl() {
        return srcUrl;
    }
}
