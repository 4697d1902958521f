/*
 * Holds the data for one served offer: its ids, the type code that decides how it is shown,
 * resource and online URLs, wall and end-card text and colors, reward settings, and the play icon
 * creative fields. The constructor's resource URL and five setters (setAdImpressionUrl,
 * setAdClickUrl, setWallIcon, setWallCover, setIconUrl) pass their value through resolveUrl, which
 * puts the DalveFenManager server base in front of relative paths. All other setters, including
 * setResourceUrl, store values as given. A URL is resolved once, when it is set. A relative value
 * set while the config is not ready stays relative and is not resolved again. OfferController
 * reads this object when it launches a show and writes the new session id into it.
 */
package com.fennora.sdk.offer;

import android.text.TextUtils;

import com.fennora.sdk.sen.DalveFenManager;

import java.io.Serializable;

/**
 * Instances can go through Java serialization, so every field must stay a serializable type; today
 * all are String, int or boolean.
 */
public class Offer implements Serializable {
    /**
     * Int codes kept in offerType: OfferController opens an IVE container for 1, a video container
     * for 2, and the IGE web view for 3 and 4; any other code launches nothing.
     */
    public static final int OFFER_TYPE_IVE = 1;
    public static final int OFFER_TYPE_VIDEO = 2;
    public static final int OFFER_TYPE_IGE = 3;
    public static final int OFFER_TYPE_PLAY_ICON = 4;

    /**
     * Only the field's starting value; the constructor always overwrites offerType with the int it
     * is given, so this remains only if a caller passes it.
     */
    public static final int OFFER_TYPE_UNKNOW = -1;

    /**
     * String codes, separate from the int OFFER_TYPE_ constants above; nothing in this class
     * compares them with offerType.
     */
    public static final String OFFER_TYPE_PLAY_ICON_IGE = "0";
    public static final String OFFER_TYPE_PLAY_ICON_GP = "1";

    /**
     * Online url
     *
     * 在线模板url
     */
    private String onlineUrl;

    private String version;

    /**
     * Sent unchanged under "paidCountTime" in the extra map of IGE and play icon shows; starts at
     * 0.
     */
    private int paidCountTime;

    private String iconUrl;

    private String adImpressionUrl;
    private String adClickUrl;
    private String adCurrencyAmount;
    private String adCurrencyUnit;
    /**
     * Passed to IgeSdk.openWebview as a decimal string, so the default 0 arrives as "0".
     */
    private int trailTime;
    /**
     * Starts as "0", so the getter returns "0" rather than null until a setter changes it.
     */
    private String app_size = "0";
    private String adCountry;
    private String appstore_url;
    private String pkg_name;
    private String creativeid;
    private String adPkg;
    /**
     * Reward defaults: both flags start true and ivePaidCount starts at 15 until the setters
     * overwrite them.
     */
    private boolean iveIsRewardedByTimeOut = true;
    private boolean iveIsRewardedByLastState = true;
    private int ivePaidCount = 15;

    private String resourceUrl;
    private String campaignid;
    private String mdfive;
    private int offerType = OFFER_TYPE_UNKNOW;

    /**
     * For IGE and play icon shows, wallTitle goes into the extra map as "gameName", wallRate as
     * "gameScore", wallDownloads as "wallDownloads", wallIcon as "iconUrl" and wallCover as
     * "coverUrl".
     */
    private String wallTitle;
    private String wallIcon;
    private String wallTips;
    private String wallRate;
    private String wallDownloads;
    /**
     * Starts as "", not null.
     */
    private String wallIconName = "";

    //end down button text
    private String endDownBtnText;
    // end down button backgroundColor
    private String endDownBtnBgColor;

    private String endDownBtnEdgeColor;

    private String wallCover;
    //endcard描述信息
    private String endcardDes;

    private String endcardUrl;

    private String endcardId;

    private String endcardMd5;

    //end down button text color
    private String endDownBtnTextColor;

    //end shop picture
    private String endShopPic;

    /**
     * Sent both in the extra map and to IgeJsInterface for IGE and play icon shows.
     */
    private String offerid;

    /**
     * The earlier session id; show sends it as "old_sessionid" next to the fresh newSessionId.
     */
    private String session_id;

    /**
     * Replaced by a new random UUID on each OfferController.show before any launch.
     */
    private String newSessionId;

    //ige 附加参数
    private String igeAddParams;

