/*
 * Serializable record of one app download, holding campaign and creative ids, source URL, precache
 * and cache paths, version, create and update stamps, download status, offer type and app size
 * through getters and setters. The STATUS_ constants run from 0 to 4 for statusDownload, but its
 * setter accepts any int, and a new item reads 0, equal to STATUS_DOWN_SUC, until it is set. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing
 * fields changes it.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

/**
 * APP下载封装对象
 */

public class AppDownloadItem implements Serializable {
    /**
     * 已经下载完毕
     */
    public static final int STATUS_DOWN_SUC = 0;
    /**
     * 下载失败
     */
    public static final int STATUS_DOWN_FAIL = 1;
    /**
     * 等待下载
     */
    public static final int STATUS_DOWN_PENDING = 2;
    /**
     * 正在下载中
     */
    public static final int STATUS_DOWN_DOWNING = 3;

    public static final int STATUS_UNZIP_MD5_FAIL = 4;

    private String campaignid;
    private String creativeid;
    private String srcUrl;
    private String precachePath;
    private String version;
    /**
     * Two long stamps with no unit fixed here. Both start at 0.
     */
    private long stampUpdate;
    private long stampCreate;
    private int statusDownload;
    private String cachePath;
    /**
     * Starts at -1 rather than Java's default 0.
     */
    private int offerType = -1;

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    /**
     * Declared after its accessors. It is held as a String starting at "0" rather than null.
     */
    private String app_size = "0";

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getStampUpdate() {
        return stampUpdate;
    }

    public void setStampUpdate(long stampUpdate) {
        this.stampUpdate = stampUpdate;
    }

    public long getStampCreate() {
        return stampCreate;
    }

    public void setStampCreate(long stampCreate) {
        this.stampCreate = stampCreate;
    }

    public int getStatusDownload() {
        return statusDownload;
    }

    public void setStatusDownload(int statusDownload) {
        this.statusDownload = statusDownload;
    }

    public String getPrecachePath() {
        return precachePath;
    }

    public void setPrecachePath(String precachePath) {
        this.precachePath = precachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
