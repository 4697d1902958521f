package com.fennora.sdk.sen.video;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.utils.TrackingHelper;

import java.lang.ref.WeakReference;

public class VideoJsInterfaceImpl extends BaseVideoJsInterface{
    private final String tag = "VideoJSInterface";
    private WeakReference<WebViewContainerActivity> activityRef;
    private String placementId;
    private String uuid;
    private String offerSmash;
    private String campaignId;
    private String landingUrl;
    private String clickUrl;
    private String offerId;
    private String trackingUrl;
    private String sourceTag;
    private long startTime;
    private boolean isHttpUrl;
    private int progress = 0;
    private boolean completeReported = false;
    private boolean endReported = false;
    private String extraData;
    private int reportType;
    private boolean downloadClicked = false;
    public VideoJsInterfaceImpl(WebViewContainerActivity activity, String placementId, String unique,
                                String offerSmash, String campaignId, String landingUrl, String clickUrl, String trackingUrl,
                                String offerId,String extraData, String sourceTag, String videoUrl, int reportType) {
        this.activityRef = new WeakReference<>(activity);
        this.placementId = placementId;
        this.uuid = unique;
        this.offerSmash = offerSmash;
        this.campaignId = campaignId;
        this.landingUrl = landingUrl;
        this.clickUrl = clickUrl;
        this.trackingUrl = trackingUrl;
        this.offerId = offerId;
        this.extraData = extraData;
        this.sourceTag = sourceTag;
        if (videoUrl.startsWith("http")) {
            isHttpUrl = true;
        } else {
            isHttpUrl = false;
        }
        this.startTime = System.currentTimeMillis();
        this.reportType = reportType;
        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Begin", 0L, ""+campaignId);
        }
    }

    @Override
    @JavascriptInterface
    public void onInit(String s) {
        Log.i(tag, "onInit() campaignid = " + campaignId);
        DalveFenManager.getInstance().notifyRewardedOpened(placementId);
    }

    @Override
    @JavascriptInterface
    public void onStart(String s) {
        Log.i(tag, "start() campaignid = " + campaignId);
        if(activityRef != null && activityRef.get() != null) {
            CappingManager.recordShow(activityRef.get(), campaignId);
            activityRef.get().showAdViews();
            activityRef.get().onAdCompleted();
            activityRef.get().showEndcard(true);
        }
        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Suc", System.currentTimeMillis() - startTime, ""+campaignId);
        }
        DalveFenManager.getInstance().notifyRewardedStarted(placementId);
        DalveFenManager.getInstance().notifyImpression(placementId, campaignId, offerId, trackingUrl, "2", (System.currentTimeMillis() - startTime), isHttpUrl, false, this.reportType, this.extraData, this.sourceTag);
    }

    @JavascriptInterface
    public void onStop(String s) {
        Log.i(tag, "onStop() campaignid = " + campaignId);
    }

    @Override
    @JavascriptInterface
    public void onProgress(final int process, final int total) {
        Log.i(tag, "onProgress() process = " + process+" total="+total);
        progress = process;
        if(activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            if(total > 1) activityRef.get().startPaidCountDown(total - process);
        }
        if(total > 1 && (process + 1) >= total && !completeReported) {
            completeReported = true;
            DalveFenManager.getInstance().notifyRewardedEnded(placementId);
        }
        if((process + 1) >= total && total > 1) {
            if(activityRef != null && activityRef.get() != null) {
                if(!endReported && !activityRef.get().isFinishing()) {
                    activityRef.get().setIveMode(true);
                    activityRef.get().setCloseVisible(false);
                    activityRef.get().showEndcard(false);
                }
            }
            endReported = true;
        }
    }


    @Override
    @JavascriptInterface
    public void doCloseAction() {
        Log.i(tag, "doCloseAction");
    }


    /**
     * js开发者可以调用的方法
     */
    @Override
    @JavascriptInterface
    public void doDownloadAction() {
        if(!downloadClicked) {
            Log.i(tag, "doDownloadAction");
            String finalUrl = "";
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                finalUrl = activityRef.get().getFinalJumpUrl();
            }
            DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, landingUrl, clickUrl, "2", finalUrl, "2", false, this.reportType, this.extraData, this.sourceTag);
            downloadClicked = true;
        } else {
            Log.d(tag, "has post click san_icon_dialog_download");
        }
    }

    @Override
    @JavascriptInterface
    public void doEvent(String events) {
        if(!TextUtils.isEmpty(events) ) {
            Log.i(tag,"event-tracker-->" + events);
        }
    }

    @Override
    @JavascriptInterface
    public void doLog(String msg) {
        Log.i(tag, "LOG --> " + msg);
    }

}
