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
    private String sourceId;
    private String channelId;
    private String orderId;
    private String spaceId;
    private String slotId;
    private String sceneId;
    private String bidId;
    private String extraJson;
    /**
     * Held weakly so the callback does not keep the activity alive. It stays null if the
     * constructor got a null activity.
     */
    private WeakReference<Activity> activityRef;
    private long firstConnectTime = 0L;
    private String extraInfo;
    private long startTime;

    private int sourceType;

    public IgeJsInterface(Activity activity, String orderId, String sourceId, String spaceId, String sceneId, String slotId, String bidId, String channelId, String extraInfo, String extraJson, int sourceType) {
        this.sourceId = sourceId;
        this.channelId = channelId;
        this.orderId = orderId;
        this.slotId = slotId;
        this.sceneId = sceneId;
        this.spaceId = spaceId;
        this.bidId = bidId;
        this.extraInfo = extraInfo;
        this.extraJson = extraJson;
        if(activity != null) {
            activityRef = new WeakReference(activity);
        }

        // This is the base for every cost timing below. For example, a connect 1200 ms after
        // construction reports 1200.
        startTime = System.currentTimeMillis();

        this.sourceType = sourceType;
        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Begin", 0, sourceId + "");
        }
    }

    @Override
    public void onConnectSuccess() {
        SenLogger.d(tag, "onConnectSuccess()");

        DalveFenManager.getInstance().notifyImpression(orderId, sourceId, channelId, bidId, "3", System.currentTimeMillis() - startTime, true, true, sourceType, extraInfo, extraJson);
        if(activityRef != null && activityRef.get() != null) {
            CappingManager.recordShow(activityRef.get(), sourceId);
        }
        // Only the first successful connection is kept; later reconnects do not move this time.
        if (firstConnectTime <= 0) {
            firstConnectTime = System.currentTimeMillis();
        }

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Suc", System.currentTimeMillis() - startTime, sourceId + "");
        }
    }

    @Override
    public void onConnectFail() {
        SenLogger.d(tag, "onConnectFail()");

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IGEStartCostTime_Fail", System.currentTimeMillis() - startTime, sourceId + "");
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
        // Ending the trial is treated as the end of play for this order.
        DalveFenManager.getInstance().notifyRewardedEnded(orderId);
    }


}
