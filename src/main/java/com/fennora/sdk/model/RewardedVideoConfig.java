/*
 * Holds rewarded video settings as plain fields with setters and, for most of them, getters, plus
 * an H5Resource that only the second constructor sets. Setters store what they are given without
 * range or null checks, except setRatio, which narrows a double to float through its decimal text,
 * and setProgressNodes, which turns null into an empty list. The two color getters also substitute
 * a fixed color for null or empty values. Lists are kept by reference, so a caller that later
 * edits a list it passed in changes this config too.
 */
package com.fennora.sdk.model;

import android.text.TextUtils;

import com.fennora.sdk.sen.video.H5Resource;

import java.util.ArrayList;

/**
 * Config holder. Defaults are loadingTimeoutSeconds 10, scheduleCycle 300 and endCloseTime 1, and the text fields start
 * as empty strings rather than null. Other fields start at 0, false or null.
 */
public class RewardedVideoConfig {
    private boolean   enabled;
    private String  transBgColor;
    private String  transProgColor;
    private int     transType;
    /**
     * The empty-string defaults hold only until a setter runs. These setters accept null, after
     * which the getters return null.
     */
    private String  adUrl = "";
    private String  dataUrl = "";
    private String   materialUrl = "";
    private String  crashUrl = "";
    private String templateUrl = "";
    private  int endCloseTime = 1;

    /**
     * Starts null and has no fallback, unlike progressNodes, so getImpressionUrls returns null
     * until a list is set.
     */
    private ArrayList<String> impressionUrls;
    private long    playIconTime;
    private int     loadingTimeoutSeconds = 10;
    private String  downloadText = "";
    private String  privacyUrl   = "";
    private String  uaPattern    = "";
    private int     maxPlayBanners;
    private int     scheduleCycle = 300;
    /**
     * Kept as raw text. Nothing in this class parses it into a number.
     */
    private String 	cacheSizeLimit;
    private int		maxPlayIcons;
    private String  tSwitchType;
    private String  imageExpiryTime;
    private int     playIconCacheCount;
    private int     retryRequest;
    private int     slot;
    private int     playIconInterval;
    private int     playBannerInterval;

    private String controlLimit;
    private int     appWallInterval;
    private int   adExpirySeconds;
    private String coinH5Md5;
    private String coinH5Url;
    /**
     * A float, so fractional values such as 0.5 can be stored, unlike the int intervals.
     */
    private float  impressionPeriodHours;
    private int     configValidHours;
    private boolean visible;
    /**
     * Stored as a float, although setRatio takes a double.
     */
    private float   ratio;
    private int     impressionFrequency;
    private boolean initSwitchOn;
    private ArrayList<Double> progressNodes;
    private int rewardInterval;
    private H5Resource videoConfig;

    /**
     * Leaves every field at its declared default, with videoConfig null.
     */
    @SuppressWarnings("UnusedDeclaration")
    public RewardedVideoConfig(){}
    public RewardedVideoConfig(H5Resource config){
        // A null argument leaves videoConfig null, the same state the no-argument constructor
        // gives, so getVideoConfig can return null after either constructor.
        if(config != null) {
            this.videoConfig = config;
        }
    }

    public long getPlayIconTime() {
        return playIconTime;
    }

    public void setPlayIconTime(long playIconTime) {
        this.playIconTime = playIconTime;
    }

    public H5Resource getVideoConfig(){
        return videoConfig;
    }
    public String getCoinH5Url() {
        return coinH5Url;
    }
    public void setCoinH5Url(String coinH5Url) {
        this.coinH5Url = coinH5Url;
    }
    public String getCoinH5Md5() {
        return coinH5Md5;
    }
    public void setCoinH5Md5(String coinH5Md5) {
        this.coinH5Md5 = coinH5Md5;
    }
    public String getImageExpiryTime() {
        return imageExpiryTime;
    }
    public void setImageExpiryTime(String imageExpiryTime) {
        this.imageExpiryTime = imageExpiryTime;
    }
    public void setTSwitchType(String tSwitchType) { this.tSwitchType = tSwitchType; }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public String getCrashUrl() {
        return crashUrl;
    }
    public void setCrashUrl(String crashUrl) {
        this.crashUrl = crashUrl;
    }
    /**
     * Returns the int configValidHours widened to long. The setter takes an int, so the value always fits in
     * an int.
     */
    public long getConfigValidHours() {
        return configValidHours;
    }
    public void setConfigValidHours(int configValidHours) {
        this.configValidHours = configValidHours;
    }
    public float getRatio() {
        return ratio;
    }
    public void setRatio(double ratio) {
        // Goes through Double.toString and then Float.parseFloat. 1.5 gives "1.5" and then 1.5f,
        // 1e300 gives "1.0E300" and then Float infinity, and NaN stays NaN.
        this.ratio = Float.parseFloat(""+ratio);
    }
    public boolean isInitSwitchOn() {
        return initSwitchOn;
    }
    public void setInitSwitchOn(boolean initSwitchOn) {
        this.initSwitchOn = initSwitchOn;
    }
    public float getImpressionPeriodHours() {
        return impressionPeriodHours;
    }
    public void setImpressionPeriodHours(float impressionPeriodHours) {
        this.impressionPeriodHours = impressionPeriodHours;
    }
    public int getImpressionFrequency() {
        return impressionFrequency;
    }
    public void setImpressionFrequency(int impressionFrequency) {
        // impressionFrequency and impressionPeriodHours are independent fields, and this class
        // does not combine them.
        this.impressionFrequency = impressionFrequency;
    }
    public int getPlayIconCacheCount() {
        return playIconCacheCount;
    }
    public void setPlayIconCacheCount(int playIconCacheCount) {
        this.playIconCacheCount = playIconCacheCount;
    }

