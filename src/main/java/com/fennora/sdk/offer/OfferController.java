/*
 * Drives one offer: it holds the Offer, its downloaded AppDownloadItem, an OfferState and a
 * per-instance show count. isOfflineReady checks that the file the offer type needs exists and
 * that the state is not capped. show runs in a fixed order: the CappingManager limit, an expiry
 * check for non-rewarded shows, a new session id, campaign recording and click tracking, pausing
 * all downloads, counting the show, and a launch chosen by offer type. It then sets CAPPED_PER_DAY
 * once the count reaches maxAdsPerDay. setOffer must be called before show, which reads offer on
 * its first line.
 */
package com.fennora.sdk.offer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.download.DownloadManager;
import com.fennora.sdk.model.AppDownloadItem;
import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.MediationPrefs;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.ige.IgeJsInterface;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.websdk.IgeSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OfferController {

    /**
     * getValue returns the code given to each constant; codes are not contiguous, since
     * CAPPED_PER_DAY is 9 right after UNZIP_FAIL's 5.
     */
    public enum OfferState {
        //初始状态
        NOT_INITIATED(0),
        //初始失败
        INIT_FAILED(1),
        //初始成功
        INITIATED(2),
        //可准备播放
        AVAILABLE(3),
        //不可准备播放
        NOT_AVAILABLE(4),
        //资源下载完 解压失败后终止流程
        UNZIP_FAIL(5),

        CAPPED_PER_DAY(9);

        private int mValue;

        OfferState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Here it is read only in the state-change log message.
     */
    public String adName;

    /**
     * Kept at 99 when the constructor gets zero or a negative value.
     */
    private int maxAdsPerDay = 99;
    public OfferState state;
    protected Offer offer;
    protected AppDownloadItem cacheResource;

    /**
     * Only stored and returned here; callers set and read these flags.
     */
    private boolean preloading = false;
    private boolean pendingReload = false;

    /**
     * Counts shows on this instance in memory; show compares it with maxAdsPerDay at its end.
     */
    public int showCount = 0;

    /**
     * new OfferController(0) logs and keeps 99; new OfferController(5) caps after five shows.
     */
    public OfferController(int maxAdsPerDay) {

        state = OfferState.NOT_INITIATED;

        if (maxAdsPerDay > 0) {
            this.maxAdsPerDay = maxAdsPerDay;
        } else {
            SenLogger.d("OfferSmash", "mMaxAdsPerDay is INVALID =" + maxAdsPerDay);
        }
    }

    public boolean isCapped() {
        return state == OfferState.CAPPED_PER_DAY;
    }

    /**
     * 离线资源已存在且未达到展示上限
     */
    public boolean isOfflineReady() {
        // IVE caches a zip whose extracted folder has the same name, so "/c/a.zip" becomes
        // "/c/a/index.html"; replace drops every ".zip" in the path. Video and play icon check the
        // cache path itself. IGE and unknown types leave indexPath "", giving false.
        boolean result = false;
        if (cacheResource != null && offer != null) {
            String indexPath = "";
            if (offer.getOfferType() == Offer.OFFER_TYPE_IVE) {
                indexPath = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
            } else if (offer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {
                indexPath = cacheResource.getCachePath();
            } else if (offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
                indexPath = cacheResource.getCachePath();
            }
            if (!TextUtils.isEmpty(indexPath) && new File(indexPath).exists()) {
                result = true;
            }
        }

        // Checked after the file test and overrides it, so a capped controller reports not ready
        // even with files on disk.
        if (isCapped()) {
            return false;
        }

        return result;
    }

    /**
     * Raises only the in-memory count; the daily limit that outlasts this instance is checked
     * through CappingManager in show.
     */
    private void incrementShowCount(Context context, String placementId, boolean isReward) {
        showCount++;
    }



    public void show(Activity context, String placementId, boolean isReward, String amountUrl, int clickPointX, int clickPointY, int expandType, int requestType) {
        // Keyed by campaign id; any result other than NOT_CAPPED returns before a session id is
        // made or anything is tracked.
        CappingManager.CappingResult cappedStatus = CappingManager.checkShowLimit(context, String.valueOf(offer.getCampaignid()), getMaxAdsPerDay());

        if (cappedStatus != CappingManager.CappingResult.NOT_CAPPED) {
            SenLogger.e("OfferSmash", "Ad " + offer.getCampaignid() + " is OVER CAP LIMIT! max=" + getMaxAdsPerDay());
            return;
        }

        if (DalveFenManager.getInstance().isConfigReady()) {
            //非激励时判断过期时间
            if (!isReward && DalveFenManager.getInstance().getAdWallExpiry(placementId) < System.currentTimeMillis()) {
                SenLogger.e("OfferSmash", "placementId " + placementId + " is Time Over! ");
                return;
            }
        }

        // A fresh UUID for every show is stored on the offer first, so the extra map,
        // IgeJsInterface and the tracking call all get the same id.
        String newSessionId = UUID.randomUUID().toString();
        offer.setNewSessionId(newSessionId);

        SenLogger.d("OfferSmash", "   newSessionId   " + newSessionId + "  oldSessionId  " + offer.getSession_id());
        SenLogger.d(" dev ", " click time  "+System.currentTimeMillis());

        // 非激励或play icon时记录展示过的campaignid
        if (!isReward || offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {
            DalveFenManager.getInstance().saveShowCampaignIds(context, offer.getCampaignid());

            SenLogger.d("OfferSmash", "   saveShowCampaignIds  " + offer.getCampaignid() + " ");
        }

        // 激励触发
        if (isReward) {
            TrackingHelper.getInstance(context).trackAppwallClickEvent(placementId, MediationPrefs.getShowUuid(context, requestType), newSessionId);
        }

        SenLogger.d("DataBaseStorage", "click offer pauseAll down== ");
        // All downloads pause before the launch, whatever the offer type.
        DownloadManager.getInstance().pauseAll();

        // Counted before the type branch, so an offer whose type matches no branch still counts.
        incrementShowCount(context, placementId, isReward);

        if (offer.getOfferType() == Offer.OFFER_TYPE_IVE) {

            //播放下载的ive文件
            if (cacheResource != null && isOfflineReady()) {
                String indexUrl = cacheResource.getCachePath().replace(".zip", "") + "/index.html";
                SenLogger.d("OfferSmash", "IVE offline indexUrl=" + indexUrl);
                WebViewContainerActivity.launchIveContainer(context, placementId, "file:///" + indexUrl, offer, amountUrl, clickPointX, clickPointY, expandType, requestType);
            } else {
                String indexUrl = offer.getOnlineUrl();
                SenLogger.d("OfferSmash", "IVE online indexUrl=" + indexUrl);
                WebViewContainerActivity.launchIveContainer(context, placementId, indexUrl, offer, amountUrl, clickPointX, clickPointY, expandType, requestType);
            }

        } else if (offer.getOfferType() == Offer.OFFER_TYPE_VIDEO) {

            //播放下载的视频文件
            if (cacheResource != null && isOfflineReady()) {
                String indexUrl = cacheResource.getCachePath();
                SenLogger.d("OfferSmash", "Video offline indexUrl=" + indexUrl);
                WebViewContainerActivity.launchVideoContainer(context, placementId, "file:///" + indexUrl, offer, amountUrl, clickPointX, clickPointY, expandType, requestType);
            } else {
                SenLogger.d("OfferSmash", "cacheResouceBean=" + (cacheResource == null));
                String indexUrl = offer.getOnlineUrl();
                SenLogger.d("OfferSmash", "VIDEO online indexUrl=" + indexUrl);
                WebViewContainerActivity.launchVideoContainer(context, placementId, indexUrl, offer, amountUrl, clickPointX, clickPointY, expandType, requestType);
            }

        } else if (offer.getOfferType() == Offer.OFFER_TYPE_IGE || offer.getOfferType() == Offer.OFFER_TYPE_PLAY_ICON) {

            String pkg = offer.getAdPkg();
            String privacyUrl = DalveFenManager.getInstance().getConfig().getConfig().getPrivacyUrl();

            Map<String, Object> extra = new HashMap<>();
            extra.put("showType", requestType);
            extra.put("gameName", offer.getWallTitle());
            extra.put("gameInfo", offer.getEndcardDes());
            extra.put("iconUrl", offer.getWallIcon());
            extra.put("gameScore", offer.getWallRate());
            extra.put("coverUrl", offer.getWallCover());
            extra.put("wallDownloads", offer.getWallDownloads());
            extra.put("clickUrl", offer.getAdClickUrl());
            extra.put("placementId", placementId);

            String gameDownStr;
            try {
                // Any exception while reading the configured text falls back to "Download".
                gameDownStr = DalveFenManager.getInstance().getConfig().getConfig().getDownloadText();
            } catch (Exception e) {
                e.printStackTrace();
                gameDownStr = "Download";
            }
            extra.put("gameDownStr", gameDownStr);
            extra.put("appstore_url", offer.getAppstore_url());
            extra.put("paidCountTime", offer.getPaidCountTime());
            extra.put("campaignid", offer.getCampaignid());
            extra.put("offerid", offer.getOfferid());
            extra.put("sessionid", offer.getNewSessionId());
            extra.put("old_sessionid", offer.getSession_id());
            extra.put("amount", offer.getAdCurrencyAmount());
            extra.put("unit", offer.getAdCurrencyUnit());
            extra.put("amountUrl", "");
            String mark = DalveFenManager.getInstance().getConfig().getConfig().getTransBgColor();
            // An empty configured color uses the built-in default; otherwise the config string is
            // parsed as given.
            extra.put("mask", Color.parseColor(TextUtils.isEmpty(mark) ? "#FFCD00" : mark));
            extra.put("privacyUrl", privacyUrl);
            extra.put("pointx", clickPointX);
            extra.put("pointy", clickPointY);
            extra.put("gaid", CommonParams.getInstance().getValue("gaid"));
            extra.put("webviewVersion", CommonParams.getInstance().getValue("webview_version"));
            extra.put("key_enddownbtntext", offer.getEndDownBtnText());
            extra.put("key_enddownbtnbgcolor", offer.getEndDownBtnBgColor());
            extra.put("key_endshoppic", offer.getEndShopPic());
            extra.put("key_enddownbtntextcolor", offer.getEndDownBtnTextColor());
            extra.put("key_enddownbtnedgecolor", offer.getEndDownBtnEdgeColor());
            extra.put("key_endcardurl", offer.getEndcardUrl());
            extra.put("key_endcardid", offer.getEndcardId());
            extra.put("key_endcardmd5", offer.getEndcardMd5());
            extra.put("ige_add_params", offer.getIgeAddParams());


            // Orientation comes from getOriType, and trailTime is turned into a string;
            // IgeJsInterface gets both session ids and the impression URL.
            IgeSdk.openWebview(context, pkg, expandType, offer.getOriType(), "test", offer.getTrailTime() + "", new IgeJsInterface(
                    context,
                    placementId,
                    offer.getCampaignid(),
                    pkg,
                    offer.getAdCurrencyAmount(),
                    offer.getAdCurrencyUnit(),
                    offer.getAdImpressionUrl(),
                    offer.getOfferid(),
                    offer.getNewSessionId(),
                    offer.getSession_id(),
                    requestType
            ), extra);
        }

        // With maxAdsPerDay 3, the third show brings showCount to 3 and sets CAPPED_PER_DAY, after
        // which isCapped is true and isOfflineReady false.
        if (showCount >= maxAdsPerDay) setState(OfferState.CAPPED_PER_DAY);

    }

    public String getAdName() {
        return adName;
    }

    public int getMaxAdsPerDay() {
        return maxAdsPerDay;
    }

    /**
     * Synchronized; setting the current state again neither changes it nor logs.
     */
    public synchronized void setState(OfferState state) {
        if (this.state != state) {
            this.state = state;
            SenLogger.d("OfferSmash", "Smart Loading - " + adName + " state changed to " + state.toString());
        }
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public AppDownloadItem getCacheResource() {
        return cacheResource;
    }

    public void setCacheResource(AppDownloadItem cacheResource) {
        this.cacheResource = cacheResource;
    }

    public boolean isPreloading() {
        return preloading;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public boolean isPendingReload() {
        return pendingReload;
    }

    public void setPendingReload(boolean pendingReload) {
        this.pendingReload = pendingReload;
    }
}
