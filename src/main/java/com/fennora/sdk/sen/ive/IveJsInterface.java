/*
 * Bridge between the IVE web page and its container activity. The page calls the
 * JavascriptInterface methods, which report lifecycle, impression, click and reward events to
 * DalveFenManager and drive the activity. onInit reports the opening; onStart counts a show,
 * starts the activity's ad views and countdown and reports start and impression; onStop ends play
 * and pays the reward at most once per bridge. The activity is held weakly, and these calls arrive
 * on the WebView's JavaScript bridge thread, not the UI thread.
 */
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
    private String campaignId;
    private String offerId;
    private String amount;
    private String placementId;
    private String unit;
    private String sessionId;
    private String clickUrl;
    private String impressionUrl;
    /**
     * Must be non-null, because the constructor calls startsWith on it.
     */
    private String url;

    private boolean rewardable;

    private int progress = 0;
    /**
     * Set by the first onStop, so the end and the reward are reported once even if the page stops
     * again.
     */
    private boolean stopped = false;
    private boolean started = false;
    private WeakReference<WebViewContainerActivity> activityRef;
    private long playStartTime;
    /**
     * True when url starts with "http", which includes https; it is passed on with the impression.
     */
    private boolean isUrl;
    private long startTime;
    private int showType;

    private String appstoreUrl;
    private String oldSessionId;

    public IveJsInterface(WebViewContainerActivity activity, String campaignId, String offerId, String url, String placementId, String amount, String unit, String clickUrl, String appstoreUrl, String impressionUrl, String sessionId, String oldSessionId, boolean rewardable, int showType) {
        this.campaignId = campaignId;
        this.offerId = offerId;
        this.url = url;
        this.placementId = placementId;
        this.amount = amount;
        this.unit = unit;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.impressionUrl = impressionUrl;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        this.rewardable = rewardable;
        // Never null after construction; later checks guard against the activity having been
        // collected.
        activityRef = new WeakReference(activity);
        if (url.startsWith("http")) {
            isUrl = true;
        } else {
            isUrl = false;
        }
        startTime = System.currentTimeMillis();
        this.showType = showType;

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IVEStartCostTime_Begin", 0, campaignId + "");
        }
    }

    @JavascriptInterface
    public void onInit() {
        android.util.Log.i(tag, "onInit() ");

        // Reports the opening only; no show is counted until onStart.
        DalveFenManager.getInstance().notifyRewardedOpened(placementId);
    }

    @JavascriptInterface
    public void onStart() {
        android.util.Log.i(tag, "onStart()");
        if(activityRef != null && activityRef.get() != null) {
            // Capping is recorded before the views show. All these activity calls are skipped once
            // the activity is gone, but the start and impression reports below still go out.
            CappingManager.recordShow(activityRef.get(), campaignId);
            activityRef.get().showAdViews();
            activityRef.get().startPaidCountDown(-1);
            activityRef.get().onAdCompleted();
            activityRef.get().resumeVideo();
        }

        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("IVEStartCostTime_Suc", System.currentTimeMillis() - startTime, campaignId + "");
        }

        DalveFenManager.getInstance().notifyRewardedStarted(placementId);
        // The duration counts from construction: onStart 800 ms after creation reports 800.
        DalveFenManager.getInstance().notifyImpression(placementId, campaignId, offerId, impressionUrl, "1", System.currentTimeMillis() - startTime, isUrl, false, showType, this.sessionId, oldSessionId);
        playStartTime = System.currentTimeMillis();

    }

    @Override
    @JavascriptInterface
    public void onStop() {
        android.util.Log.i(tag, "onStop() ");
        if(activityRef != null && activityRef.get() != null) {
            // IVE mode is applied on every onStop, including repeats, because it runs before the
            // stopped check.
            activityRef.get().setIveMode(true);
        }

        if (stopped) {
            return;
        }
        stopped = true;
        DalveFenManager.getInstance().notifyRewardedEnded(placementId);

        // A reward is sent only if nothing has been paid yet and this bridge may reward. Marking
        // it first stops another path from paying again. Once the activity is gone, no other path
        // is left to pay, so the bridge pays.
        WebViewContainerActivity activity = activityRef.get();
        // When rewardable is false, no reward is sent, even if nothing has been paid yet.
        if((activity == null || !activity.isPaidRewarded()) && rewardable) {
            if (activity != null) {
                activity.markPaidRewarded();
            }
            DalveFenManager.getInstance().notifyRewarded(placementId, amount, unit, campaignId, offerId, this.sessionId, oldSessionId, false, showType);
        } else {
            SenLogger.d(tag, "has rewarded developer from countdown or unable toreward by laststate=" + (activity != null && activity.isPaidRewarded()) + ", " + rewardable);
        }
    }

    @Override
    @JavascriptInterface
    public void onProgress(int currentTime, int duration) {
        android.util.Log.i(tag, "onProgress(" + currentTime + "," + duration + ") ");
        // Only the latest position is kept; duration is logged but not stored.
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
        // jump URL.
        String finalJumpUrl = "";
        if(activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            finalJumpUrl = activityRef.get().getFinalJumpUrl();
        }

        // Each tap reports a click, so repeated taps report repeatedly.
        DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "2", finalJumpUrl, "1", false, showType, this.sessionId, oldSessionId);
    }

    @Override
    @JavascriptInterface
    public void doEvent(String data) {
        // Null or empty event data is ignored; other data is only logged.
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