    /**
     * Only zero versus non-zero matters, through getOriType.
     */
    private int ori;

    /**
     * playicon创意
     */
    private String playicon_type;
    private String playiconObj;
    private String playicon_h5;
    private String playicon_version;
    private String playicon_md5;//playicon h5包 的md5
    private String playicon_video;

    private String playicon_w; //小盒子（游戏）视频必须要处理的宽；
    private String playicon_h; //小盒子（游戏）视频必须要处理的高长；
    private String playicon_angle; //小盒子（游戏）视频必须要处理的角度
    private String playicon_button_color; //小盒子（游戏）视频必须要处理button 颜色；
    private String playicon_text_color; //小盒子（游戏）视频 banner 字体颜色
    private String playicon_button_text;
    private String playicon_banner_text;
    //检测是否结束关闭按钮出来
    private String playicon_if_close;
    //定投播放原生倒计时
    private String playicon_close_delaytime;

    //playicon本地地址
    private String playicon_h5_localPath;
    /**
     * Local paths, like the other playicon fields, are stored as given and never go through
     * resolveUrl.
     */
    private String playicon_video_localPath;

    /**
     * Only mResourceUrl goes through resolveUrl; mOnlineUrl is kept as given, and OfferController
     * uses it unchanged as the online fallback. offerType is not range-checked.
     */
    public Offer(String campaignid, String mResourceUrl, String version, String mdFive, int offerType, String mOnlineUrl, String creativeid) {
        this.resourceUrl = resolveUrl(mResourceUrl);
        this.version = version;
        this.campaignid = campaignid;
        this.mdfive = mdFive;
        this.onlineUrl = mOnlineUrl;
        this.creativeid = creativeid;
        try {
            this.offerType = offerType;
        } catch (Exception e) {
            this.offerType = OFFER_TYPE_UNKNOW;
        }

    }

    /**
     * Turns a relative path into an absolute URL using the server base from DalveFenManager. Null or
     * empty input returns "", never null. Any input starting with "http", which includes "https",
     * is returned unchanged. If the config is not ready or the base is empty, the input is
     * returned as is and stays relative. Example: base "abc" or "abc/" with input "img/1.png" both
     * give "abc/img/1.png".
     */
    private String resolveUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        if (input.startsWith("http")) {
            return input;
        }

