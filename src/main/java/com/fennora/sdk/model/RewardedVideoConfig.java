package com.fennora.sdk.model;

import android.text.TextUtils;

import com.fennora.sdk.sen.video.H5Resource;

import java.util.ArrayList;

/**
 * Config holder. Defaults are maxAttempts 10, limit 300 and version 1, and the text fields start
 * as empty strings rather than null. Other fields start at 0, false or null.
 */
public class RewardedVideoConfig {
    private boolean   enabled;
    private String  primaryColor;
    private String  secondaryColor;
    private int     priority;
    private String  adUrl = "";
    private String  dataUrl = "";
    private String   materialUrl = "";
    private String  crashUrl = "";
    private String templateUrl = "";
    private  int version = 1;

    private ArrayList<String> impressionUrls;
    private long    lastUpdated;
    private int     maxAttempts  = 10;
    private String  name         = "";
    private String  privacyUrl   = "";
    private String  label        = "";
    private int     level;
    private int     limit        = 300;
    private String 	link;
    private int		rank;
    private String  iconUrl;
    private String  imageUrl;
    private int     mode;
    private int     flags;
    private int     slot;
    private int     width;
    private int     height;

    private String path;
    private int     offset;
    private int   position;
    private String coinH5Md5;
    private String coinH5Url;
    private float  scale;
    private int     delay;
    private boolean visible;
    private float   ratio;
    private int     size;
    private boolean active;
    private ArrayList<Double> weights;
    private int interval;
    private H5Resource videoConfig;

    @SuppressWarnings("UnusedDeclaration")
    public RewardedVideoConfig(){}
    /**
     * A null config leaves videoConfig null, the same as the no-argument constructor.
     */
    public RewardedVideoConfig(H5Resource config){
        if(config != null) {
            this.videoConfig = config;
        }
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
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
    public String getImageUrl() {
        return imageUrl;
    }
    /**
     * Sets imageUrl, whatever the parameter is called.
     */
    public void setImageUrl(String iconUrl) {
        this.imageUrl = iconUrl;
    }
    public void setIconUrl(String icon) { this.iconUrl = icon; }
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
     * Returns the int delay widened to long. The setter takes an int, so the value always fits in
     * an int.
     */
    public long getDelay() {
        return delay;
    }
    public void setDelay(int delay) {
        this.delay = delay;
    }
    public float getRatio() {
        return ratio;
    }
    /**
     * Narrows the double through its decimal string. For example, 0.1 becomes 0.1f, and 1e300
     * becomes Infinity because it exceeds the float range.
     */
    public void setRatio(double ratio) {
        this.ratio = Float.parseFloat(""+ratio);
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public float getScale() {
        return scale;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Stores into slot, whatever the parameter is called.
     */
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPrivacyUrl() { return privacyUrl; }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    /**
     * Falls back to "#FFCD00" when the field is null or empty, so this never returns null or "".
     */
    public String getPrimaryColor() {
        if(TextUtils.isEmpty(primaryColor)) {
            return "#FFCD00";
        } else {
            return primaryColor;
        }
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * Falls back to "#FA0460" when the field is null or empty, so this never returns null or "".
     */
    public String getSecondaryColor() {
        if(TextUtils.isEmpty(secondaryColor)) {
            return "#FA0460";
        } else {
            return secondaryColor;
        }
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    /**
     * Null until setWeights has been called.
     */
    public ArrayList<Double> getWeights() {
        return weights;
    }

    /**
     * A null argument becomes a new empty list. Any other list is kept as given, so the caller's
     * later changes show through here.
     */
    public void setWeights(ArrayList<Double> weights) {
        if(weights == null) {
            this.weights = new ArrayList<Double>();
        } else {
            this.weights = weights;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }



    /**
     * Stored as given, so this can be null.
     */
    public ArrayList<String> getImpressionUrls() {return impressionUrls;}

    public void setImpressionUrls(ArrayList<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
