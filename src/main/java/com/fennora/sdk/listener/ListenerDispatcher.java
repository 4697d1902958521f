/*
 * Sits between the SDK and the app's listeners by implementing all four listener interfaces
 * itself. Each callback logs the call, two of them also record an analytics event, and then the
 * call is forwarded to the app listener currently set for that event family. Forwarding runs on
 * one private Looper thread started in the constructor, so app callbacks run off the caller's
 * thread and in the order they were posted. onAdWallAdCredited is the exception, calling its
 * listener directly so it can return a boolean. onRewardedAdRewarded also asks DalveFenManager to
 * earn the offer, in the same runnable and after the app listener.
 */
package com.fennora.sdk.listener;

import android.os.Handler;
import android.os.Looper;

import com.fennora.sdk.events.EventData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.MediationPrefs;
import com.fennora.sdk.sen.DalveFenManager;
import com.fennora.sdk.utils.SenLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class ListenerDispatcher implements AdWallListener, ConfigInitializerListener, PlayIconAdListener, RewardedAdListener {
    private final String TAG = "ListenersWrapper";

    /**
     * One app listener per event family. A null slot means that family's events are still logged,
     * and for two callbacks recorded as analytics events, but reach no app code.
     */
    private ConfigInitializerListener configInitializerListener;
    private AdWallListener adWallListener;
    private RewardedAdListener rewardedAdListener;
    private PlayIconAdListener playIconAdListener;

    /**
     * Assigned only in the constructor. All forwarded events, from every family, share this one
     * thread and its queue.
     */
    private WorkerThread workerThread;
    

    public ListenerDispatcher(){
        workerThread = new WorkerThread();
        // start() returns before run() has built the handler, so the first events may be posted
        // while the worker is still preparing its Looper; getHandler's latch covers that gap.
        workerThread.start();
    }

    /**
     * Both conditions must hold before anything is posted. onRewardedAdRewarded skips this helper
     * because it has work to do even when no listener is set.
     */
    private boolean canDispatch(Object listener) {
        return listener != null && workerThread != null;
    }

    /**
     * A callback fired just after construction waits until the worker's handler exists.
     */
    private void postToWorker(Runnable runnable){
        if(workerThread != null) {
            // Blocks the calling thread until the worker's handler exists. A null return can only
            // follow an interrupted wait, and the event is then dropped without notice.
            Handler handler = workerThread.getHandler();
            if(handler != null) {
                // Every event goes through one queue, so events reach the app one at a time, in
                // posting order, never concurrently, and on the worker thread rather than the
                // caller's.
                handler.post(runnable);
            }
        }
    }

    /**
     * The setters are plain field writes. Each callback reads the field once, before it posts, so
     * the listener set at that moment receives the event.
     */
    public void setAdWallListener(AdWallListener listener) {
        this.adWallListener = listener;
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.rewardedAdListener = listener;
    }

    public void setPlayIconAdListener(PlayIconAdListener listener) {
        this.playIconAdListener = listener;
    }

    public void setConfigInitializerListener(ConfigInitializerListener listener) {
        this.configInitializerListener = listener;
    }

    @Override
    public void onAdWallAvailabilityChanged(final String placementId, final boolean isAvailable, final SENError error) {
        // Logged at error level even when the wall became available. The error message is appended
        // only when an error is given.
        String msg = "onAdWallAvailabilityChanged(isAvailable: " + isAvailable + ")";
        if (error != null) {
            msg += ", error: " + error.getErrorMessage();
        }
        SenLogger.e(TAG, msg);

        // status goes in as the string "true" or "false", not as a JSON boolean, and errorCode is
        // added only when there is an error.
        JSONObject res = MediationPrefs.createProviderJson(false);
        try {
            res.put("status", String.valueOf(isAvailable));
            if (error != null) {
                res.put("errorCode", error.getErrorCode());
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the event below is still logged with whatever
            // fields had been put.
            e.printStackTrace();
        }

        // The event is logged on every call, whether or not an app listener is set, and before the
        // forward is posted.
        EventData event = new EventData(302, res);
        RewardedVideoEventsManager.getInstance().log(event);

        // Copied to a final local because the anonymous Runnable can only capture final locals.
        // Every forwarding callback below repeats this pattern.
        final AdWallListener listener = adWallListener;
        if (canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallAvailabilityChanged(placementId, isAvailable, error);
                }
            });
        }
    }

    @Override
    public void onAdWallOpened(final String placementId) {
        SenLogger.v(TAG, "onAdWallOpened(" +")");

        final AdWallListener listener = adWallListener;
        if (canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallOpened(placementId);
                }
            });
        }
    }

    @Override
    public void onAdWallShowFailed(final String placementId, final SENError error) {
        SenLogger.e(TAG, "onAdWallShowFailed(" + error + ")");

        final AdWallListener listener = adWallListener;
        if (canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallShowFailed(placementId, error);
                }
            });
        }
    }

    @Override
    public boolean onAdWallAdCredited(final int credits, final int totalCredits, final boolean totalCreditsFlag) {
        // The listener is called on the caller's thread because its boolean has to come back from
        // this same call. With no listener the result is false, and the result is logged only
        // after the call returns.
        boolean credited = adWallListener != null ? adWallListener.onAdWallAdCredited(credits, totalCredits, totalCreditsFlag) : false;
        SenLogger.v(TAG, "onAdWallAdCredited(credits:" + credits +
                                                ", totalCredits:" + totalCredits +
                                                ", totalCreditsFlag:" + totalCreditsFlag + "):" + credited );
        return credited;
    }

    @Override
    public void onGetAdWallAdCreditsFailed(final SENError error) {
        SenLogger.v(TAG, "onGetAdWallAdCreditsFailed(" + error + ")");
        final AdWallListener listener = adWallListener;
        if (canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onGetAdWallAdCreditsFailed(error);
                }
            });

        }
    }

    @Override
    public void onAdWallClosed(final String placementId) {
        SenLogger.v(TAG, "onAdWallClosed()");
        final AdWallListener listener = adWallListener;
        if (canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onAdWallClosed(placementId);
                }
            });
        }
    }


    @Override
    public void onRewardedAdOpened(final String placementId) {
        SenLogger.v(TAG, "onRewardedAdOpened(" + placementId + ")");
        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdOpened(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdClosed(final String placementId) {
        SenLogger.v(TAG, "onRewardedAdClosed(" + placementId + ")");
        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdClosed(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdAvailabilityChanged(final String placementId, final boolean isAvailable) {
        SenLogger.v(TAG, "onRewardedAdAvailabilityChanged( " + isAvailable + ")");
        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdAvailabilityChanged(placementId, isAvailable);
                }
            });
        }

    }

    @Override
    public void onRewardedAdStarted(final String placementId) {
        SenLogger.v(TAG, "onRewardedAdStarted(" + placementId + ")");
        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdStarted(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdEnded(final String placementId) {
        SenLogger.v(TAG, "onRewardedAdEnded(" + placementId + ")");
        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdEnded(placementId);
                }
            });
        }
    }

    @Override
    public void onRewardedAdRewarded(final String placementId ,final String rewardName, final String nOfCoins, final String creativeId) {
        SenLogger.v(TAG, "onRewardedAdRewarded(" + placementId + ", " + rewardName + "," + nOfCoins + "," + creativeId+ ")");

        final RewardedAdListener listener = rewardedAdListener;
        // The offer is marked earned whether or not the app set a listener.
        if(workerThread != null) {
            // Posted whenever the worker exists, so the offer step below runs even with no app
            // listener. For that reason the listener null check moves inside the runnable.
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    // The app listener runs before the offer is earned, inside one runnable, so
                    // both happen on the worker in that order.
                    if (listener != null) {
                        listener.onRewardedAdRewarded(placementId ,rewardName, nOfCoins, creativeId);
                    }
                    // The offer is earned only if DalveFenManager reports its config ready at the
                    // moment the runnable runs, which may be later than this callback. Otherwise
                    // this reward earns nothing here.
                    if (DalveFenManager.getInstance().isConfigReady()) {
                        DalveFenManager.getInstance().earnOfferAmount(placementId ,creativeId);
                    }
                }
            });
        }

    }

    @Override
    public void onRewardedAdShowFailed(final String placementId ,final SENError error) {
        SenLogger.v(TAG, "onRewardedAdShowFailed(" + placementId + ", " + error.toString() +")");
        // Built with true, where the ad wall event uses false. status is always the string
        // "false".
        JSONObject res = MediationPrefs.createProviderJson(true);
        try {
            res.put("status", "false");

            // Only code 524 adds reason 1. An error with code 524 gives status "false", reason 1
            // and errorCode 524, while code 500 gives just status "false" and errorCode 500.
            if(error.getErrorCode() == 524){
                res.put("reason", 1);
            }
            res.put("errorCode", error.getErrorCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recorded on every call, whether or not an app listener is set, and before the forward.
        EventData event = new EventData(17, res);
        RewardedVideoEventsManager.getInstance().log(event);


        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdShowFailed(placementId ,error);
                }
            });
        }
    }

    @Override
    public void onRewardedAdClicked(final String placementId ,final String url) {
        SenLogger.v(TAG, "onRewardedAdClicked(" + placementId + ", " + url +")");

        final RewardedAdListener listener = rewardedAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdClicked(placementId ,url);
                }
            });

        }
    }


    @Override
    public void onInitSuccess(final boolean initializedFromCache) {
        SenLogger.v(TAG, "onInitSuccess(" + initializedFromCache + ")");

        // Init callbacks share the worker queue with the ad callbacks, so an init result posted
        // before an ad event reaches the app first.
        final ConfigInitializerListener listener = configInitializerListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onInitSuccess(initializedFromCache);
                }
            });
        }
    }

    @Override
    public void onInitFailed(final String reason) {
        SenLogger.v(TAG, "onInitFailed(" + reason + ")");

        final ConfigInitializerListener listener = configInitializerListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onInitFailed(reason);
                }
            });
        }
    }

    @Override
    public void onStillInProgressAfter15Secs() {
        // Nothing here measures time. This only forwards the call whenever the SDK makes it.
        SenLogger.v(TAG, "onStillInProgressAfter15Secs()");

        final ConfigInitializerListener listener = configInitializerListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onStillInProgressAfter15Secs();
                }
            });
        }
    }

    @Override
    public void onPlayIconAdDisplayed(final String placementId) {
        // The play icon callbacks log only their method names, without the placement id, error or
        // URL.
        SenLogger.v(TAG, "onPlayIconAdDisplayed()");

        final PlayIconAdListener listener = playIconAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdDisplayed(placementId);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdHided(final String placementId) {
        SenLogger.v(TAG, "onPlayIconAdHided()");

        final PlayIconAdListener listener = playIconAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdHided(placementId);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdAvailabilityChanged(final String placementId, final boolean isAvailable) {
        SenLogger.v(TAG, "onPlayIconAdAvailabilityChanged()");

        final PlayIconAdListener listener = playIconAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdAvailabilityChanged(placementId, isAvailable);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdDisplayFailed(final String placementId, final SENError error) {
        SenLogger.v(TAG, "onPlayIconAdDisplayFailed()");

        final PlayIconAdListener listener = playIconAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdDisplayFailed(placementId, error);
                }
            });
        }
    }

    @Override
    public void onPlayIconAdClicked(final String placementId, final String url) {
        SenLogger.v(TAG, "onPlayIconAdClicked()");

        final PlayIconAdListener listener = playIconAdListener;
        if(canDispatch(listener)) {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayIconAdClicked(placementId, url);
                }
            });
        }
    }

    /**
     * Owns the single Looper thread. The latch is counted down once, after handler is assigned, so
     * any getHandler call that completes its wait sees the handler set. The latch also makes that
     * write visible to other threads without volatile.
     */
    private class WorkerThread extends Thread {
        private final CountDownLatch ready = new CountDownLatch(1);
        private Handler handler;

        @Override
        public void run() {
            // prepare must come first, because new Handler() with no arguments binds to the
            // current thread's Looper and throws if there is none.
            Looper.prepare();
            handler = new Handler();
            ready.countDown();
            // loop() blocks here, running posted runnables until the Looper is quit, so run() does
            // not return while events are being served.
            Looper.loop();
        }

        /**
         * Waits until run() has created the handler.
         */
        public Handler getHandler(){
            try {
                ready.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait is abandoned, so handler may still
                // be null when it is returned.
                Thread.currentThread().interrupt();
            }
            return handler;
        }
    }
}
