/*
 * Receives connection and session events for an IGE web session and turns them into SDK reports.
 * The constructor stores the ad identifiers, starts the timer and logs a begin cost.
 * onConnectSuccess and onConnectFail later report the time elapsed since then. The activity is
 * held weakly, so tracking and capping are skipped once it is gone, while the impression and
 * reward-end notices to DalveFenManager are sent in any case.
 */
package com.fennora.sdk.sen.ige;

import android.app.Activity;

import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;
import com.fennora.websdk.callback.WebCallback;

import java.lang.ref.WeakReference;

/**
 * WebCallback for an IGE session. A successful connection reports the ad start and, while the
 * activity is still there, counts a show toward capping.
 */
public class IgeJsInterface implements WebCallback {

    private final String tag = "IGEJsInterface";
    private String campaignId;
    private String offerId;
    private String placementId;
    private String pkgName;
    private String unit;
    private String amount;
    private String impressionUrl;
    private String oldSessionId;
    /**
     * Null when the constructor got a null activity, so every use checks both the reference and
     * its target.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set on the first successful connection only; later successes keep the first time.
     */
    private long firstConnectTime = 0L;
    private String sessionId;
    private long startTime;

    private int showType;

    public IgeJsInterface(Activity activity, String placementId, String campaignId, String pkgName, String amount, String unit, String impressionUrl, String offerId, String sessionId, String oldSessionId, int showType) {
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.placementId = placementId;
        this.unit = unit;
        this.amount = amount;
        this.pkgName = pkgName;
        this.impressionUrl = impressionUrl;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        if(activity != null) {
            activityRef = new WeakReference(activity);
        }

        // Base time for every cost and impression duration this class reports.
        startTime = System.currentTimeMillis();

        this.showType = showType;
        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Begin", 0, campaignId + "");
        }
    }

    @Override
    public void onConnectSuccess() {
        SenLogger.d(tag, "onConnectSuccess()");

        // Each success reports an impression, so a second successful connection reports again. The
        // duration counts from construction: a connection 1200 ms after creation reports 1200.
        DalveFenManager.getInstance().notifyImpression(placementId, campaignId, offerId, impressionUrl, "3", System.currentTimeMillis() - startTime, true, true, showType, sessionId, oldSessionId);
        if(activityRef != null && activityRef.get() != null) {
            CappingManager.recordShow(activityRef.get(), campaignId);
        }
        if (firstConnectTime <= 0) {
            firstConnectTime = System.currentTimeMillis();
        }

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Suc", System.currentTimeMillis() - startTime, campaignId + "");
        }
    }

    @Override
    public void onConnectFail() {
        SenLogger.d(tag, "onConnectFail()");

        if(activityRef != null && activityRef.get() != null) {
            // A failure only logs its cost; it reports no impression and counts no show.
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Fail", System.currentTimeMillis() - startTime, campaignId + "");
        }
    }

    @Override
    public void onDisconnect() {
        SenLogger.d(tag, "disConnect()");
    }

    @Override
    public void onQuit() {
        SenLogger.d(tag, "quit()");
    }

    @Override
    public void onProgress() {
        SenLogger.d(tag, "progress()");
    }

    @Override
    public void onTrailEnd() {
        SenLogger.d(tag, "trailEnd()");
        // Ending the trial is treated as the end of play for this placement.
        DalveFenManager.getInstance().notifyRewardedEnded(placementId);
    }


}
