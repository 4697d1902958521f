/*
 * Bridge that the video page calls during playback. It turns page events into calls on the hosting
 * WebViewContainerActivity, held through a weak reference, and into notifications to
 * DalveFenManager. The construction time is the baseline for the start-cost and impression
 * timings, and per-instance flags make sure that reward-ended, the end-card switch and the click
 * are each reported only once.
 */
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
    /**
     * Every use checks get() for null; once the activity is gone, its UI steps are skipped, but
     * the manager notifications are still sent.
     */
    private WeakReference<WebViewContainerActivity> activityRef;
    private String placementId;
    private String unit;
    private String amount;
    private String campaignId;
    private String clickUrl;
    private String appstoreUrl;
    private String offerId;
    private String trackingUrl;
    private String oldSessionId;
    private long startTime;
    private boolean isHttpUrl;
    private int progress = 0;
    /**
     * One-way latches that stop onProgress from repeating the reward-ended notification and the
     * end-card switch.
     */
    private boolean completeReported = false;
    private boolean endReported = false;
    private String sessionId;
    private int showType;
    private boolean downloadClicked = false;
    public VideoJsInterfaceImpl(WebViewContainerActivity activity, String placementId, String unit,
                                String amount, String campaignId, String clickUrl, String appstoreUrl, String trackingUrl,
                                String offerId,String sessionId, String oldSessionId, String videoUrl, int showType) {
        this.activityRef = new WeakReference<>(activity);
        this.placementId = placementId;
        this.unit = unit;
        this.amount = amount;
        this.campaignId = campaignId;
        this.clickUrl = clickUrl;
        this.appstoreUrl = appstoreUrl;
        this.trackingUrl = trackingUrl;
        this.offerId = offerId;
        this.sessionId = sessionId;
        this.oldSessionId = oldSessionId;
        if (videoUrl.startsWith("http")) {
            isHttpUrl = true;
        } else {
            isHttpUrl = false;
        }
        this.startTime = System.currentTimeMillis();
        this.showType = showType;
        if(activityRef != null && activityRef.get() != null) {
            // Logs the begin event with zero cost; onStart later logs the matching _Suc event with
            // the elapsed time.
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Begin", 0L, ""+campaignId);
        }
    }

    @Override
    @JavascriptInterface
    public void onInit(String s) {
        Log.i(tag, "onInit() campaignid = " + campaignId);
        // The page's argument is ignored; the only effect is telling the manager that the rewarded
        // ad has opened.
        DalveFenManager.getInstance().notifyRewardedOpened(placementId);
    }

    @Override
    @JavascriptInterface
    public void onStart(String s) {
        Log.i(tag, "start() campaignid = " + campaignId);
        if(activityRef != null && activityRef.get() != null) {
            // Records a show for capping and updates the activity's views in this order before the
            // start and impression notifications are sent.
            CappingManager.recordShow(activityRef.get(), campaignId);
            activityRef.get().showAdViews();
            activityRef.get().onAdCompleted();
            activityRef.get().showEndcard(true);
        }
        if(activityRef != null && activityRef.get() != null) {
            TrackingHelper.getInstance(activityRef.get()).trackApiCost("VideoStartCostTime_Suc", System.currentTimeMillis() - startTime, ""+campaignId);
        }
        DalveFenManager.getInstance().notifyRewardedStarted(placementId);
        // The elapsed time is measured from construction: a page that starts 1500 ms after the
        // bridge was created reports 1500.
        DalveFenManager.getInstance().notifyImpression(placementId, campaignId, offerId, trackingUrl, "2", (System.currentTimeMillis() - startTime), isHttpUrl, false, this.showType, this.sessionId, this.oldSessionId);
    }

    /**
     * Not an override: the base onStop takes no arguments, so this is a separate one-argument
     * overload.
     */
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
        // The reward-ended notification is sent at most once per bridge, even if the page keeps
        // reporting the last step.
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
            // The flag is set even when the activity is gone or finishing, so the end-card switch
            // is never tried on later ticks.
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
        // Only the first call reports a click; any later call just logs.
        if(!downloadClicked) {
            Log.i(tag, "doDownloadAction");
            String finalUrl = "";
            // When the activity is missing or finishing, the click is reported with an empty final
            // URL.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                finalUrl = activityRef.get().getFinalJumpUrl();
            }
            DalveFenManager.getInstance().notifyRewardedClicked("", placementId, campaignId, offerId, clickUrl, appstoreUrl, "2", finalUrl, "2", false, this.showType, this.sessionId, this.oldSessionId);
            downloadClicked = true;
        } else {
            Log.d(tag, "has post click san_icon_dialog_download");
        }
    }

    @Override
    @JavascriptInterface
    public void doEvent(String events) {
        // Events are only logged; an empty or null string is ignored.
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