    public int getLoadingTimeoutSeconds() {
        return loadingTimeoutSeconds;
    }

    /**
     * There is no range check, so zero or a negative timeout is stored as given, replacing the
     * default 10.
     */
    public void setLoadingTimeoutSeconds(int loadingTimeoutSeconds) {
        this.loadingTimeoutSeconds = loadingTimeoutSeconds;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }
    public void setSlot(int mode) {
        this.slot= mode;
    }

    public String getAdUrl() {
        return adUrl;
    }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl; }

    public String getDataUrl() {
        return dataUrl;
    }
    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
    public String getMaterialUrl() {
        return materialUrl;
    }
    public void setMaterialUrl(String materialUrl) {
        this.materialUrl = materialUrl;
    }

    public int getAdExpirySeconds() {
        return adExpirySeconds;
    }

    /**
     * Stored as given. Nothing here counts it down or compares against it.
     */
    public void setAdExpirySeconds(int adExpirySeconds) {
        this.adExpirySeconds = adExpirySeconds;
    }

    public String getPrivacyUrl() { return privacyUrl; }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }
    public String getTransBgColor() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to #FFCD00. Any other
        // string is returned unchecked, whether or not it is a valid color.
        if(TextUtils.isEmpty(transBgColor)) {
            return "#FFCD00";
        } else {
            return transBgColor;
        }
    }

    public void setTransBgColor(String transBgColor) {
        this.transBgColor = transBgColor;
    }

    public String getTransProgColor() {
        // Same rule as getTransBgColor, with #FA0460 as the fallback. The field keeps the raw
        // value, so setting "" reads back as the fallback.
        if(TextUtils.isEmpty(transProgColor)) {
            return "#FA0460";
        } else {
            return transProgColor;
        }
    }

    public void setTransProgColor(String transProgColor) {
        this.transProgColor = transProgColor;
    }

    /**
     * Null until setProgressNodes has been called.
     */
    public ArrayList<Double> getProgressNodes() {
        return progressNodes;
    }

    public void setProgressNodes(ArrayList<Double> progressNodes) {
        // null becomes a fresh empty list, so once this setter has run, getProgressNodes never
        // returns null. A non-null list is kept by reference, not copied.
        if(progressNodes == null) {
            this.progressNodes = new ArrayList<Double>();
        } else {
            this.progressNodes = progressNodes;
        }
    }

    public String getUaPattern() {
        return uaPattern;
    }

    public void setUaPattern(String uaPattern) {
        this.uaPattern = uaPattern;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }



    public ArrayList<String> getImpressionUrls() {return impressionUrls;}

    /**
     * Stores the caller's list itself, with no copy and no null handling.
     */
    public void setImpressionUrls(ArrayList<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public int getScheduleCycle() {
        return scheduleCycle;
    }

    /**
     * No check here either, so 0 or a negative value replaces the default 300 as given.
     */
    public void setScheduleCycle(int scheduleCycle) {
        this.scheduleCycle = scheduleCycle;
    }

    public String getCacheSizeLimit() {
        return cacheSizeLimit;
    }

    public void setCacheSizeLimit(String cacheSizeLimit) {
        this.cacheSizeLimit = cacheSizeLimit;
    }

    public int getMaxPlayIcons() {
        return maxPlayIcons;
    }

    public void setMaxPlayIcons(int maxPlayIcons) {
        this.maxPlayIcons = maxPlayIcons;
    }
    public void setMaxPlayBanners(int maxPlayBanners) {
        this.maxPlayBanners = maxPlayBanners;
    }

    public int getPlayIconInterval() {
        return playIconInterval;
    }

    public void setPlayIconInterval(int playIconInterval) {
        this.playIconInterval = playIconInterval;
    }

    public String getControlLimit() {
        return controlLimit;
    }

    public void setControlLimit(String controlLimit) {
        this.controlLimit = controlLimit;
    }

    public int getPlayBannerInterval() {
        return playBannerInterval;
    }

    public void setPlayBannerInterval(int playBannerInterval) {
        this.playBannerInterval = playBannerInterval;
    }

    public int getAppWallInterval() {
        return appWallInterval;
    }

    public void setAppWallInterval(int appWallInterval) {
        this.appWallInterval = appWallInterval;
    }

    public int getRewardInterval() {
        return rewardInterval;
    }

    public void setRewardInterval(int rewardInterval) {
        this.rewardInterval = rewardInterval;
    }

    public void setRetryRequest(int retryRequest) {
        this.retryRequest = retryRequest;
    }

    public int getRetryRequest() {
        return retryRequest;
    }

    public int getEndCloseTime() {
        return endCloseTime;
    }
    /**
     * Replaces the default 1 as given, with no range check.
     */
    public void setEndCloseTime(int endCloseTime) {
        this.endCloseTime = endCloseTime;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        // The other getters return their values whether or not this flag is set.
        this.enabled = enabled;
    }
}
