package com.fennora.sdk.sen.ive;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fennora.sdk.sen.CappingManager;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.sen.WebViewContainerActivity;
import com.fennora.sdk.sen.video.BaseVideoJsInterface;
import com.fennora.sdk.utils.SenLogger;
import com.fennora.sdk.utils.TrackingHelper;

import java.lang.ref.WeakReference;

public class IveJsInterface extends BaseVideoJsInterface {

    private final String tag = "IVEJsInterface";
    private String sourceId;
    private String channelId;
    private String adSlotId;
    private String orderId;
    private String fallbackId;
    private String extraInfo;
    private String downloadUrl;
    private String reportSource;
    private String url;

    private boolean rewardable;

    private int progress = 0;
    private boolean stopped = false;
    private boolean started = false;
    /**
     * Held weakly so the page callbacks do not keep the activity alive after it finishes.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    private long playStartTime;
    private boolean isUrl;
    private long startTime;
    private int adSource;

    private String downloadPackage;
    private String extraJson;

    public IveJsInterface(WebViewContainerActivity activity, String sourceId, String channelId, String url, String orderId, String adSlotId, String fallbackId, String downloadUrl, String downloadPackage, String reportSource, String extraInfo, String extraJson, boolean rewardable, int adSource) {
        this.sourceId = sourceId;
        this.channelId = channelId;
        this.url = url;
        this.orderId = orderId;
        this.adSlotId = adSlotId;
        this.fallbackId = fallbackId;
        this.downloadUrl = downloadUrl;
        this.downloadPackage = downloadPackage;
        this.reportSource = reportSource;
        this.extraInfo = extraInfo;
        this.extraJson = extraJson;
        this.rewardable = rewardable;
        activityRef = new WeakReference(activity);
        if (url.startsWith("http")) {
            isUrl = true;
        } else {
            isUrl = false;
        }
        startTime = System.currentTimeMillis();
        this.adSource = adSource;

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IVEStartCostTime_Begin", 0, sourceId + "");
        }
    }

    @JavascriptInterface
    public void onInit() {
        android.util.Log.i(tag, "onInit() ");

        DalveFenManager.getInstance().notifyRewardedOpened(orderId);
    }

    @JavascriptInterface
    public void onStart() {
        android.util.Log.i(tag, "onStart()");
        // Capping is recorded only while the activity is still alive; the start report below is
        // sent either way.
        if(activityRef != null && activityRef.get() != null) {
            CappingManager.recordShow(activityRef.get(), sourceId);
            activityRef.get().showAdViews();
            activityRef.get().startPaidCountDown(-1);
            activityRef.get().onAdCompleted();
            activityRef.get().resumeVideo();
        }

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IVEStartCostTime_Suc", System.currentTimeMillis() - startTime, sourceId + "");
        }

        DalveFenManager.getInstance().notifyRewardedStarted(orderId);
        // The elapsed time is measured from bridge construction, not from onInit.
        DalveFenManager.getInstance().notifyImpression(orderId, sourceId, channelId, reportSource, "1", System.currentTimeMillis() - startTime, isUrl, false, adSource, this.extraInfo, extraJson);
        playStartTime = System.currentTimeMillis();

    }

    @Override
    @JavascriptInterface
    public void onStop() {
        android.util.Log.i(tag, "onStop() ");
        if(activityRef != null && activityRef.get() != null) {
            // IVE mode is set on every call, before the repeat guard.
            activityRef.get().setIveMode(true);
        }

        // Play end and reward happen at most once per bridge, even if the page calls onStop
        // repeatedly.
        if (stopped) {
            return;
        }
        stopped = true;
        DalveFenManager.getInstance().notifyRewardedEnded(orderId);

        // A reward is sent only if nothing has been paid yet and this bridge may reward. Marking
        // it first stops another path from paying again. Once the activity is gone, no other path
        // is left to pay, so the bridge pays.
        WebViewContainerActivity activity = activityRef.get();
        if((activity == null || !activity.isPaidRewarded()) && rewardable) {
            if (activity != null) {
                activity.markPaidRewarded();
            }
            DalveFenManager.getInstance().notifyRewarded(orderId, adSlotId, fallbackId, sourceId, channelId, this.extraInfo, extraJson, false, adSource);
        } else {
            SenLogger.d(tag, "has rewarded developer from countdown or unable toreward by laststate=" + (activity != null && activity.isPaidRewarded()) + ", " + rewardable);
        }
    }

    @Override
    @JavascriptInterface
    public void onProgress(int currentTime, int duration) {
        android.util.Log.i(tag, "onProgress(" + currentTime + "," + duration + ") ");
        // Only the current position is kept; duration is logged and dropped.
        progress = currentTime;
    }

    @Override
    @JavascriptInterface
    public void doCloseAction() {
        android.util.Log.i(tag, "doCloseAction");
    }

    @Override
    @JavascriptInterface
    public void doDownloadAction() {
        android.util.Log.i(tag, "doDownloadAction");
        // If the activity is gone or finishing, the click is still reported, with an empty final
        // position.
        String finalPosition = "";
        if(activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            finalPosition = activityRef.get().getFinalJumpUrl();
        }

        DalveFenManager.getInstance().notifyRewardedClicked("", orderId, sourceId, channelId, downloadUrl, downloadPackage, "2", finalPosition, "1", false, adSource, this.extraInfo, extraJson);
    }

    @Override
    @JavascriptInterface
    public void doEvent(String data) {
        // Null or empty events are ignored.
        if (!TextUtils.isEmpty(data)) {
            android.util.Log.i(tag, "event-tracker-->" + data);
        }
    }

    @Override
    @JavascriptInterface
    public void doLog(String msg) {
        android.util.Log.i(tag, "LOG --> " + msg);
    }

}