        // Config readiness and the base are read on every call, so the result depends on the
        // DalveFenManager state at that moment.
        if (DalveFenManager.getInstance().isConfigReady()) {
            String baseUrl = DalveFenManager.getInstance().getServerKey();
            if (!TextUtils.isEmpty(baseUrl)) {
                // baseUrl 结尾可能没有/，也可能有，统一处理
                if (baseUrl.endsWith("/")) {
                    return baseUrl + input;
                } else {
                    return baseUrl + "/" + input;
                }
            }
        }
        return input;
    }

    /**
     * Folds ori into two values: 0 returns 0, and anything else, e.g. 1, 2 or -1, returns 1;
     * OfferController passes this to IgeSdk.openWebview.
     */
    public int getOriType() {
        if (ori == 0) {
            return 0;
        }
        return 1;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getAppstore_url() {
        return appstore_url;
    }

    public void setAppstore_url(String appstore_url) {
        this.appstore_url = appstore_url;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getPlayicon_type() {
        return playicon_type;
    }

    public void setPlayicon_type(String playicon_type) {
        this.playicon_type = playicon_type;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        this.onlineUrl = onlineUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * Unlike the constructor, this stores the value without resolveUrl, so a relative path set
     * here stays relative.
     */
    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getMdfive() {
        return mdfive;
    }

    public void setMdfive(String mdfive) {
        this.mdfive = mdfive;
    }

    public int getOfferType() {
        return offerType;
    }

    /**
     * No check: a code outside the OFFER_TYPE_ constants makes OfferController.show count the show
     * but launch nothing.
     */
    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public void setCreativeid(String creativeid) {
        this.creativeid = creativeid;
    }

    public String getAdPkg() {
        return adPkg;
    }

    public void setAdPkg(String adPkg) {
        this.adPkg = adPkg;
    }

    public String getAdCountry() {
        return adCountry;
    }

    public void setAdCountry(String adCountry) {
        this.adCountry = adCountry;
    }

    public String getAdImpressionUrl() {
        return adImpressionUrl;
    }

    public void setAdImpressionUrl(String adImpressionUrl) {
        // Goes through resolveUrl, so null is stored as "" and the getter then returns "" rather
        // than null.
        this.adImpressionUrl = resolveUrl(adImpressionUrl);
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public void setAdClickUrl(String adClickUrl) {
        // The resolved value is sent as "clickUrl" in the IGE extra map.
        this.adClickUrl = resolveUrl(adClickUrl);
    }

    public String getAdCurrencyAmount() {
        return adCurrencyAmount;
    }

    public void setAdCurrencyAmount(String adCurrencyAmount) {
        this.adCurrencyAmount = adCurrencyAmount;
    }

    public String getAdCurrencyUnit() {
        return adCurrencyUnit;
    }

    public void setAdCurrencyUnit(String adCurrencyUnit) {
        this.adCurrencyUnit = adCurrencyUnit;
    }

    public String getWallIcon() {
        return wallIcon;
    }

    public void setWallIcon(String wallIcon) {
        // Resolved when set: base "abc/" with "i.png" stores "abc/i.png".
        this.wallIcon = resolveUrl(wallIcon);
    }

    public String getWallIconName() {
        return wallIconName;
    }

    public void setWallIconName(String wallIconName) {
        this.wallIconName = wallIconName;
    }

    public String getWallTitle() {
        return wallTitle;
    }

    public void setWallTitle(String wallTitle) {
        this.wallTitle = wallTitle;
    }

    public String getEndcardDes() {
        return endcardDes;
    }

    public void setEndcardDes(String endcardDes) {
        this.endcardDes = endcardDes;
    }

    public String getWallTips() {
        return wallTips;
    }

    public void setWallTips(String wallTips) {
        this.wallTips = wallTips;
    }

    public String getWallRate() {
        return wallRate;
    }

    public void setWallRate(String wallRate) {
        this.wallRate = wallRate;
    }

    public String getWallDownloads() {
        return wallDownloads;
    }

    public void setWallDownloads(String wallDownloads) {
        this.wallDownloads = wallDownloads;
    }

    public String getEndDownBtnText() {
        return endDownBtnText;
    }

    public void setEndDownBtnText(String endDownBtnText) {
        this.endDownBtnText = endDownBtnText;
    }

    public String getEndDownBtnBgColor() {
        return endDownBtnBgColor;
    }

    public void setEndDownBtnBgColor(String btnBgColor) {
        this.endDownBtnBgColor = btnBgColor;
    }

    public String getEndDownBtnEdgeColor() {
        return endDownBtnEdgeColor;
    }

    public void setEndDownBtnEdgeColor(String endcardDownBtnEdgeColor) {
        this.endDownBtnEdgeColor = endcardDownBtnEdgeColor;
    }

    public String getWallCover() {
        return wallCover;
    }

    public void setWallCover(String url) {
        // Resolved the same way as setWallIcon before it is sent as "coverUrl".
        this.wallCover = resolveUrl(url);
    }

    public int getPaidCountTime() {
        return paidCountTime;
    }

    public void setPaidCountTime(int paidCountTime) {
        this.paidCountTime = paidCountTime;
    }

    public int getTrailTime() {
        return trailTime;
    }

    public void setTrailTime(int trailTime) {
        this.trailTime = trailTime;
    }

    public boolean isIveIsRewardedByTimeOut() {
        return iveIsRewardedByTimeOut;
    }

    public void setIveIsRewardedByTimeOut(boolean iveIsRewardedByTimeOut) {
        this.iveIsRewardedByTimeOut = iveIsRewardedByTimeOut;
    }

    public boolean isIveIsRewardedByLastState() {
        return iveIsRewardedByLastState;
    }

    public void setIveIsRewardedByLastState(boolean iveIsRewardedByLastState) {
        this.iveIsRewardedByLastState = iveIsRewardedByLastState;
    }

    public int getIvePaidCount() {
        return ivePaidCount;
    }

    public void setIvePaidCount(int ivePaidCount) {
        this.ivePaidCount = ivePaidCount;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    /**
     * Stored as given, without resolveUrl, and sent as "key_endcardurl".
     */
    public void setEndcardUrl(String endcardUrl) {
        this.endcardUrl = endcardUrl;
    }

    public String getEndcardId() {
        return endcardId;
    }

    public void setEndcardId(String endcardId) {
        this.endcardId = endcardId;
    }

    public String getEndcardMd5() {
        return endcardMd5;
    }

    public void setEndcardMd5(String endcardMd5) {
        this.endcardMd5 = endcardMd5;
    }

    public String getEndDownBtnTextColor() {
        return endDownBtnTextColor;
    }

    public void setEndDownBtnTextColor(String endDownBtnTextColor) {
        this.endDownBtnTextColor = endDownBtnTextColor;
    }

    public String getEndShopPic() {
        return endShopPic;
    }

    public void setEndShopPic(String endShopPic) {
        this.endShopPic = endShopPic;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        // Resolved like the other URL setters; the extra map's "iconUrl" takes wallIcon, not this
        // field.
        this.iconUrl = resolveUrl(iconUrl);
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getIgeAddParams() {
        return igeAddParams;
    }

    public void setIgeAddParams(String igeAddParams) {
        // Passed on unchanged under "ige_add_params".
        this.igeAddParams = igeAddParams;
    }

    public String getPlayiconObj() {
        return playiconObj;
    }

    public void setPlayiconObj(String playiconObj) {
        this.playiconObj = playiconObj;
    }

    public String getPlayicon_h5() {
        return playicon_h5;
    }

    public void setPlayicon_h5(String playicon_h5) {
        this.playicon_h5 = playicon_h5;
    }

    public String getPlayicon_version() {
        return playicon_version;
    }

    /**
     * Stored as given: a version, not a URL, so it is not passed through resolveUrl.
     */
    public void setPlayicon_version(String playicon_version) {
        this.playicon_version = playicon_version;
    }

    public String getPlayicon_md5() {
        return playicon_md5;
    }

    public void setPlayicon_md5(String playicon_md5) {
        this.playicon_md5 = playicon_md5;
    }

    public String getPlayicon_h5_localPath() {
        return playicon_h5_localPath;
    }

    public void setPlayicon_h5_localPath(String playicon_h5_localPath) {
        this.playicon_h5_localPath = playicon_h5_localPath;
    }

    public String getPlayicon_video() {
        return playicon_video;
    }

    public void setPlayicon_video(String playicon_video) {
        this.playicon_video = playicon_video;
    }

    public String getPlayicon_w() {
        return playicon_w;
    }

    public void setPlayicon_w(String playicon_w) {
        this.playicon_w = playicon_w;
    }

    public String getPlayicon_h() {
        return playicon_h;
    }

    public void setPlayicon_h(String playicon_h) {
        this.playicon_h = playicon_h;
    }

    public String getPlayicon_angle() {
        return playicon_angle;
    }

    public void setPlayicon_angle(String playicon_angle) {
        this.playicon_angle = playicon_angle;
    }

    public String getPlayicon_button_color() {
        return playicon_button_color;
    }

    public void setPlayicon_button_color(String playicon_button_color) {
        this.playicon_button_color = playicon_button_color;
    }

    public String getPlayicon_text_color() {
        return playicon_text_color;
    }

    public void setPlayicon_text_color(String playicon_text_color) {
        this.playicon_text_color = playicon_text_color;
    }

    public String getPlayicon_button_text() {
        return playicon_button_text;
    }

    public void setPlayicon_button_text(String playicon_button_text) {
        this.playicon_button_text = playicon_button_text;
    }

    public String getPlayicon_banner_text() {
        return playicon_banner_text;
    }

    public void setPlayicon_banner_text(String playicon_banner_text) {
        this.playicon_banner_text = playicon_banner_text;
    }

    public String getPlayicon_if_close() {
        return playicon_if_close;
    }

    public void setPlayicon_if_close(String playicon_if_close) {
        this.playicon_if_close = playicon_if_close;
    }

    public String getPlayicon_close_delaytime() {
        return playicon_close_delaytime;
    }

    public void setPlayicon_close_delaytime(String playicon_close_delaytime) {
        this.playicon_close_delaytime = playicon_close_delaytime;
    }

    public String getPlayicon_video_localPath() {
        return playicon_video_localPath;
    }

    public void setPlayicon_video_localPath(String playicon_video_localPath) {
        this.playicon_video_localPath = playicon_video_localPath;
    }

    public String getNewSessionId() {
        return newSessionId;
    }

    public void setNewSessionId(String newSessionId) {
        // OfferController.show calls this before it builds the extra map and IgeJsInterface, so
        // both carry the same new id.
        this.newSessionId = newSessionId;
    }
}
